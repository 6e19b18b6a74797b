/*
 * Sends the typed email on a background thread and writes the server's "msg" field, or a fixed
 * error text, into the message view. The reply comes back through the main-thread executor, which
 * is the only place views are touched after the request starts.
 */
package com.nortavia.webtoonmm;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.nortavia.webtoonmm.app.MyHttp;

import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Asks the server for a password reset for one email and shows its answer.
 */
public class ForgetPasswordActivity extends AppCompatActivity {
    EditText et_email;
    TextView tv_msg;
    Button bt_send;
    ProgressBar pb;
    Executor postExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        // MyHttp calls back on the worker thread, so every view update is posted through this
        // main-thread executor.
        postExecutor = ContextCompat.getMainExecutor(this);
        et_email = findViewById(R.id.et_email);
        tv_msg = findViewById(R.id.tv_msg);
        bt_send = findViewById(R.id.bt_next);
        pb = findViewById(R.id.pb);
        bt_send.setOnClickListener(v -> send(et_email.getText().toString()));
    }

    private void send(String email) {
        // The message view is shown before the check, so it holds either the empty-email warning
        // or, later, the reply.
        tv_msg.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(email)) {
            tv_msg.setText("Please enter your email");
            return;
        }
        tv_msg.setText("");
        // The button stays enabled while the request runs, so each tap starts another request.
        pb.setVisibility(View.VISIBLE);
        // runTask blocks until the reply arrives, which is why it runs on its own thread.
        new Thread(() -> new MyHttp(MyHttp.RequesMethod.POST, new MyHttp.Response() {
            @Override
            public void onResponse(String response) {
                postExecutor.execute(() -> {
                    pb.setVisibility(View.GONE);
                    try {
                        // A reply that is not JSON or has no "msg" falls through to the generic
                        // error text.
                        tv_msg.setText(new JSONObject(response).getString("msg"));
                    } catch (Exception e) {
                        tv_msg.setText("Unexpected error!");
                    }
                });
            }

            @Override
            public void onError(String err) {
                postExecutor.execute(() -> {
                    pb.setVisibility(View.GONE);
                    tv_msg.setText("Unexpected error!");
                });
            }
        }).url("https://www.comic-portal.example/api/auth/forget-password.php")
                .field("email", email)
                .runTask()).start();
    }
}
