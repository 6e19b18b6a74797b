/*
 * Hosts the four main tabs under a shared app bar. Stored session values from "GeneralData" decide
 * whether the bar shows a login link or the user's points and photo, and an Auth callback later
 * refreshes the points and photo on the main thread. The first tab is added only on a fresh start.
 * Bottom-navigation selections replace the shown fragment, sliding in the direction of the tab
 * order. getCurrentFragmentIndex, getFragmentIndex and the subtitle array in onCreate share one
 * 0–3 order, so the three must change together.
 */
package com.nortavia.webtoonmm;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nortavia.webtoonmm.app.AppUtils;
import com.nortavia.webtoonmm.app.Auth;
import com.nortavia.webtoonmm.dialogs.MyDialog;
import com.nortavia.webtoonmm.fragments.FragmentFour;
import com.nortavia.webtoonmm.fragments.FragmentOne;
import com.nortavia.webtoonmm.fragments.FragmentThree;
import com.nortavia.webtoonmm.fragments.FragmentTwo;
import com.nortavia.webtoonmm.models.User;

import java.util.concurrent.Executor;

public class MainActivity extends AppCompatActivity {
    BottomNavigationView bnv;
    FragmentOne fragmentOne;
    FragmentTwo fragmentTwo;
    FragmentThree fragmentThree;
    FragmentFour fragmentFour;

    SharedPreferences sharedPreferences;
    TextView tv_app_bar_title,tv_app_bar_subtitle,tv_login,tv_point;
    LinearLayout point_container;
    ImageView iv_profile;

