package com.garvenex.rayner.miguia;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.garvenex.rayner.miguia.data.MyGuiaDbOperation;
import com.garvenex.rayner.miguia.model.User;

/**
 * Inicio de sesión con el correo y la contraseña de un usuario de la base de datos local.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText mEmailView;
    private EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mEmailView = (EditText) findViewById(R.id.email);
        mPasswordView = (EditText) findViewById(R.id.password);

        Button signIn = (Button) findViewById(R.id.email_sign_in_button);
        signIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
    }

    /**
     * Valida los campos y busca el usuario; si existe, guarda su id en "UserId" y abre la Home.
     */
    private void attemptLogin() {
        // Reset errors.
        mEmailView.setError(null);
        mPasswordView.setError(null);

        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();

        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            return;
        }
        if (!email.contains("@")) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            return;
        }
        if (TextUtils.isEmpty(password)) {
            mPasswordView.setError(getString(R.string.error_field_required));
            return;
        }

        User user = MyGuiaDbOperation.getInstance(getBaseContext()).getUserByEmail(email, password);
        if (user == null) {
            mPasswordView.setError(getString(R.string.error_incorrect_password));
            return;
        }

        //Every other screen reads the signed-in user from here
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("UserId", user.getId())
                .apply();

        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
