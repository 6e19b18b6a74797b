/*
 * Lists a series' chapters in a RecyclerView with a free badge, a tap that opens the reader and a
 * download button, and shows a shimmer placeholder for null entries. Each Holder owns a
 * RequestCallback that swaps its progress bar and download icon. requestChapterDownload drives
 * that callback, calling onProgress at once and then onSuccess or onFail after an HTTP call on a
 * new thread. Each UI step in the HTTP callbacks is posted through postExecutor to the main
 * thread. Opening a chapter depends on the free flags and on the static
 * SeriesDetailActivity.SAVED_SERIES.
 */
package com.nortavia.webtoonmm.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nortavia.webtoonmm.ContentActivity;
import com.nortavia.webtoonmm.R;
import com.nortavia.webtoonmm.SeriesDetailActivity;
import com.nortavia.webtoonmm.app.MyHttp;
import com.nortavia.webtoonmm.interfaces.RequestCallback;
import com.nortavia.webtoonmm.models.Chapter;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONObject;

public class ChapterAdapter extends RecyclerView.Adapter<ChapterAdapter.Holder> {
    final String currentUserName;
    final SharedPreferences sharedPreferences;
    String jwt;
    boolean auth;
    /**
     * True when the whole series is free; it then overrides each chapter's own free flag, both for
     * the badge and for the open check.
     */
    boolean freeSeries;
    /**
     * The activity's main-thread executor, used to move HTTP callback work onto the UI thread.
     */
    Executor postExecutor;
    private final ArrayList<Chapter> data;
    private final LayoutInflater mInflater;
    private final Activity activity;

    // data is passed into the constructor
    public ChapterAdapter(Activity activity, ArrayList<Chapter> data, boolean freeSeries) {
        this.data = data;
        this.activity = activity;
        this.freeSeries = freeSeries;
        this.mInflater = LayoutInflater.from(activity);
        sharedPreferences = activity.getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        currentUserName = sharedPreferences.getString("userName", null);
        // The token is read once at construction and sent as the Authorization header of download
        // requests, so a later change in preferences is not seen by this adapter.
        jwt = sharedPreferences.getString("_token", null);
        auth = sharedPreferences.getBoolean("auth", false);
        postExecutor = ContextCompat.getMainExecutor(activity);

    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        if (viewType == 1)
            view = mInflater.inflate(R.layout.item_chapter, parent, false);
        else
            view = mInflater.inflate(R.layout.item_chapter_shimmer, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        Chapter chapter = data.get(position);
        if (chapter != null) {
            try {
                holder.tv_title.setText(chapter.getTitle());
                // The badge shows when either the chapter or the whole series is free.
                if (chapter.isFree() || freeSeries)
                    holder.iv_free_badge.setVisibility(View.VISIBLE);
                else
                    holder.iv_free_badge.setVisibility(View.GONE);
                // The holder's own callback is passed in, so progress and result show on this
                // row's views.
                holder.iv_download.setOnClickListener(v -> requestChapterDownload(chapter, holder.callback));

            } catch (Exception e) {
                Log.e("SeriesAdapter ", e.toString());
            }
        }

    }

    private void requestChapterDownload(Chapter chapter, RequestCallback callback) {
        // Switches the row to its progress bar before the request starts.
        callback.onProgress();
        // The request runs on a new thread. Both callbacks post their work through postExecutor,
        // because toasts, activity starts and view changes must happen on the main thread.
        new Thread(() -> new MyHttp(MyHttp.RequesMethod.GET, new MyHttp.Response() {
            @Override
            public void onResponse(String response) {
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Main thread
                        Log.e("CHAP Download ", response);
                        try {
                            JSONObject jo = new JSONObject(response);
                            // Only a status of "success", in any letter case, counts as success; a
                            // missing status defaults to "Fail".
                            if (jo.optString("status", "Fail").equalsIgnoreCase("success")) {
                                // The row is reset by onSuccess before the URL check, so a success
                                // without download_url also calls onFail. Both leave the same
                                // visible state.
                                callback.onSuccess();
                                if (jo.has("download_url")) {
                                    Uri uri = Uri.parse(jo.getString("download_url"));
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    // The download URL is handed to whichever app handles
                                    // ACTION_VIEW for it.
                                    activity.startActivity(intent);
                                } else {
                                    Toast.makeText(activity, "Download URL not available", Toast.LENGTH_SHORT).show();
                                    callback.onFail();
                                }
                            } else {
                                // Shows the server's message when present, otherwise a default
                                // text.
                                String msg = jo.optString("message", "Cannot download chapter");
                                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                                callback.onFail();
                            }

                        } catch (Exception e) {
                            // Malformed JSON, or an activity start that throws, ends here and
                            // resets the row.
                            Toast.makeText(activity, "Unexpected error!", Toast.LENGTH_SHORT).show();
                            callback.onFail();
                        }
                    }
                });

            }

            @Override
            public void onError(String e) {
                Log.e("RQUEST ERR ", e);
                postExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        // On a request failure the row is reset and a generic error toast is
                        // shown.
                        callback.onFail();
                        Toast.makeText(activity, "Unexpected error!", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }).url("https://www.comicreader.example/api/chapters/download.php?chapter_id=" + chapter.getId()).header("Authorization", jwt).runTask()).start();

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null entries are placeholders (type 2); all others are chapters (type 1).
        Chapter chapter = data.get(position);
        if (chapter == null) {
            return 2;
        }
        return 1;
    }