    String image_url;
    int point,mobile_app_version_code;
    /**
     * auth is read once in onCreate. The click handlers use this value, and it is not read again
     * while the activity lives.
     */
    boolean auth;
    Executor postExecutor;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sharedPreferences=getSharedPreferences("GeneralData",MODE_PRIVATE);
        // Every value falls back to a signed-out default: auth false, point 0, no image and
        // version code 1.
        auth=sharedPreferences.getBoolean("auth",false);
        point=sharedPreferences.getInt("point",0);
        image_url=sharedPreferences.getString("image_url",null);
        mobile_app_version_code=sharedPreferences.getInt("mobile_version_code",1);
        postExecutor = ContextCompat.getMainExecutor(this);
        setContentView(R.layout.activity_main);
        // setUpAppBar must run before Auth is created, because the success callback writes to
        // tv_point and iv_profile, which setUpAppBar assigns.
        setUpAppBar();
        // onSuccess posts to the main executor because views can only be changed on the main
        // thread. onFail leaves the values shown from preferences in place.
        new Auth(getApplicationContext(), new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        tv_point.setText(user.getPoint()+" ");
                        AppUtils.setPhotoFromRealUrl(iv_profile ,"https://www.comic-portal.example//"+user.getImageUrl());
                    }
                });
            }
            @Override
            public void onFail() {
            }
        });
        // Only a fresh start adds the first tab. After a recreation the restored fragment stays,
        // and adding another here would replace it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.fade_in, R.anim.fade_out)
                    .replace(R.id.frame_layout, new FragmentOne()).commit();
        }
        setUpView();
        // After a recreation the fragment manager has restored the shown tab; its subtitle shows.
        tv_app_bar_subtitle.setText(new String[]{"Explore", "Search", "Saved", "Setting"}[getCurrentFragmentIndex()]);
        // With the default of 1, the dialog appears only when a sign-in stored a higher version
        // code.
        if(mobile_app_version_code>1){
            confirmUpdate();
        }
    }



    private void setUpView() {
        fragmentOne=new FragmentOne();
        fragmentTwo=new FragmentTwo();
        fragmentThree=new FragmentThree();
        fragmentFour=new FragmentFour();
        bnv=findViewById(R.id.bot_nav_view);

        // Each selection creates a fresh fragment and sets the matching subtitle. An id outside
        // the four leaves selectedFragment null, so nothing is replaced, yet true is still
        // returned and the item shows as selected.
        bnv.setOnItemSelectedListener(item -> {
            int itemId = item.getItemId();
            Fragment selectedFragment = null;
            if (itemId == R.id.navbar_home) {
                selectedFragment = new FragmentOne();
                tv_app_bar_subtitle.setText("Explore");

            } else if (itemId == R.id.navbar_search) {
                selectedFragment = new FragmentTwo();
                tv_app_bar_subtitle.setText("Search");
            } else if (itemId == R.id.navbar_saved) {
                selectedFragment = new FragmentThree();
                tv_app_bar_subtitle.setText("Saved");
            } else if (itemId == R.id.navbar_setting) {
                selectedFragment = new FragmentFour();
                tv_app_bar_subtitle.setText("Setting");
            }
                if (selectedFragment != null) {
                // The direction compares tab positions. Going from Explore (0) to Saved (2) gives
                // 2 > 0, so the new tab slides in from the right; reselecting the current tab
                // gives equal indexes and a fade.
                int currentFragmentIndex = getCurrentFragmentIndex();
                int selectedFragmentIndex = getFragmentIndex(itemId);
                int enterAnimation, exitAnimation;
                if (selectedFragmentIndex > currentFragmentIndex) {
                    enterAnimation = R.anim.slide_in_right;
                    exitAnimation = R.anim.slide_out_left;
                } else if (selectedFragmentIndex < currentFragmentIndex) {
                    enterAnimation = R.anim.slide_in_left;
                    exitAnimation = R.anim.slide_out_right;
                } else {
                    enterAnimation = R.anim.fade_in;
                    exitAnimation = R.anim.fade_out;
                }
                // replace removes whatever fragment sits in frame_layout, so only one tab is
                // attached at a time.
                getSupportFragmentManager().beginTransaction().setCustomAnimations(enterAnimation, exitAnimation)
                        .replace(R.id.frame_layout, selectedFragment).commit();
            }
            return true;
        });

    }
    /**
     * The third argument opens CheckUpdateActivity; when it is called is up to MyDialog.
     */
    public void confirmUpdate(){
        new MyDialog(this, "Update Version!", "Do you want to update the app now?",
                () -> startActivity(new Intent(this,CheckUpdateActivity.class))).showMyDialog();
    }


    /**
     * Maps the fragment now in frame_layout to its tab position. With no fragment yet, or an
     * unknown type, it returns 0, the Explore position.
     */
    private int getCurrentFragmentIndex() {
        Fragment currentFragment = getSupportFragmentManager().findFragmentById(R.id.frame_layout);
        if (currentFragment instanceof FragmentOne) {
            return 0;
        } else if (currentFragment instanceof FragmentTwo) {
            return 1;
        } else if (currentFragment instanceof FragmentThree) {
            return 2;
        } else if (currentFragment instanceof FragmentFour) {
            return 3;
        }
        return 0; // Default fallback
    }
    /**
     * Gives a menu item its position in the same 0–3 order; unknown ids map to 0.
     */
    private int getFragmentIndex(int itemId) {
        if (itemId == R.id.navbar_home) {
            return 0;
        } else if (itemId == R.id.navbar_search) {
            return 1;
        } else if (itemId == R.id.navbar_saved) {
            return 2;
        } else if (itemId == R.id.navbar_setting) {
            return 3;
        }
        return 0; // Default fallback
    }

    private void setUpAppBar() {
        tv_app_bar_title=findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle=findViewById(R.id.tv_subtitle_ab);
        tv_login=findViewById(R.id.tv_login);
        point_container=findViewById(R.id.point_container);
        tv_point=findViewById(R.id.tv_point);
        iv_profile=findViewById(R.id.iv_profileAppbar);
        tv_app_bar_title.setText("Webtoon");
        tv_app_bar_subtitle.setText("Explore");
        // When signed in, the points container shows and the stored photo path is appended to the
        // server address. When signed out, only the login link shows, and image_url, which may be
        // null, is not used.
        if(auth){
            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);
            AppUtils.setPhotoFromRealUrl(iv_profile,"https://www.comic-portal.example//"+image_url);
        }else{
            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);
        }
        // The photo leads signed-in users to profile editing and others to the login screen. The
        // points container below follows the same rule, with the coin screen in place of profile
        // editing.
        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(auth){
                    startActivity(new Intent(MainActivity.this,EditProfileActivity.class));
                }else{
                    startActivity(new Intent(MainActivity.this,LoginActivity.class));
                }
            }
        });

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this,LoginActivity.class));
            }
        });

        point_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(auth){
                    startActivity(new Intent(MainActivity.this,GetCoinActivity.class));
                }else{
                    startActivity(new Intent(MainActivity.this,LoginActivity.class));
                }
            }
        });
    }



}
