/*
 * Opens the place details screen with a place passed as a Parcelable extra. It checks what the
 * screen shows and how rating and favorites change the database. The place starts with 8 over 2
 * votes, stored through updatePlaceRating, so the stars read 4. A user may vote once: after that
 * the voting bar is hidden and a further change counts nothing. Back returns an UPDATE action
 * after a vote and an empty one after an unchanged visit. The star button toggles a favorite row
 * for the signed-in user.
 */
package com.garvenex.rayner.miguia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvenex.rayner.miguia.model.Place;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlaceDetailsActivityTest {

    private static final String BOADAS = "pl180000-8a28-401d-b908-e7c3f3f203c7";

    private Place place;

    @Before
    public void setUp() throws Exception {
        TestHooks.resetDatabase();
        TestHooks.signedInUser();
        // A total of 8 over 2 votes gives an average of 4. Place carries no category, so the Vida
        // Nocturna checked later must come from the database row for this id.
        place = new Place(BOADAS, "Carrer dels Tallers 1 CT ES", "41.3846492", "2.1701202", "bar.jpg",
                8, 2, "Boadas Cocktail", "La cocktelería más antigua de Barcelona");
        // Stores the 8 over 2 figures so that the database row matches the object before the
        // screen opens.
        TestHooks.db().updatePlaceRating(place);
    }

    private PlaceDetailsActivity open() {
        // Place is Parcelable, so it travels in the Intent under placeData and the screen rebuilds
        // it through CREATOR.
        Intent intent = new Intent(TestHooks.app(), PlaceDetailsActivity.class).putExtra("placeData", place);
        return Robolectric.buildActivity(PlaceDetailsActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsThePlaceAndRatesItOnce() {
        PlaceDetailsActivity activity = open();
        assertEquals("Boadas Cocktail", text(activity, R.id.textView_place_name));
        assertEquals("Vida Nocturna", text(activity, R.id.textView_place_category));
        assertEquals("Carrer dels Tallers 1 CT ES", text(activity, R.id.textView_place_address));
        assertEquals("La cocktelería más antigua de Barcelona", text(activity, R.id.textView_place_description));
        RatingBar stars = activity.findViewById(R.id.ratingBar_view);
        assertEquals(4f, stars.getRating(), 0.01f);

        RatingBar userBar = activity.findViewById(R.id.ratingBar_user);
        userBar.setRating(2.5f);
        assertEquals(View.INVISIBLE, userBar.getVisibility());
        // 2.5 is added as one vote: 8 + 2.5 = 10.5 over 3 votes, which gives 3.5.
        assertEquals(3.5f, stars.getRating(), 0.01f);
        // True here shows that the vote row was stored for us01-test.
        assertTrue(TestHooks.db().checkUserScore("us01-test", BOADAS));

        // A second change is no second vote
        userBar.setRating(5f);
        // Still 3.5, because the hidden bar's new value adds no vote.
        assertEquals(3.5f, stars.getRating(), 0.01f);

        // After a vote, back must set RESULT_OK with the Action extra set to UPDATE.
        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("UPDATE", shadowOf(activity).getResultIntent().getStringExtra("Action"));
    }

    @Test
    public void alreadyRatedHidesTheBarAndUnchangedBackSendsNoUpdate() {
        // Votes 4 on a first screen and stores this user's score, so the second screen finds the
        // place already rated.
        open().<RatingBar>findViewById(R.id.ratingBar_user).setRating(4f);

        PlaceDetailsActivity again = open();
        assertEquals(View.INVISIBLE, again.findViewById(R.id.ratingBar_user).getVisibility());
        assertEquals(View.INVISIBLE, again.findViewById(R.id.title_rating).getVisibility());
        again.onBackPressed();
        // With no vote in this visit, the Action extra is empty rather than missing.
        assertEquals("", shadowOf(again).getResultIntent().getStringExtra("Action"));
    }

    @Test
    public void starAddsAndRemovesTheFavorite() {
        PlaceDetailsActivity activity = open();
        ImageButton star = activity.findViewById(R.id.fab_favorite_place);

        // The first click adds the favorite row, switches the star to its on drawable and shows
        // the add toast; the second click undoes all three.
        star.performClick();
        assertNotNull(TestHooks.db().hasFavoritePlaceByUserId("us01-test", BOADAS));
        assertEquals(android.R.drawable.btn_star_big_on, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.action_add_favorite), ShadowToast.getTextOfLatestToast());

        star.performClick();
        assertNull(TestHooks.db().hasFavoritePlaceByUserId("us01-test", BOADAS));
        assertEquals(android.R.drawable.btn_star_big_off, shadowOf(star.getDrawable()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.action_remove_favorite), ShadowToast.getTextOfLatestToast());
    }
}
