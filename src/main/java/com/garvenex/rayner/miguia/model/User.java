/*
 * Holds one account of the app: its id, names, email, login name, password and two notification
 * preferences. The constructor sets every field, and only the email can change afterwards, through
 * setEmail.
 */
package com.garvenex.rayner.miguia.model;

public class User {

    private String id;
    private String name;
    private String lastName;
    private String email;
    private String userName;
    private String password;
    /**
     * 1 if the user wants push notifications, 0 if not.
     */
    private Integer pushNotification;
    /**
     * 1 if the user wants e-mail notifications, 0 if not.
     */
    private Integer emailNotification;

    /**
     * The two notification flags are boxed Integers, so null is accepted here and returned
     * unchanged by the getters.
     */
    public User(String id, String name, String lastName, String email, String userName,
                String password, Integer pushNotification, Integer emailNotification) {
        this.id = id;
        this.name = name;
        this.lastName = lastName;
        this.email = email;
        this.userName = userName;
        this.password = password;
        this.pushNotification = pushNotification;
        this.emailNotification = emailNotification;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public Integer getPushNotification() {
        return pushNotification;
    }

    public Integer getEmailNotification() {
        return emailNotification;
    }
}
