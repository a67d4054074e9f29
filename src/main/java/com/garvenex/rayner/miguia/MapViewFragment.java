package com.garvenex.rayner.miguia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.garvenex.rayner.miguia.data.MyGuiaDbOperation;
import com.garvenex.rayner.miguia.model.Category;
import com.garvenex.rayner.miguia.model.Place;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * This class show the google map locating all locations found by category on the map
 */

public class MapViewFragment extends Fragment implements OnMapReadyCallback {

    /**
     * The map object displays the locations of all the locations
     */
    private GoogleMap mMap;

    /**
     * Map used to store relations of markers on the map with the index of the place.
     */
    private HashMap<Marker, Integer> mHashMap = new HashMap<Marker, Integer>();

    /**
     * List containing places found
     */
    private ArrayList<Place> pList;

    /**
     * Category id for filtered places
     */
    private String categoryId = "";

    /**
     * Show favorite places
     */
    private Boolean showFavorite = false;

    /**
     * Instance MapViewFragment
     */
    public static MapViewFragment newInstance(String categoryId, Boolean isFavorite) {
        // Fragments should be created here, because onCreateView reads both arguments without
        // checking that the bundle exists.
        MapViewFragment myFragment = new MapViewFragment();

        Bundle args = new Bundle();
        //Category id param
        args.putString(Category.CATEGORY_ID_KEY, categoryId);
        //Show favorite list param
        args.putBoolean("IsFavorite", isFavorite);

        myFragment.setArguments(args);

        return myFragment;
    }

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState) {

        //Get view fragment
        View v = inflater.inflate(R.layout.map_fragment, null, false);

        //Get arguments
        Bundle arguments = getArguments();
        //Get category id in string format
        this.categoryId = arguments.getString(Category.CATEGORY_ID_KEY, "");
        //Get favorite param
        this.showFavorite = arguments.getBoolean("IsFavorite", false);

        // An empty category id is the default when the argument is absent, and it is passed on to
        // getPlaceList unchanged.
        Log.i("MIGUIA", "CATEGORIA recuperada " + categoryId);

        //SupportMapFragment used load map embedded in the fragment
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapView);
        //Sets a callback object which will be triggered when the GoogleMap instance is ready to be used.
        mapFragment.getMapAsync(this);

        //Load place data from local db
        loadPlaceData();

        checkAndroidVersion(); //Check android version

        return v;
    }

    /**
     * Check for changes to the favorite list
     * The fragment can be cached, so navigation with the next tab option does not load data,
     * so verification is done in this activity portion
     */
    @Override
    public void onResume() {
        super.onResume();

        SharedPreferences SP = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor;

        // Value 1 means the favorite list changed elsewhere. Only 1 triggers a reload here.
        Integer NEED_UPDATE_FAV_LIST = SP.getInt("NEED_UPDATE_FAV_LIST", 0);

        //Check if the action to show the favorite list
        //and if the content has been updated
        if (showFavorite && NEED_UPDATE_FAV_LIST == 1) {
            //Reload list favorite and its markers, so each marker keeps pointing at its place
            loadPlaceData();
            // Before onMapReady, mMap is null. onMapReady then draws markers from the list just
            // reloaded.
            if (mMap != null) {
                mMap.clear();
                // Markers removed by mMap.clear() would otherwise remain as keys pointing at
                // indexes of the old list.
                mHashMap.clear();
                setMarkerPlace();
            }
            Log.i("MIGUIA", "NEED_UPDATE_FAV_LIST 1");
            //Update NEED_UPDATE_FAV_LIST flag value
            editor = SP.edit();
            // Writing 2 marks the change as handled, so later resumes skip the reload until the
            // flag is set to 1 again.
            editor.putInt("NEED_UPDATE_FAV_LIST", 2);
            editor.apply();
        }
    }

    /**
     * Load place data from local db
     */
    private void loadPlaceData() {

        pList = new ArrayList<>();

        Cursor cursor = null;

        //Check if show favorite list
        if (showFavorite) {
            //Get user id
            String userId = PreferenceManager.getDefaultSharedPreferences(getContext())
                    .getString("UserId", "");
            //Get favorite places by category
            cursor = MyGuiaDbOperation.getInstance(getContext()).getPlaceList(this.categoryId, userId);
        }
        else {
            //Get places by category
            cursor = MyGuiaDbOperation.getInstance(getContext()).getPlaceList(this.categoryId, "");
        }

        // A null or empty cursor leaves pList empty and shows the empty-favorite toast.
        // setMarkerPlace then adds no markers.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                pList.add(new Place(
                        cursor.getString(cursor.getColumnIndex("uid")),
                        cursor.getString(cursor.getColumnIndex("address")),
                        cursor.getString(cursor.getColumnIndex("latitude")),
                        cursor.getString(cursor.getColumnIndex("longitude")),
                        cursor.getString(cursor.getColumnIndex("icon")),
                        cursor.getFloat(cursor.getColumnIndex("rating_total")),
                        cursor.getInt(cursor.getColumnIndex("rating_count")),
                        cursor.getString(cursor.getColumnIndex("title")),
                        cursor.getString(cursor.getColumnIndex("description"))
                ));
            } while (cursor.moveToNext());
        }
        else {

            Toast toast = Toast.makeText(getContext(), getString(R.string.action_empty_favorite), Toast.LENGTH_SHORT);
            toast.show();
        }

        // Closed on every path once the rows are copied into pList.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Manipulates the map once available
     * @param googleMap Google map object
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {

        mMap = googleMap;

        // Relies on pList already being filled by loadPlaceData in onCreateView. Marker indexes
        // refer to positions in that list.
        setMarkerPlace();

        //Check for permissions on map
        if (ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED ||
            ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            //Show current location
            mMap.setMyLocationEnabled(true);
            //Show button location coordinates
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        }

        //Set InfoWindow adapter MapReadyCallback PlaceInfoWindowAdapter
        mMap.setInfoWindowAdapter(new PlaceInfoWindowAdapter());

        //Set InfoWindow click adapter
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {

                Log.i("MIGUIA", "MARKER CLICK");
                //Get place info by postion
                int position = mHashMap.get(marker);
                Place p = pList.get(position);

                //Creation intent and add additional data
                Intent intent = new Intent(getActivity(), PlaceDetailsActivity.class);
                //Add place object to intent
                intent.putExtra(PlaceDetailsActivity.PLACE_KEY, p);
                //Activity starting
                startActivity(intent);
            }
        });
    }

    /**
     * Set markers on the map to indicate the location of the places found
     */
    public void setMarkerPlace() {

        //List of places must not be empty
        if (pList.size() > 0) {

            // Follows the iteration order of pList, so each marker stores the position of its
            // place. After the loop, the camera goes to the first place at zoom 15; an empty list
            // leaves the camera unchanged.
            Integer i = 0;
            //Go through the list of locations to create the placemarker
            for (Place p : pList) {

                Marker m = mMap.addMarker(new MarkerOptions()
                        .position(p.getGeo())
                        .title(p.getTitle()));

                mHashMap.put(m, i);
                i++;
            }

            //The map is displayed by locating by default to the first position found
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(pList.get(0).getGeo(), 15));
        }
    }

    /**
     * Check android version
     */
    private void checkAndroidVersion() {

        //Android 6.0 or higher (marshmallow)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            // Runtime permission requests exist only from Android 6.0 on. Below that, permissions
            // are granted at install. The request is repeated on every view creation.
            checkPermission();
        }
    }

    /**
     * Constant for multiple request permissions
     */
    private static final int ASK_MULTIPLE_PERMISSION_REQUEST_CODE = 1002;

    /**
     * Check permissions required
     */
    private void checkPermission() {
        //Request permissions
        requestPermissions(new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        }, ASK_MULTIPLE_PERMISSION_REQUEST_CODE);
    }

    /**
     * Handler after permission check user confirmation
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        //Check for access location
        switch (requestCode) {

            case ASK_MULTIPLE_PERMISSION_REQUEST_CODE :

                // An interrupted permission request delivers empty result arrays, which reach the
                // else branch.
                if (grantResults.length > 0) {

                    //RESULT: [0] Access fine location
                    //RESULT: [1] Access coarse location
                    boolean FineLocation = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    // Indexes follow the order of the array passed in checkPermission: fine
                    // location first, then coarse.
                    boolean coarseLocation = grantResults[1] == PackageManager.PERMISSION_GRANTED;

                    Log.i("MIGUIA", "onRequestPermissionsResult RESULT FineLocation: " + Boolean.toString(FineLocation));
                    Log.i("MIGUIA", "onRequestPermissionsResult RESULT CoarseLocation: " + Boolean.toString(coarseLocation));

                    //Try to enable the location layer; ignored if permissions were denied,
                    //and left to onMapReady if the map is not ready yet
                    if (mMap != null) {
                        // setMyLocationEnabled throws SecurityException when neither location
                        // permission is held. Catching it leaves the layer off.
                        try {
                            //Show current location
                            mMap.setMyLocationEnabled(true);
                            //Show button location coordinates
                            mMap.getUiSettings().setMyLocationButtonEnabled(true);
                        }
                        catch (SecurityException e) {
                        }
                    }
                }
                else {
                    Log.i("MIGUIA", "onRequestPermissionsResult FAIL");
                }

                break;
        }
    }

    /**
     * Custom InfoWindow of the tags on the map
     */
    private class PlaceInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        //Contents info window
        private final View mContents;

        /**
         * Constructor Creation
         */
        @SuppressLint("InflateParams")
        PlaceInfoWindowAdapter() {

            // A single view is inflated once and reused for every marker's info window.
            mContents = getActivity().getLayoutInflater().inflate(R.layout.map_popup, null);
        }

        @Override
        public View getInfoWindow(Marker marker) {

            // Because the view is shared, render overwrites both text fields on every call.
            render(marker, mContents);

            return mContents;
        }

        @Override
        public View getInfoContents(Marker marker) {
            // Not consulted while getInfoWindow returns a view, so the whole window comes from
            // map_popup.
            return null;
        }

        /**
         * Compose info window
         */
        private void render(Marker marker, View view) {

            String title = marker.getTitle();
            TextView titleUi = ((TextView) view.findViewById(R.id.title));

            if (title != null) {

                SpannableString titleText = new SpannableString(title);
                //Set color to white
                titleText.setSpan(new ForegroundColorSpan(Color.WHITE), 0, titleText.length(), 0);
                titleUi.setText(titleText);
            } else {
                // Resetting to empty keeps text from a previously shown marker out of the shared
                // view.
                titleUi.setText("");
            }

            // setMarkerPlace sets no snippet, so for its markers this is null and the field is
            // cleared.
            String snippet = marker.getSnippet();
            TextView snippetUi = ((TextView) view.findViewById(R.id.snippet));

            if (snippet != null) {

                SpannableString snippetText = new SpannableString(snippet);
                //Set color from resource
                snippetText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.main_blue_lt)), 0, snippet.length(), 0);
                snippetUi.setText(snippetText);

            } else {
                snippetUi.setText("");
            }
        }
    }
}
