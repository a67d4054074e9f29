package com.garvenex.rayner.miguia;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Servicio para el manejo de los mensajes entrantes de FCM
 */
public class MyGuiaMessagingService extends FirebaseMessagingService {

    private static final String LOGTAG = "MIGUIA";
    // Identificador de la notificación
    private static final Integer NOTIFICATION_IDENTIFIER = 1001;

    public MyGuiaMessagingService() {
    }

    /**
     * Al recibir un mensaje desde el api de fcm, procederemos a mostrar la notificación.
     * @param remoteMessage mensaje recibido de FCM.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage){
        // Data messages are handled whether or not the sender matches; only the notification
        // decision depends on it. getFrom() is dereferenced below, so a message with no sender
        // would throw here.
        String from = remoteMessage.getFrom();
        Log.i(LOGTAG, "From: " + from);

        // A message that carries a data payload never reaches the notification branch, even if it
        // also has a notification block.
        if (remoteMessage.getData().size() > 0) {

            // Only senders whose identifier contains "miguia" can trigger a location-filtered
            // notification; others are just logged.
            if (from.contains("miguia")) {
                needToBeNotified(remoteMessage.getData());
            }


            Log.i(LOGTAG, "---Message data payload: " + remoteMessage.getData());
            Log.i(LOGTAG, "DATOS RECIBIDOS");
            Log.i(LOGTAG, "latitude: " + remoteMessage.getData().get("latitude"));
            Log.i(LOGTAG, "longitude: " + remoteMessage.getData().get("longitude"));
            Log.i(LOGTAG, "title: " + remoteMessage.getData().get("title"));
            Log.i(LOGTAG, "description: " + remoteMessage.getData().get("description"));


        } else if (remoteMessage.getNotification() != null) {

            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();

            // genera la notificación.
            showNotification(title, body);

        }

    }

    /**
     * Metodo para mostrar la notificación
     * @param title título de la notificación.
     * @param body texto de la notificación.
     */
    private void showNotification(String title, String body){

        Intent resultIntent = new Intent(this, LoginActivity.class);
        // FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent for every notification,
        // so each tap opens LoginActivity.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setSmallIcon(android.R.drawable.stat_notify_more)
                .setContentTitle(title)
                .setContentText(body);
        NotificationManager mNotifyMgr =  (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // A fixed identifier means every new notification replaces the previous one instead of
        // stacking.
        mNotifyMgr.notify(NOTIFICATION_IDENTIFIER, notificationBuilder.build()); // genera la notificación.

    }

    /**
     * Funcion para evaluar si se cumple con los requisitos especificados en la data payload y asi mostrar el mensaje.
     * @param extras data payload del mensaje.
     */
    private void needToBeNotified(Map extras){
        // Any parse failure (non-numeric distance, latitude or longitude) or a null location lands
        // in the catch, and no notification is shown.
        try {
            String latStr = "";
            if (extras.containsKey("latitude")) {
                // A key that is present but mapped to null throws here and is caught below.
                latStr = extras.get("latitude").toString();
            }
            String lngStr = "";
            if (extras.containsKey("longitude")) {
                lngStr = extras.get("longitude").toString();
            }
            String title = "";
            if (extras.containsKey("title")) {
                title = extras.get("title").toString();
            }
            String description = "";
            if (extras.containsKey("description")) {
                description = extras.get("description").toString();
            }
            String distance = "";
            if (extras.containsKey("distance")) {
                distance = extras.get("distance").toString();
            }

            // Sin título o descripción no se notifica. Sin distancia se notifica siempre;
            // con distancia, solo si la última ubicación conocida está dentro de ese radio.
            if (!title.isEmpty()  && !description.isEmpty()) {

                // With title and description present, no distance means an unconditional
                // notification; with a distance but no coordinates, nothing is shown.
                if (distance.isEmpty()) {
                    showNotification(title, description);
                } else if (!latStr.isEmpty() && !lngStr.isEmpty()) {

                Log.i(LOGTAG, "NOT EMPTY: LAT LONG");

                // Distance is read in meters, because it is compared with Location.distanceTo,
                // which returns meters.
                Float targetDistance = Float.parseFloat(distance);

                // The provider name only labels this Location; it is just a carrier for the target
                // coordinates.
                Location targetLocation = new Location(LocationManager.PASSIVE_PROVIDER);
                targetLocation.setLatitude(Double.parseDouble(latStr));
                targetLocation.setLongitude(Double.parseDouble(lngStr));

                // May return null when there is no provider or no last fix; distanceTo then throws
                // and the catch suppresses the notification.
                Location lastLocation = getLastLocation();

                Float distanceInMeters =  targetLocation.distanceTo(lastLocation);

                Log.i(LOGTAG, "DISTANCE IN METERS: " + distanceInMeters.toString() + " accurancy: " + lastLocation.hasAccuracy() + " targetDistance: " + targetDistance.toString());

                Log.i(LOGTAG, "last location LAT: " + lastLocation.getLatitude() + ", LONG: " + lastLocation.getLongitude());
                Log.i(LOGTAG, "targetLocation accurancy: " + targetLocation.hasAccuracy());

                // Without permissions getLastLocation returns an empty Location with no accuracy,
                // so this check blocks the notification. Example: distance "500" and a fix 320 m
                // away with accuracy gives a notification.
                if (lastLocation.hasAccuracy() && distanceInMeters < targetDistance) {
                    showNotification(title, description);
                }

                }
            }
        } catch (Exception e){
            // Log.i rejects a null message, and an exception may have none, so its text is logged.
            Log.i(LOGTAG, e.toString());
        }

    }



    /**
     * Funcion para obtener la última localización conocida
     * @return Location
     */
    private Location getLastLocation(){
        LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);
        // enabledOnly=true: returns only a provider that is currently enabled, and may return null
        // if none is.
        String proveedor = locationManager.getBestProvider(criteria, true);
        Location loc;
        // Si ambos permisos fueron negados.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.i(LOGTAG, "NO TIENE PERMISOS");
            // Returns a Location with no accuracy set, so needToBeNotified treats it as out of
            // range.
            loc = new Location(proveedor);

        }else{// Con algún permiso concedido, usamos la última ubicación conocida.
            loc = locationManager.getLastKnownLocation(proveedor);
        }
       return loc;
    }
}
