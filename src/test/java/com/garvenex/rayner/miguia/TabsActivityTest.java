package com.garvenex.rayner.miguia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvenex.rayner.miguia.model.Favorite;
import com.garvenex.rayner.miguia.model.Place;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TabsActivityTest {

    private static final String NIGHTLIFE = "ct0643e2-9969-44f6-83c9-178f851017a3";
    private static final String BOADAS = "pl180000-8a28-401d-b908-e7c3f3f203c7";

    private ActivityController<TabsActivity> controller;
    private TabsActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHooks.resetDatabase();
        TestHooks.signedInUser();
    }

    private void open(Intent intent) {
        controller = Robolectric.buildActivity(TabsActivity.class, intent).setup();
        activity = controller.get();
        TestHooks.idle();
    }

    private static Intent category(String title, String categoryId) {
        return new Intent(TestHooks.app(), TabsActivity.class).putExtra("title", title).putExtra("CategoryId", categoryId);
    }

    private ListView list() {
        return (ListView) fragment(PlaceViewFragment.class).getView();
    }

    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    private List<Fragment> fragments() {
        return activity.getFragmentManager().getFragments();
    }

    /** Marker buttons of the map, in the order the places were loaded. */
    private ViewGroup markers() {
        return (ViewGroup) fragment(MapViewFragment.class).getChildFragmentManager()
                .findFragmentById(R.id.mapView).getView();
    }

    @Test
    public void categoryOpensMapTabThenListTabOfItsPlaces() {
        open(category("Vida Nocturna", NIGHTLIFE));

        assertEquals("Vida Nocturna", activity.getTitle().toString());
        ActionBar bar = activity.getActionBar();
        assertEquals(2, bar.getTabCount());
        assertEquals("Mapa", bar.getTabAt(0).getText().toString());
        assertEquals("Lista", bar.getTabAt(1).getText().toString());
        assertEquals(0, bar.getSelectedNavigationIndex());
        assertTrue(fragments().get(0) instanceof MapViewFragment);
        assertTrue(fragments().get(1) instanceof PlaceViewFragment);
        assertFalse(fragment(MapViewFragment.class).isHidden());
        assertTrue(fragment(PlaceViewFragment.class).isHidden());
        assertEquals(5, markers().getChildCount());
        assertEquals(5, list().getAdapter().getCount());

        bar.selectTab(bar.getTabAt(1));
        TestHooks.idle();
        assertTrue(fragment(MapViewFragment.class).isHidden());
        assertFalse(fragment(PlaceViewFragment.class).isHidden());
    }

    @Test
    public void withoutCategoryAllPlacesAreShown() {
        open(new Intent(TestHooks.app(), TabsActivity.class));
        assertEquals(18, list().getAdapter().getCount());
        assertEquals(18, markers().getChildCount());
    }

    @Test
    public void listRowsShowThePlaceAndOpenItsDetails() {
        Place boadas = new Place(BOADAS, "", "0", "0", "", 9, 2, "", "");
        TestHooks.db().updatePlaceRating(boadas);
        open(category("Vida Nocturna", NIGHTLIFE));

        ListView list = list();
        View row = list.getAdapter().getView(4, null, list);
        assertEquals("Boadas Cocktail", ((TextView) row.findViewById(R.id.place_item_title)).getText().toString());
        assertEquals("Carrer dels Tallers 1 CT ES", ((TextView) row.findViewById(R.id.place_item_address)).getText().toString());
        assertEquals(4.5f, ((RatingBar) row.findViewById(R.id.place_item_rating)).getRating(), 0.01f);
        assertEquals(R.drawable.icon_home_bar,
                shadowOf(((ImageView) row.findViewById(R.id.img_place_item)).getDrawable()).getCreatedFromResId());

        list.performItemClick(row, 4, 4);
        Intent details = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PlaceDetailsActivity.class.getName(), details.getComponent().getClassName());
        Place sent = details.getParcelableExtra("placeData");
        assertEquals(BOADAS, sent.getId());

        // A rating was added in details: the list reloads on the "UPDATE" result
        boadas.setRating(0);
        TestHooks.db().updatePlaceRating(boadas);
        shadowOf(activity).receiveResult(details, Activity.RESULT_OK, new Intent().putExtra("Action", "UPDATE"));
        row = list.getAdapter().getView(4, null, list);
        assertEquals(3f, ((RatingBar) row.findViewById(R.id.place_item_rating)).getRating(), 0.01f);
    }

    @Test
    public void mapAsksForLocationAndInfoWindowOpensTheMarkersPlace() {
        shadowOf(TestHooks.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(category("Vida Nocturna", NIGHTLIFE));

        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.getAction());
        assertTrue(Arrays.asList(ask.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))
                .contains(Manifest.permission.ACCESS_FINE_LOCATION));

        Button boadas = (Button) markers().getChildAt(4);
        assertEquals("Boadas Cocktail", boadas.getText().toString());
        boadas.performClick();

        View window = markers().getChildAt(5);
        assertEquals("Boadas Cocktail", ((TextView) window.findViewById(R.id.title)).getText().toString());
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(BOADAS, ((Place) details.getParcelableExtra("placeData")).getId());
    }

    @Test
    public void locationAnsweredBeforeOrAfterTheMapIsReadyLeavesMarkersOpeningTheirPlace() {
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // Answered before the map is handed on
        MapViewFragment.newInstance(NIGHTLIFE, false).onRequestPermissionsResult(1002, asked, granted);

        // Not granted yet when the map is ready, granted afterwards
        open(category("Vida Nocturna", NIGHTLIFE));
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(TestHooks.app()).grantPermissions(asked);
        fragment(MapViewFragment.class).onRequestPermissionsResult(1002, asked, granted);

        markers().getChildAt(4).performClick();
        assertEquals("Boadas Cocktail", ((TextView) markers().getChildAt(5).findViewById(R.id.title)).getText().toString());
        assertEquals(BOADAS, ((Place) shadowOf(activity).getNextStartedActivity().getParcelableExtra("placeData")).getId());
    }

    @Test
    public void favoritesShowOnlyTheUsersAndFollowARemovalInDetails() throws Exception {
        shadowOf(TestHooks.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TestHooks.db().insertFavorite(new Favorite("fv01-test", "us01-test", BOADAS, "2026-12-01 10:00:00"));
        open(new Intent(TestHooks.app(), TabsActivity.class).putExtra("title", "Favoritos").putExtra("IsFavorite", true));

        assertEquals(1, list().getCount());
        assertEquals(1, markers().getChildCount());

        // Open the favorite from its marker and remove it in details
        markers().getChildAt(0).performClick();
        Intent request = shadowOf(activity).getNextStartedActivity();
        controller.pause().stop();
        PlaceDetailsActivity details = Robolectric.buildActivity(PlaceDetailsActivity.class, request).setup().get();
        details.findViewById(R.id.fab_favorite_place).performClick();
        details.onBackPressed();
        controller.restart().resume();
        TestHooks.idle();

        assertEquals(0, list().getCount());
        assertEquals(0, markers().getChildCount());
        activity.getActionBar().selectTab(activity.getActionBar().getTabAt(1));
        TestHooks.idle();
    }
}
