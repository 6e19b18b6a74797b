/*
 * Lets a signed-in user delete their account after re-entering the password. onCreate reads the
 * cached session (token, name, email, avatar path, points) from the "GeneralData" preferences,
 * builds the app bar and the form, and asks Auth to refresh the points label. The delete button
 * posts the password with the token from a background thread, and both callbacks go through the
 * main executor before touching views. A "success" status clears every stored preference and
 * restarts at MainActivity, so the next screen sees a signed-out state.
 */
package com.nortavia.webtoonmm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.nortavia.webtoonmm.app.AppUtils;
import com.nortavia.webtoonmm.app.Auth;
import com.nortavia.webtoonmm.app.MyHttp;
import com.nortavia.webtoonmm.models.User;

import java.util.concurrent.Executor;

import org.json.JSONObject;

public class DeleteAccountActivity extends AppCompatActivity {
    /**
     * Session values are read once in onCreate and not refreshed; jwt is sent as the Authorization
     * header and is null when no token was stored.
     */
    String jwt, account,imageUrl, name;
    boolean auth;
    SharedPreferences sharedPreferences;
    TextView tv_app_bar_title, tv_app_bar_subtitle,tv_login, tv_point;
    LinearLayout point_container;
    ImageView iv_profileAppbar;

    ImageView iv_profile;
    TextView tv_name;
    EditText et_current_password;

    Button bt_delete;
    ProgressBar pb;
    TextView tv_error;
    /**
     * Main-thread executor; every view change made from a network or Auth callback is posted
     * through it, whichever thread the callback runs on.
     */
    Executor postExecutor;
    int point;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        jwt = this.sharedPreferences.getString("_token",null);
        name = sharedPreferences.getString("name",null);
        auth = this.sharedPreferences.getBoolean("auth", false);
        account = this.sharedPreferences.getString("email",null);
        imageUrl = sharedPreferences.getString("image_url","");
        postExecutor = ContextCompat.getMainExecutor(this);
        point = sharedPreferences.getInt("point",0);

        setContentView(R.layout.activity_delete_account);
        // setUpAppBar has to bind tv_point before Auth starts, because onSuccess writes to that
        // field.
        setUpAppBar();
        new Auth(getApplicationContext(), new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The count is shown with a trailing space, so 120 points becomes "120 ".
                        tv_point.setText(user.getPoint() + " ");
                    }
                });
            }

            @Override
            public void onFail() {

            }

        });
        setUpView();
    }

    private void setUpView(){
        iv_profile = findViewById(R.id.iv_profile);
        pb = findViewById(R.id.pb);
        et_current_password = findViewById(R.id.et_current_password);

        tv_name = findViewById(R.id.tv_name);

        bt_delete = findViewById(R.id.bt_delete);
        tv_error = findViewById(R.id.tv_error);

        // Only a signed-in user gets the stored name and avatar; the URL is the site root plus the
        // stored relative path, so the empty default leaves just the root.
        if(auth){
            AppUtils.setPhotoFromRealUrl(iv_profile,  "https://www.comicreader.example//" + imageUrl);
            tv_name.setText(name);
        }
        bt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteAccount();
            }
        });
    }

    private void deleteAccount(){
        tv_error.setText("");
        // An empty password shows a message and sends nothing; the error text is cleared first so
        // an old message never lingers beside a new attempt.
        if(TextUtils.isEmpty(et_current_password.getText().toString())){
            tv_error.setText("Please enter the password");
            return;
        }
        pb.setVisibility(View.VISIBLE);
        // The request runs on its own thread so the UI thread is not held while waiting for the
        // server.
        new Thread(() -> {
            new MyHttp(MyHttp.RequesMethod.POST, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.INVISIBLE);
                            try{
                                // The reply must be JSON with a "status" key; any status other
                                // than "success" shows the server's "msg", and a reply that isn't
                                // JSON or lacks a key falls into the catch, which shows the
                                // exception text.
                                JSONObject jsonObject = new JSONObject(response);
                                String status = jsonObject.getString("status");
                                if(status.equals("success")){
                                    signOut();
                                }else{
                                    String message = jsonObject.getString("msg");
                                    tv_error.setText(message);
                                }
                            }catch (Exception e){
                                tv_error.setText("Unexpected error!\n" + e.toString());
                            }

                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // The failure text is both logged and shown to the user, and the
                            // spinner is hidden so the form can be retried.
                            Log.e("Profile Update err ", msg);
                            tv_error.setText("Unexpected error!\n" + msg);
                            pb.setVisibility(View.INVISIBLE);
                        }
                    });

                }
            }).url("https://www.comicreader.example/api/users/delete-account.php")
                    .field("password", et_current_password.getText().toString())
                    .header("Authorization", jwt)
                    .runTask();
        }).start();
    }

    private void signOut(){
        // Clearing the whole preference file removes the token, auth flag, profile and points
        // together; apply updates the in-memory values at once and writes to disk later.
        SharedPreferences.Editor editor = getSharedPreferences("GeneralData", Context.MODE_PRIVATE).edit();
        editor.clear();
        editor.apply();
        startActivity(new Intent(DeleteAccountActivity.this, MainActivity.class));
        // Finishing this screen keeps Back from returning to a form for an account that no longer
        // exists.
        finish();
    }

    private void setUpAppBar(){
        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);
        iv_profileAppbar = findViewById(R.id.iv_profileAppbar);

        tv_app_bar_title.setText("Webtoon");
        tv_app_bar_subtitle.setText("Delete Account");
        // The auth flag read in onCreate picks the app bar state: points and avatar when signed
        // in, the login link otherwise.
        if(auth){
            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);
            AppUtils.setPhotoFromRealUrl(iv_profileAppbar,  "https://www.comicreader.example//" + imageUrl);
        }else{
            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);
        }
        // Each tap routes on that same cached flag, not on a fresh check, so a screen opened while
        // signed out keeps sending taps to LoginActivity.
        iv_profileAppbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(auth){
                    startActivity(new Intent(DeleteAccountActivity.this, EditProfileActivity.class));
                }else {
                    startActivity(new Intent(DeleteAccountActivity.this, LoginActivity.class));
                }
            }
        });
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(DeleteAccountActivity.this, LoginActivity.class));
            }
        });
        point_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(auth){
                    startActivity(new Intent(DeleteAccountActivity.this, GetCoinActivity.class));
                }else {
                    startActivity(new Intent(DeleteAccountActivity.this, LoginActivity.class));
                }
            }
        });
    }
}
