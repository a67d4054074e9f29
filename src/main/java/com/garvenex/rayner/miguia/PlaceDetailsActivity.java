package com.garvenex.rayner.miguia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvenex.rayner.miguia.data.MyGuiaDbOperation;
import com.garvenex.rayner.miguia.model.Category;
import com.garvenex.rayner.miguia.model.Favorite;
import com.garvenex.rayner.miguia.model.Place;
import com.garvenex.rayner.miguia.model.Rating;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * La clase PlaceDetailsActivity se encarga de mostrar el detalle de un lugar.
 *
 */
public class PlaceDetailsActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Clave para el objeto Place.
     */
    public static final String PLACE_KEY = "placeData";
    /**
     * Campos a renderizar del objeto Place.
     */
    private TextView name;
    private TextView category;
    private TextView address;
    private TextView description;
    private RatingBar ratingBar;
    private RatingBar ratingBarUser;
    private TextView ratingTitle;
    /**
     * Objeto Place a ver el detalle.
     */
    private Place place;
    /**
     * Floating action button para marcar/desmarcar un favorito.
     */
    private FloatingActionButton favorite;
    /**
     * Clase Favorito del objeto actual.
     */
    private Favorite favoritePlace;
    /**
     * Variable para guardar la acciona a realizar al cerrar el actual activity.
     */
    private String actionToActivity;
    /**
     * Id del usuario del sistema.
     */
    String userId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_place_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        //Instanciamos el evento click para el favoritos
        favorite = (FloatingActionButton) findViewById(R.id.fab_favorite_place);
        favorite.setOnClickListener(this);

        place = getIntent().getParcelableExtra(PLACE_KEY);
        //Obtener el id del usuario logeado
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        userId = settings.getString("UserId", "");
        // place comes from the Intent extra; if PLACE_KEY is missing, place is null and this line
        // throws.
        Boolean userRatingExists = MyGuiaDbOperation.getInstance(getBaseContext()).checkUserScore(userId, place.getId());

        ratingBarUser = (RatingBar) findViewById(R.id.ratingBar_user);
        ratingTitle = (TextView) findViewById(R.id.title_rating);

        // Si existe el rating de ese usuario, ocultamos
        if (userRatingExists) {
            // INVISIBLE keeps the layout space, so the screen does not reflow whether or not the
            // user has voted.
            ratingBarUser.setVisibility(View.INVISIBLE);
            ratingTitle.setVisibility(View.INVISIBLE);
        }

        // onRatingChanged also fires for programmatic changes (fromUser is ignored);
        // insertUserRating guards against a second vote by checking the database again.
        ratingBarUser.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                insertUserRating(rating);
            }
        });

        // Starts empty, so returning without changes sends "" and the list does not reload.
        actionToActivity = "";
        iniData();
    }

    @Override
    public boolean onSupportNavigateUp(){
        onBackPressed();
        return true;
    }

    /**
     * Funcion para obtener las referencias en el layout e inicializar la información a mostrar.
     */
    private void iniData() {
        this.name =  (TextView) findViewById(R.id.textView_place_name);
        this.category =  (TextView) findViewById(R.id.textView_place_category);
        this.address =  (TextView) findViewById(R.id.textView_place_address);
        this.description =  (TextView) findViewById(R.id.textView_place_description);
        this.ratingBar =  (RatingBar) findViewById(R.id.ratingBar_view);

        this.name.setText(place.getTitle());
        this.address.setText(place.getAddress());
        this.description.setText(place.getDescription());

        Category c = place.getFirstCategory(getBaseContext());
        if (c != null) {
            this.category.setText(c.getName());
        }

        // Busca si el lugar fue agregado como favorito por el usuario.
        if(!userId.isEmpty()){
            favoritePlace = MyGuiaDbOperation.getInstance(getBaseContext()).hasFavoritePlaceByUserId(userId, place.getId());
            if (favoritePlace != null){
                favorite.setImageResource(android.R.drawable.btn_star_big_on);
            }
        }
        // Colocamos el rating en la estrellas para ver.
        ratingBar.setRating(place.getRating());


    }

    /**
     * Funcion para agregar el rating a un place.
     * @param ratingUser valor del rating de 0 a 5.
     */
    private void insertUserRating(float ratingUser){
        // Buscamos el rating si existe
        Boolean userRatingExists = MyGuiaDbOperation.getInstance(getBaseContext()).checkUserScore(userId, place.getId());
        // Re-checks the database so a repeated change event cannot insert a second rating for the
        // same user and place.
        if (!userRatingExists){
            Rating rating = new Rating(UUID.randomUUID().toString(), userId, place.getId(), ratingUser);
            // Agregamos al sqlite el rating del usuario
            Boolean inserted = MyGuiaDbOperation.getInstance(getBaseContext()).insertRating(rating);
            // actualizamos el total y la cantidad de ese place.
            UpdatePlaceRating(ratingUser);
            // guardamos el rating para el #PlaceId en la bd remota.
            saveRatingInRemote(rating);
            // Tells the list to reload when this screen closes so it shows the new average.
            actionToActivity = "UPDATE";
            // si se inserto, ocultamos el rating input.
            if (inserted) {
                ratingBarUser.setVisibility(View.INVISIBLE);
                ratingTitle.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Funcion para actualizar el rating de la sumatoria del total y el contador de votos del Place.
     * @param ratingUser valor del rating dado por el usuario.
     */
    private void UpdatePlaceRating(float ratingUser){
        // setRating receives a single vote; whether it adds to the total and the count is left to
        // Place.
        place.setRating(ratingUser);
        // Actualizamos el rating en sqlite.
        Boolean updated = MyGuiaDbOperation.getInstance(getBaseContext()).updatePlaceRating(place);
        if (updated){
            iniData();
        }

    }

    /**
     * Funcion Onclick para agregar el click al floattingactionbutton y agregar/remover el favorito.
     * @param view vista pulsada.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.fab_favorite_place:
                swapFavorite(view);
                break;
        }
    }

    /**
     * Agrega o remueve como favorito el objeto Place.
     * @param view vista sobre la que se muestra el Snackbar.
     */
    private void swapFavorite(View view){
        // Set before the database operation, so the list reloads on return even if nothing
        // changed.
        actionToActivity = "UPDATE";
        // Si el favorito le pertenece a un usuario.
        if (favoritePlace != null) {
            // Si el favorito es removido exitosamente.
            if (MyGuiaDbOperation.getInstance(getBaseContext()).deleteFavorite(favoritePlace)){
                // Se remueve de la bd remota
                removeFavoriteInRemote(favoritePlace.getId());

                favorite.setImageResource(android.R.drawable.btn_star_big_off);
                favoritePlace = null;
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                SharedPreferences.Editor editor = settings.edit();
                // Stores 1. PlaceViewFragment reloads favorites only when this key equals 2, so
                // this value on its own does not trigger that reload.
                editor.putInt("NEED_UPDATE_FAV_LIST", 1); // value to store
                editor.apply();
                Snackbar.make(view, getString(R.string.action_remove_favorite), Snackbar.LENGTH_LONG)
                        .setAction("Action", null).show();
            }

        }else{// Sino, agregara el favorito.
            // Re-read here and shadows the field, so a user id saved after onCreate is still used.
            String userId = PreferenceManager.getDefaultSharedPreferences(this).getString("UserId", "");
            if (!userId.isEmpty()){ // Si hay un usuario logeado.

                // The locale fixes the digits and format of the timestamp regardless of the device
                // language.
                String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale("es", "ES")).format(new Date());
                Favorite makeFav = new Favorite(UUID.randomUUID().toString(), userId, this.place.getId(), date);
                String id = MyGuiaDbOperation.getInstance(getBaseContext()).insertFavorite(makeFav);
                // Reference comparison against ""; it works only if insertFavorite returns that
                // same literal on failure.
                if(id != ""){
                    // Guardamos el favorito en la bd remota
                    saveFavoriteInRemote(makeFav);
                    favorite.setImageResource(android.R.drawable.btn_star_big_on);
                    favoritePlace = makeFav;
                    Snackbar.make(view, getString(R.string.action_add_favorite), Snackbar.LENGTH_LONG)
                            .setAction("Action", null).show();
                }

            }
        }
    }

    /**
     * Sobre escribir el evento del botón retornar para enviar el objeto "Action" a la actividad Abierta.
     */
    @Override
    public void onBackPressed(){
        Intent intent=new Intent();
        intent.putExtra("Action", actionToActivity);
        setResult(RESULT_OK,intent);
        super.onBackPressed();
    }

    /**
     * Funcion para guardar el objeto favoritos en la base de datos remota.
     * @param favorite favorito a guardar.
     */
    private boolean saveFavoriteInRemote(Favorite favorite){
        // Only reports failures while building or launching the task; the request runs
        // asynchronously, so a server error does not change the result.
        boolean result = true; // si todo salió bien siempre quedará en positivo.
        try {
            Map<String, String> params = new HashMap<>();
            // agregamos los campos con los valores a guardar al objeto Hashmap params.
            params.put("uid", favorite.getId());
            params.put("place_id", favorite.getPlaceId());
            params.put("user_id", favorite.getUserId());
            // Instanciar la clase que enviara el objeto a la API Rest con los params.
            SendToApiAsyncTask tosend = new SendToApiAsyncTask(getBaseContext(), params);
            // Ejecutamos el asyntask con el Metodo, Controlador y # Registro.
            tosend.execute("POST", "favorites", "");

        }catch (Exception ex){
            ex.printStackTrace();
            result = false;
        }
        return result;
    }
    /**
     * Funcion para remover el objeto favoritos en la base de datos remota.
     * @param favoriteId id del favorito a remover.
     */
    private boolean removeFavoriteInRemote(String favoriteId){
        boolean result = true;  // si todo salió bien siempre quedará en positivo.
        try {

            Map<String, String> params = new HashMap<>();
            // DELETE sends no body; the record is identified only by the id passed to execute.
            SendToApiAsyncTask tosend = new SendToApiAsyncTask(getBaseContext(), params);
            // Ejecutamos el asyntask con el Metodo, Controlador y # Registro.
            tosend.execute("DELETE", "favorites", favoriteId);

        }catch (Exception ex){
            ex.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * Funcion para guardar el objeto rating en la base de datos remota.
     * @param rating rating a guardar.
     */
    private boolean saveRatingInRemote(Rating rating) {
        boolean result = true; // si todo salió bien siempre quedará en positivo.
        try {
            Map<String, String> params = new HashMap<>();
            // agregamos los campos con los valores a guardar al objeto Hashmap params.
            params.put("uid", rating.getId());
            params.put("place_id", rating.getPlaceId());
            params.put("user_id", rating.getUserId());
            // The remote API receives the rating as text, for example "4.5".
            params.put("rating", rating.getRating().toString());
            // Instanciar la clase que enviara el objeto a la API Rest con los params.
            SendToApiAsyncTask tosend = new SendToApiAsyncTask(getBaseContext(), params);
            // Ejecutamos el asyntask con el Metodo, Controlador y # Registro.
            tosend.execute("POST", "ratings", "");

        } catch (Exception ex) {
            ex.printStackTrace();
            result = false;
        }
        return result;
    }



}
