/*
 * Starts the loading screen under Robolectric with no reachable API and waits until it launches
 * another activity. It then checks that the new activity is the login screen and that a toast
 * reports the failed catalogue update.
 */
package com.garvenex.rayner.miguia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadActivityTest {

    @Test
    public void apiUnreachableToastsAndOpensLogin() throws Exception {
        LoadActivity activity = Robolectric.buildActivity(LoadActivity.class).setup().get();
        // Polls rather than checking once, because the test does not expect the start to happen
        // during setup itself.
        TestHooks.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("No se pudo completar la actualización del catálogo", ShadowToast.getTextOfLatestToast());
    }
}
