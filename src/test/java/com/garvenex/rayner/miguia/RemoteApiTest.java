package com.garvenex.rayner.miguia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.garvenex.rayner.miguia.model.Place;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

/**
 * The start's catalog sync and the screens' writes against the API stand-in (stubs/api).
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteApiTest {

    private static final String MARTA = "cu01-0000-4a1e-9d2c-5f6a7b8c9d01";
    private static final String VERMUTERIA = "sv07-0000-4c9a-9f0e-3b4c5d6e7f07";

    private Process api;

    @Before
    public void setUp() throws Exception {
        TestHooks.resetDatabase();
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        api = new ProcessBuilder(java, "stubs/api/ApiServer.java").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(api.getInputStream(), "UTF-8"));
        for (String line; !(line = out.readLine()).contains("stand-in on"); ) {
            System.out.println(line);
        }
    }

    @After
    public void tearDown() throws Exception {
        api.destroy();
        api.waitFor();
    }

    private static JSONArray get(String resource) throws Exception {
        URL url = new URL("http://localhost:8000/api/" + resource + "?api_token=miguia-local-token");
        try (InputStream in = url.openStream()) {
            return new JSONObject(new String(in.readAllBytes(), "UTF-8")).getJSONArray("data");
        }
    }

    private static JSONObject serverPlace(String uid) throws Exception {
        JSONArray places = get("places");
        for (int i = 0; i < places.length(); i++) {
            if (places.getJSONObject(i).getString("uid").equals(uid)) {
                return places.getJSONObject(i);
            }
        }
        throw new AssertionError("no place " + uid);
    }

    private static void startApp() throws Exception {
        LoadActivity load = Robolectric.buildActivity(LoadActivity.class).setup().get();
        TestHooks.waitUntil(() -> shadowOf(load).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(load).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startFillsTheCatalogFromTheApi() throws Exception {
        startApp();

        assertEquals(MARTA, TestHooks.db().getUserByEmail("marta@example.com", "marta123").getId());
        assertEquals(7, TestHooks.db().getPlaceList("", "").getCount());
        assertEquals(6, TestHooks.db().getCategoryList(null, null).getCount());
        assertEquals("Vida Nocturna", TestHooks.db().getCategoryByPlaceId(VERMUTERIA).getName());
        // The sample places that the API doesn't list are gone
        assertNull(TestHooks.db().getCategoryByPlaceId("pl180000-8a28-401d-b908-e7c3f3f203c7"));
        assertTrue(TestHooks.db().checkUserScore(MARTA, VERMUTERIA));
        assertNotNull(TestHooks.db().hasFavoritePlaceByUserId("cu02-0000-4b2f-8e3d-6a7b8c9d0e02", "sv01-0000-4c3a-9f4e-7b8c9d0e1f01"));
    }

    @Test
    public void favoriteStarReachesTheApi() throws Exception {
        startApp();
        PreferenceManager.getDefaultSharedPreferences(TestHooks.app()).edit().putString("UserId", MARTA).commit();
        Place place = new Place(VERMUTERIA, "Carrer de Marlet 5 CT ES", "41.3836", "2.1765", "bar.jpg", 4, 1,
                "La Vermutería", "Vermut de grifo y conservas en el Call.");
        Intent intent = new Intent(TestHooks.app(), PlaceDetailsActivity.class).putExtra("placeData", place);
        PlaceDetailsActivity details = Robolectric.buildActivity(PlaceDetailsActivity.class, intent).setup().get();

        details.findViewById(R.id.fab_favorite_place).performClick();
        TestHooks.waitUntil(() -> serverPlace(VERMUTERIA).getJSONArray("favorites").length() == 1);
        assertEquals(MARTA, serverPlace(VERMUTERIA).getJSONArray("favorites").getJSONObject(0).getString("user_id"));

        details.findViewById(R.id.fab_favorite_place).performClick();
        TestHooks.waitUntil(() -> serverPlace(VERMUTERIA).getJSONArray("favorites").length() == 0);
    }
}
