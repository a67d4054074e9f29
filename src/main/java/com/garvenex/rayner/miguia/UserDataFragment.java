/*
 * Profile editing screen for the user whose id is stored as UserId in the default shared
 * preferences. On view creation it looks that user up in the local database and fills the header
 * titles and the four editable fields. The update button runs Validate, then writes the fields to
 * the local User row. Only after a row changes does it push the same four values to the remote API
 * and reload the screen, and a toast reports the outcome. The hosting context must implement
 * OnFragmentInteractionListener, which onAttach enforces.
 */
package com.garvenex.rayner.miguia;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.garvenex.rayner.miguia.data.MyGuiaDbOperation;
import com.garvenex.rayner.miguia.model.User;

import java.util.HashMap;
import java.util.Map;

public class UserDataFragment extends Fragment {
    private OnFragmentInteractionListener mListener;

    private TextView mTitleName;
    private TextView mTitleUserName;
    private EditText mEmail;
    private EditText mUserName;
    private EditText mName;
    private EditText mLastName;
    private Button update;
    /**
     * Set in onCreateView before loadData runs. update and isEmailValid depend on it being set.
     */
    MyGuiaDbOperation repository;
    /**
     * Last record loaded by loadData, or null if none was found. isEmailValid may overwrite its
     * email.
     */
    private User user;
    /**
     * An empty string means no stored id, so loadData does nothing and the fields keep their
     * layout defaults.
     */
    private String userId = "";
    public UserDataFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.fragment_user_data, container, false);

        mTitleName  = (TextView) root.findViewById(R.id.title_name);
        mTitleUserName  = (TextView) root.findViewById(R.id.title_userName);
        mEmail      = (EditText) root.findViewById(R.id.email);
        mUserName   = (EditText) root.findViewById(R.id.username);
        mName       = (EditText) root.findViewById(R.id.name);
        mLastName   = (EditText) root.findViewById(R.id.lastName);
        update      = (Button) root.findViewById(R.id.update);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                update();
            }
        });

        // Must precede loadData, which reads through the repository.
        repository = MyGuiaDbOperation.getInstance(getActivity());
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        userId = sharedPref.getString("UserId", "");

        loadData();

        return root;
    }

    /**
     * Fields are filled only if the id is non-empty and a matching User row exists. Otherwise they
     * are left untouched.
     */
    private void loadData() {
        if (!userId.isEmpty()) {
            user = repository.getUserById(userId);
            if(user != null)
                setUserData(user);
        }
    }

    /**
     * The header shows the name and user name next to the editable copies of the same values.
     */
    private void setUserData(User user) {
        mTitleName.setText(user.getName());
        mTitleUserName.setText(user.getUserName());
        mEmail.setText(user.getEmail());
        mUserName.setText(user.getUserName());
        mName.setText(user.getName());
        mLastName.setText(user.getLastName());
    }

    /**
     * Nothing is saved if any field fails validation. The remote call runs only when the local
     * update changed at least one row. If no row matches userId, the toast says "Error " and
     * nothing is sent.
     */
    private void update() {
        if(Validate()) {
            String email = mEmail.getText().toString();
            String name = mName.getText().toString();
            String lastName = mLastName.getText().toString();
            String userName = mUserName.getText().toString();
            Boolean result = repository.updateUser(userId, email, name, lastName, userName);
            final String textToast;
            if (result) {
                updateUserInRemote(userId, email, name, lastName, userName);
                // Reloads from the database so the header titles show the newly saved name and
                // user name.
                loadData();
                textToast = "Se han modificado los datos";
            } else {
                textToast = "Error ";
            }

            Toast toast = Toast.makeText(getContext(), textToast, Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Clears old errors first, then checks every field without stopping early, so each invalid
     * field shows its own message at once. Returns true only if all four pass. Example: name "Al"
     * has length 2 below 3, so it gets "at least 3 characters" and the result is false.
     */
    public boolean Validate() {
        boolean valid = true;

        // Reset errors.
        mEmail.setError(null);
        mName.setError(null);
        mLastName.setError(null);
        mUserName.setError(null);

        // Store values at the time of the update attempt.
        String email = mEmail.getText().toString();
        String name = mName.getText().toString();
        String lastName = mLastName.getText().toString();
        String username = mUserName.getText().toString();

        if ( TextUtils.isEmpty(name) || name.length() < 3) {
            mName.setError("at least 3 characters");
            valid = false;
        }

        if ( TextUtils.isEmpty(lastName) || lastName.length() < 3) {
            mLastName.setError("at least 3 characters");
            valid = false;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            mEmail.setError(getString(R.string.error_field_required));
            valid = false;
        } else if (!isEmailValid(email)) {
            mEmail.setError(getString(R.string.error_invalid_email));
            valid = false;
        }

        if ( TextUtils.isEmpty(username) || username.length() < 3) {
            mUserName.setError("at least 3 characters");
            valid = false;
        }

        return valid;
    }

    private boolean isEmailValid(String email) {
        Boolean isValid = false;
        if(email.contains("@")) {
            isValid = true;
            // Compares against the freshly read row rather than the cached user, because the next
            // line overwrites the cached user's email.
            if(user != null && !email.equals(repository.getUserById(userId).getEmail())) {
                // checkUser queries by the user's email, so the candidate address is written into
                // the cached object before the check.
                user.setEmail(email);
                boolean checkEmailExists = repository.checkUser(user);
                if(checkEmailExists){
                    isValid = false;
                }
            }
        }
        return isValid;
    }

    /**
     * Does nothing once mListener has been cleared in onDetach.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws if the host does not implement the listener, so mListener is non-null while
        // attached.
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

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }

    /**
     * Sends the fields under the keys name, lastname, email and username with PATCH, customers and
     * the user id. The returned flag only reflects whether creating or starting the task threw,
     * and update ignores it.
     */
    private boolean updateUserInRemote(String userId, String email, String name, String lastName, String userName) {
        boolean success = true;
        try {
            final Map<String, String> map = new HashMap<>();
            map.put("name", name);
            map.put("lastname", lastName);
            map.put("email", email);
            map.put("username", userName);
            SendToApiAsyncTask changeEmailOrUsernameTask = new SendToApiAsyncTask(getContext(), map);
            changeEmailOrUsernameTask.execute("PATCH", "customers", userId);

        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }

        return success;
    }
}
