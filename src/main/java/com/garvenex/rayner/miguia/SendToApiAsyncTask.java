/*
 * Sends one local change to the remote API on a background thread and reports whether the server
 * accepted it. The caller passes the form fields to the constructor, then calls execute with three
 * strings: the verb, the controller path and an id that may be empty. doInBackground builds the
 * URL from string resources, encodes the fields as a form body and posts it. A 200 reply is parsed
 * as JSON, whose success flag becomes the result; any other outcome gives false.
 */
package com.garvenex.rayner.miguia;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Asynchronous send of a local change to the remote API:
 * execute(method, controller, id) sends the params to remote_url + controller (+ "/" + id).
 */
public class SendToApiAsyncTask extends AsyncTask<String, Void, Boolean> {

    /**
     * The context is needed only to read the URL and token string resources; the map holds the
     * fields to send.
     */
    private Context mContext;
    private Map<String, String> mParams;

    public SendToApiAsyncTask(Context context, Map<String, String> params) {
        this.mContext = context;
        this.mParams = params;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Exactly three execute arguments are read. The id must not be null; pass an empty string
        // to address the controller as a whole.
        String method = params[0];
        String controller = params[1];
        String id = params[2];

        try {
            //Compose url for api
            StringBuilder url = new StringBuilder(mContext.getString(R.string.remote_url));
            url.append(controller);
            // With controller "places" and id "7", the path ends in places/7; with an empty id it
            // ends in places.
            if (!id.isEmpty()) {
                url.append("/").append(id);
            }
            //Api token
            url.append("?api_token=" + mContext.getString(R.string.remote_api_token));

            //HttpURLConnection has no PATCH: every verb travels as POST with a _method field
            StringBuilder body = new StringBuilder("_method=" + method);
            // Keys and values are percent-encoded in UTF-8, so a value such as a&b becomes a%26b
            // and cannot split the body. With verb PUT and one field name=Ana, the body is
            // _method=PUT&name=Ana.
            for (Map.Entry<String, String> param : mParams.entrySet()) {
                body.append("&").append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }

            HttpURLConnection urlConnection = (HttpURLConnection) new URL(url.toString()).openConnection();
            // The connection verb is always POST, whatever method was passed; setDoOutput allows
            // the body to be written.
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("User-Agent", "Mozilla/5.0 (Linux; Android 1.5; es-ES)");
            urlConnection.setRequestProperty("content-type", "application/x-www-form-urlencoded");
            urlConnection.setRequestProperty("Accept-Charset", "UTF-8");

            // The body is written and the stream closed before getResponseCode, which then sends
            // the request and waits for the reply.
            OutputStream out = urlConnection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();

            //200 ok response server
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
                StringBuilder result = new StringBuilder();
                // Lines are joined without separators, which leaves valid JSON intact because line
                // breaks there can only be whitespace.
                for (String line; (line = reader.readLine()) != null; ) {
                    result.append(line);
                }
                JSONObject responseJSON = new JSONObject(result.toString());
                // Both message and success must be in the reply. If either is missing, getString
                // or getBoolean throws JSONException, which is caught below, and the task returns
                // false.
                Log.i("MIGUIA", method + " " + controller + ": " + responseJSON.getString("message"));
                return responseJSON.getBoolean("success");
            }
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached on any status other than 200 and after a caught IO or JSON error.
        return false;
    }
}
