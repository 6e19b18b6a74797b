/*
 * Shows one series in two tabs, Details and Chapters, held by a ViewPager2. The Details fragment
 * loads the series JSON and passes it back through its callback to processJson, which fills in the
 * cover image and price and decides whether the buy button shows. The static SAVED_SERIES records
 * the outcome for other code to read. Buying goes through PurchaseMenu when the stored auth flag
 * is set, and otherwise opens LoginActivity.
 */
package com.nortavia.webtoonmm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.nortavia.webtoonmm.app.AppUtils;
import com.nortavia.webtoonmm.app.Auth;
import com.nortavia.webtoonmm.dialogs.PurchaseMenu;
import com.nortavia.webtoonmm.fragments.FragmentSeriesOne;
import com.nortavia.webtoonmm.fragments.FragmentSeriesTwo;
import com.nortavia.webtoonmm.models.User;

import org.json.JSONException;
import org.json.JSONObject;

public class SeriesDetailActivity extends AppCompatActivity {
    ImageView iv_back,iv_image;
    TabLayout tabLayout;
    ViewPager2 viewPager2;
    FragmentSeriesOne fragmentOne;
    FragmentSeriesTwo fragmentTwo;
    String title;
    ShimmerFrameLayout shimmerFrameLayout;
    Button btn_getNow;
    LinearLayout point_container;
    TextView tv_coin;

    // 1 when the series is saved, 2 when it is not
     public static int SAVED_SERIES;

