/*
 * Checks LoginActivity against a fresh database holding one user. Correct credentials must store
 * the user id in the default shared preferences, start MainActivity and finish the screen. An
 * empty email, an email without @ and a wrong password must each set the matching field error and
 * leave the preferences, the started activities and the screen untouched.
 */
package com.garvenex.rayner.miguia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;
    private EditText email;
    private EditText password;

    @Before
    public void setUp() throws Exception {
        // Resets the database first so that the inserted user is the only row the sign-in can
        // match.
        TestHooks.resetDatabase();
        TestHooks.db().InsertUser(new com.garvenex.rayner.miguia.model.User(
                "us01-test", "Ana", "Pérez", "ana@example.com", "anap", "secreto", 1, 1));
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        email = activity.findViewById(R.id.email);
        password = activity.findViewById(R.id.password);
    }

    /**
     * Sets both fields and clicks the button, which runs attemptLogin at once on the test thread.
     */
    private void signIn(String emailText, String passwordText) {
        email.setText(emailText);
        password.setText(passwordText);
        activity.findViewById(R.id.email_sign_in_button).performClick();
    }

    @Test
    public void knownUserSignsInAndOpensHome() {
        signIn("ana@example.com", "secreto");

        assertEquals("us01-test", PreferenceManager.getDefaultSharedPreferences(activity).getString("UserId", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void badInputAndUnknownUserAreRefused() {
        signIn("", "secreto");
        assertEquals(activity.getString(R.string.error_field_required), email.getError().toString());

        signIn("ana.example.com", "secreto");
        assertEquals(activity.getString(R.string.error_invalid_email), email.getError().toString());

        // attemptLogin clears both errors before validating, so the email error from the previous
        // attempt is gone here.
        signIn("ana@example.com", "otra");
        assertNull(email.getError());
        assertEquals(activity.getString(R.string.error_incorrect_password), password.getError().toString());

        // Checked after all three attempts, which shows that none of them wrote the id, started a
        // screen or finished.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("UserId"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
    }
}
