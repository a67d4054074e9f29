/*
 * Holds one user's vote on one place: the vote id, the user id, the place id and the value. The
 * value is a boxed Float, so it may be null, and there are no setters after construction.
 */
package com.garvenex.rayner.miguia.model;

/**
 * One user's vote for one place, from 0 to 5.
 */
public class Rating {

    private String id;
    private String userId;
    private String placeId;
    private Float rating;

    public Rating(String id, String userId, String placeId, Float rating) {
        this.id = id;
        this.userId = userId;
        this.placeId = placeId;
        this.rating = rating;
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

    public Float getRating() {
        return rating;
    }
}
