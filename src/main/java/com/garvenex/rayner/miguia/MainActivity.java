/*
 * Runs the home screen. On first creation it puts the search fragment into the activity's content
 * view. Its options menu has three entries: favorites opens the tabs screen with a title and
 * IsFavorite set to true, account swaps the content for the user data fragment, and settings opens
 * the settings screen. The activity is the listener that both fragments report to.
 */
package com.garvenex.rayner.miguia;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Home de la aplicación: el grid de categorías y el menú con favoritos, cuenta y ajustes.
 */
public class MainActivity extends AppCompatActivity
        implements SearchFragment.OnFragmentInteractionListener, UserDataFragment.OnFragmentInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Adds the fragment only on first creation. After a restore, the fragment manager re-adds
        // the fragment it saved, so adding here again would stack a second copy.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(android.R.id.content, new SearchFragment())
                    .commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_favorites:
                // No category id is sent, so TabsActivity falls back to an empty category, and
                // IsFavorite makes it show the user's favorites.
                startActivity(new Intent(this, TabsActivity.class)
                        .putExtra("title", getString(R.string.action_favorites))
                        .putExtra("IsFavorite", true));
                return true;
            case R.id.action_account:
                //Back returns to the home
                getFragmentManager().beginTransaction()
                        .replace(android.R.id.content, new UserDataFragment())
                        .addToBackStack(null)
                        .commit();
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsActivity.class));
                return true;
        }
        // Items not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Both fragments call back here.
     */
    @Override
    public void onFragmentInteraction(Uri uri) {
        //The fragments send no interaction yet
    }
}
