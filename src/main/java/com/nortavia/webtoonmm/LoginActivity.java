/*
 * Signs a user in. The email and password from the form are checked for emptiness, then posted
 * from a background thread, and the JSON reply is handled back on the main thread through the main
 * executor. A reply with status "success" is stored in the "GeneralData" preferences by
 * saveSession, after which MainActivity opens and this screen finishes. Any other reply, a parse
 * failure or a transport error shows a message under the form and re-enables the button. setUpView
 * must run from onCreate before any click can reach Login.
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

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    TextView tv_register, tv_forget_password, tv_error;
    EditText et_email,et_password;
    Button bt_login;
    ProgressBar pb;
    SharedPreferences sharedPreferences;
    /**
     * One editor is made in onCreate and kept for the activity's life; saveSession fills it and
     * applies it on a successful sign-in.
     */
    SharedPreferences.Editor editor;
    Executor postExecutor;
    String fcmToken;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // All view updates from the HTTP callbacks go through this main-thread executor, because
        // the request runs on a separate thread and Android views may only be changed on the main
        // thread.
        postExecutor = ContextCompat.getMainExecutor(this);
        sharedPreferences=getSharedPreferences("GeneralData",MODE_PRIVATE);
        editor=sharedPreferences.edit();
        fcmToken=sharedPreferences.getString("fcmToken","abcdef");
        setUpView();
    }

    /**
     * Binds the views and wires the three click handlers. The login handler reads both fields at
     * click time, so the text shown at that moment is what gets validated and sent.
     */
    private void setUpView() {
        tv_register=findViewById(R.id.tv_register);
        tv_forget_password=findViewById(R.id.tv_forget_password);
        et_email=findViewById(R.id.et_email);
        et_password=findViewById(R.id.et_password);
        tv_error=findViewById(R.id.tv_error);
        bt_login=findViewById(R.id.bt_login);
        pb=findViewById(R.id.pb);

        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,SignupActivity.class));
            }
        });
        tv_forget_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this,ForgetPasswordActivity.class));
            }
        });
        bt_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login(et_email.getText().toString(),et_password.getText().toString());
            }
        });
    }

    /**
     * The button is disabled before anything else so a second tap cannot start another request
     * while one is pending. Every path except a successful sign-in turns it back on; success
     * finishes the activity instead.
     */
    private void Login(String email, String password) {
        pb.setVisibility(View.VISIBLE);
        tv_error.setVisibility(View.GONE);

        bt_login.setEnabled(false);
        // TextUtils.isEmpty treats null and "" as empty but not blanks, so an email of " " passes
        // this check and is sent to the server.
        if(TextUtils.isEmpty(email)||TextUtils.isEmpty(password)){
            pb.setVisibility(View.GONE);
            tv_error.setText("Please complete all fields.");
            tv_error.setVisibility(View.VISIBLE);

            bt_login.setEnabled(true);

        }else{
            // The network call starts on a new thread so the main thread is not blocked. The field
            // values arrive as this method's arguments, so no view is read from that thread.
            new Thread(()->{
                new MyHttp(MyHttp.RequesMethod.POST, new MyHttp.Response() {
                    @Override
                    public void onResponse(String response) {
                        // The response carries the session token, so only its size is logged
                        Log.e("login ","response length "+(response==null?0:response.length()));
                        // Parsing and all view changes happen inside this posted Runnable, on the
                        // main thread.
                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                pb.setVisibility(View.GONE);
                                try {
                                    // A body that is not JSON, or a missing key, drops to the
                                    // catch below. That catch re-enables the button and shows a
                                    // general message.
                                    JSONObject jsonObject=new JSONObject(response);
                                    String status=jsonObject.getString("status");
                                    Log.e("SIGN UP ",status);
                                    // Only the exact string "success" counts. For a reply such as
                                    // {"status":"fail","error":"Wrong password"} the error text is
                                    // shown as given.
                                    if(status.equals("success")){
                                        // saveSession runs before the next screen starts, and
                                        // apply updates the in-memory preferences at once, so
                                        // MainActivity's onCreate reads the new session values.
                                        saveSession(editor,jsonObject);
                                        Intent intent=new Intent(LoginActivity.this,MainActivity.class);
                                        startActivity(intent);
                                        // finish removes the login screen, so Back from
                                        // MainActivity does not return to it.
                                        finish();
                                    }else{
                                        String error=jsonObject.getString("error");
                                        tv_error.setText(error);
                                        tv_error.setVisibility(View.VISIBLE);
                                        bt_login.setEnabled(true);
                                    }
                                }catch (Exception e){
                                    bt_login.setEnabled(true);
                                    tv_error.setText("Unexpected error!");
                                    tv_error.setVisibility(View.VISIBLE);
                                    Log.e("LoginJson err ",e.toString());
                                }
                            }
                        });
                    }

                    @Override
                    public void onError(String err) {
                        // Transport failures never show the server's text: err is only logged and
                        // the user sees a fixed message.
                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                pb.setVisibility(View.GONE);
                                tv_error.setText("Unexpected Error! Please connect to help center.");
                                tv_error.setVisibility(View.VISIBLE);

                                bt_login.setEnabled(true);
                                Log.e("Login Err ",err);
                            }
                        });
                    }
                }).url("https://www.comic-portal.example/api/auth/login.php")
                        .field("email",email)
                        .field("password",password)
                        .runTask();
            }).start();
        }
    }

    /**
     * Stores a successful sign-in reply in "GeneralData". SignupActivity stores its reply the same
     * way.
     */
    static void saveSession(SharedPreferences.Editor editor, JSONObject jsonObject) throws JSONException {
        // All values are read before anything is put. A missing or mistyped key therefore throws
        // JSONException with nothing written to the editor, and the stored session stays
        // unchanged.
        String token=jsonObject.getString("_token");
        int mobile_app_version_code=jsonObject.getInt("mobile_app_version_code");
        JSONObject u=jsonObject.getJSONObject("user");
        String user_id=u.getString("user_id");
        String firstName=u.getString("first_name");
        String lastName=u.getString("last_name");
        // The display name joins both parts with one space, so "Ann" and "Lee" give "Ann Lee"; an
        // empty last name leaves a trailing space.
        String name=firstName+" "+lastName;
        String email=u.getString("email");
        String phone=u.getString("phone");
        String image_url=u.getString("image_url");
        int point=u.getInt("point");

        editor.putString("user_id",user_id);
        // The value is stored under "mobile_version_code" even though the reply key differs.
        // MainActivity reads this key and offers an update when the value exceeds 1.
        editor.putInt("mobile_version_code",mobile_app_version_code);
        editor.putString("first_name",firstName);
        editor.putString("last_name",lastName);
        editor.putString("name",name);
        editor.putString("email",email);
        editor.putString("phone",phone);
        editor.putString("image_url",image_url);
        editor.putInt("point",point);
        editor.putString("_token",token);
        // auth set to true is what MainActivity and PasswordResetActivity check to treat the user
        // as signed in.
        editor.putBoolean("auth",true);
        // apply writes to disk in the background and returns at once; nothing here waits for the
        // write to finish.
        editor.apply();
    }

}
