/*
 * Settings screen that loads its preferences from R.xml.settings and mirrors the two notification
 * toggles into the app's stores. While the activity is resumed, it listens for preference changes.
 * When either toggle flips, it reads the new value and the stored UserId from the default shared
 * preferences. It then sends the change to the remote API and writes a 0 or 1 into the matching
 * column of the local User row. A push toggle also starts a FirebaseTopicAsyncTask with the new
 * boolean.
 */
package com.garvenex.rayner.miguia;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.util.Log;

import com.garvenex.rayner.miguia.data.MyGuiaDbOperation;

import java.util.HashMap;
import java.util.Map;

public class SettingsActivity extends PreferenceActivity
        implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Preference keys as defined in the settings XML. They are also sent as-is as the field name
     * to the remote API.
     */
    public static final String KEY_PREF_PUSH_NOTIFICATION = "push_notification";
    public static final String KEY_PREF_MAIL_NOTIFICATION = "email_notification";

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);
    }

    /**
     * Registering here and unregistering in onPause means changes made while the activity is
     * paused are not handled by this listener.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Set up a listener whenever a key changes
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unregister the listener while the activity is paused
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Log.i("MIGUIA", "change preference: " + key);
        final SharedPreferences sharedPrefs = PreferenceManager
                .getDefaultSharedPreferences(SettingsActivity.this);
        // An empty default stands for "no stored user id", which makes syncUserPreference skip all
        // work and return false.
        String userId = sharedPrefs.getString("UserId", "");

        // Keys other than the two notification toggles fall through with no action.
        switch (key) {

            case KEY_PREF_MAIL_NOTIFICATION:
                // The true default only applies if the key is absent; after a change event the
                // stored value is normally present.
                boolean email = sharedPrefs.getBoolean(KEY_PREF_MAIL_NOTIFICATION, true);
                syncUserPreference(userId, KEY_PREF_MAIL_NOTIFICATION, email);
                break;

            case KEY_PREF_PUSH_NOTIFICATION:
                boolean push = sharedPrefs.getBoolean(KEY_PREF_PUSH_NOTIFICATION, true);
                syncUserPreference(userId, KEY_PREF_PUSH_NOTIFICATION, push);
                break;
        }
    }

    /**
     * Maps the preference key to a User column: email_notification goes to emailNotification and
     * push_notification goes to pushNotification. It returns the local update result and ignores
     * the remote result. Example: unchecking push gives value false, so intValue is 0, the remote
     * map is {push_notification: "0"}, and pushNotification is set to 0.
     */
    private Boolean syncUserPreference(String userId, String NotiKey, Boolean value) {
        Log.i("MIGUIA", "syncUserPreference: " + userId);
        if(!userId.isEmpty()) {
            MyGuiaDbOperation dbOp = MyGuiaDbOperation.getInstance(SettingsActivity.this);
            Integer intValue = value ? 1 : 0;

            if(NotiKey.equals(KEY_PREF_MAIL_NOTIFICATION)){
                updateUserInRemote(userId, KEY_PREF_MAIL_NOTIFICATION, intValue);
                return  dbOp.updateUserData(userId, "emailNotification", intValue);

            }else if(NotiKey.equals(KEY_PREF_PUSH_NOTIFICATION)){
                Log.i("MIGUIA", "Settings KEY_PREF_PUSH_NOTIFICATION");

                FirebaseTopicAsyncTask firebase = new FirebaseTopicAsyncTask(this);
                firebase.execute(value);

                updateUserInRemote(userId, KEY_PREF_PUSH_NOTIFICATION, intValue);
                return dbOp.updateUserData(userId,"pushNotification", intValue);
            }
        }
        // Reached for an empty user id or an unrecognised key.
        return false;
    }

    /**
     * The map has a single entry keyed by the preference key, not the column name. The returned
     * flag only reflects whether building or starting the task threw.
     */
    private boolean updateUserInRemote(String userId, String NotiKey, Integer value) {
        boolean success = true;
        try {
            final Map<String, String> map = new HashMap<>();
            map.put(NotiKey, value.toString());
            SendToApiAsyncTask changePreferenceTask = new SendToApiAsyncTask(this, map);
            changePreferenceTask.execute("PATCH", "customers", userId);

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }

}
