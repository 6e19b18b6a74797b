/*
 * Validates the form, then posts all five fields on a background thread and handles the reply on
 * the main thread. On "success" it stores the session through LoginActivity.saveSession into the
 * shared "GeneralData" preferences, opens MainActivity and closes itself. Otherwise it shows the
 * server's "error" text. The register button is disabled between sending and either callback, so
 * only one request is in flight from this screen at a time.
 */
package com.nortavia.webtoonmm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.nortavia.webtoonmm.app.MyHttp;

import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Creates an account. The server signs the new account in, and the reply is stored exactly as
 * LoginActivity stores a sign-in before MainActivity opens.
 */
public class SignupActivity extends AppCompatActivity {
    EditText et_first_name, et_last_name, et_email, et_phone, et_password;
    TextView tv_error;
    Button bt_register;
    ProgressBar pb;
    SharedPreferences sharedPreferences;
    Executor postExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        postExecutor = ContextCompat.getMainExecutor(this);
        // These are the same preferences that Auth and PurchaseMenu read, so a saved session is
        // seen across the app.
        sharedPreferences = getSharedPreferences("GeneralData", MODE_PRIVATE);
        setUpView();
    }

    private void setUpView() {
        // The name fields use the same ids as on the edit-profile screen.
        et_first_name = findViewById(R.id.et_current_password);
        et_last_name = findViewById(R.id.et_new_password);
        et_email = findViewById(R.id.et_email);
        et_phone = findViewById(R.id.et_phone);
        et_password = findViewById(R.id.et_password);
        tv_error = findViewById(R.id.tv_error);
        bt_register = findViewById(R.id.bt_next);
        pb = findViewById(R.id.pb);
        bt_register.setOnClickListener(v -> register());
    }

    /**
     * Last name and phone may be empty; the other fields are required.
     */
    private void register() {
        String firstName = et_first_name.getText().toString();
        String lastName = et_last_name.getText().toString();
        String email = et_email.getText().toString();
        String phone = et_phone.getText().toString();
        String password = et_password.getText().toString();
        // The old error is hidden at the start of every attempt, so a stale message never stays up
        // beside a new result.
        tv_error.setVisibility(View.GONE);
        // TextUtils.isEmpty only rejects zero length, so a field holding only spaces passes as
        // filled.
        if (TextUtils.isEmpty(firstName) || TextUtils.isEmpty(email) || TextUtils.isEmpty(password)) {
            tv_error.setText("Please complete all fields.");
            tv_error.setVisibility(View.VISIBLE);
            return;
        }
        pb.setVisibility(View.VISIBLE);
        // The button is disabled here and re-enabled in both callbacks, so a second tap cannot
        // send a second registration.
        bt_register.setEnabled(false);
        new Thread(() -> new MyHttp(MyHttp.RequesMethod.POST, new MyHttp.Response() {
            @Override
            public void onResponse(String response) {
                postExecutor.execute(() -> {
                    pb.setVisibility(View.GONE);
                    bt_register.setEnabled(true);
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if (jsonObject.getString("status").equals("success")) {
                            LoginActivity.saveSession(sharedPreferences.edit(), jsonObject);
                            // finish() removes the signup screen, so Back from MainActivity does
                            // not return to it.
                            startActivity(new Intent(SignupActivity.this, MainActivity.class));
                            finish();
                        } else {
                            // A reply without status "success" must carry "error", or getString
                            // throws and the catch below handles it.
                            tv_error.setText(jsonObject.getString("error"));
                            tv_error.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // A malformed reply is only logged. The spinner is already hidden and the
                        // button re-enabled, so the user can retry, but no message appears.
                        Log.e("SignupJson err ", e.toString());
                    }
                });
            }

            @Override
            public void onError(String err) {
                postExecutor.execute(() -> {
                    pb.setVisibility(View.GONE);
                    bt_register.setEnabled(true);
                    tv_error.setText("Unexpected Error! Please connect to help center.");
                    tv_error.setVisibility(View.VISIBLE);
                });
            }
        }).url("https://www.comic-portal.example/api/auth/register.php")
                .field("first_name", firstName)
                .field("last_name", lastName)
                .field("email", email)
                .field("phone", phone)
                .field("password", password)
                .runTask()).start();
    }
}
