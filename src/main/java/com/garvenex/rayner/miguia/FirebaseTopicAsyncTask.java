package com.garvenex.rayner.miguia;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;

/**
 * This class perform an asynchronous task for subscribe or unsubscribe message push notification
 * to predefined topics.
 */

public class FirebaseTopicAsyncTask extends AsyncTask<Boolean, Void, Boolean> {

    /**
     * Firebase topic tag
     */
    public final static String ALL_TOPIC_TAG = "miguia";

    private Context mContext;

    public FirebaseTopicAsyncTask(Context context) {
        this.mContext = context;
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {

        // Callers must pass exactly one non-null Boolean: true subscribes, false unsubscribes. An
        // empty array or a null entry fails here, before any topic call.
        Log.i("MIGUIA", "doInBackground parametro " + params[0].toString());

        //Subscribe or unsubscribe topic
        if (params[0]) {
            FirebaseMessaging.getInstance().subscribeToTopic(ALL_TOPIC_TAG);
            // The return value echoes the requested action. The topic call completes
            // asynchronously, and its outcome is not observed by this task.
            return true;
        }
        else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(ALL_TOPIC_TAG);
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean resultado) {

        super.onPostExecute(resultado);

        if (resultado) {

        }
    }
}
