/*
 * Writes records into the local SQLite store as upserts keyed by the text column uid, and deletes
 * rows whose uid is missing from a given list. Each public updateOrCreate overload copies one
 * model's fields into ContentValues, asks exists whether a row with that uid is already present,
 * then calls updateByUid or insertEntry. The uid is added to the values only on the insert path,
 * so an update never rewrites it. One instance and one MyGuideDbHelper are held in static fields
 * and shared by all callers. Because the schema declares foreign keys on uid, parent rows (User,
 * Place, Category) must be written before the PlaceCategory, Rating and Favorite rows that point
 * at them.
 */
package com.garvenex.rayner.miguia.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.garvenex.rayner.miguia.model.Category;
import com.garvenex.rayner.miguia.model.Favorite;
import com.garvenex.rayner.miguia.model.Place;
import com.garvenex.rayner.miguia.model.PlaceCategory;
import com.garvenex.rayner.miguia.model.Rating;
import com.garvenex.rayner.miguia.model.User;

import java.util.ArrayList;

/**
 * Actualiza o crea entradas en la base de datos local
 */
public class MyGuiaDbSyncOperation {

    /**
     * Created lazily by getInstance and then reused for the life of the process.
     */
    private static MyGuiaDbSyncOperation instance;
    /**
     * Helper shared by every query here; it is built from the Context passed on the first
     * getInstance call, and later contexts are ignored.
     */
    private static MyGuideDbHelper dbHelper;

    private MyGuiaDbSyncOperation() {
    }

    /**
     * Each static field is filled only while it is still null, so a later call with a different
     * Context returns the same instance backed by the first helper.
     */
    public static MyGuiaDbSyncOperation getInstance(Context context) {
        if (instance == null) {
            instance = new MyGuiaDbSyncOperation();
        }

        if (dbHelper == null) {
            dbHelper = new MyGuideDbHelper(context);
        }
        return instance;
    }

    /**
     * Actualiza o crea el registro
     */
    public User updateOrCreate(User user) {

        ContentValues val = new ContentValues();
        val.put(MyGuideContract.UserEntry.NAME, user.getName());
        val.put(MyGuideContract.UserEntry.LASTNAME, user.getLastName());
        val.put(MyGuideContract.UserEntry.EMAIL, user.getEmail());
        val.put(MyGuideContract.UserEntry.USERNAME, user.getUserName());
        val.put(MyGuideContract.UserEntry.PASSWORD, user.getPassword());
        val.put(MyGuideContract.UserEntry.PUSHNOTIF, user.getPushNotification());
        val.put(MyGuideContract.UserEntry.EMAILNOTIF, user.getEmailNotification());

        // Upsert: for an existing uid only the data columns are overwritten, and a new uid is
        // inserted with the values plus the uid itself. The boolean results of both helpers are
        // discarded, and the same object that was passed in is returned unchanged.
        if (exists(MyGuideContract.UserEntry.TABLE_NAME, user.getId())) {
            updateByUid(MyGuideContract.UserEntry.TABLE_NAME, user.getId(), val);
        } else {
            // The uid is put only here, because on the update path it is the key that the WHERE
            // clause matches rather than a value to write.
            val.put(MyGuideContract.ColumnNameId, user.getId());
            insertEntry(MyGuideContract.UserEntry.TABLE_NAME, val);
        }
        return user;
    }

    /**
     * Actualiza o crea el registro
     */
    public Place updateOrCreate(Place place) {

        ContentValues val = new ContentValues();
        val.put(MyGuideContract.PlaceEntry.ADDRESS, place.getAddress());
        val.put(MyGuideContract.PlaceEntry.LATITUDE, place.getLatitude());
        val.put(MyGuideContract.PlaceEntry.LONGITUDE, place.getLongitude());
        val.put(MyGuideContract.PlaceEntry.ICON, place.getIcon());
        val.put(MyGuideContract.PlaceEntry.RATING_TOTAL, place.getRatingTotal());
        val.put(MyGuideContract.PlaceEntry.RATING_COUNT, place.getRatingCount());
        val.put(MyGuideContract.PlaceEntry.TITLE, place.getTitle());
        val.put(MyGuideContract.PlaceEntry.DESCRIPTION, place.getDescription());

        if (exists(MyGuideContract.PlaceEntry.TABLE_NAME, place.getId())) {
            updateByUid(MyGuideContract.PlaceEntry.TABLE_NAME, place.getId(), val);
        } else {
            val.put(MyGuideContract.ColumnNameId, place.getId());
            insertEntry(MyGuideContract.PlaceEntry.TABLE_NAME, val);
        }
        return place;
    }

    /**
     * Actualiza o crea el registro
     */
    public Category updateOrCreate(Category cat) {

        ContentValues val = new ContentValues();
        val.put(MyGuideContract.CategoryEntry.NAME, cat.getName());
        val.put(MyGuideContract.CategoryEntry.SLUG, cat.getSlug());
        val.put(MyGuideContract.CategoryEntry.ORDER, cat.getOrder());
        val.put(MyGuideContract.CategoryEntry.ICON, cat.getIcon());

        if (exists(MyGuideContract.CategoryEntry.TABLE_NAME, cat.getId())) {
            updateByUid(MyGuideContract.CategoryEntry.TABLE_NAME, cat.getId(), val);
        } else {
            val.put(MyGuideContract.ColumnNameId, cat.getId());
            insertEntry(MyGuideContract.CategoryEntry.TABLE_NAME, val);
        }
        return cat;
    }

