/*
 * Shows the content items of one chapter as a vertical list. onCreate reads login data and the
 * token from preferences and the chapter and series ids and chapter title from the intent extras.
 * It then starts an Auth check that refreshes the point count and photo on success, and builds the
 * app bar and the list before fetching. fetchData fills the shared contents list with seven null
 * placeholders and requests the chapter with the token as an Authorization header on a background
 * thread. processJson then replaces those placeholders with Content items built from the reply,
 * and every change to contents is followed by notifyDataSetChanged on the adapter.
 */
package com.nortavia.webtoonmm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortavia.webtoonmm.adapters.ContentAdapter;
import com.nortavia.webtoonmm.app.AppUtils;
import com.nortavia.webtoonmm.app.Auth;
import com.nortavia.webtoonmm.app.MyHttp;
import com.nortavia.webtoonmm.models.Content;
import com.nortavia.webtoonmm.models.User;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentActivity extends AppCompatActivity {

    //app bar
    TextView tv_app_bar_title, tv_app_bar_subtitle, tv_login, tv_point;
    LinearLayout point_container;
    ImageView iv_profile;
    Executor postExecutor;
    boolean auth;
    int point;
    SharedPreferences sharedPreferences;
    String image_url;

    //data
    String user_id, jwt;

    RecyclerView recyclerView;
    /**
     * Changed in place by loading, processJson and the error path; null entries mark loading rows.
     */
    ArrayList<Content> contents = new ArrayList<>();
    ContentAdapter adapter;
     String chapter_id, series_id, chapter_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);

        sharedPreferences = getSharedPreferences("GeneralData", MODE_PRIVATE);
        auth = sharedPreferences.getBoolean("auth", false);
        point = sharedPreferences.getInt("point", 0);
        image_url = sharedPreferences.getString("image_url", null);
        // When no one is logged in, the defaults "0" and "guest_user" apply, and jwt is sent as
        // the Authorization header.
        user_id = sharedPreferences.getString("user_id", "0");
        jwt = sharedPreferences.getString("_token", "guest_user");

        // chapter_id and series_id go into the request URL, and chapter_title becomes the app bar
        // subtitle.
        chapter_id = getIntent().getExtras().getString("chapter_id", null);
        series_id = getIntent().getExtras().getString("series_id", null);
        chapter_title = getIntent().getExtras().getString("chapter_title", null);

        // Assigned before Auth is constructed, because Auth's success callback posts through this
        // executor.
        postExecutor = ContextCompat.getMainExecutor(this);
        new Auth(getApplicationContext(), new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                // The update is posted to the main thread, so it runs only after onCreate returns,
                // by which time setUpAppBar has found tv_point and iv_profile.
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        tv_point.setText(user.getPoint() + " ");
                        AppUtils.setPhotoFromRealUrl(iv_profile, "https://www.comicreader.example//" + user.getImageUrl());
                    }
                });

            }

            // On failure, the app bar keeps the photo taken from preferences, and tv_point keeps
            // whatever text the layout gives it.
            @Override
            public void onFail() {
            }
        });
        setUpAppBar();
        setUpView();
    }

    private void setUpView() {
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ContentActivity.this);
        adapter = new ContentAdapter(ContentActivity.this, contents);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        // Durations are in milliseconds.
        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(500);
        itemAnimator.setRemoveDuration(300);
        itemAnimator.setMoveDuration(400);
        recyclerView.setItemAnimator(itemAnimator);

        // Runs last, because loading() notifies the adapter, which must already be set above.
        fetchData();
    }

    private void fetchData() {
        // Placeholders are added before the request starts, so the list shows loading rows at
        // once.
        loading();
        new Thread(() -> new MyHttp(MyHttp.RequesMethod.GET, new MyHttp.Response() {
            @Override
            public void onResponse(String res) {
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs on the main thread because it changes the adapter and shows
                        // Toasts.
                        processJson(res);
                    }
                });
            }

            @Override
            public void onError(String err) {
                // On error, the seven placeholders go and the error shows.
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        contents.clear();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(ContentActivity.this, "Error loading content: " + err, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).url("https://www.comicreader.example/api/chapters/get-content.php?chapter_id=" + chapter_id + "&series_id=" + series_id)
                .header("Authorization", jwt).runTask()).start();
    }

    private void processJson(String res) {
        // The placeholders are cleared first, so they disappear even when the status is not
        // success or parsing throws.
        contents.clear();
        adapter.notifyDataSetChanged();

        Log.e("Content Res ", res);

        try {
            JSONObject json = new JSONObject(res);
            // A missing status counts as "fail".
            if(json.optString("status","fail").equals("success")) {
                // A successful reply without "contents" leaves the list empty and shows no
                // message.
                if(json.has("contents")) {
                    JSONArray streamsArray = json.getJSONArray("contents");
                    for (int i = 0; i < streamsArray.length(); i++) {
                        JSONObject stream = streamsArray.getJSONObject(i);
                        // The id may arrive as a JSON string or a number: "7" goes through
                        // Integer.parseInt and 7 through getInt. A non-numeric string throws,
                        // which the catch below handles, and the loop stops there.
                        int id = stream.get("id") instanceof String ? Integer.parseInt(stream.getString("id")) : stream.getInt("id");
                        // This local shadows the chapter_id field and is read the same way as id.
                        int chapter_id = stream.get("chapter_id") instanceof String ? Integer.parseInt(stream.getString("chapter_id")) : stream.getInt("chapter_id");
                        // Falls back to the "url" key, and stays empty when neither key is
                        // present.
                        String content_url = stream.optString("content_url", "");
                        if(content_url.isEmpty()) content_url = stream.optString("url", "");
                        if(!content_url.isEmpty() && !content_url.startsWith("http")) {
                            if(content_url.startsWith("/")) {
                                content_url = "https://www.comicreader.example/" + content_url;
                            } else {
                                content_url = "https://www.comicreader.example//" + content_url;
                            }
                        }
                        Content c = new Content(id, chapter_id, content_url);

                        contents.add(c);
                    }
                    // A single refresh after the whole loop, instead of one per item.
                    adapter.notifyDataSetChanged();
                }
            } else {
                // handle non-success responses gracefully
                Toast.makeText(this, json.optString("msg", "Access Denied!"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            // Catches both JSON errors and NumberFormatException from the id parsing.
            Log.e("JSONERR Content", ex.toString());
            Toast.makeText(this, "Error loading content: " + ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    private void loading() {
        // Earlier items are dropped first, so the list holds exactly seven nulls until a callback
        // replaces them.
        contents.clear();
        // Insert 7 null items as placeholders while loading
        for (int i = 0; i < 7; i++) {
            contents.add(null);
        }
        adapter.notifyDataSetChanged();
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
        tv_app_bar_subtitle.setText(chapter_title);

        // tv_point is not filled here; its number comes only from the Auth success callback.
        if (auth) {
            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);
            AppUtils.setPhotoFromRealUrl(iv_profile, "https://www.comicreader.example//" + image_url);
        } else {
            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);
        }

        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // auth is the preference value from onCreate; the Auth callback never changes it.
                if(auth)
                {
                    Intent intent = new Intent(ContentActivity.this, EditProfileActivity.class);
                    startActivity(intent);
                    // animate
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
                else
                {
                    startActivity(new Intent(ContentActivity.this, LoginActivity.class));

                    // animate
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }

                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //login
                startActivity(new Intent(ContentActivity.this, LoginActivity.class));
            }
        });

        point_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going to the coin screen slides in from the bottom, while going to login slides
                // in from the right.
                if(auth)
                {
                    //go to point
                    startActivity(new Intent(ContentActivity.this, GetCoinActivity.class));
                    overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out);
                }
                else
                {
                    startActivity(new Intent(ContentActivity.this, LoginActivity.class));
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                }
            }
        });


    }
}
