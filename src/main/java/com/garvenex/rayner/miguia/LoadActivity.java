package com.garvenex.rayner.miguia;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Toast;

import com.garvenex.rayner.miguia.data.MyGuiaDbSyncOperation;
import com.garvenex.rayner.miguia.model.Category;
import com.garvenex.rayner.miguia.model.Favorite;
import com.garvenex.rayner.miguia.model.Place;
import com.garvenex.rayner.miguia.model.PlaceCategory;
import com.garvenex.rayner.miguia.model.Rating;
import com.garvenex.rayner.miguia.model.User;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class set up the initial catalog of places and categories from the server
 */

public class LoadActivity extends AppCompatActivity {

    /**
     * Guards the move to login so that it happens at most once for this activity instance.
     */
    private boolean isRun = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        //Layout load activity
        setContentView(R.layout.activity_load);

        // Must be set before loader(), otherwise endLoader() would ignore the finished sync and
        // the screen would never leave.
        isRun = true; //run

        loader();
    }

    /**
     * Create and execute get places list task
     */
    private void loader() {

        Toast.makeText(getBaseContext(), "Obtener datos del servidor remoto", Toast.LENGTH_SHORT).show();

        SyncAsyncTask syncData = new SyncAsyncTask();
        //Asynchronous task sync local database with server data
        syncData.execute();
    }

    /**
     * Stop run load activity and staring login activity
     */
    private synchronized void endLoader() {

        // Synchronized plus this flag makes the transition one-shot, even if endLoader() is
        // reached more than once.
        if (isRun) {

            isRun = false; //Stop

            //Staring login activity
            Intent intent = new Intent(this, LoginActivity.class)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            //Staring
            startActivity(intent);
            //Finish activity
            finish();
        }
    }

    /**
     * Asynchronous get users and the catalog of places, categories, ratings and favorites
     */
    private class SyncAsyncTask extends AsyncTask<Void, Integer, Boolean> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Users are synced before places. A user failure returns at once, so places are not
         * fetched in that run.
         */
        @Override
        protected Boolean doInBackground(Void... params) {

            //Check sync process
            if (!syncUsers()) { //User
                return false; //For a failure in the sync process
            }
            if (!syncPlaces()) {
                return false; //For a failure in the sync process
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean resultado) {

            super.onPostExecute(resultado);

            // Both branches end in endLoader(), so login always follows. A failed sync only adds
            // the toast.
            if (resultado) {
                endLoader();
            }
            else {
                Toast.makeText(getBaseContext(), "No se pudo completar la actualización del catálogo", Toast.LENGTH_SHORT).show();
                //Even if it was not possible to complete the sync
                //the process must be finished and the user must log in
                endLoader();
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Get user list encode json
         * @return true if success
         */
        private boolean syncUsers() {

            try {

                //Compose url for api
                StringBuilder url = new StringBuilder(getString(R.string.remote_url));
                //Uri
                url.append("customers");
                //Api token
                url.append("?api_token=" + getString(R.string.remote_api_token));

                // remote_url must end with a path separator, because the resource name is appended
                // directly: base + "customers" + "?api_token=" + token.
                URL url_parse = new URL(url.toString());
                HttpURLConnection urlConnection = (HttpURLConnection) url_parse.openConnection();
                //Header set parameter for support by server
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES)");
                urlConnection.setRequestProperty("content-type", "application/json");
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");

                //Get perform request
                int responseCode = urlConnection.getResponseCode();

                //Object for store response in string format
                StringBuilder result = new StringBuilder();

                //200 ok response server
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    //Convert server response to string
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                    // No charset is given, so the platform default is used, which is UTF-8 on
                    // Android.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // readLine() drops line breaks. The JSON still parses, because newlines
                        // outside string values are only whitespace.
                        result.append(line);
                    }

                    //Convert json String to JSON object
                    JSONObject responseJSON = new JSONObject(result.toString());

                    //Evaluate request
                    boolean success = responseJSON.getBoolean("success");
                    // A missing "success" or "data" key throws JSONException, which ends in the
                    // catch blocks and a false result.
                    if (success) {
                        Log.i("MIGUIA", responseJSON.getString("message"));

                        //Get list user json array
                        JSONArray usersJSON = responseJSON.getJSONArray("data");

                        // Collects every uid received. Once all users are stored, local users
                        // whose uid is absent from this list are deleted.
                        ArrayList<String> users_uids = new ArrayList<>();

                        //Process list of users provided
                        //Go through the list of users to insert into the bd local
                        for (int u = 0; u < usersJSON.length(); u++) {

                            //JSON object of the user record
                            JSONObject userJSON = usersJSON.getJSONObject(u);

                            //encapsulate results of query
                            User user = new User(
                                    userJSON.getString("uid"),
                                    userJSON.getString("name"),
                                    userJSON.getString("lastname"),
                                    userJSON.getString("email"),
                                    userJSON.getString("username"),
                                    userJSON.getString("password"),
                                    userJSON.getBoolean("push_notification") ? 1 : 0,
                                    userJSON.getBoolean("email_notification") ? 1 : 0
                            );

                            //Insert or update user information
                            MyGuiaDbSyncOperation.getInstance(getBaseContext()).updateOrCreate(user);

                            // Any exception inside this loop skips the deletion below, but users
                            // already upserted stay in the local database.
                            users_uids.add(userJSON.getString("uid"));

                            Log.i("MIGUIA", "USER UID: " + userJSON.getString("uid"));
                        }

                        //Delete user information
                        MyGuiaDbSyncOperation
                                .getInstance(getBaseContext())
                                .deleteEntryNotIn("User", users_uids);

                        // True only for a 200 response with success set to true. Every other path
                        // reaches the final false.
                        return true;
                    }
                }
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            catch (Exception e) {
                // Any other exception, including unchecked ones, also ends as a failed sync rather
                // than reaching doInBackground.
                e.printStackTrace();
            }

            return false;
        }

        /**
         * Get catalog of places, categories, ratings and favorites encode json
         * @return true unless the request or the response parsing fails
         */
        private boolean syncPlaces() {

            try {

                //Compose url for api
                StringBuilder url = new StringBuilder(getString(R.string.remote_url));
                //uri
                url.append("places");
                //Api token
                url.append("?api_token=" + getString(R.string.remote_api_token));
                //Additional information
                url.append("&with=categories;rating;favorites");

                // The with list asks the server to embed the categories, rating and favorites
                // arrays read for each place below. If any of them is missing, getJSONArray throws
                // and the sync returns false.
                URL url_parse = new URL(url.toString());
                HttpURLConnection urlConnection = (HttpURLConnection) url_parse.openConnection();
                //Header set parameter for support by server
                urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES)");
                urlConnection.setRequestProperty("content-type", "application/json");
                urlConnection.setRequestProperty("Accept-Charset", "UTF-8");

                //Get perform request
                int responseCode = urlConnection.getResponseCode();

                //Object for store response in string format
                StringBuilder result = new StringBuilder();

                //200 ok response server
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    //Convert server response to string
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());

                    BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        result.append(line);
                    }

                    //Convert json String to JSON object
                    JSONObject responseJSON = new JSONObject(result.toString());

                    //Evaluate request
                    boolean success = responseJSON.getBoolean("success");
                    if (success) {
                        Log.i("MIGUIA", responseJSON.getString("message"));

                        //Get list place json array
                        JSONArray placesJSON = responseJSON.getJSONArray("data");

                        // Each list gathers the uids received for one local table. After the loop,
                        // each table keeps only the rows whose uid appears in its list.
                        ArrayList<String> places_uids = new ArrayList<>();
                        ArrayList<String> categories_uids = new ArrayList<>();
                        ArrayList<String> places_categories_uids = new ArrayList<>();
                        ArrayList<String> favorites_uids = new ArrayList<>();
                        ArrayList<String> ratings_uids = new ArrayList<>();

                        //Process list of places provide
                        //Go through the list of places to insert into the bd local
                        for (int p = 0; p < placesJSON.length(); p++) {

                            //JSON array of the records found in the table place
                            JSONObject placeJSON = placesJSON.getJSONObject(p);

                            // rating_total is narrowed from double to float, so very precise
                            // server values are rounded.
                            Place place = new Place(
                                    placeJSON.getString("uid"),
                                    placeJSON.getString("address"),
                                    placeJSON.getString("latitude"),
                                    placeJSON.getString("longitude"),
                                    placeJSON.getString("icon"),
                                    (float) placeJSON.getDouble("rating_total"),
                                    placeJSON.getInt("rating_count"),
                                    placeJSON.getString("title"),
                                    placeJSON.getString("description")
                            );

                            //Insert or update place detail
                            MyGuiaDbSyncOperation.getInstance(getBaseContext()).updateOrCreate(place);

                            Log.i("MIGUIA", "PLACE UID: " + placeJSON.getString("uid") +
                                    ", TITLE: " + placeJSON.getString("title"));

                            //Set places uids list
                            places_uids.add(placeJSON.getString("uid"));

                            //Get categories related to the place
                            JSONArray categoriesJSON = placeJSON.getJSONArray("categories");

                            Log.i("MIGUIA", "NUM CATEGORIES: " + categoriesJSON.length());

                            //Process list of categories provided
                            for (int c = 0; c < categoriesJSON.length(); c++) {

                                //JSON array of the records found in the table categories
                                JSONObject categoryJSON = categoriesJSON.getJSONObject(c);

                                Category category = new Category(
                                        categoryJSON.getString("uid"),
                                        categoryJSON.getString("name"),
                                        categoryJSON.getString("slug"),
                                        categoryJSON.getInt("order_idx"),
                                        categoryJSON.getString("icon")
                                );

                                //Insert or update category
                                MyGuiaDbSyncOperation.getInstance(getBaseContext()).updateOrCreate(category);

                                // A category shared by several places is upserted and appended
                                // once per place, so this list may hold the same uid more than
                                // once.
                                categories_uids.add(categoryJSON.getString("uid"));

                                // The place-category link comes from the pivot object nested in
                                // each category. Its own uid, not the category uid, identifies the
                                // link row.
                                PlaceCategory placeCategory = new PlaceCategory(
                                        categoryJSON.getJSONObject("pivot").getString("uid"),
                                        categoryJSON.getJSONObject("pivot").getString("place_id"),
                                        categoryJSON.getJSONObject("pivot").getString("category_id")
                                );

                                //Insert or update place category
                                MyGuiaDbSyncOperation.getInstance(getBaseContext()).updateOrCreate(placeCategory);

                                //Set place category list
                                places_categories_uids.add(categoryJSON.getJSONObject("pivot").getString("uid"));
                            }

                            //Get rating place
                            JSONArray ratingsJSON = placeJSON.getJSONArray("rating");

                            Log.i("MIGUIA", "NUM RATING: " + ratingsJSON.length());

                            //Process list of rating provided
                            for (int r = 0; r < ratingsJSON.length(); r++) {

                                //JSON array of the records found in the table ratings
                                JSONObject ratingJSON = ratingsJSON.getJSONObject(r);

                                Rating rating = new Rating(
                                        ratingJSON.getString("uid"),
                                        ratingJSON.getString("user_id"),
                                        ratingJSON.getString("place_id"),
                                        (float) ratingJSON.getDouble("rating")
                                );

                                //Insert or update rating
                                MyGuiaDbSyncOperation.getInstance(getBaseContext()).updateOrCreate(rating);

                                // Rating and favorite uids are collected across all places, so
                                // pruning covers every place in the response.
                                ratings_uids.add(ratingJSON.getString("uid"));
                            }

                            //Get favorites places
                            JSONArray favoritesJSON = placeJSON.getJSONArray("favorites");

                            Log.i("MIGUIA", "NUM FAV: " + favoritesJSON.length());

                            //Process list of favorite provided
                            for (int f = 0; f < favoritesJSON.length(); f++) {

                                //JSON array of the records found in the table favorites
                                JSONObject favoriteJSON = favoritesJSON.getJSONObject(f);

                                Favorite favorite = new Favorite(
                                        favoriteJSON.getString("uid"),
                                        favoriteJSON.getString("user_id"),
                                        favoriteJSON.getString("place_id"),
                                        favoriteJSON.getString("created_at")
                                );

                                //Insert or update favorite
                                MyGuiaDbSyncOperation.getInstance(getBaseContext()).updateOrCreate(favorite);

                                favorites_uids.add(favoriteJSON.getString("uid"));
                            }
                        }

                        //Delete favorites information
                        MyGuiaDbSyncOperation.getInstance(getBaseContext()).deleteEntryNotIn("Favorite", favorites_uids);
                        //Delete Ratings information
                        MyGuiaDbSyncOperation.getInstance(getBaseContext()).deleteEntryNotIn("Rating", ratings_uids);
                        //Delete Places categories information
                        MyGuiaDbSyncOperation.getInstance(getBaseContext()).deleteEntryNotIn("PlaceCategory", places_categories_uids);
                        //Delete Categories information
                        MyGuiaDbSyncOperation.getInstance(getBaseContext()).deleteEntryNotIn("Category", categories_uids);
                        //Delete Places information
                        MyGuiaDbSyncOperation.getInstance(getBaseContext()).deleteEntryNotIn("Place", places_uids);

                        // Reached only when every place and nested record was stored. The pruning
                        // just above removes favorites, ratings and place-category links before
                        // the categories and places they refer to. Any exception earlier in the
                        // loop skips all pruning, leaving upserted rows and stale rows together.
                        return true;
                    }
                }

                return true;
            }
            catch (MalformedURLException e) {
                e.printStackTrace();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

            return false;
        }
    }
}
