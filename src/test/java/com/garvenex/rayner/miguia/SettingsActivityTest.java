package com.garvenex.rayner.miguia;

import static org.junit.Assert.assertEquals;

import android.preference.SwitchPreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void setUp() throws Exception {
        TestHooks.resetDatabase();
        TestHooks.signedInUser();
    }

    private static boolean lastTopicLogStartsWith(String text) {
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseMessaging");
        return !logs.isEmpty() && logs.get(logs.size() - 1).msg.startsWith(text);
    }

    @Test
    public void switchesUpdateTheUserAndThePushTopic() throws Exception {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();

        ((SwitchPreference) activity.findPreference("email_notification")).setChecked(false);
        assertEquals(Integer.valueOf(0), TestHooks.db().getUserById("us01-test").getEmailNotification());
        assertEquals(Integer.valueOf(1), TestHooks.db().getUserById("us01-test").getPushNotification());

        SwitchPreference push = (SwitchPreference) activity.findPreference("push_notification");
        push.setChecked(false);
        assertEquals(Integer.valueOf(0), TestHooks.db().getUserById("us01-test").getPushNotification());
        TestHooks.waitUntil(() -> lastTopicLogStartsWith("unsubscribed from miguia"));

        push.setChecked(true);
        assertEquals(Integer.valueOf(1), TestHooks.db().getUserById("us01-test").getPushNotification());
        TestHooks.waitUntil(() -> lastTopicLogStartsWith("subscribed to miguia"));
    }
}
