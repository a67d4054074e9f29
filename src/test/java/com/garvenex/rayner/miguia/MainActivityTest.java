/*
 * Drives the home screen with a fresh database and a signed-in user. The category grid and the
 * all-places button must open the tabs screen with the right extras. The menu must open favorites,
 * settings and the account fragment. The account form must save valid edits, refuse invalid ones
 * and save nothing when no user id is stored.
 */
package com.garvenex.rayner.miguia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.garvenex.rayner.miguia.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestHooks.resetDatabase();
        TestHooks.signedInUser();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void homeShowsTheCategoriesAndOpensTheirPlaces() {
        GridView grid = activity.findViewById(R.id.home_grid);
        // The reset database gives six categories. Position 5 is the nightlife one, shown as a
        // TextView whose icon is the top compound drawable, at index 1.
        assertEquals(6, grid.getAdapter().getCount());
        TextView bar = (TextView) grid.getAdapter().getView(5, null, grid);
        assertEquals("Vida Nocturna", bar.getText().toString());
        assertEquals(R.drawable.icon_home_bar, shadowOf(bar.getCompoundDrawables()[1]).getCreatedFromResId());

        // Clicking it must send the category name as title and its id under the CategoryId extra.
        grid.performItemClick(bar, 5, 5);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Vida Nocturna", intent.getStringExtra("title"));
        assertEquals("ct0643e2-9969-44f6-83c9-178f851017a3", intent.getStringExtra("CategoryId"));

        // The all-places button sends no extras, so TabsActivity uses an empty category id and
        // keeps its default title.
        activity.findViewById(R.id.home_all).performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), intent.getComponent().getClassName());
        assertNull(intent.getExtras());
    }

    @Test
    public void menuOpensFavoritesAndSettings() {
        // getNextStartedActivity removes the intent it returns, so each check sees only the latest
        // start.
        shadowOf(activity).clickMenuItem(R.id.action_favorites);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(TabsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Favoritos", intent.getStringExtra("title"));
        assertTrue(intent.getBooleanExtra("IsFavorite", false));

        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * A fragment commit does not run at once, so the helper idles before the fragment's views are
     * looked up.
     */
    private void openAccount() {
        shadowOf(activity).clickMenuItem(R.id.action_account);
        TestHooks.idle();
    }

    private EditText field(int id) {
        return activity.findViewById(id);
    }

    @Test
    public void accountSavesValidChangesAndBackReturnsHome() {
        openAccount();
        assertEquals("Ana", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        assertEquals("ana@example.com", field(R.id.email).getText().toString());

        field(R.id.name).setText("Anabel");
        field(R.id.email).setText("anabel@example.com");
        activity.findViewById(R.id.update).performClick();

        // Reads the user back from the database, so the edit must have been stored and not only
        // shown.
        User user = TestHooks.db().getUserById("us01-test");
        assertEquals("Anabel", user.getName());
        assertEquals("anabel@example.com", user.getEmail());
        assertEquals("Anabel", ((TextView) activity.findViewById(R.id.title_name)).getText().toString());
        assertEquals("Se han modificado los datos", ShadowToast.getTextOfLatestToast());

        // What the framework's back does first (Robolectric's back only finishes)
        assertTrue(activity.getFragmentManager().popBackStackImmediate());
        // After the pop, the account form is gone and the home grid is back in the content view.
        assertNull(activity.findViewById(R.id.update));
        assertTrue(activity.findViewById(R.id.home_grid) != null);
    }

    @Test
    public void accountRefusesShortNamesBadEmailAndAnotherUsersEmail() {
        TestHooks.db().InsertUser(new User("us02-test", "Luis", "Gómez", "luis@example.com", "luisg", "clave", 1, 1));
        openAccount();

        field(R.id.name).setText("An");
        field(R.id.email).setText("ana.example.com");
        activity.findViewById(R.id.update).performClick();
        // The test expects both errors from a single click.
        assertEquals("at least 3 characters", field(R.id.name).getError().toString());
        assertEquals(activity.getString(R.string.error_invalid_email), field(R.id.email).getError().toString());

        field(R.id.name).setText("Ana");
        field(R.id.email).setText("luis@example.com");
        activity.findViewById(R.id.update).performClick();
        // The name error clears once the name is valid again. The email now has the right shape
        // but is refused because another user holds it.
        assertNull(field(R.id.name).getError());
        assertEquals(activity.getString(R.string.error_invalid_email), field(R.id.email).getError().toString());
        // Pressed again, still refused
        activity.findViewById(R.id.update).performClick();
        assertEquals(activity.getString(R.string.error_invalid_email), field(R.id.email).getError().toString());

        // The stored email did not change and no success toast appeared, so neither refused click
        // saved anything.
        assertEquals("ana@example.com", TestHooks.db().getUserById("us01-test").getEmail());
        assertFalse("Se han modificado los datos".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void accountWithoutAStoredUserSavesNothing() {
        // commit rather than apply writes the removal before the fragment opens.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().remove("UserId").commit();
        openAccount();
        // With no stored id, the form opens with an empty email.
        assertEquals("", field(R.id.email).getText().toString());

        field(R.id.name).setText("Anabel");
        field(R.id.lastName).setText("Pérez");
        field(R.id.username).setText("anap");
        field(R.id.email).setText("anabel@example.com");
        activity.findViewById(R.id.update).performClick();

        // Every field holds a valid value, which leaves the missing id as the only case under
        // test. us01-test keeps its email.
        assertEquals("Error ", ShadowToast.getTextOfLatestToast());
        assertEquals("ana@example.com", TestHooks.db().getUserById("us01-test").getEmail());
    }
}
