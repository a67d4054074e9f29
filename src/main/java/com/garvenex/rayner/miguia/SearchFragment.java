package com.garvenex.rayner.miguia;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvenex.rayner.miguia.data.MyGuiaDbOperation;
import com.garvenex.rayner.miguia.model.Category;

import java.util.ArrayList;

/**
 * Clase SearchFragment para visualizar un grid con las categorias existentes.
 *
 */
public class SearchFragment extends Fragment implements View.OnClickListener {
    private OnFragmentInteractionListener mListener;
    private ArrayList<Category> cList; //lista de todas las categorías en la BD

    public SearchFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_search, container, false);
        setupView(view);
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    /**
     * Metodo onAttach
     * @param context contexto que debe implementar OnFragmentInteractionListener.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host fails immediately on
        // attach.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    /**
     * Funcion OnClick
     * @param v vista pulsada.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.home_all){
            // Without a CategoryId extra, TabsActivity is started for all places.
            startActivity(new Intent(getActivity(), TabsActivity.class));
        }
    }

    /**
     * Funcion para configurar el botón de todos los lugares y el grid de categorías.
     * @param v View del fragmento.
     */
    private void setupView(View v){
        //Configurar referencia a botón All Places
        ImageView all = (ImageView) v.findViewById(R.id.home_all);
        all.setOnClickListener(this);
        //Cargar lista
        loadCategoryData();
        //Configurar la lista
        GridView grid = (GridView) v.findViewById(R.id.home_grid);
        grid.setAdapter(new CategoryGridAdapter());
        //Evento click sobre un elemento del GRID
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Log.i("MIGUIA", "Click en una categoría de la Home");
                // Title and CategoryId are read from the Intent by TabsActivity; PlaceViewFragment
                // uses the same key for its argument.
                startActivity(new Intent(getActivity(), TabsActivity.class)
                        .putExtra("title", cList.get(i).getName())
                        .putExtra(Category.CATEGORY_ID_KEY, cList.get(i).getId()));
            }
        });
    }

    /**
     * Funcion para recuperar la lista de categorias de la BD.
     */
    private void loadCategoryData(){
        cList = new ArrayList<>();
        // Null selection and arguments load every category.
        Cursor c = MyGuiaDbOperation.getInstance(getContext()).getCategoryList(null, null);
        if (c != null && c.moveToFirst()){
            do {
                cList.add(new Category(
                            c.getString(c.getColumnIndex("uid")),
                            c.getString(c.getColumnIndex("name")),
                            c.getString(c.getColumnIndex("slug")),
                            c.getInt(c.getColumnIndex("order_idx")),
                            c.getString(c.getColumnIndex("icon"))
                ));
            } while (c.moveToNext());
        }
        if (c != null) {
            c.close();
        }
    }

    /**
     * Clase para adaptar la lista de categorias para el GridView.
     */
    private class CategoryGridAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            return cList.size();
        }

        @Override
        public Category getItem(int i) {
            return cList.get(i);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View v, ViewGroup parent) {
            if (v == null){
                // si viene vacio inflelo,
                v = getActivity().getLayoutInflater().inflate(R.layout.home_grid_item, null);
            }
            Category c = getItem(position);
            // Casting the view itself to TextView requires home_grid_item to be a bare TextView at
            // its root.
            TextView lbl = (TextView) v;
            lbl.setText(c.getName());
            // asignamos el icono, que debe tener el mismo nombre del recurso en la carpeta drawable.
            lbl.setCompoundDrawablesWithIntrinsicBounds(0,
                    getResources().getIdentifier(c.getIcon(),
                            "drawable", getContext().getPackageName()),
                    0, 0);
            return v;
        }
    }

    /**
     * Este interface debe de ser implementado por la MainActivy
     * para recibir eventos de interacción con este fragment
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

}
