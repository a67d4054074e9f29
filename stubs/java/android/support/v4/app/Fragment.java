/*
 * Stand-in for the support library's Fragment (com.android.support:support-v4), which no registry
 * here serves: the framework's own android.app.Fragment, plus the inflater accessor the app calls.
 */
package android.support.v4.app;

import android.os.Bundle;
import android.view.LayoutInflater;

public class Fragment extends android.app.Fragment {

    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        return getActivity().getLayoutInflater();
    }
}