    SharedPreferences sharedPreferences;
    boolean auth;
    String image_url;
    int series_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // A Details fragment that the system restores after a recreation gets the same callback
        // as a new one.
        getSupportFragmentManager().addFragmentOnAttachListener((fragmentManager, fragment) -> {
            if (fragment instanceof FragmentSeriesOne) ((FragmentSeriesOne) fragment).callback = this::processJson;
        });
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_series_detail);

        sharedPreferences = getSharedPreferences("GeneralData", Context.MODE_PRIVATE);

        auth = sharedPreferences.getBoolean("auth",false);

        // The result is not used on this screen; auth comes only from preferences.
        new Auth(getApplicationContext(), new Auth.Callback() {
            @Override
            public void onSuccess(User u) {

            }

            @Override
            public void onFail() {

            }
        });

        // Missing values fall back to "" and 0; series_id is later sent to the purchase dialog.
        title = getIntent().getExtras().getString("title","");
        image_url = getIntent().getExtras().getString("image_url","");
        series_id = getIntent().getIntExtra("series_id",0);

        SAVED_SERIES = 0;

        setUpView();
    }

    private void setUpView() {
        iv_image = findViewById(R.id.iv_image);
        iv_back = findViewById(R.id.iv_back);
        viewPager2 = findViewById(R.id.view_pager);
        tabLayout = findViewById(R.id.tab_layout);
        btn_getNow = findViewById(R.id.btn_getNow);
        shimmerFrameLayout = findViewById(R.id.shimmer_container);
        point_container = findViewById(R.id.point_container);
        tv_coin = findViewById(R.id.tv_coin);


        // Each fragment is created once, and the adapter hands out these same instances.
        fragmentOne = new FragmentSeriesOne(new FragmentSeriesOne.Callback() {
            @Override
            public void onLoaded(String seriesJsonResponse) {
                processJson(seriesJsonResponse);
            }
        });
        fragmentTwo = new FragmentSeriesTwo();

        ViewPagerAdapter adapter = new ViewPagerAdapter(SeriesDetailActivity.this);

        viewPager2.setAdapter(adapter);

        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);

            }
        });

        // Tab labels follow page positions, so they must match createFragment's order; attach runs
        // after setAdapter.
        new TabLayoutMediator(tabLayout, viewPager2, new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(@NonNull TabLayout.Tab tab, int position) {
                switch (position) {

                    case 0:
                        tab.setText("Details");
                        break;

                    case 1:
                        tab.setText("Chapters");
                        break;
                }
            }
        }).attach();


        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

    }

    /**
     * Two fixed pages; any position other than 1 falls through to Details.
     */
    public class ViewPagerAdapter extends FragmentStateAdapter {


        public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @NonNull
        @Override
        public Fragment createFragment(int position) {
            switch (position) {

                default:
                case 0:
                    return fragmentOne;
                case 1:
                    return fragmentTwo;
            }
        }

        @Override
        public int getItemCount() {
            return 2;
        }
    }

    /**
     * The shimmer is hidden first so it stops even when parsing fails; both catch blocks hide it
     * as well. Title and image_url are optional, but a missing "point" key makes get throw
     * JSONException.
     */
    private void processJson(String response) {

        try {
            shimmerFrameLayout.hideShimmer();
            point_container.setVisibility(View.VISIBLE);

            JSONObject object = new JSONObject(response);

            String title = object.optString("title","");
            String image_url = object.optString("image_url","");

            int point;

            // "point" may be a string or a number; a non-numeric string ends in the
            // NumberFormatException catch.
            if(object.get("point") instanceof String)
                point = Integer.parseInt(object.getString("point"));
            else
                point = object.optInt("point",0);


            // "saved" is accepted as a boolean, as the strings "true" (any case) or "1", or as the
            // integer 1; any other type goes through optBoolean.
            if(object.has("saved")) {

                Object status = object.get("saved");

                boolean saved = false;

                if(status instanceof Boolean){

                    saved = (boolean) status;

                }else if(status instanceof String){

                    if(Boolean.parseBoolean(object.getString("saved")) || object.getString("saved").equals("1")) {

                        saved = true;
                    }else{

                        saved = false;

                    }

                }else if(status instanceof Integer){

                        if (object.getInt("saved") == 1) {

                            saved = true;

                        } else {

                            saved = false;

                        }

                }else{

                    saved = object.optBoolean("saved",false);

                }


                if (!saved) {
                    point_container.setVisibility(View.VISIBLE);
                    btn_getNow.setVisibility(View.VISIBLE);
                    SAVED_SERIES = 2;
                } else {
                    SAVED_SERIES = 1;
                    point_container.setVisibility(View.GONE);
                    btn_getNow.setVisibility(View.GONE);
                }

            }else{
                    // No "saved" key is treated the same as not saved.
                    point_container.setVisibility(View.VISIBLE);
                    btn_getNow.setVisibility(View.VISIBLE);
                SAVED_SERIES = 2;

            }

            // A price of 0 shows "Free" and hides the buy button even for an unsaved series.
            if (point == 0){
                tv_coin.setText("Free");
                btn_getNow.setVisibility(View.GONE);
            }else
                tv_coin.setText(point + "");

                // A captured local must be effectively final, and image_url is reassigned below,
                // so the dialog gets this copy of the value as it came in the JSON.
                final String purchaseImageUrl = image_url;

                btn_getNow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (auth) {
                            // After a purchase the button and price are hidden and the series
                            // counts as saved.
                            PurchaseMenu purchaseMenu = new PurchaseMenu(SeriesDetailActivity.this, new PurchaseMenu.Callback() {
                                @Override
                                public void onPurchased() {
                                    btn_getNow.setVisibility(View.GONE);
                                    tv_coin.setVisibility(View.GONE);
                                    SAVED_SERIES = 1;
                                }
                            });
                            // title here is the local read from the JSON, not the field taken from
                            // the intent.
                            purchaseMenu.initDialog(series_id + "", title, purchaseImageUrl, point);
                        } else {
                            startActivity(new Intent(SeriesDetailActivity.this, LoginActivity.class));
                        }
                    }
                });

                // Relative paths get the site's base address prepended: "/img/a.jpg" gets the base
                // plus one slash, and "img/a.jpg" gets the base plus two.
                if(!image_url.startsWith("http"))
                {
                    if(image_url.startsWith("/"))
                        image_url = "https://www.reader-site.example/"+image_url;
                    else
                        image_url = "https://www.reader-site.example//"+image_url;
                }

            AppUtils.setPhotoFromRealUrl(iv_image, image_url);


        } catch (JSONException e) {
            Log.e("Series Detail Activity", e.toString());
            shimmerFrameLayout.hideShimmer();
        } catch (NumberFormatException numberFormatException) {
            Log.e("Series Detail Activity", "Number format error: " + numberFormatException.toString());
            shimmerFrameLayout.hideShimmer();
        }
    }
}
