/*
 * Holds one category's id, name, slug, display order and icon, set once by the constructor and
 * only read back, since the class has no setters.
 */
package com.garvenex.rayner.miguia.model;

public class Category {


    /**
     * Shared key string, public and static; nothing in this class reads it.
     */
    public final static String CATEGORY_ID_KEY = "CategoryId";
    private String id;
    private String name;
    private String slug;
    /**
     * Boxed Integer, so it may be null; callers that sort by it must handle that.
     */
    private Integer order;
    private String icon;

    public Category(String id, String name, String slug, Integer order, String icon) {
        this.id = id;
        this.name = name;
        this.slug = slug;
        this.order = order;
        this.icon = icon;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getSlug() {
        return slug;
    }

    public Integer getOrder() {
        return order;
    }

    public String getIcon() {
        return icon;
    }

}
