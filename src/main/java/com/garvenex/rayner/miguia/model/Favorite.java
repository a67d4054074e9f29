package com.garvenex.rayner.miguia.model;

/**
 * A place that a user marked as favorite.
 */
public class Favorite {

    private String id;
    private String userId;
    private String placeId;
    /**
     * When it was marked, as "yyyy-MM-dd HH:mm:ss".
     */
    private String date;

    public Favorite(String id, String userId, String placeId, String date) {
        this.id = id;
        this.userId = userId;
        this.placeId = placeId;
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public String getUserId() {
        return userId;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getDate() {
        return date;
    }
}
