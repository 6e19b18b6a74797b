/*
 * Shows the account and settings screen inside its host activity, adapting to whether a user is
 * signed in. At view creation it reads the display name, profile image path and sign-in flag once
 * from the "GeneralData" preferences, then setUpView shows either the profile or a login button
 * and wires every settings row to an activity, browser or share intent. Account-related rows fall
 * back to the login screen when the flag is false. Signing out wipes that preferences file and
 * restarts MainActivity.
 */
package com.nortavia.webtoonmm.fragments;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nortavia.webtoonmm.CheckUpdateActivity;
import com.nortavia.webtoonmm.DeleteAccountActivity;
import com.nortavia.webtoonmm.EditProfileActivity;
import com.nortavia.webtoonmm.GetCoinActivity;
import com.nortavia.webtoonmm.LoginActivity;
import com.nortavia.webtoonmm.MainActivity;
import com.nortavia.webtoonmm.PasswordResetActivity;
import com.nortavia.webtoonmm.R;
import com.nortavia.webtoonmm.app.AppUtils;

public class FragmentFour extends Fragment {

    private View rootView;
    Button bt_login;
    ImageView iv_profile;
    TextView tv_name;
    String name,image_url;
    SharedPreferences sharedPreferences;
    /**
     * Snapshot of the sign-in flag taken in onCreateView; every click handler reads this field, so
     * a preference change is only seen once the view is recreated.
     */
    boolean auth;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_four, container, false);
        // Missing keys default to "" and false, so a device with no stored data is shown as signed
        // out.
        sharedPreferences = requireActivity().getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        name = sharedPreferences.getString("name", "");
        image_url = sharedPreferences.getString("image_url", "");
        auth = sharedPreferences.getBoolean("auth", false);
        setUpView();
        return rootView;
    }

    private void setUpView() {
        iv_profile = rootView.findViewById(R.id.iv_profileAppbar);
        tv_name = rootView.findViewById(R.id.tv_name);
        bt_login = rootView.findViewById(R.id.bt_login);


        // Exactly one state is visible: name and photo when signed in, otherwise only the login
        // button.
        if (auth){
            // The stored image value is appended to the site base URL, so it is expected to be a
            // relative path.
            AppUtils.setPhotoFromRealUrl(iv_profile, "https://www.comic-site.example//" + image_url);
            tv_name.setText(name);
            bt_login.setVisibility(View.GONE);
            tv_name.setVisibility(View.VISIBLE);
            iv_profile.setVisibility(View.VISIBLE);
        }else{
            tv_name.setVisibility(View.GONE);
            iv_profile.setVisibility(View.GONE);
            bt_login.setVisibility(View.VISIBLE);
        }

        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(requireActivity(), LoginActivity.class));
            }
        });

        rootView.findViewById(R.id.setting_sign_out).setOnClickListener(view -> {
            signOut();

        });

        rootView.findViewById(R.id.setting_edit_profile).setOnClickListener(view -> {
            // Edit profile, reset password and delete account share this gate: signed in opens the
            // target screen, otherwise LoginActivity opens instead.
            if (auth){
                startActivity(new Intent(requireActivity(), EditProfileActivity.class));
            }else{
                startActivity(new Intent(requireActivity(), LoginActivity.class));
            }
        });

        rootView.findViewById(R.id.setting_reset_password).setOnClickListener(view -> {
            if (auth){
                startActivity(new Intent(requireActivity(), PasswordResetActivity.class));
            }else{
                startActivity(new Intent(requireActivity(), LoginActivity.class));
            }
        });

        rootView.findViewById(R.id.setting_like_facebook).setOnClickListener(view -> {
            openFacebookPage();

        });
        rootView.findViewById(R.id.setting_check_update).setOnClickListener(view -> {
            startActivity(new Intent(requireActivity(), CheckUpdateActivity.class));

        });

        rootView.findViewById(R.id.setting_share_app).setOnClickListener(view -> {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // The shared text is the store listing link built from this app's own package name,
            // sent as plain text through a system chooser.
            String shareMessage= "https://play.google.com/store/apps/details?id="+requireActivity().getPackageName();
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,"Try out this best Language App.");
            shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
            startActivity(Intent.createChooser(shareIntent, "Share via"));
        });

        rootView.findViewById(R.id.setting_visit_to_web).setOnClickListener(view -> {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.comic-site.example/")));
        });

        rootView.findViewById(R.id.setting_delete_account).setOnClickListener(view -> {
            if (auth){
                startActivity(new Intent(requireActivity(), DeleteAccountActivity.class));
            }else{
                startActivity(new Intent(requireActivity(), LoginActivity.class));
            }
        });

        rootView.findViewById(R.id.setting_get_coin).setOnClickListener(view -> {
            startActivity(new Intent(requireActivity(), GetCoinActivity.class));
        });



    }

    /**
     * Tries to open the page in the Facebook app first and falls back to the browser when the app
     * is missing, disabled or cannot handle the link.
     */
    private void openFacebookPage() {
        String FACEBOOK_URL = "https://wwww.facebook.com/examplepage/";

        Intent intent = null;
        try {
            // Check if the Facebook app is installed on the device
            ApplicationInfo info = requireActivity().getPackageManager().getApplicationInfo("com.facebook.katana", 0);
            // A disabled app is handled like a missing one by throwing into the catch block below.
            if (!info.enabled) {
                throw new Exception("Facebook is disabled");
            }

            // Check the version code of the Facebook app to determine the correct URL scheme
            int versionCode = requireActivity().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
            // The installed app's version code picks the link form: at or above this threshold the
            // page URL is wrapped in a facewebmodal link, below it a plain page link is used.
            if (versionCode >= 3002850) {
                // Open the URL using the Facebook app
                String uri = "fb://facewebmodal/f?href=" + FACEBOOK_URL;
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            } else {
                // Open the Facebook page using the Facebook app
                String uri = "fb://page/";
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
            }
            startActivity(intent);
        } catch (Exception e) {
            // Open the Facebook page using the default browser
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_URL));
            // Reached when the package lookup throws because the app is not installed, when the
            // app is disabled, or when starting the app link throws; a failure here is not caught.
            startActivity(intent);
        }
    }

    /**
     * Clears every key in "GeneralData", not only the sign-in ones; apply writes to disk in the
     * background but updates the in-memory values at once, so MainActivity sees them cleared.
     */
    private void signOut(){
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();
        startActivity(new Intent(requireActivity(), MainActivity.class));
        // Finishing the host keeps the signed-in screen from staying behind the restarted
        // MainActivity.
        requireActivity().finish();
    }

    /**
     * Opens this app's store listing through an ACTION_VIEW intent on the web URL, using the same
     * link format as the share action.
     */
    public void goPlayStore(){
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +requireActivity().getPackageName())));
    }
}
