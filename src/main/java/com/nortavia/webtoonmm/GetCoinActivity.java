/*
 * Runs the coin purchase screen. It reads the saved session from the GeneralData preferences,
 * fills the app bar, and loads plans, payment methods and the user's payment history from a point
 * info endpoint into three RecyclerViews. The user picks a screenshot with the content picker,
 * after the image read permission for the running API level is granted, and its file path is kept
 * in imagePath. Uploading posts user_id and that file to a payments endpoint on a new thread.
 * Every reply is handed to the main thread through postExecutor, where it drives the overlay's
 * progress, success or error states and, after a success, reloads the lists and resets the picker.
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
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortavia.webtoonmm.adapters.PaymentHistoryAdapter;
import com.nortavia.webtoonmm.adapters.PaymentMethodAdapter;
import com.nortavia.webtoonmm.adapters.PlanAdapter;
import com.nortavia.webtoonmm.app.AppUtils;
import com.nortavia.webtoonmm.app.Auth;
import com.nortavia.webtoonmm.app.MyHttp;
import com.nortavia.webtoonmm.app.RealPathUtil;
import com.nortavia.webtoonmm.models.PaymentHistory;
import com.nortavia.webtoonmm.models.PaymentMethod;
import com.nortavia.webtoonmm.models.Plan;
import com.nortavia.webtoonmm.models.User;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetCoinActivity extends AppCompatActivity {

    /**
     * Hidden while point info loads and shown again only when a reply arrives, so a failed request
     * leaves it hidden.
     */
    LinearLayout mainLayout;

    SharedPreferences sharedPreferences;
    /**
     * Sent unchanged as the Authorization header of both the point info request and the upload.
     */
    String jwt;
    /**
     * Read once in onCreate. It decides the app bar state and whether the upload button uploads or
     * opens LoginActivity, and this class does not read it again when the user comes back from
     * another screen.
     */
    boolean auth;
    String image_url;

    /**
     * Cached balance from preferences, shown in the app bar. It is assigned only in onCreate; the
     * point local in processJson shadows it and does not change it.
     */
    int point;
    TextView tv_point,tv_app_bar_title,tv_app_bar_subtitle,tv_plan_message, tv_instruction_message,tv_error;
    LinearLayout point_container;
    ImageView iv_profile;
    TextView tv_login,tv_click_here, tv_upload_status, tv_upload_progress, tv_upload_message;

    //point plan
    RecyclerView recyclerViewPlan;
    PlanAdapter planAdapter;
    /**
     * Shared with planAdapter, so processJson clears and refills this same list and then notifies
     * the adapter. The payment method and history lists below follow the same pattern.
     */
    ArrayList<Plan> plans = new ArrayList<>();

    //payment method
    RecyclerView recyclerViewPaymentMethod;
    PaymentMethodAdapter paymentMethodAdapter;
    ArrayList<PaymentMethod> paymentMethods = new ArrayList<>();

    //payment histories
    RecyclerView recyclerViewPaymentHistory;
    PaymentHistoryAdapter historyAdapter;
    ArrayList<PaymentHistory> paymentHistories = new ArrayList<>();

    String user_id;
    ProgressBar pb;

    //view for upload screenshot
    ImageView iv_screenshot,iv_upload_icon, iv_uploaded_status, iv_upload_success, iv_upload_error;
    /**
     * Empty means no usable image is selected, and uploadImage refuses to upload in that case. A
     * successful upload and resetUploadState both set it back to empty.
     */
    String imagePath = "";
    Button btn_upload;
    ProgressBar pb_upload_image;
    LinearLayout upload_placeholder, upload_status_overlay;

    /**
     * Main thread executor. Each MyHttp callback hands its work to it, so views are touched on the
     * main thread whichever thread MyHttp reports on.
     */
    Executor postExecutor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_coin);

        sharedPreferences = getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        // A device with no saved token gets this literal default, which is still sent as the
        // Authorization header.
        jwt = sharedPreferences.getString("_token", "guest_user");
        auth = sharedPreferences.getBoolean("auth", false);
        image_url = sharedPreferences.getString("image_url", null);
        point = sharedPreferences.getInt("point",0);
        // May be null when nothing was saved. It is passed as-is as the user_id field of the
        // upload.
        user_id = sharedPreferences.getString("user_id",null);

        postExecutor = ContextCompat.getMainExecutor(this);

        // The Auth result is not used on this screen. jwt, auth, point and user_id come only from
        // the preferences read above.
        new Auth(getApplicationContext(), new Auth.Callback() {
            @Override
            public void onSuccess(User user) {}
            @Override
            public void onFail() {}
        });

        // Both methods look up views, so they must follow setContentView. setUpView ends by
        // starting the payment info request.
        setUpAppBar();
        setUpView();
    }

    private void setUpView() {
        pb = findViewById(R.id.pb);
        mainLayout = findViewById(R.id.main);

        tv_plan_message = findViewById(R.id.tv_plan_message);
        tv_instruction_message = findViewById(R.id.tv_instruction_msg);
        tv_error = findViewById(R.id.tv_error);

        recyclerViewPaymentMethod = findViewById(R.id.recyclerViewPaymentMethod);
        recyclerViewPlan = findViewById(R.id.recyclerViewPlan);
        recyclerViewPaymentHistory = findViewById(R.id.recyclerViewPaymentHistory);


        btn_upload = findViewById(R.id.btn_upload);
        iv_screenshot = findViewById(R.id.iv_screenshot);
        iv_upload_icon = findViewById(R.id.iv_icon);
        
        // Views for upload status handling
        iv_uploaded_status = findViewById(R.id.iv_uploaded_status);
        iv_upload_success = findViewById(R.id.iv_upload_success);
        iv_upload_error = findViewById(R.id.iv_upload_error);
        tv_click_here = findViewById(R.id.tv_click_here);
        tv_upload_status = findViewById(R.id.tv_upload_status);
        tv_upload_progress = findViewById(R.id.tv_upload_progress);
        tv_upload_message = findViewById(R.id.tv_upload_message);
        pb_upload_image = findViewById(R.id.pb_upload_image);
        
        upload_placeholder = findViewById(R.id.upload_placeholder);
        upload_status_overlay = findViewById(R.id.upload_status_overlay);

        //recycler view for plan info
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        // Each RecyclerView gets its own LinearLayoutManager, because a layout manager can be
        // attached to only one RecyclerView at a time.
        recyclerViewPlan.setLayoutManager(layoutManager);
        planAdapter = new PlanAdapter(this, plans);
        recyclerViewPlan.setAdapter(planAdapter);

        //recycler view for payment method info
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(this);
        recyclerViewPaymentMethod.setLayoutManager(layoutManager2);
        paymentMethodAdapter = new PaymentMethodAdapter(this, paymentMethods);
        recyclerViewPaymentMethod.setAdapter(paymentMethodAdapter);

        //recycler view for history
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(this);
        recyclerViewPaymentHistory.setLayoutManager(layoutManager3);
        historyAdapter = new PaymentHistoryAdapter(this, paymentHistories);
        recyclerViewPaymentHistory.setAdapter(historyAdapter);

        iv_screenshot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without the image read permission, the first tap only requests it. The picker
                // then opens from onRequestPermissionsResult once the permission is granted.
                if(isPermissionGranted()){
                    pickImageFromGallery();
                }else{
                    takePermission();
                }
            }
        });

        btn_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests are sent to LoginActivity instead, and no request is made for them.
                if(auth){
                    uploadImage();
                }else{
                    startActivity(new Intent(GetCoinActivity.this,LoginActivity.class));
                }
            }
        });

        // Called last, after all three adapters are attached, because processJson notifies them
        // when the reply arrives.
        fetchPaymentInfo();
    }

    private void fetchPaymentInfo() {
        pb.setVisibility(View.VISIBLE);
        mainLayout.setVisibility(View.GONE);

        // The request is started on a new thread. Both callbacks post back through postExecutor
        // before they touch any view.
        new Thread(() -> {
            new MyHttp(MyHttp.RequesMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            pb.setVisibility(View.GONE);
                            mainLayout.setVisibility(View.VISIBLE);
                            // The content is shown before parsing, so a malformed reply leaves the
                            // layout visible alongside tv_error.
                            processJson(response);
                        }
                    });
                }

                @Override
                public void onError(String msg) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            Log.e("Payment Info Err ", msg);
                            // mainLayout stays GONE on a failed request, so tv_error is the only
                            // content left, and nothing here retries the request.
                            tv_error.setVisibility(View.VISIBLE);
                            pb.setVisibility(View.GONE);
                        }
                    });
                }
            })
                    .url("https://www.readerhub.example/api/point-info.php")
                    .header("Authorization", jwt)
                    .runTask();
        }).start();
    }

    /**
     * The lists are cleared first, so a refresh replaces the entries instead of appending to them.
     * plan_message, instruction_message, prices and payment_methods are required, and a missing
     * key ends parsing at that point and shows tv_error. payment_histories has its own try, so a
     * bad history entry does not undo the plans and methods already loaded.
     */
    private void processJson(String response) {
        plans.clear();
        paymentMethods.clear();
        paymentHistories.clear();
        Log.e("Payment info", response);

        try {
            JSONObject jsonObject = new JSONObject(response);

            // point plan, payment method and payment history data
            String planMessage = jsonObject.getString("plan_message");
            String instruction_msg = jsonObject.getString("instruction_message");
            tv_plan_message.setText(planMessage);
            tv_instruction_message.setText(instruction_msg);

            //points and price
            JSONArray pricesArray = jsonObject.getJSONArray("prices");
            // Each entry needs an integer point and a numeric price. getDouble also accepts an
            // integer, so a price of 500 reads as 500.0.
            for (int i = 0; i < pricesArray.length(); i++) {
                JSONObject singlePricePoint = pricesArray.getJSONObject(i);
                // This local point shadows the field, so the cached balance shown in the app bar
                // is unchanged.
                int point = singlePricePoint.getInt("point");
                double price = singlePricePoint.getDouble("price");
                String remark = singlePricePoint.optString("remark", ""); // Handle potential absence of remark

                // The cast truncates toward zero, so a price of 1500.75 is stored as 1500.
                Plan pricePoint = new Plan(point, (int) price);
                plans.add(pricePoint);
            }

            // Notify adapter that data has been updated
            planAdapter.notifyDataSetChanged();

            //payment methods
            JSONArray methodArray = jsonObject.getJSONArray("payment_methods");
            for (int i = 0; i < methodArray.length(); i++) {
                JSONObject singleMethod = methodArray.getJSONObject(i);
                // All four fields are required. A missing one throws JSONException, which the
                // outer catch turns into tv_error, and methods added before it stay in the list.
                String methodName = singleMethod.getString("payment_method");
                String phone = singleMethod.getString("phone");
                String icon = singleMethod.getString("icon");
                String userName = singleMethod.getString("account_name");

                PaymentMethod paymentMethod = new PaymentMethod(methodName, phone, icon,userName);
                paymentMethods.add(paymentMethod);
            }

            // Notify adapter that data has been updated
            paymentMethodAdapter.notifyDataSetChanged();


            //payment histories
            try {
                // get throws when the key is absent, and the inner catch logs that. A present
                // value that is not an array, such as JSON null, is skipped without a log. Either
                // way the history list stays empty.
                Object paymentHistoriesObj = jsonObject.get("payment_histories");
                if (paymentHistoriesObj instanceof JSONArray) {
                    JSONArray paymentHistoryArray = (JSONArray) paymentHistoriesObj;
                    for (int i = 0; i < paymentHistoryArray.length(); i++) {
                        JSONObject singleHistory = paymentHistoryArray.getJSONObject(i);
                        int id = singleHistory.getInt("id");
                        int point = singleHistory.getInt("point");
                        double price = singleHistory.getDouble("amount");
                        String screenshotUrl = singleHistory.getString("screenshot_url");
                        String date = singleHistory.getString("date");
                        // Only the exact value 1 counts as true, so 0, 2 or any other integer
                        // gives false. The same holds for confirm.
                        boolean verified = singleHistory.getInt("verified") == 1;
                        boolean confirm = singleHistory.getInt("confirm") == 1;

                        // The amount is truncated the same way as a plan price, so 2500.9 becomes
                        // 2500.
                        PaymentHistory history = new PaymentHistory(id, point, (int) price, screenshotUrl, date, verified, confirm);
                        paymentHistories.add(history);
                    }
                }
            } catch (Exception ex) {
                Log.e("Payment History", "Error parsing payment_histories: " + ex.getMessage());
            }
            // Notify adapter that data has been updated
            historyAdapter.notifyDataSetChanged();

        } catch (Exception e) {
            // Reaching here after the prices loop leaves the plans on screen, because planAdapter
            // was already notified before the step that failed.
            Log.e("Payment info", e.toString());
            tv_error.setVisibility(View.VISIBLE);
        }
    }

    private boolean isPermissionGranted() {
        int resultCode;

        // From API 33 image access is granted through READ_MEDIA_IMAGES, so the check follows the
        // running API level. takePermission requests the same permission this method checks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            resultCode = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
        }else{
            resultCode = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        return resultCode == PackageManager.PERMISSION_GRANTED;
    }

    private void takePermission() {

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Request code 101 is the value onRequestPermissionsResult matches before it opens the
            // picker.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 101);
        }else{
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 101);
        }
    }


    private void pickImageFromGallery() {
        // The MIME filter limits the picker to images. The chosen Uri arrives in the mGetContent
        // callback below.
        mGetContent.launch("image/*");
    }

    // Registers a content picker launcher for a single image.
    ActivityResultLauncher<String> mGetContent = registerForActivityResult(new ActivityResultContracts.GetContent(),
            new ActivityResultCallback<Uri>() {
                // A null Uri, which the picker returns when the user leaves without choosing, goes
                // to resetUploadState. That clears any earlier selection rather than keeping it.
                @Override
                public void onActivityResult(Uri uri) {
                    // Handle the returned Uri
                    if (uri != null) {
                        // Hide placeholder
                        upload_placeholder.setVisibility(View.GONE);
                        
                        // Hide all status overlays
                        upload_status_overlay.setVisibility(View.GONE);
                        iv_uploaded_status.setVisibility(View.GONE);
                        iv_upload_success.setVisibility(View.GONE);
                        iv_upload_error.setVisibility(View.GONE);
                        
                        // Show selected image with fade-in animation
                        iv_screenshot.setImageURI(uri);
                        // Alpha is set to 0 first, so the 300 ms fade starts from transparent even
                        // when a previous image was fully visible.
                        iv_screenshot.setAlpha(0f);
                        iv_screenshot.animate()
                            .alpha(1f)
                            .setDuration(300)
                            .start();
                        
                        // The preview uses the Uri, while the upload uses this file path. If the
                        // lookup yields null or empty, the preview still shows, but uploadImage
                        // reports that no image is selected.
                        imagePath = RealPathUtil.getRealPath(GetCoinActivity.this, uri);
                        
                        // Enable upload button and update text
                        btn_upload.setEnabled(true);
                        btn_upload.setText("Upload Screenshot");
                        tv_upload_message.setVisibility(View.VISIBLE);
                        tv_upload_message.setText("Image selected. Click upload to proceed.");
                        tv_upload_message.setTextColor(ContextCompat.getColor(GetCoinActivity.this, R.color.success));
                    } else {
                        // Reset to initial state if no image selected
                        resetUploadState();
                    }
                }
            });

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, which the platform returns when the request is interrupted, is
        // ignored. A denial is shown, and the next tap asks again.
        if (grantResults.length > 0){
            // Only the first result is read, because exactly one permission is requested under
            // code 101.
            if(requestCode == 101){
                if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    pickImageFromGallery();
                }else if(grantResults[0] == PackageManager.PERMISSION_DENIED){
                    Toast.makeText(getApplicationContext(),"Permission denied",Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    private void uploadImage() {
        // TextUtils.isEmpty is also true for null, so a failed path lookup in the picker callback
        // lands here too.
        if(TextUtils.isEmpty(imagePath)){
            Toast.makeText(getApplicationContext(),"Please select an image",Toast.LENGTH_SHORT).show();
        }else{
            // Show upload progress animation
            showUploadProgress();
            // The button is disabled for the whole request so a second tap cannot start a parallel
            // upload. Both callbacks enable it again.
            btn_upload.setEnabled(false);
            btn_upload.setText("Uploading...");
            tv_upload_message.setVisibility(View.GONE);

            new Thread(() -> {
                new MyHttp(MyHttp.RequesMethod.POST, new MyHttp.Response() {
                    @Override
                    public void onResponse(String response) {
                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Only a "success" reply counts as uploaded. Any other is shown as
                                // onError shows a failure.
                                try {
                                    if (!new JSONObject(response).getString("status").equals("success")) {
                                        // This calls the enclosing Response's onError, which posts
                                        // one more main thread task. The failure UI therefore
                                        // appears after this task ends.
                                        onError(response);
                                        return;
                                    }
                                } catch (JSONException e) {
                                    onError(e.toString());
                                    return;
                                }
                                // Show success animation and message
                                showUploadSuccess();
                                
                                // Reset imagePath for next upload
                                imagePath = "";
                                
                                // Reset button state
                                btn_upload.setEnabled(true);
                                btn_upload.setText("Upload Screenshot");
                                
                                // Refresh payment history after successful upload
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        // After 2000 ms the lists are reloaded, hiding mainLayout
                                        // behind pb while the request runs, and the picker returns
                                        // to its placeholder. The no-argument Handler binds to the
                                        // main looper because this code already runs on the main
                                        // thread.
                                        fetchPaymentInfo();
                                        resetUploadState();
                                    }
                                }, 2000); // Wait 2 seconds before refreshing
                            }
                        });
                    }
                    @Override
                    public void onError(String msg) {
                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                Log.e("Send ss Err ", msg);
                                // imagePath is kept on failure, so the user can retry the same
                                // image with another tap.
                                showUploadError(msg);
                                
                                // Reset button state on error
                                btn_upload.setEnabled(true);
                                btn_upload.setText("Upload Screenshot");
                            }
                        });
                    }
                })
                        .url("https://www.readerhub.example/api/payments/add.php")
                        .field("user_id", user_id)
                        .file("myfile", imagePath)
                        .header("Authorization", jwt)
                        .runTask();
            }).start();
        }
    }
    
    private void showUploadProgress() {
        // Show upload status overlay
        upload_status_overlay.setVisibility(View.VISIBLE);
        // The alpha is reset to 0 before the fade in. This also undoes the alpha of 0 that
        // showUploadError's fade out leaves behind.
        upload_status_overlay.setAlpha(0f);
        upload_status_overlay.animate().alpha(1f).setDuration(200).start();
        
        // Show progress indicator
        pb_upload_image.setVisibility(View.VISIBLE);
        tv_upload_status.setVisibility(View.VISIBLE);
        tv_upload_status.setText("Uploading...");
        
        // Hide other elements
        iv_upload_success.setVisibility(View.GONE);
        iv_upload_error.setVisibility(View.GONE);
        tv_upload_progress.setVisibility(View.GONE);
        iv_uploaded_status.setVisibility(View.GONE);
        
        // Simulate progress animation
        simulateProgress();
    }
    
    /**
     * The percentage is timed, not tied to bytes sent. The first run is immediate and shows 10%,
     * then one step follows every 200 ms, reaching 90% at 1600 ms. At 1800 ms the check
     * progress[0] < 90 fails and the loop stops. It also stops at any tick where the overlay is no
     * longer VISIBLE.
     */
    private void simulateProgress() {
        // A one-element array lets the anonymous Runnable change the count, since a captured local
        // must be effectively final.
        final int[] progress = {0};
        final Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progress[0] < 90 && upload_status_overlay.getVisibility() == View.VISIBLE) {
                    progress[0] += 10;
                    tv_upload_progress.setVisibility(View.VISIBLE);
                    tv_upload_progress.setText(progress[0] + "%");
                    // Posting this same Runnable again is what repeats the check every 200 ms.
                    handler.postDelayed(this, 200);
                }
            }
        });
    }
    
    /**
     * The overlay is left visible here. It is hidden by resetUploadState when the 2000 ms refresh
     * in uploadImage runs.
     */
    private void showUploadSuccess() {
        // Hide progress indicator
        pb_upload_image.setVisibility(View.GONE);
        tv_upload_status.setVisibility(View.GONE);
        tv_upload_progress.setVisibility(View.GONE);
        
        // Show success animation
        iv_upload_success.setVisibility(View.VISIBLE);
        // The scale starts at 0 so the icon grows in. OvershootInterpolator makes it pass full
        // size briefly before it settles at 1.
        iv_upload_success.setScaleX(0f);
        iv_upload_success.setScaleY(0f);
        iv_upload_success.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(400)
            .setInterpolator(new OvershootInterpolator())
            .start();
        
        // Show success message
        tv_upload_status.setVisibility(View.VISIBLE);
        tv_upload_status.setText("Upload Successful!");
        
        // Show uploaded checkmark on image
        iv_uploaded_status.setVisibility(View.VISIBLE);
        iv_uploaded_status.setAlpha(0f);
        iv_uploaded_status.animate()
            .alpha(1f)
            .setDuration(300)
            .start();
        
        // Show success message
        tv_upload_message.setVisibility(View.VISIBLE);
        tv_upload_message.setText("Screenshot uploaded successfully!");
        // tv_upload_message stays visible with this text until resetUploadState hides it on the
        // delayed refresh.
        tv_upload_message.setTextColor(getResources().getColor(R.color.success));
    }
    
    private void showUploadError(String error) {
        // Hide progress indicator
        pb_upload_image.setVisibility(View.GONE);
        tv_upload_progress.setVisibility(View.GONE);
        
        // Show error animation
        iv_upload_error.setVisibility(View.VISIBLE);
        iv_upload_error.setScaleX(0f);
        iv_upload_error.setScaleY(0f);
        iv_upload_error.animate()
            .scaleX(1f)
            .scaleY(1f)
            .setDuration(400)
            .setInterpolator(new OvershootInterpolator())
            .start();
        
        // Show error message
        tv_upload_status.setVisibility(View.VISIBLE);
        tv_upload_status.setText("Upload Failed");
        tv_upload_message.setVisibility(View.VISIBLE);
        tv_upload_message.setText("Failed to upload. Please try again.");
        tv_upload_message.setTextColor(ContextCompat.getColor(this, R.color.error));
        
        // Hide error after 3 seconds
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // After 3000 ms the overlay fades to alpha 0 over 300 ms. GONE is set in
                // withEndAction so the fade can finish before the view leaves the layout.
                upload_status_overlay.animate()
                    .alpha(0f)
                    .setDuration(300)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            upload_status_overlay.setVisibility(View.GONE);
                        }
                    })
                    .start();
            }
        }, 3000);
    }
    
    /**
     * Returns every upload view to its state before any pick and clears imagePath. It runs both
     * when the picker returns nothing and after a successful upload.
     */
    private void resetUploadState() {
        // Reset to initial state
        upload_placeholder.setVisibility(View.VISIBLE);
        upload_status_overlay.setVisibility(View.GONE);
        iv_uploaded_status.setVisibility(View.GONE);
        iv_upload_success.setVisibility(View.GONE);
        iv_upload_error.setVisibility(View.GONE);
        pb_upload_image.setVisibility(View.GONE);
        tv_upload_status.setVisibility(View.GONE);
        tv_upload_progress.setVisibility(View.GONE);
        tv_upload_message.setVisibility(View.GONE);
        
        // Clear image
        iv_screenshot.setImageBitmap(null);
        // The button is enabled again below even though no image is selected; the empty check in
        // uploadImage handles that tap.
        imagePath = "";
        
        // Reset button
        btn_upload.setEnabled(true);
        btn_upload.setText("Upload Screenshot");
    }

    /**
     * Uses auth, point and image_url from onCreate, so it must run after those fields are read.
     * Signed-in users see the cached balance and their profile photo, and guests see the login
     * link.
     */
    private void setUpAppBar() {
        tv_app_bar_title = findViewById(R.id.tv_title_ab);
        tv_app_bar_subtitle = findViewById(R.id.tv_subtitle_ab);
        tv_login = findViewById(R.id.tv_login);
        point_container = findViewById(R.id.point_container);
        tv_point = findViewById(R.id.tv_point);
        iv_profile = findViewById(R.id.iv_profileAppbar);

        tv_app_bar_title.setText("Webtoon");
        tv_app_bar_subtitle.setText("Get more coin");

        if(auth){
            tv_login.setVisibility(View.GONE);
            point_container.setVisibility(View.VISIBLE);
            tv_point.setText(point + " ");
            AppUtils.setPhotoFromRealUrl(iv_profile,"https://www.readerhub.example//" + image_url);
        }else{
            tv_login.setVisibility(View.VISIBLE);
            point_container.setVisibility(View.GONE);
        }

        iv_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The auth value from onCreate decides the target, so the profile image opens
                // EditProfileActivity when signed in and LoginActivity otherwise.
                if(auth){
                    startActivity(new Intent(GetCoinActivity.this,EditProfileActivity.class));
                }else{
                    startActivity(new Intent(GetCoinActivity.this,LoginActivity.class));
                }
            }
        });

        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(GetCoinActivity.this, LoginActivity.class));
            }
        });

    }
}
