/*
 * Links one place to one category by their ids, with an optional id of the link itself.
 */
package com.garvenex.rayner.miguia.model;

public class PlaceCategory {

    private String id;
    private String placeId;
    private String categoryId;

    public PlaceCategory(String id, String placeId, String categoryId) {
        this.id = id;
        this.placeId = placeId;
        this.categoryId = categoryId;
    }

    /**
     * Leaves id null, so getId returns null for a link built this way.
     */
    public PlaceCategory(String placeId, String categoryId) {
        this.placeId = placeId;
        this.categoryId = categoryId;
    }

    public String getId() {
        return id;
    }

    public String getPlaceId() {
        return placeId;
    }

    public String getCategoryId() {
        return categoryId;
    }
}
