/*
 * Each initDialog call builds a new sheet that shows the series title, coin price and cover. On
 * confirm it posts the series id with the stored token on a background thread. The reply is
 * handled on the main thread through the executor made in the constructor. A success writes the
 * returned coin balance under "point", the key Auth also fills. The sheet then closes before the
 * caller's callback runs.
 */
package com.nortavia.webtoonmm.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.nortavia.webtoonmm.R;
import com.nortavia.webtoonmm.app.AppUtils;
import com.nortavia.webtoonmm.app.MyHttp;

import java.util.concurrent.Executor;

import org.json.JSONObject;

/**
 * Bottom sheet that buys a series with coins for the stored token. A success stores the coins
 * left and calls onPurchased; a refusal shows the server's message in the sheet.
 */
public class PurchaseMenu {
    Activity activity;
    Callback callback;
    SharedPreferences sharedPreferences;
    Executor postExecutor;

    public PurchaseMenu(Activity activity, Callback callback) {
        this.activity = activity;
        this.callback = callback;
        // These are the shared preferences that hold "_token" and "point", which other screens
        // also read and write.
        sharedPreferences = activity.getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        // The network callbacks arrive on the worker thread, so view changes are posted through
        // this main-thread executor.
        postExecutor = ContextCompat.getMainExecutor(activity);
    }

    /**
     * imageUrl is the series' image path as the server gave it; a relative one is put on the
     * site's root.
     */
    public void initDialog(String seriesId, String title, String imageUrl, int point) {
        BottomSheetDialog dialog = new BottomSheetDialog(activity, R.style.SheetDialog);
        dialog.setContentView(R.layout.menu_purchase);
        // These views come from the sheet's own layout, not the activity, so the ids resolve
        // inside menu_purchase.
        TextView tv_error = dialog.findViewById(R.id.tv_error);
        ProgressBar pb = dialog.findViewById(R.id.pb);
        ((TextView) dialog.findViewById(R.id.tv_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.tv_coin)).setText(point + "");
        AppUtils.setPhotoFromRealUrl(dialog.findViewById(R.id.iv_cover),
                imageUrl.startsWith("http") ? imageUrl : "https://www.reader-site.example//" + imageUrl);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(v -> dialog.dismiss());
        dialog.findViewById(R.id.tv_confirm).setOnClickListener(v -> {
            // The old error is hidden on each attempt. The confirm button stays active, so each
            // tap sends another purchase request.
            pb.setVisibility(View.VISIBLE);
            tv_error.setVisibility(View.GONE);
            new Thread(() -> new MyHttp(MyHttp.RequesMethod.POST, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    postExecutor.execute(() -> {
                        pb.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            if (jsonObject.getString("status").equals("success")) {
                                // The returned "point" is the new balance and replaces the stored
                                // one. It is not subtracted locally.
                                sharedPreferences.edit().putInt("point", jsonObject.getInt("point")).apply();
                                dialog.dismiss();
                                // Dismissing first means the caller's refresh runs with the sheet
                                // already closed.
                                callback.onPurchased();
                            } else {
                                tv_error.setText(jsonObject.getString("msg"));
                                tv_error.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            tv_error.setText("Unexpected error!");
                            tv_error.setVisibility(View.VISIBLE);
                        }
                    });
                }

                @Override
                public void onError(String message) {
                    postExecutor.execute(() -> {
                        pb.setVisibility(View.GONE);
                        tv_error.setText("Unexpected error!");
                        tv_error.setVisibility(View.VISIBLE);
                    });
                }
            }).url("https://www.reader-site.example/api/series/purchase.php")
                    .field("series_id", seriesId)
                    .header("Authorization", sharedPreferences.getString("_token", null))
                    .runTask()).start();
        });
        // The sheet is shown only after every listener is set, so a fast tap never meets an
        // unwired button.
        dialog.show();
    }

    public interface Callback {
        void onPurchased();
    }
}
