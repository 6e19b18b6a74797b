/*
 * Shows whether a newer app version is available, using a JSON reply from the server. onCreate
 * reads login state, points and profile image path from the "GeneralData" preferences, fills the
 * app bar from them, then hides the content area and starts a background GET. Both HTTP callbacks
 * hand their work back to the main thread through postExecutor, which hides the progress bar and
 * either parses the reply or shows the error text. The update button appears only when the
 * server's version code exceeds the installed one, and it opens the returned link.
 */
package com.nortavia.webtoonmm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.nortavia.webtoonmm.app.AppUtils;
import com.nortavia.webtoonmm.app.MyHttp;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckUpdateActivity extends AppCompatActivity {

    //app bar
    TextView tv_app_bar_title, tv_app_bar_subtitle, tv_login, tv_point;
    LinearLayout point_container;
    ImageView iv_profile;
    Executor postExecutor;
    boolean auth;
    int point;
    SharedPreferences sharedPreferences;
    String image_url;

    LinearLayout contentLayout;
    ProgressBar pb;
    TextView tv_current_version, tv_update, tv_error;
    Button bt_update;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_update);

        // Must be assigned before fetchData runs, because the HTTP callbacks arrive off the main
        // thread and use this executor before touching any view.
        postExecutor = ContextCompat.getMainExecutor(this);

        // These values are read once here, so preference changes made elsewhere are not seen until
        // the activity is created again.
        sharedPreferences = getSharedPreferences("GeneralData", MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);
        point = sharedPreferences.getInt("point", 0);
        image_url = sharedPreferences.getString("image_url", null);
        // setUpAppBar depends on auth, point and image_url, so it has to run after they are
        // loaded.
        setUpAppBar();
        setUpView();
    }

    private void setUpView() {
        contentLayout = findViewById(R.id.layout_update);
        pb = findViewById(R.id.pb);
        tv_current_version = findViewById(R.id.tv_current_version);
        tv_update = findViewById(R.id.tv_update);
        bt_update = findViewById(R.id.btn_getUpdate);
        tv_error = findViewById(R.id.tv_error);
        // The content stays hidden until a reply arrives; nothing but a callback hides the
        // progress bar.
        contentLayout.setVisibility(View.GONE);
        tv_current_version.setText("Current version is 1");
        fetchData();
    }

    private void fetchData() {

        // The request object is built and run on a new thread rather than the main thread, and
        // each callback reposts its view changes through postExecutor.
        new Thread(() -> new MyHttp(MyHttp.RequesMethod.GET, new MyHttp.Response() {
            @Override
            public void onResponse(String res) {
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The content is shown before parsing; if parsing fails, processJson hides
                        // it again and shows the error text instead.
                        pb.setVisibility(View.GONE);
                        contentLayout.setVisibility(View.VISIBLE);
                        processJson(res);
                    }
                });
            }

            @Override
            public void onError(String err) {
                // On a network error the content area is never shown, so only the error text
                // remains visible.
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        Log.e("Payment Info Err ", err);
                        tv_error.setVisibility(View.VISIBLE);
                        pb.setVisibility(View.GONE);
                    }
                });
            }
        }).url("https://www.comicreader.example/api/app-update.php").runTask()).start();
    }

    /**
     * If "status", "version_code" or "update_link" is missing or has the wrong type, the
     * JSONException skips everything below, and the error text shows in place of the content.
     */
    private void processJson(String res) {
        try {
            JSONObject json = new JSONObject(res);
            String status = json.getString("status");
            int server_version = json.getInt("version_code");
            String update_link = json.getString("update_link");

            // installed version code is 1
            if (server_version > 1){
                bt_update.setVisibility(View.VISIBLE);

                // The listener captures update_link, and ACTION_VIEW lets the system choose which
                // app opens that URI.
                bt_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Uri uri = Uri.parse(update_link);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                });
            }else {
                bt_update.setVisibility(View.GONE);
            }
            // The status text is set whether or not an update is offered.
            tv_update.setText(status);

        } catch (JSONException e) {
            contentLayout.setVisibility(View.GONE);
            tv_error.setVisibility(View.VISIBLE);
        }

    }

    private void setUpAppBar() {
        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);
        iv_profile = findViewById(R.id.iv_profileAppbar);

        //Initialize the value
        tv_app_bar_title.setText("Webtoon");
        tv_app_bar_subtitle.setText("Check update");

        // Logged-in users see their point count and profile photo, and everyone else sees the
        // login prompt.
        if (auth) {
            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);
            AppUtils.setPhotoFromRealUrl(iv_profile, "https://www.comicreader.example//" + image_url);
            tv_point.setText(point + " ");
        } else {
            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);
        }

        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // auth is the value read in onCreate, so logging in elsewhere does not change
                // where this click leads.
                if(auth)
                {
                    startActivity(new Intent(CheckUpdateActivity.this, EditProfileActivity.class));
                }
                else
                {
                    startActivity(new Intent(CheckUpdateActivity.this, LoginActivity.class));
                }
            }
        });

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //login
                startActivity(new Intent(CheckUpdateActivity.this, LoginActivity.class));
            }
        });

        point_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(auth)
                {
                    //go to point
                    startActivity(new Intent(CheckUpdateActivity.this, GetCoinActivity.class));
                }
                else
                {
                    startActivity(new Intent(CheckUpdateActivity.this, LoginActivity.class));
                }
            }
        });
    }
}
