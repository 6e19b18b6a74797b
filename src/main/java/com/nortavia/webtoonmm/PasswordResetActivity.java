/*
 * Lets a signed-in user change the password. Stored session values from "GeneralData" fill the app
 * bar and the profile header, and the form posts the current and new passwords with the stored
 * token as the Authorization header. The request runs on a new thread, and its result is handled
 * on the main thread through the main executor. Success shows a toast and closes the screen;
 * anything else writes a message into tv_error. An Auth callback refreshes the point count once it
 * succeeds. setUpAppBar and setUpView must run after setContentView, since both look up views in
 * that layout.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.nortavia.webtoonmm.app.AppUtils;
import com.nortavia.webtoonmm.app.Auth;
import com.nortavia.webtoonmm.app.MyHttp;
import com.nortavia.webtoonmm.models.User;

import java.util.concurrent.Executor;

import org.json.JSONObject;

public class PasswordResetActivity extends AppCompatActivity {
    TextView tv_app_bar_title,tv_app_bar_subtitle,tv_login,tv_point,tv_name,tv_account;
    LinearLayout point_container;
    SharedPreferences sharedPreferences;
    EditText et_current_password,et_new_password;
    ImageView iv_profile;
    ImageView iv_profileAppbar;
    Executor postExecutor;
    ProgressBar pb;
    Button bt_save;
    TextView tv_error;
    boolean auth;
    /**
     * All four values come from preferences. jwt is sent unchanged as the Authorization header,
     * and imageUrl defaults to "" so the photo path is never built from null.
     */
    String name,jwt,account,imageUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sharedPreferences = getSharedPreferences("GeneralData", MODE_PRIVATE);
        jwt=sharedPreferences.getString("_token",null);
        name=sharedPreferences.getString("name",null);
        auth=sharedPreferences.getBoolean("auth",false);
        account=sharedPreferences.getString("email",null);
        imageUrl=sharedPreferences.getString("image_url","");
        setContentView(R.layout.activity_password_reset);
        postExecutor = ContextCompat.getMainExecutor(this);

        setUpAppBar();
        // Only the point count is refreshed on success; onFail keeps what the app bar showed from
        // preferences.
        new Auth(getApplicationContext(), new Auth.Callback() {
            @Override
            public void onSuccess(User user) {
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        tv_point.setText(user.getPoint()+" ");
                    }
                });
            }
            @Override
            public void onFail() {

            }
        });
        setUpView();
    }

    private void setUpView() {
        iv_profile=findViewById(R.id.iv_profile);
        pb=findViewById(R.id.pb);
        et_current_password=findViewById(R.id.et_current_password);
        et_new_password=findViewById(R.id.et_new_password);
        tv_name=findViewById(R.id.tv_name);
        tv_account=findViewById(R.id.tv_account);
        bt_save=findViewById(R.id.bt_delete);
        tv_error=findViewById(R.id.tv_error);
        // The header is filled only for a signed-in user; otherwise the name, account and photo
        // views keep their layout defaults.
        if(auth){
            AppUtils.setPhotoFromRealUrl(iv_profile,"https://www.comic-portal.example//"+imageUrl);
            tv_name.setText(name);
            tv_account.setText(account);
        }
        bt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetPassword();
            }
        });
    }

    /**
     * The old message is cleared first so a stale error does not stay on screen after a new
     * attempt.
     */
    private void resetPassword() {
        tv_error.setText("");
        // The new password is checked first, so with both fields empty the message asks for the
        // new password. Spaces alone count as filled.
        if(TextUtils.isEmpty(et_new_password.getText().toString())){
            tv_error.setText("Please enter the new password");
            return;
        }
        if(TextUtils.isEmpty(et_current_password.getText().toString())){
            tv_error.setText("Please enter the current password");
            return;
        }
        // The progress bar shows only once both checks pass. Each response path hides it again
        // with INVISIBLE, which keeps its space in the layout.
        pb.setVisibility(View.VISIBLE);
        // The request runs off the main thread. Both password fields are read when the builder
        // calls below execute on this thread, and the stored token goes out unchanged as the
        // Authorization value.
        new Thread(()->{
            new MyHttp(MyHttp.RequesMethod.POST, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.INVISIBLE);
                            try {
                                // Any parse failure or missing key, including a missing "status"
                                // or "msg", lands in the catch and shows the general message.
                                JSONObject jsonObject=new JSONObject(response);
                                String status=jsonObject.getString("status");
                                // Unlike the login reply, a failed reply here is read from the
                                // "msg" key. For example, {"status":"fail","msg":"Wrong password"}
                                // shows "Wrong password".
                                if(status.equals("success")){
                                    Toast.makeText(getApplicationContext(),"Reset password successfully",Toast.LENGTH_SHORT).show();
                                    // finish closes the screen right after the toast, returning to
                                    // whichever screen opened it.
                                    finish();
                                }else{
                                    String msg=jsonObject.getString("msg");
                                    tv_error.setText(msg);
                                }

                            }catch (Exception e){
                                tv_error.setText("Unexpected error!");
                            }


                        }
                    });
                }

                @Override
                public void onError(String err) {
                    postExecutor.execute(new Runnable() {
                        // Transport errors are logged with err and shown to the user only as a
                        // fixed message.
                        @Override
                        public void run() {
                            Log.e("Profile Update err ",err);
                            tv_error.setText("Unexpected error!");

                            pb.setVisibility(View.INVISIBLE);
                        }
                    });
                }
            }).url("https://www.comic-portal.example/api/users/change-password.php")
            .field("old_password",et_current_password.getText().toString())
            .field("new_password",et_new_password.getText().toString())
            .header("Authorization",jwt)

            .runTask();
        }).start();
    }

    private void setUpAppBar() {
        tv_app_bar_title=findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle=findViewById(R.id.tv_subtitle_ab);
        tv_login=findViewById(R.id.tv_login);
        point_container=findViewById(R.id.point_container);
        tv_point=findViewById(R.id.tv_point);
        iv_profileAppbar=findViewById(R.id.iv_profileAppbar);

        tv_app_bar_title.setText("Webtoon");
        tv_app_bar_subtitle.setText("Reset Password");

        // The same signed-in split as in MainActivity: the points container and photo for a
        // signed-in user, the login link otherwise.
        if(auth){
            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);
            AppUtils.setPhotoFromRealUrl(iv_profileAppbar,"https://www.comic-portal.example//"+imageUrl);
        }else{
            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);
        }

        // Click targets depend on auth as read in onCreate: profile editing or the coin screen
        // when signed in, the login screen when not.
        iv_profileAppbar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(auth){
                    startActivity(new Intent(PasswordResetActivity.this,EditProfileActivity.class));
                }else{
                    startActivity(new Intent(PasswordResetActivity.this,LoginActivity.class));
                }
            }
        });

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PasswordResetActivity.this,LoginActivity.class));
            }
        });

        point_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(auth){
                    startActivity(new Intent(PasswordResetActivity.this,GetCoinActivity.class));
                }else{
                    startActivity(new Intent(PasswordResetActivity.this,LoginActivity.class));
                }
            }
        });
    }
}
