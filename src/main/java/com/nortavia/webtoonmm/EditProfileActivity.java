/*
 * Shows and saves the signed-in user's profile: first name, last name, phone and an optional new
 * photo. onCreate reads the token, auth flag, points and avatar path from "GeneralData". setUpView
 * then asks Auth for the current user and, on success, swaps the shimmer placeholder for the
 * filled-in form. Tapping the photo checks the media-read permission for the running Android
 * version, requests it if missing, and opens the system picker; the chosen image's file path is
 * kept in imagePath. Save posts the text fields, that path and the token from a background thread
 * and closes the screen on a "success" reply.
 */
package com.nortavia.webtoonmm;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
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
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nortavia.webtoonmm.app.AppUtils;
import com.nortavia.webtoonmm.app.Auth;
import com.nortavia.webtoonmm.app.MyHttp;
import com.nortavia.webtoonmm.app.RealPathUtil;
import com.nortavia.webtoonmm.models.User;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.Executor;

import org.json.JSONObject;

public class EditProfileActivity extends AppCompatActivity {

    String jwt;
    boolean auth;
    int point;
    SharedPreferences sharedPreferences;
    TextView tv_app_bar_title, tv_app_bar_subtitle,tv_login, tv_point;
    LinearLayout point_container;
    ImageView iv_profile;

    CircleImageView iv_profileEdit;
    TextView tv_name, tv_account;
    EditText et_first_name, et_last_name, et_phone;
    Button bt_save;
    ProgressBar pb;
    String image_url;
    Executor postExecutor;

    ShimmerFrameLayout shimmerFrameLayout;
    ConstraintLayout constraintLayout;
    ImageView imageView2;

    /**
     * Empty until a picture is picked, and reset to empty when the picker returns nothing;
     * whatever it holds at save time is sent as "myfile".
     */
    String imagePath ="";

