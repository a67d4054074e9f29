package com.garvenex.rayner.miguia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.garvenex.rayner.miguia.data.MyGuiaDbOperation;
import com.garvenex.rayner.miguia.model.Category;
import com.garvenex.rayner.miguia.model.Place;

import java.util.ArrayList;

/**
 * PlaceViewFragment despliega un lista de lugares para visualizarlos.
 *
 */
public class PlaceViewFragment extends Fragment {

    /**
     * Id de la categoría de la cual quiere ver sus places.
     */
    private String categoryId = "";
    /**
     * Si se cargan los favoritos desde el tab Favoritos.
     */
    private Boolean showFavorite = false;
    /**
     * Lista de lugares.
     */
    private ArrayList<Place> pList;
    /**
     * View de la lista de lugares.
     */
    private View v;
    /**
     * Funcion para generar una nueva instancia u objeto de la clase.
     * @param catId Id de la categoría de la cual quiere ver sus places.
     * @param showFav Si se cargan los favoritos desde el tab.
     * @return PlaceViewFragment Instancia del objeto PlaceViewFragment.
     */
    public static PlaceViewFragment newInstance(String catId, Boolean showFav){
        //Instanciar fragment
        PlaceViewFragment fragment = new PlaceViewFragment();
        //Configurar parámetros
        Bundle args = new Bundle();
        args.putString(Category.CATEGORY_ID_KEY, catId); // Su valor sobreescribe los que ya tiene.
        args.putBoolean("IsFavorite", showFav);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Metodo para instanciar una vista en tiempo de ejecución.
     * @param inflater El inflador utilizado para inflar otras vistas en el fragmento.
     * @param container Un ViewGroup opcional que es el padre al cual la vista es insertado.
     * @param savedInstanceState Contiene el último estado guardado del fragmento.
     * @return View instancia de la vista asociada al fragmento.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null root means layout params from the XML root are ignored. setupView casts this root
        // to ListView, so the layout's root must be one.
        v = inflater.inflate(R.layout.place_list, null);
        //Recuperar los parámetros pasados al crear la instancia
        Bundle args = getArguments();
        // getArguments() is null if the fragment was created without newInstance, and this line
        // would then throw.
        categoryId = args.getString(Category.CATEGORY_ID_KEY,"");
        showFavorite = args.getBoolean("IsFavorite", false);
        Log.i("MIGUIA", "CATEGORIA recuperada " + categoryId);

        setupView(v);
        // retorna la vista.
        return v;
    }

    @Override
    public void onResume(){
        super.onResume();
        //Leer las preferencias compartidas
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        Integer NEED_UPDATE_FAV_LIST = settings.getInt("NEED_UPDATE_FAV_LIST", 0);
        // Reloads only on value 2, and only in the favorites tab. The key is removed afterwards so
        // the reload happens once.
        if(showFavorite && NEED_UPDATE_FAV_LIST == 2){ //Alguien ha actualizado la tabla de favoritos
            // pList is replaced, so the adapter is set again for the visible rows to refresh.
            loadPlaceData();
            ((ListView) v).setAdapter(new PlaceAdapter());
            Log.i("MIGUIA","NEED_UPDATE_FAV_LIST 2 y DELETE");
            settings.edit().remove("NEED_UPDATE_FAV_LIST").apply();
        }
    }

