/*
 * Shows a two-column grid of series matching a query passed in the launching intent, and pages in
 * more results as the user scrolls. onCreate reads stored login data, builds the app bar and the
 * grid, then asks for page 1. fetch runs each request on a new thread and hands the reply to
 * processJson on the main thread through postExecutor. processJson fills the shared series list,
 * and on page 1 the categories list, using contructSeries for each item. The loading flag and the
 * count field link the scroll listener to fetch, so a new page is asked for only after the
 * previous one has added items.
 */
package com.nortavia.webtoonmm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortavia.webtoonmm.adapters.SeriesAdapter;
import com.nortavia.webtoonmm.app.AppUtils;
import com.nortavia.webtoonmm.app.Auth;
import com.nortavia.webtoonmm.app.MyHttp;
import com.nortavia.webtoonmm.models.Category;
import com.nortavia.webtoonmm.models.Series;
import com.nortavia.webtoonmm.models.User;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SeriesActivity extends AppCompatActivity {
    SharedPreferences sharedPreferences;
    boolean auth;
    int point;
    String image_url,user_id;
    String query,title;

    RecyclerView recyclerView;
    TextView tv_app_bar_title, tv_app_bar_subtitle, tv_login,tv_point;
    LinearLayout point_container;
    ImageView iv_profile;

    SeriesAdapter adapter;
    ArrayList<Series> series = new ArrayList<>();
    ArrayList<Category> categories = new ArrayList<>();
    Executor postExecutor;
    /**
     * Page number of the most recent request: starts at 1, is raised by the scroll listener and
     * lowered again when a later page fails. processJson reads this field, not fetch's parameter,
     * to decide whether to clear the list.
     */
    int count = 1;

    // Further pages are asked for only once page 1 has arrived.
    private boolean loading = false;
    /**
     * Static, and rewritten on every scroll event with the adapter position of the first visible
     * grid item.
     */
    public static int pastVisibleItems;
    int visibleItemCount;
    int totalItemCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences = getSharedPreferences("GeneralData", Context.MODE_PRIVATE);

        // On success, the app bar's point count and profile photo are refreshed from the returned
        // User; the update is posted through postExecutor because it touches views.
        new Auth(getApplicationContext(), new Auth.Callback() {
            @Override
            public void onSuccess(User u) {
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {

                        tv_point.setText(String.valueOf(u.getPoint())+" ");

                        AppUtils.setPhotoFromRealUrl(iv_profile, "https://www.reader-site.example//"+u.getImageUrl());

                    }
                });
            }

            @Override
            public void onFail() {

            }
        });


        // Values saved in the "GeneralData" preferences; user_id falls back to "0" when absent and
        // is sent with every page request.
        auth = sharedPreferences.getBoolean("auth",false);
        point = sharedPreferences.getInt("point",0);
        image_url = sharedPreferences.getString("image_url", null);
        user_id = sharedPreferences.getString("user_id","0");

        // query goes into every request, and title becomes the app bar subtitle.
        query = getIntent().getExtras().getString("query");
        title = getIntent().getExtras().getString("title");

        // Main-thread executor; every view or list change made from a network callback goes
        // through it.
        postExecutor = ContextCompat.getMainExecutor(SeriesActivity.this);
        // The layout must be set before setUpAppBar and setUpView look up their views, and
        // setUpView adds the placeholders before fetch can clear them.
        setContentView(R.layout.activity_series);
        setUpAppBar();
        setUpView();
        fetch(count);

    }

    private void setUpView() {

        recyclerView = findViewById(R.id.recyclerView);
        final GridLayoutManager gm = new GridLayoutManager(this, 2);

        recyclerView.setLayoutManager(gm);
        adapter = new SeriesAdapter(this, series);
        recyclerView.setAdapter(adapter);


        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        itemAnimator.setAddDuration(400);
        itemAnimator.setRemoveDuration(250);
        itemAnimator.setMoveDuration(300);
        itemAnimator.setChangeDuration(250);
        recyclerView.setItemAnimator(itemAnimator);
        recyclerView.setItemViewCacheSize(20);



        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                pastVisibleItems = gm.findFirstVisibleItemPosition();

                if (dy > 0) //check for scroll down
                {
                    visibleItemCount = gm.getChildCount();
                    totalItemCount = gm.getItemCount();
                    // Trigger example: with 20 items, 6 visible children and first visible
                    // position 8, 6 + 8 = 14 >= 20 - 7 = 13, so page count + 1 is requested.
                    // loading is cleared first so later scroll events do not request the same page
                    // again until processJson or onError sets it.
                    if (loading
                            && (visibleItemCount + pastVisibleItems) >= (totalItemCount - 7))
                    {
                        loading = false;
                        count++;

                        fetch(count);

                    }
                }
            }
        });

        // placeholder items shown while the first page loads
        for (int i = 0; i < 10; i++) {
            // Null entries sit in the list until page 1 arrives; processJson clears them on
            // success, and onError clears them if page 1 fails.
            series.add(null);
        }

        adapter.notifyDataSetChanged();
    }

    private void fetch(final int count) {


        // Only the user id, page number and query vary; page 3 of a search sends page=3 with the
        // same user id and query.
        final String url = "https://www.reader-site.example/api/series/get.php?user_id="+user_id+"&page=" + count + "&q=" + query;

        Log.e("Route ", url);

        // The request runs off the main thread; both MyHttp callbacks post back to the main thread
        // because they change the list and the adapter.
        new Thread(new Runnable() {
            @Override
            public void run() {
                new MyHttp(MyHttp.RequesMethod.GET, new MyHttp.Response() {
                    @Override
                    public void onResponse(final String response) {
                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {

                                Log.e("Series", response);
                                processJson(response);
                            }
                        });
                    }


                    @Override
                    public void onError(final String msg) {
                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("Series", msg);
                                // Page 1's placeholders go. A later page is asked for again at
                                // the next scroll, so the count field steps back to the page before.
                                if (count == 1) {
                                    series.clear();
                                    adapter.notifyDataSetChanged();
                                } else {
                                    SeriesActivity.this.count--;
                                    loading = true;
                                }
                            }
                        });
                    }
                }).url(url).runTask();
            }
        }).start();

    }

    private void processJson(String response) {

        // Page 1 replaces the ten placeholders, while later pages append to what is already shown.
        if (count == 1)
            series.clear();

        try {
            JSONObject mainObject = new JSONObject(response);

            // Categories are read only with page 1 and are kept for filterCategory, which names
            // series that carry only a category id.
            if (count == 1) {
                JSONArray categoriesArray = mainObject.getJSONArray("categories");


                for (int j = 0; j < categoriesArray.length(); j++) {

                    JSONObject categoryObject = categoriesArray.getJSONObject(j);
                    int id = categoryObject.getInt("id");
                    String title = categoryObject.getString("title");
                    String description = categoryObject.getString("description");
                    Category category = new Category(id, title, description);
                    categories.add(category);
                }
            }


            JSONArray array = mainObject.getJSONArray("series");

            // An empty array leaves loading false, so scrolling stops asking for pages; a
            // non-empty one re-enables the next request.
            if (array.length() > 0) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    series.add(contructSeries(object));
                }

                adapter.notifyDataSetChanged();
                loading = true;
            } else {
                loading = false;
            }
        } catch (Exception e) {
            loading = false;
            adapter.notifyDataSetChanged();
            Log.e("JSON ERR ", e.toString());
        }


    }

    /**
     * Numeric fields may arrive as JSON strings or numbers, and each is read either way, so "12"
     * and 12 both give 12. A non-numeric string throws NumberFormatException, and a missing
     * required key throws JSONException; both end in processJson's catch.
     */
    private Series contructSeries(JSONObject object) throws JSONException {

        int id;

        if(object.get("id") instanceof String)
            id = Integer.parseInt(object.getString("id"));
        else
            id = object.getInt("id");

        int category_id = 0;


        ArrayList<String> categoriesString = new ArrayList<>();


        // With a non-empty "categories" array, every title is kept and the id comes from the first
        // entry. Otherwise "category_id" is looked up among the page-1 categories. With neither,
        // the id stays 0 and the title list stays empty.
        if(object.has("categories") && object.getJSONArray("categories").length() > 0) {

            JSONArray categoriesArray = object.getJSONArray("categories");

            for (int j = 0; j < categoriesArray.length(); j++) {

                JSONObject catObj = categoriesArray.getJSONObject(j);

                categoriesString.add(catObj.getString("title"));

                if(j == 0){
                    if(catObj.get("id") instanceof String)
                        category_id = Integer.parseInt(catObj.getString("id"));
                    else
                        category_id = catObj.getInt("id");
                }

            }

        }else if(object.has("category_id")){

            if(object.get("category_id") instanceof String)
                category_id = Integer.parseInt(object.getString("category_id"));
            else
                category_id =  object.getInt("category_id");


            // An id with no matching category keeps the id but adds no title.
            Category category  = filterCategory(category_id);

            if(category != null){

                categoriesString.add(category.getTitle());

            }

        }

        String title = object.getString("title");

        // Only the description is optional; title and image_url throw JSONException when missing.
        String description = object.optString("description","");

        int view;

        if(object.get("view") instanceof String)
            view = Integer.parseInt(object.getString("view"));
        else
            view = object.getInt("view");

        int point;

        if(object.get("point") instanceof String)
            point = Integer.parseInt(object.getString("point"));
        else
            point = object.getInt("point");

        String image_url = object.getString("image_url");
        // True only for the integer 1; a missing key gives 0 and so false.
        boolean visited = object.optInt("visited",0) == 1;

        return new Series(id, category_id, title,description , categoriesString, view, point, "https://www.reader-site.example//"+image_url,visited);
    }

    /**
     * Linear search returning the first category with that id, or null when none matches,
     * including before page 1 has filled the list.
     */
    private Category filterCategory(int category_id) {

        for (int i = 0; i < categories.size(); i++) {

            Category cat = categories.get(i);

            if (cat.getId() == category_id) {
                return cat;
            }

        }


        return null;
    }

    /**
     * Relies on auth, title and image_url already read in onCreate. A signed-in user sees points
     * and photo instead of the login link, and each click goes to LoginActivity whenever auth is
     * false.
     */
    private void setUpAppBar() {


        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);

        iv_profile = findViewById(R.id.iv_profileAppbar);

        tv_app_bar_title.setText("Webtoon");
        tv_app_bar_subtitle.setText(title);

        if (auth) {

            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);

            AppUtils.setPhotoFromRealUrl(iv_profile, "https://www.reader-site.example//"+image_url);

        } else {
            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);

        }

        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(auth)
                    startActivity(new Intent(SeriesActivity.this , EditProfileActivity.class));
                else
                    startActivity(new Intent(SeriesActivity.this, LoginActivity.class));

            }
        });


        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startActivity(new Intent(SeriesActivity.this, LoginActivity.class));
            }
        });

        point_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (auth)
                    startActivity(new Intent(SeriesActivity.this, GetCoinActivity.class));
                else
                    startActivity(new Intent(SeriesActivity.this, LoginActivity.class));
            }
        });

    }

}