    /**
     * Registered as a field initializer so the launcher exists before the activity starts, which
     * AndroidX requires for registerForActivityResult.
     */
    ActivityResultLauncher<String> mGetContent = registerForActivityResult(new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                @Override
                public void onActivityResult(Uri uri) {
                    // A cancelled pick returns null; the photo is then blanked and the path
                    // emptied, so a later save sends no file instead of the earlier choice.
                    iv_profileEdit.setImageURI(uri);
                    if(uri != null){
                        // The content URI from the picker becomes a file path here because the
                        // upload takes a path; the helper's result is used as returned.
                        imagePath = RealPathUtil.getRealPath(EditProfileActivity.this, uri);
                    }else{
                        iv_profileEdit.setImageBitmap(null);
                        imagePath = "";
                    }

                }
            });
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        // The executor is obtained before setUpView because the Auth callback created there posts
        // to it.
        postExecutor = ContextCompat.getMainExecutor(this);
        jwt = this.sharedPreferences.getString("_token",null);
        auth = this.sharedPreferences.getBoolean("auth", false);
        point = this.sharedPreferences.getInt("point", 0);
        image_url = this.sharedPreferences.getString("image_url", null);
        setContentView(R.layout.activity_edit_profile);
        setUpView();
        setUpAppBar();
    }
    private void setUpView(){
        iv_profileEdit = findViewById(R.id.iv_profileEdit);
        tv_name = findViewById(R.id.tv_name);
        tv_account = findViewById(R.id.tv_account);
        et_first_name = findViewById(R.id.et_current_password);
        et_last_name = findViewById(R.id.et_new_password);
        et_phone = findViewById(R.id.et_phone);
        bt_save = findViewById(R.id.bt_delete);
        pb = findViewById(R.id.pb);

        shimmerFrameLayout = findViewById(R.id.shimmer_layout);
        constraintLayout = findViewById(R.id.content_layout);
        imageView2 = findViewById(R.id.imageView2);

        // Until onSuccess runs, the shimmer placeholder stays in place; onFail does nothing, so on
        // failure the placeholder stays and the form is never filled.
        new Auth(EditProfileActivity.this, new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        shimmerFrameLayout.setVisibility(View.GONE);
                        constraintLayout.setVisibility(View.VISIBLE);

                        tv_name.setText(user.getName());
                        tv_account.setText(user.getEmail());

                        et_first_name.setText( user.getFirstName());
                        et_last_name.setText( user.getLastName());
                        et_phone.setText( user.getPhone());
                        tv_point.setText(user.getPoint()+" ");
                        // The editable avatar is loaded from the fresh user record, while the app
                        // bar avatar uses the path cached in preferences.
                        AppUtils.setPhotoFromRealUrl(iv_profileEdit, "https://www.comicreader.example//" + user.getImageUrl());
                    }
                });

            }

            @Override
            public void onFail() {

            }
        });
        iv_profileEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(getApplicationContext(), "Image Click", Toast.LENGTH_SHORT).show();
                // Without the permission the tap only requests it; the picker opens from
                // onRequestPermissionsResult once it is granted.
                if(isPermissionGranted()){
                    pickImageFromGallery();
                }else {
                    takePermission();
                }
            }
        });
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateProfile();
            }
        });
    }
    /**
     * From Android 13 (TIRAMISU) the check uses READ_MEDIA_IMAGES and before it
     * READ_EXTERNAL_STORAGE; takePermission branches on the same version test, so the permission
     * checked is always the one requested.
     */
    private boolean isPermissionGranted(){
        int permissionState;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            permissionState = ContextCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.READ_MEDIA_IMAGES);
        }else{
            permissionState = ContextCompat.checkSelfPermission(EditProfileActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        return permissionState == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Request code 101 is the value onRequestPermissionsResult looks for.
     */
    private void takePermission(){
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU){
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101);
        }else
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);

    }
    private void pickImageFromGallery(){
        mGetContent.launch("image/*");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is interrupted, is ignored, and so is any
        // other request code.
        if(grantResults.length > 0){
            if(requestCode == 101){
                // Only the first result is read because exactly one permission is requested.
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    pickImageFromGallery();
                }else{
                    // Asking again at once would loop when the user chose not to be asked again.
                    Toast.makeText(getApplicationContext(), "Permission denied", Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    private void updateProfile() {
        // Only the first name is required; last name and phone may be sent empty.
        if(TextUtils.isEmpty(et_first_name.getText().toString())){
            Toast.makeText(getApplicationContext(), "Enter your first name", Toast.LENGTH_SHORT).show();
            return;
        }

        // All three values are read here on the UI thread before the worker thread starts.
        String firstName = et_first_name.getText().toString();
        String lastName = et_last_name.getText().toString();
        String phone = et_phone.getText().toString();
        pb.setVisibility(View.VISIBLE);
        new Thread(() -> {
            new MyHttp(MyHttp.RequesMethod.POST, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Only a "success" reply closes the screen. Otherwise the server's
                            // message shows and the input stays, as on error.
                            pb.setVisibility(View.GONE);
                            // The raw reply is logged before parsing, so malformed replies still
                            // appear in the log.
                            Log.e("profileupdate res ", response);
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                if (jsonObject.getString("status").equals("success")) {
                                    Toast.makeText(getApplicationContext(), "All changes are saved!", Toast.LENGTH_SHORT).show();
                                    finish();
                                } else {
                                    Toast.makeText(getApplicationContext(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            } catch (Exception e) {
                                // A reply that isn't JSON or lacks "status" or "msg" shows a
                                // generic toast and keeps the screen open.
                                Toast.makeText(getApplicationContext(), "Unexpected error!", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A transport failure is only logged and the spinner hidden; the form
                            // stays as typed so the user can save again.
                            Log.e("Profile Update err ", msg);
                            pb.setVisibility(View.GONE);
                        }
                    });

                }
            }).url("https://www.comicreader.example/api/users/update-profile.php")
                    .field("first_name", firstName)
                    .field("last_name", lastName)
                    .field("phone", phone)
                    .file("myfile", imagePath)
                    .header("Authorization", jwt)
                    .runTask();
        }).start();

    }

    private void setUpAppBar(){
        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);
        iv_profile = findViewById(R.id.iv_profileAppbar);

        tv_app_bar_title.setText("Webtoon");
        tv_app_bar_subtitle.setText("Edit Profile");
        // The auth flag cached in onCreate picks between the points container with avatar and the
        // login link.
        if(auth){
            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);
            AppUtils.setPhotoFromRealUrl(iv_profile,  "https://www.comicreader.example//" + image_url);
        }else{
            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);
        }

        // Tapping the points opens GetCoinActivity for a signed-in user and LoginActivity
        // otherwise, using the cached flag rather than a fresh check.
        point_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(auth){
                    startActivity(new Intent(EditProfileActivity.this, GetCoinActivity.class));
                }else {
                    startActivity(new Intent(EditProfileActivity.this, LoginActivity.class));
                }
            }
        });
    }
}
