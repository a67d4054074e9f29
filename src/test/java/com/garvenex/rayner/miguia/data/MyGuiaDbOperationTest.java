package com.garvenex.rayner.miguia.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.garvenex.rayner.miguia.TestHooks;
import com.garvenex.rayner.miguia.model.Favorite;
import com.garvenex.rayner.miguia.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MyGuiaDbOperationTest {

    private MyGuiaDbOperation db;

    @Before
    public void setUp() throws Exception {
        TestHooks.resetDatabase();
        db = TestHooks.db();
    }

    @Test
    public void firstRunFillsTheCatalogAndSubscribesTheTopic() throws Exception {
        Cursor categories = db.getCategoryList(null, null);
        assertEquals(6, categories.getCount());
        assertEquals("A comer", categories.getString(categories.getColumnIndex("name")));
        categories.close();

        Cursor places = db.getPlaceList("", "");
        assertEquals(18, places.getCount());
        places.close();
        assertEquals(5, countOf(db.getPlaceList("ct0643e2-9969-44f6-83c9-178f851017a3", "")));
        assertEquals("Vida Nocturna", db.getCategoryByPlaceId("pl180000-8a28-401d-b908-e7c3f3f203c7").getName());

        TestHooks.waitUntil(() -> ShadowLog.getLogsForTag("FirebaseMessaging").stream()
                .anyMatch(log -> log.msg.startsWith("subscribed to miguia")));
    }

    @Test
    public void insertUserAndGetCategoryByIdWork() {
        User user = new User("us02-test", "Luis", "Gómez", "luis@example.com", "luisg", "clave", 0, 1);
        assertEquals("us02-test", db.InsertUser(user));
        User stored = db.getUserByEmail("luis@example.com", "clave");
        assertEquals("luisg", stored.getUserName());
        assertEquals(Integer.valueOf(1), stored.getEmailNotification());
        assertNull(db.getUserByEmail("luis@example.com", "otra"));

        assertEquals("Alojamiento", db.getCategoryById("ct025ba3-6fdc-4f34-98d9-b5d8aedf0e74").getName());
        assertNull(db.getCategoryById("no-such-category"));
    }

    @Test
    public void categoryAndFavoritesTogetherGiveTheUsersFavoritesOfThatCategory() {
        TestHooks.signedInUser();
        db.insertFavorite(new Favorite("fv01-test", "us01-test", "pl180000-8a28-401d-b908-e7c3f3f203c7", "2026-12-01 10:00:00"));
        db.insertFavorite(new Favorite("fv02-test", "us01-test", "pl010000-b040-498b-832a-1bbf5da50dbb", "2026-12-01 10:00:00"));

        Cursor places = db.getPlaceList("ct0643e2-9969-44f6-83c9-178f851017a3", "us01-test");
        assertEquals("Boadas Cocktail", places.getString(places.getColumnIndex("title")));
        assertEquals(1, countOf(places));
    }

    private static int countOf(Cursor cursor) {
        assertNotNull(cursor);
        assertTrue(cursor.getCount() > 0);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