    /**
     * Funcion para llenar el listview y agregar el click a cada elemento desplegado.
     * @param v View de la lista de lugares.
     */
    private void setupView(View v){
        // Must run before the adapter is set, because PlaceAdapter reads pList directly.
        loadPlaceData();
        ListView list = (ListView) v;
        list.setAdapter(new PlaceAdapter()); // asignamos el adaptador a la lista.

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("MIGUIA","Click en Place");
                // Position i indexes pList, which matches the rows as long as the adapter was
                // built from the current list.
                Place p = pList.get(i);//obtiene el objeto seleccionado
                Intent intent = new Intent(getActivity(), PlaceDetailsActivity.class);
                intent.putExtra(PlaceDetailsActivity.PLACE_KEY, p );
                // Request code 2 is the one matched in onActivityResult.
                startActivityForResult(intent, 2);
            }
        });

    }

    /**
     * Funcion para recuperar la lista de place para una categoria.
     */
    private void loadPlaceData(){
        // inicializar la lista de place.
        pList = new ArrayList<>();
        //obtiene el cursor con la lista de places.
        Cursor c;
        if (this.showFavorite){
            //Obtener el id del usuario logeado
            String userId = PreferenceManager.getDefaultSharedPreferences(getContext()).getString("UserId", "");
            // A non-empty user id makes getPlaceList filter to that user's favorites; in the other
            // branch, "" means no such filter.
            c = MyGuiaDbOperation.getInstance(getContext()).getPlaceList(this.categoryId, userId);
        }else{
            c = MyGuiaDbOperation.getInstance(getContext()).getPlaceList(this.categoryId, "");
        }

        if(c != null && c.moveToFirst()){ // Si tiene al menos un primer objeto.
            do{ // Para cada objeto en el recordset.
                // agregamos el Place a la lista de place
                pList.add(new Place(
                        c.getString(c.getColumnIndex("uid")),
                        c.getString(c.getColumnIndex("address")),
                        c.getString(c.getColumnIndex("latitude")),
                        c.getString(c.getColumnIndex("longitude")),
                        c.getString(c.getColumnIndex("icon")),
                        c.getFloat(c.getColumnIndex("rating_total")),
                        c.getInt(c.getColumnIndex("rating_count")),
                        c.getString(c.getColumnIndex("title")),
                        c.getString(c.getColumnIndex("description"))
                ));

            }while (c.moveToNext()); // siguiente objeto.

        }
        // Closed even when the query is empty, because moveToFirst can fail on a cursor that is
        // still open.
        if(c != null){ // Si no es null, cerramos el cursor.
            c.close();
        }

    }

    /**
     * Esta funcion es llamado cuando la actividad PlaceDetailsActivity retorna.
     * @param requestCode el código de request original y que fue enviado a la actividad.
     * @param resultCode el código de resultado devuelto por la actividad secundaria a través de su método setResult ().
     * @param data un Intent, empaquetado con los datos recogidos.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The back navigation in PlaceDetailsActivity always sets RESULT_OK along with an Action
        // extra.
        if (requestCode==2 && resultCode==Activity.RESULT_OK){
            String action = data.getStringExtra("Action");
            Log.i("Action-Activity",action);
            // Action is "" when nothing changed, so the list is rebuilt only after a rating or
            // favorite change.
            if (action.equals("UPDATE")){
                // Actualizamos la lista con el ultimo valor de la sumatoria.
                loadPlaceData();
                ListView list = (ListView) v;
                // A new adapter is set because loadPlaceData replaces pList and the old adapter
                // has no change notification.
                list.setAdapter(new PlaceAdapter()); // asignamos el adaptador a la lista.
            }
        }

    }

    /**
     * Clase adaptador para mostrar los Places en el ListView.
     */
    private class PlaceAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            // Numero de elementos en la lista.
            return pList.size();
        }

        @Override
        public Place getItem(int i) {
            // obtiene el objeto por posición.
            return pList.get(i);
        }

        @Override
        public long getItemId(int position) {
            // obtener el id por posición
            return position;
        }

        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if(v == null){ // si viene vacio, inflelo.
                v = getLayoutInflater(null).inflate(R.layout.place_item, null);
            }
            // obtiene el objeto por posición
            Place p = getItem(position);
            // TextView
            TextView lbl = (TextView) v.findViewById(R.id.place_item_title);
            lbl.setText(p.getTitle());

            //TextView address
            TextView lbl1 = (TextView) v.findViewById(R.id.place_item_address);
            lbl1.setText(p.getAddress());

            // Imagen de las categorias.
            ImageView img = (ImageView) v.findViewById(R.id.img_place_item);
            // Obtenemos el icono de la categoria y asignamos la imagen.
            Category c = p.getFirstCategory(getContext());
            // getIdentifier returns 0 for an unknown icon name, and setImageResource(0) clears the
            // image.
            if(c != null && !c.getIcon().isEmpty()) {
                img.setImageResource(getResources().getIdentifier(c.getIcon(),
                        "drawable", getContext().getPackageName()));
            } else { // a recycled row must not keep the previous place's icon
                img.setImageResource(0);
            }

            // Asignamos el valor del rating a las estrellas.
            RatingBar rating = (RatingBar)v.findViewById(R.id.place_item_rating);
            rating.setRating(p.getRating());

            return v; // retornamos la vista

        }
    }

}