    /**
     * Actualiza o crea el registro
     */
    public PlaceCategory updateOrCreate(PlaceCategory placeCategory) {
        ContentValues val = new ContentValues();
        val.put(MyGuideContract.PlaceCategoryEntry.PLACEID, placeCategory.getPlaceId());
        val.put(MyGuideContract.PlaceCategoryEntry.CATEGORYID, placeCategory.getCategoryId());

        // With foreign keys on, insertOrThrow throws here if placeId or categoryId has no matching
        // uid in Place or Category.
        if (exists(MyGuideContract.PlaceCategoryEntry.TABLE_NAME, placeCategory.getId())) {
            updateByUid(MyGuideContract.PlaceCategoryEntry.TABLE_NAME, placeCategory.getId(), val);
        } else {
            val.put(MyGuideContract.ColumnNameId, placeCategory.getId());
            insertEntry(MyGuideContract.PlaceCategoryEntry.TABLE_NAME, val);
        }
        return placeCategory;
    }

    /**
     * Actualiza o crea el registro
     */
    public Rating updateOrCreate(Rating rating) {

        ContentValues val = new ContentValues();
        val.put(MyGuideContract.RatingEntry.USERID, rating.getUserId());
        val.put(MyGuideContract.RatingEntry.PLACEID, rating.getPlaceId());
        val.put(MyGuideContract.RatingEntry.RATING, rating.getRating());

        // A rating's userId and placeId reference User and Place by uid, so those rows must exist
        // first or the insert throws.
        if (exists(MyGuideContract.RatingEntry.TABLE_NAME, rating.getId())) {
            updateByUid(MyGuideContract.RatingEntry.TABLE_NAME, rating.getId(), val);
        } else {
            val.put(MyGuideContract.ColumnNameId, rating.getId());
            insertEntry(MyGuideContract.RatingEntry.TABLE_NAME, val);
        }
        return rating;
    }

    /**
     * Actualiza o crea el registro
     */
    public Favorite updateOrCreate(Favorite favorite) {
        ContentValues val = new ContentValues();
        val.put(MyGuideContract.FavoriteEntry.USERID, favorite.getUserId());
        val.put(MyGuideContract.FavoriteEntry.PLACEID, favorite.getPlaceId());
        val.put(MyGuideContract.FavoriteEntry.DATE, favorite.getDate());

        if (exists(MyGuideContract.FavoriteEntry.TABLE_NAME, favorite.getId())) {
            updateByUid(MyGuideContract.FavoriteEntry.TABLE_NAME, favorite.getId(), val);
        } else {
            val.put(MyGuideContract.ColumnNameId, favorite.getId());
            insertEntry(MyGuideContract.FavoriteEntry.TABLE_NAME, val);
        }
        return favorite;
    }

    /**
     * The uid is bound as a parameter, but the table name is concatenated, so it must be one of
     * the contract's TABLE_NAME constants. The result is true only when a row is found and its _id
     * is positive, which holds for any stored row because _id is the INTEGER PRIMARY KEY that
     * SQLite numbers from 1. Example: exists("Place", "abc") runs SELECT * FROM Place WHERE uid =
     * ? with "abc" bound.
     */
    private boolean exists(String EntryTableName, String uid) {
        boolean result = false;
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "SELECT * FROM " + EntryTableName + " WHERE uid = ?";
        String[] selectionArgs = {uid};
        Cursor c = db.rawQuery(sql, selectionArgs);

        if (c != null) {
            // moveToFirst positions the cursor so getInt can read the first row; uid is UNIQUE, so
            // at most one row matches.
            c.moveToFirst();
        }

        if (c.getCount() > 0) {
            int id = c.getInt(c.getColumnIndex("_id"));
            if (id > 0) {
                result = true;
            }
        }
        c.close();
        return result;
    }

    /**
     * Updates the rows whose uid equals the argument, at most one because of the UNIQUE
     * constraint, and returns true when one changed.
     */
    private boolean updateByUid(String EntryTableName, String uid, ContentValues values) {
        Boolean result = false;
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        String clausule = MyGuideContract.ColumnNameId + "=?";
        String[] arguments = {uid};

        int rows = database.update(EntryTableName, values, clausule, arguments);

        if (rows > 0) {
            result = true;
        }

        return result;
    }

    /**
     * insertOrThrow raises SQLException on a constraint failure (duplicate uid, null uid, or a
     * broken foreign key) instead of returning -1, so callers see failures as exceptions. A
     * successful insert returns the new positive rowid.
     */
    private boolean insertEntry(String EntryTableName, ContentValues values) {
        Boolean result = false;
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        Long id = database.insertOrThrow(EntryTableName, null, values);

        if (id > 0) {
            result = true;
        }
        return result;
    }

    /**
     * Eliminar entradas que no estan incluidas en la clausula WHERE UID NOT IN
     */
    public boolean deleteEntryNotIn(String EntryTableName, ArrayList<String> uId) {
        // Builds one placeholder per id and deletes every row whose uid is not in the list.
        // Example: ids ["a", "b"] give "uid NOT IN (?, ?)" with arguments {"a", "b"}. An empty
        // list gives "NOT IN ()", which SQLite accepts and which matches every row, so the whole
        // table is emptied. With foreign keys on, deleting a Place cascades to the PlaceCategory,
        // Favorite and Rating rows that reference it. Returns true when at least one row was
        // removed.
        Boolean result = false;
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        StringBuilder request = new StringBuilder();
        String[] arguments = new String[uId.size()];
        int index = 0;
        request.append("(");
        boolean first = true;
        for (String string : uId) {
            if (first) {
                first = false;
                request.append("?");
            } else {
                request.append(", ?");
            }
            // String.valueOf turns a null element into the text "null" rather than failing.
            arguments[index++] = String.valueOf(string);
        }
        request.append(")");

        Integer rows = database.delete(EntryTableName, MyGuideContract.ColumnNameId + " NOT IN " + request.toString(), arguments);
        if (rows > 0) {
            result = true;
        }
        return result;
    }

}
