package com.garvenex.rayner.miguia;

import android.app.ActionBar;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.garvenex.rayner.miguia.model.Category;

/**
 * Places of a category, or the user's favorites, in two tabs: the map first and the list second.
 * Both fragments are made when the screen opens and kept, so both resume on return from details,
 * the map before the list.
 */
public class TabsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        //Without a category, all places
        String categoryId = intent.hasExtra(Category.CATEGORY_ID_KEY) ? intent.getStringExtra(Category.CATEGORY_ID_KEY) : "";
        boolean isFavorite = intent.getBooleanExtra("IsFavorite", false);
        if (intent.hasExtra("title")) {
            setTitle(intent.getStringExtra("title"));
        }

        Fragment map = MapViewFragment.newInstance(categoryId, isFavorite);
        Fragment list = PlaceViewFragment.newInstance(categoryId, isFavorite);
        getFragmentManager().beginTransaction()
                .add(android.R.id.content, map)
                .add(android.R.id.content, list)
                .hide(list)
                .commit();

        ActionBar bar = getActionBar();
        bar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
        bar.addTab(bar.newTab().setText(R.string.tab_map).setTabListener(new TabListener(map)));
        bar.addTab(bar.newTab().setText(R.string.tab_list).setTabListener(new TabListener(list)));
    }

    /**
     * Shows the tab's fragment while the tab is selected and hides it otherwise.
     */
    private static class TabListener implements ActionBar.TabListener {

        private final Fragment fragment;

        TabListener(Fragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
            ft.show(fragment);
        }

        @Override
        public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
            ft.hide(fragment);
        }

        @Override
        public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        }
    }
}
