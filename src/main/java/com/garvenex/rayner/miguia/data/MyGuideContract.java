/*
 * Holds the table and column names shared by the schema builder in MyGuideDbHelper and the sync
 * queries in MyGuiaDbSyncOperation, with one nested class per table. Every table keys its rows by
 * the text column uid, which all lookups, updates and REFERENCES clauses use. The _id column
 * inherited from BaseColumns is the integer primary key that exists() reads.
 */
package com.garvenex.rayner.miguia.data;

import android.provider.BaseColumns;

/**
 * ContractClass de la tabla de las base de datos
 */
public final class MyGuideContract {

    /*
    * ENTRY principal de identificación de cada entrada (Obligatorio para su identificación)
     */
    public static final String ColumnNameId = "uid";

    /**
     * A private constructor keeps this constants-only class from being instantiated.
     */
    private MyGuideContract() {
    }

    /**
     * Definicion de la tabla User
     */
    public static class UserEntry implements BaseColumns {
        /**
         * Same value as ColumnNameId, so ContentValues keyed by ID write the uid column; each
         * entry class repeats this alias.
         */
        public static final String ID = ColumnNameId;
        public static final String TABLE_NAME = "User";
        public static final String NAME = "name";
        public static final String LASTNAME = "lastname";
        public static final String EMAIL = "email";
        public static final String USERNAME = "username";
        public static final String PASSWORD = "password";
        public static final String PUSHNOTIF = "pushNotification";
        public static final String EMAILNOTIF = "emailNotification";
    }

    /**
     * Definicion de la tabla Place
     */
    public static class PlaceEntry implements BaseColumns {
        public static final String ID = ColumnNameId;
        public static final String TABLE_NAME = "Place";
        public static final String ADDRESS = "address";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String ICON = "icon";
        public static final String RATING_TOTAL = "rating_total";
        public static final String RATING_COUNT = "rating_count";
        public static final String TITLE = "title";
        public static final String DESCRIPTION = "description";
    }

    /**
     * Definicion de la tabla Category
     */

    public static class CategoryEntry implements BaseColumns {
        public static final String ID = ColumnNameId;
        public static final String TABLE_NAME = "Category";
        public static final String NAME = "name";
        public static final String SLUG = "slug";
        /**
         * The column is named order_idx, not order, so generated SQL never uses the keyword ORDER
         * as a bare column name; the helper also indexes this column.
         */
        public static final String ORDER = "order_idx";
        public static final String ICON = "icon";
    }

    /**
     * Definicion de la tabla PlaceCategory
     */

    public static class PlaceCategoryEntry implements BaseColumns {
        public static final String ID = ColumnNameId;
        public static final String TABLE_NAME = "PlaceCategory";
        /**
         * Holds a Place uid, not the integer _id; the schema makes it reference Place(uid) with
         * cascading delete.
         */
        public static final String PLACEID = "placeId";
        public static final String CATEGORYID = "categoryId";
    }

    /**
     * Definicion de la tabla Favorite
     */
    public static class FavoriteEntry implements BaseColumns {
        public static final String ID = ColumnNameId;
        public static final String TABLE_NAME = "Favorite";
        /**
         * userId and placeId hold uids and reference User(uid) and Place(uid) in the schema.
         */
        public static final String USERID = "userId";
        public static final String PLACEID = "placeId";
        public static final String DATE = "date";
    }

    /**
     * Definicion de la tabla Rating
     */
     public static class RatingEntry implements BaseColumns {
        public static final String ID = ColumnNameId;
        public static final String TABLE_NAME = "Rating";
        public static final String USERID = "userId";
        public static final String PLACEID = "placeId";
        /**
         * Created as a REAL column, so fractional ratings are kept as numbers.
         */
        public static final String RATING = "rating";
    }
}