    public interface Callback {
    }

    // stores and recycles views as they are scrolled off screen
    public class Holder extends RecyclerView.ViewHolder {
        TextView tv_title;
        LinearLayout iv_free_badge;
        /**
         * Created once per holder and tied to this holder's pb and iv_download, so any request
         * given this callback reports on this row.
         */
        RequestCallback callback;

        ProgressBar pb;
        ImageView iv_download;

        public Holder(View itemView) {
            super(itemView);
            tv_title = itemView.findViewById(R.id.tv_title);
            pb = itemView.findViewById(R.id.pb);
            iv_download = itemView.findViewById(R.id.iv_download);
            iv_free_badge = itemView.findViewById(R.id.iv_free_badge);
            // onProgress hides the download icon behind the progress bar, and onSuccess and onFail
            // both restore it.
            callback = new RequestCallback() {
                @Override
                public void onProgress() {
                    pb.setVisibility(View.VISIBLE);
                    iv_download.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess() {
                    pb.setVisibility(View.GONE);
                    iv_download.setVisibility(View.VISIBLE);
                }

                @Override
                public void onFail() {
                    pb.setVisibility(View.GONE);
                    iv_download.setVisibility(View.VISIBLE);
                }
            };

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Chapter chapter = data.get(getAbsoluteAdapterPosition());
                    // placeholder rows hold no chapter
                    if (chapter == null)
                        return;
                    // A chapter opens when the series or the chapter is free, or when SAVED_SERIES
                    // is 1. Otherwise a value of 0 shows a wait notice and any other value asks
                    // the user to purchase. For example, a paid chapter with SAVED_SERIES 2 is
                    // blocked with the purchase message.
                    if (!freeSeries && !chapter.isFree() && SeriesDetailActivity.SAVED_SERIES != 1) {
                        if (SeriesDetailActivity.SAVED_SERIES == 0)
                            Toast.makeText(activity, "Please wait ...", Toast.LENGTH_SHORT).show();
                        else
                            Toast.makeText(activity, "You need to purchase this series", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent i = new Intent(activity, ContentActivity.class);
                    // Ids are passed as strings, built by concatenating with an empty string.
                    i.putExtra("chapter_id", ""+chapter.getId());
                    i.putExtra("series_id", ""+chapter.getSeries_id());
                    i.putExtra("chapter_title", chapter.getTitle());
                    activity.startActivity(i);
                    // The reader slides in from the bottom while this screen fades out.
                    activity.overridePendingTransition(R.anim.slide_in_bottom, R.anim.fade_out);
                }
            });
        }
    }
}
