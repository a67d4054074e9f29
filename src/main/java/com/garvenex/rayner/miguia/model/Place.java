/*
 * Holds one place of the guide: its location as latitude and longitude strings, and a running
 * rating kept as a vote total and a vote count. It is written to a Parcel and rebuilt from one
 * field by field in the same order, so it can travel in an Intent extra. Category ids collected
 * with setCategoryId live only in memory: writeToParcel leaves them out, so a place rebuilt from a
 * Parcel has an empty list. getFirstCategory looks the category up in the local database by the
 * place id.
 */
package com.garvenex.rayner.miguia.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.garvenex.rayner.miguia.data.MyGuiaDbOperation;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A place of the guide; it travels between screens as a Parcelable.
 */
public class Place implements Parcelable {

    private String id;
    private String address;
    private String latitude;
    private String longitude;
    private String icon;
    /**
     * Sum of all the votes and how many there are; the rating shown is their average.
     */
    private float ratingTotal;
    private int ratingCount;
    private String title;
    private String description;
    /**
     * Categories to link the place to when it is first stored.
     */
    private List<String> categoriesIds = new ArrayList<>();

    public Place(String id, String address, String latitude, String longitude, String icon,
                 float ratingTotal, int ratingCount, String title, String description) {
        this.id = id;
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
        this.icon = icon;
        this.ratingTotal = ratingTotal;
        this.ratingCount = ratingCount;
        this.title = title;
        this.description = description;
    }

    public Place(String id, String address, String latitude, String longitude, String icon,
                 String title, String description) {
        // Starts with no votes, so getRating gives 0 until setRating is called.
        this(id, address, latitude, longitude, icon, 0, 0, title, description);
    }

    /**
     * Must read in the same order writeToParcel writes. Java evaluates arguments left to right, so
     * the nine reads match the nine writes; a new field has to go in the same position in both.
     */
    protected Place(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readFloat(), in.readInt(), in.readString(), in.readString());
    }

    /**
     * Used by Android to rebuild places from Intent extras and Bundles.
     */
    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(address);
        dest.writeString(latitude);
        dest.writeString(longitude);
        dest.writeString(icon);
        dest.writeFloat(ratingTotal);
        dest.writeInt(ratingCount);
        dest.writeString(title);
        dest.writeString(description);
    }

    public String getId() {
        return id;
    }

    public String getAddress() {
        return address;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    /**
     * Parses both strings on each call. A value that is not a number throws NumberFormatException,
     * and a null one throws NullPointerException.
     */
    public LatLng getGeo() {
        return new LatLng(Double.parseDouble(latitude), Double.parseDouble(longitude));
    }

    public String getIcon() {
        return icon;
    }

    public float getRatingTotal() {
        return ratingTotal;
    }

    public int getRatingCount() {
        return ratingCount;
    }

    /**
     * @return the average of the votes, 0 with no votes.
     */
    public float getRating() {
        // A total of 8 over 2 votes gives 4.0. The count check keeps 0/0 from producing NaN.
        return ratingCount > 0 ? ratingTotal / ratingCount : 0;
    }

    /**
     * Adds one vote to the total and the count.
     * @param vote valor del voto de 0 a 5.
     */
    public void setRating(float vote) {
        // Adds rather than replaces: a vote of 3 on a place at 8 over 2 makes 11 over 3, about
        // 3.67.
        ratingTotal += vote;
        ratingCount++;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Runs a database query by this place's id on each call.
     */
    public Category getFirstCategory(Context context) {
        return MyGuiaDbOperation.getInstance(context).getCategoryByPlaceId(id);
    }

    /**
     * Appends without checking for duplicates and returns this so calls can be chained.
     */
    public Place setCategoryId(String categoryId) {
        categoriesIds.add(categoryId);
        return this;
    }

    public List<String> getCategoriesIds() {
        return categoriesIds;
    }
}
