/*
 * Singleton data-access layer over the app's SQLite database, reached through MyGuideDbHelper. It
 * reads and writes the User, Category, Place, PlaceCategory, Favorite and Rating tables with
 * parameterised queries or ContentValues. The first getInstance call creates a static helper from
 * its context and all later calls share it. Single-record lookups return a model object or null.
 * The two list queries return an open Cursor already on its first row, or null when empty, and the
 * caller must close it. Updates and deletes report true when at least one row was affected.
 */
package com.garvenex.rayner.miguia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvenex.rayner.miguia.model.Category;
import com.garvenex.rayner.miguia.model.Favorite;
import com.garvenex.rayner.miguia.model.Place;
import com.garvenex.rayner.miguia.model.Rating;
import com.garvenex.rayner.miguia.model.User;

import java.util.ArrayList;
import java.util.List;

public class MyGuiaDbOperation {

    /**
     * Static and shared by every caller. It stays null until getInstance runs, so the other
     * methods must not be called before it.
     */
    private static  MyGuideDbHelper dbHelper;
    private static MyGuiaDbOperation instance = new MyGuiaDbOperation();

    private MyGuiaDbOperation() {

    }

    /**
     * Only the first non-null helper is kept; contexts passed on later calls are ignored.
     */
    public static MyGuiaDbOperation getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new MyGuideDbHelper(context);
        }
        return instance;
    }

    /**
     * Matches email and password exactly and builds the User from the first row only. Returns null
     * when no row matches.
     */
    public User getUserByEmail(String email, String password) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM User " +
                "WHERE email = ? AND password = ?";
        String[] selectionArgs = { email, password };
        Cursor c = db.rawQuery(sql, selectionArgs);
        if (c != null)
            c.moveToFirst();

        User user = null;
        if (!(c.getCount() == 0)) {
            user = new User(
                    c.getString(c.getColumnIndex("uid")),
                    c.getString(c.getColumnIndex("name")),
                    c.getString(c.getColumnIndex("lastname")),
                    c.getString(c.getColumnIndex("email")),
                    c.getString(c.getColumnIndex("username")),
                    c.getString(c.getColumnIndex("password")),
                    c.getInt(c.getColumnIndex("pushNotification")),
                    c.getInt(c.getColumnIndex("emailNotification"))
            );
        }
        c.close();

        return user;
    }

    /**
     * Same row mapping as getUserByEmail, keyed on uid instead.
     */
    public User getUserById(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM User " +
                "WHERE uid = ?";
        String[] selectionArgs = { id };
        Cursor c = db.rawQuery(sql, selectionArgs);
        if (c != null)
            c.moveToFirst();

        User user = null;
        if (!(c.getCount() == 0)) {
            user = new User(
                    c.getString(c.getColumnIndex("uid")),
                    c.getString(c.getColumnIndex("name")),
                    c.getString(c.getColumnIndex("lastname")),
                    c.getString(c.getColumnIndex("email")),
                    c.getString(c.getColumnIndex("username")),
                    c.getString(c.getColumnIndex("password")),
                    c.getInt(c.getColumnIndex("pushNotification")),
                    c.getInt(c.getColumnIndex("emailNotification"))
            );
        }
        c.close();

        return user;
    }

    /**
     * Returns the user's own id, not the SQLite row id, when the insert yields a positive row id.
     * insertOrThrow throws SQLException on a constraint failure instead of returning -1.
     */
    public String InsertUser(User user) {
        String result = "";
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", user.getId());
        values.put("name", user.getName());
        values.put("lastname", user.getLastName());
        values.put("email", user.getEmail());
        values.put("username", user.getUserName());
        values.put("password", user.getPassword());
        values.put("pushNotification", user.getPushNotification());
        values.put("emailNotification", user.getEmailNotification());

        // Insert the new row, returning the row ID of the new row
        Long userId = db.insertOrThrow("User", null, values);
        if (userId > 0)
            result = user.getId();

        return result;
    }

    /**
     * Reports whether any row uses this email and has a positive _id, looking only at the first
     * row. UserDataFragment uses it to reject an address already taken.
     */
    public boolean checkUser(User user) {
        boolean userExists = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM User " +
                "WHERE email = ?";
        String[] selectionArgs = { user.getEmail() };
        Cursor c = db.rawQuery(sql, selectionArgs);
        if (c != null)
            c.moveToFirst();

        if (c.getCount() > 0) {
            int id = c.getInt(c.getColumnIndex("_id"));
            if (id > 0)
                userExists = true;
        }

        c.close();

        return userExists;
    }

    /**
     * preference_key is used directly as the column name, such as "pushNotification".
     * SettingsActivity passes 0 or 1 as the value. Returns false when no row has this uid.
     */
    public boolean updateUserData(String userId, String preference_key, Integer value) {
        Boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(preference_key, value);

        String whereClause = "uid=?";
        String[] whereArgs = new String[]{ userId};

        int rows = db.update("User", values, whereClause, whereArgs);
        if(rows > 0)
            result = true;

        return result;
    }

    /**
     * Overwrites only these four columns; password and the notification flags keep their values.
     */
    public boolean updateUser(String userId, String email, String name, String lastName, String userName) {
        Boolean result = false;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("email", email);
        values.put("name", name);
        values.put("lastname", lastName);
        values.put("username", userName);

        String whereClause = "uid=?";
        String[] whereArgs = new String[]{ userId};

        int rows = db.update("User", values, whereClause, whereArgs);
        if(rows > 0)
            result = true;

        return result;
    }

    /**
     * Null arguments fall back to 6 rows ordered by order_idx. Example: getCategoryList(null,
     * null) runs "SELECT * FROM Category ORDER BY order_idx LIMIT 6". Both values are concatenated
     * into the SQL text rather than bound.
     */
    public Cursor getCategoryList(Integer limit, String sortBy) {
        //defaults
        Integer cat_limit = (limit != null) ? limit : 6;
        String orderBy = (sortBy != null) ? sortBy : "order_idx";
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM Category " +
                "ORDER BY " + orderBy + " LIMIT " + cat_limit;
        String[] selectionArgs = {};

        Cursor c = db.rawQuery(sql, selectionArgs);
        if (c != null)
            c.moveToFirst();

        // An empty result is closed here and reported as null, so callers test for null instead of
        // getCount.
        if(c.getCount() == 0) {
            c.close();
            c = null;
        }

        return c;
    }



    /**
     * Returns null when no category has this uid.
     */
    public Category getCategoryById(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM Category WHERE uid = ? LIMIT 1";
        String[] selectionArgs = { id };

        Cursor c = db.rawQuery(sql, selectionArgs);
        if (c != null)
            c.moveToFirst();

        Category category = null;
        if (!(c.getCount() == 0)) {
            category = new Category(
                    c.getString(c.getColumnIndex("uid")),
                    c.getString(c.getColumnIndex("name")),
                    c.getString(c.getColumnIndex("slug")),
                    c.getInt(c.getColumnIndex("order_idx")),
                    c.getString(c.getColumnIndex("icon"))
            );
        }
        c.close();

        return category;
    }

    /**
     * Picks a category linked to the place through PlaceCategory. With several links and no ORDER
     * BY, SQLite does not fix which one LIMIT 1 returns.
     */
    public Category getCategoryByPlaceId(String id) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM Category" +
                " WHERE uid IN ( SELECT DISTINCT categoryId FROM PlaceCategory WHERE placeId = ? ) LIMIT 1 ";
        String[] selectionArgs = { id };

        Cursor c = db.rawQuery(sql, selectionArgs);
        if (c != null)
            c.moveToFirst();

        Category category = null;
        if (!(c.getCount() == 0)) {
            category = new Category(
                    c.getString(c.getColumnIndex("uid")),
                    c.getString(c.getColumnIndex("name")),
                    c.getString(c.getColumnIndex("slug")),
                    c.getInt(c.getColumnIndex("order_idx")),
                    c.getString(c.getColumnIndex("icon"))
            );
        }
        c.close();

        return category;
    }

    /**
     * Null or empty filters are skipped, so with neither filter this returns up to the first 100
     * places. Placeholders and arguments are added in the same order.
     */
    public Cursor getPlaceList(String category, String userIdFavorite) {
        Integer place_limit = 100;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM Place";
        List<String> selectionArgs = new ArrayList<String>();

        if(category != null && !category.isEmpty()) {
            sql += " WHERE uid IN ( SELECT DISTINCT placeId FROM PlaceCategory WHERE categoryId = ? )";
            selectionArgs.add(category);
        }

        if(userIdFavorite != null && !userIdFavorite.isEmpty()) {
            // Uses WHERE or AND depending on whether the category filter already added an
            // argument. Example with both filters: "... WHERE uid IN (...categoryId = ?) AND uid
            // IN (...userId = ?) LIMIT 100" with arguments [category, userId].
            sql += (selectionArgs.isEmpty() ? " WHERE" : " AND") + " uid IN ( SELECT DISTINCT placeId FROM Favorite WHERE userId = ? )";
            selectionArgs.add(userIdFavorite);
        }

        sql += " LIMIT " + place_limit;

        Cursor c = db.rawQuery(sql, selectionArgs.toArray(new String[0]));
        if (c != null)
            c.moveToFirst();

        if(c.getCount() == 0) {
            c.close();
            c = null;
        }

        return c;
    }

    /**
     * Returns the first Favorite row for this user and place pair, or null.
     */
    public Favorite hasFavoritePlaceByUserId(String idUser, String idPlace) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM Favorite WHERE userId = ? AND placeId = ? LIMIT 1";
        String[] selectionArgs = { idUser, idPlace };

        Cursor c = db.rawQuery(sql, selectionArgs);
        if (c != null)
            c.moveToFirst();

        Favorite favorite = null;
        if (!(c.getCount() == 0)) {
            favorite = new Favorite(
                    c.getString(c.getColumnIndex("uid")),
                    c.getString(c.getColumnIndex("userId")),
                    c.getString(c.getColumnIndex("placeId")),
                    c.getString(c.getColumnIndex("date"))
            );
        }
        c.close();
        return favorite;
    }

    /**
     * When the pair is already a favorite, returns the existing row's id and inserts nothing.
     * Otherwise it inserts and returns the new favorite's id. It returns an empty string only if
     * the insert yields a non-positive row id.
     */
    public String insertFavorite(Favorite favorite) {
        String result = "";
        //check if favorite exists
        Favorite exists = hasFavoritePlaceByUserId(favorite.getUserId(), favorite.getPlaceId());
        if(exists != null) {
            result = exists.getId();
        } else {
            //insert record
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("uid", favorite.getId());
            values.put("userId", favorite.getUserId());
            values.put("placeId", favorite.getPlaceId());
            values.put("date", favorite.getDate());

            Long favId = db.insertOrThrow("Favorite", null, values);
            if (favId > 0)
                result = favorite.getId();
        }

        return result;
    }

    /**
     * Deletes by uid only; userId and placeId are not consulted.
     */
    public boolean deleteFavorite(Favorite favorite) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int deleteRows = db.delete(
                "Favorite",
                "uid=?",
                new String[]{ favorite.getId() });

        return deleteRows > 0;
    }

    /**
     * Adds no duplicate check; checkUserScore is the separate lookup for an existing rating by the
     * same user.
     */
    public boolean insertRating(Rating rating) {
        boolean result = false;
        //insert record
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("uid", rating.getId());
        values.put("placeId", rating.getPlaceId());
        values.put("userId", rating.getUserId());
        values.put("rating", rating.getRating());

        Long id = db.insertOrThrow("Rating", null, values);
        if (id > 0)
            result = true;

        return result;
    }

    /**
     * Writes only the rating count and total. The row is matched on the column named by
     * MyGuideContract.ColumnNameId, giving a clause of the form "<column>=?".
     */
    public boolean updatePlaceRating(Place place) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Boolean result = false;
        ContentValues values = new ContentValues();
        values.put("rating_count", place.getRatingCount());
        values.put("rating_total", place.getRatingTotal());

        // Which row to update, based on the ID
        String where = String.format("%s=?", MyGuideContract.ColumnNameId);
        String[] whereArgs = new String[] { place.getId() };

        int rows = db.update("Place", values, where, whereArgs);
        if(rows > 0)
            result = true;

        return result;
    }

    /**
     * Looks for a Rating row for this place and user and bases the result on the first row's uid.
     * It stays false when no row exists.
     */
    public boolean checkUserScore(String userId, String placeId)
    {
        Boolean userScore = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String sql = "SELECT * FROM Rating " +
                "WHERE placeId = ? AND userId = ?";
        String[] selectionArgs = { placeId, userId };
        Cursor c = db.rawQuery(sql, selectionArgs);
        if (c != null)
            c.moveToFirst();

        if (c.getCount() > 0) {
            String id = c.getString(c.getColumnIndex("uid"));
            if (id != "")
                userScore = true;
        }
        c.close();

        return userScore;
    }

}
