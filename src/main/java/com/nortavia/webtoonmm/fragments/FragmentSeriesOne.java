/*
 * Shows a series' detail page and lets the signed-in user rate the series or remove their rating.
 * onCreateView reads the series id and description from the host activity's intent, and the user's
 * id, token, name and image path from the "GeneralData" preferences. It then calls setUpView,
 * which binds the views and starts fetchData. The detail request runs on a new thread; its reply
 * is posted to the main thread, passed raw to the callback, and parsed into the text views, the
 * saved flag and the choice of review layout. rate and deleteReview switch the review layouts at
 * once, and showReply switches them back unless the server answers success.
 */
package com.nortavia.webtoonmm.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.nortavia.webtoonmm.R;
import com.nortavia.webtoonmm.app.AppUtils;
import com.nortavia.webtoonmm.app.MyHttp;

import java.util.concurrent.Executor;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSeriesOne extends Fragment {

    private View rootView;
    TextView tv_title, tv_description, tv_original_work, tv_uploaded_status, tv_view, tv_rating, tv_genre, tv_error;
    ShimmerFrameLayout shimmer_container;
    RatingBar ratingBar;

    Button bt_rate;
    Executor postExecutor;

    RelativeLayout layout_add_review, layout_my_review;
    String user_id, jwt;
    int seriesId;

    LinearLayout content_container;
    SharedPreferences sharedPreferences;
    TextView tv_username;
    ImageView iv_profile_review;
    RatingBar my_rating_bar;



    String description, username, imageUrl;

    /**
     * Set from the "saved" field of the detail reply. It is false until that reply is parsed, and
     * rate() refuses to post while it is false.
     */
    boolean saved;

    /**
     * Keeps the host's callback, which processJSON calls with the raw detail reply before parsing
     * it.
     */
    public FragmentSeriesOne(Callback callback) {
        this.callback = callback;
    }

    /**
     * The system recreates the fragment with this one, and SeriesDetailActivity then sets the
     * callback.
     */
    public FragmentSeriesOne() {
    }

    /**
     * Must be non-null by the time the detail reply arrives, because processJSON calls it first on
     * the main thread.
     */
    public Callback callback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_series_one, container, false);
        description = requireActivity().getIntent().getStringExtra("description");
        // Defaults to 0 when the intent has no "series_id" extra; every request in this class
        // sends this id.
        seriesId = requireActivity().getIntent().getIntExtra("series_id", 0);
        // Every HTTP handler posts its work through this main-thread executor, so views are only
        // touched on the main thread.
        postExecutor = ContextCompat.getMainExecutor(requireActivity());
        sharedPreferences = requireActivity().getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        // user_id falls back to "0" and the token to null when nothing is stored; both go into the
        // requests unchanged.
        user_id = sharedPreferences.getString("user_id", "0");
        jwt = sharedPreferences.getString("_token", null);
        username = sharedPreferences.getString("name", "");
        imageUrl = sharedPreferences.getString("image_url", "");



        setUpView();
        return rootView;
    }

    private void setUpView() {
        tv_description = rootView.findViewById(R.id.tv_description);
        tv_title = rootView.findViewById(R.id.tv_title);
        tv_original_work = rootView.findViewById(R.id.tv_original_work);
        tv_uploaded_status = rootView.findViewById(R.id.tv_uploaded_status);
        tv_genre = rootView.findViewById(R.id.tv_genre);
        tv_rating = rootView.findViewById(R.id.tv_rating);
        tv_view = rootView.findViewById(R.id.tv_view);
        tv_error = rootView.findViewById(R.id.tv_error);

        shimmer_container = rootView.findViewById(R.id.shimmer_container);
        content_container = rootView.findViewById(R.id.content_container);

        layout_add_review = rootView.findViewById(R.id.layout_add_review);
        layout_my_review = rootView.findViewById(R.id.layout_my_review);


        ratingBar = rootView.findViewById(R.id.series_rating_bar);

        bt_rate = rootView.findViewById(R.id.bt_post_rating);
        tv_username = rootView.findViewById(R.id.tv_username2);
        iv_profile_review = rootView.findViewById(R.id.iv_profile_review);
        my_rating_bar = rootView.findViewById(R.id.my_rating_bar);

        tv_username.setText(username);
        // The stored image path is appended to the site base; with no stored path, imageUrl is
        // empty and only the base is passed.
        AppUtils.setPhotoFromRealUrl(iv_profile_review, "https://www.comics-site.example//" + imageUrl);

        // The fetch starts before the listeners below are attached, but its reply is posted back
        // to the main thread, so it cannot be handled before setUpView returns.
        fetchData();

        bt_rate.setOnClickListener(view -> rate());

        rootView.findViewById(R.id.iv_more).setOnClickListener(view -> {
            PopupMenu popupMenu = new PopupMenu(requireActivity(), view);
            popupMenu.getMenuInflater().inflate(R.menu.popup, popupMenu.getMenu());
            popupMenu.show();

            // Setting the listener after show() still works because items are only clicked later;
            // every click is consumed, and only the delete item acts.
            popupMenu.setOnMenuItemClickListener(item -> {
                if (item.getItemId() == R.id.delete) {
                    deleteReview();
                }
                return true;
            });
        });


    }


    private void fetchData() {

        Log.e("SeriesDetailRoute ", "https://www.comics-site.example/api/series/detail.php?id=" + seriesId + "&user_id=" + user_id);

        // runTask is called inside the new thread, so the network call stays off the main thread.
        // The shimmer placeholder stays visible until either handler hides it.
        new Thread(() ->
                new MyHttp(MyHttp.RequesMethod.GET, new MyHttp.Response() {
                    @Override
                    public void onResponse(String response) {
                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                shimmer_container.setVisibility(View.GONE);
                                processJSON(response);
                            }
                        });
                    }

                    @Override
                    public void onError(String msg) {
                        Log.e("RQUEST ERR ", msg);
                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the error text shows the message from MyHttp, and
                                // content_container is left as it was.
                                shimmer_container.setVisibility(View.GONE);
                                tv_error.setVisibility(View.VISIBLE);
                                tv_error.setText(msg);
                            }
                        });
                    }
                }).url("https://www.comics-site.example/api/series/detail.php?id=" + seriesId + "&user_id=" + user_id).runTask()).start();

    }


    private void processJSON(String response) {

        // The host gets the raw reply first, so it receives it even when the JSON below fails to
        // parse.
        callback.onLoaded(response);

        try {
            JSONObject object = new JSONObject(response);

            // title is the only required field; a missing title throws into the catch before
            // content_container is made visible.
            String title = object.getString("title");
            String desc = object.optString("description", "");
            String genre = object.optString("genre", "");
            String original_work = object.optString("original_work", "");
            String uploadStatus = object.optString("upload_status", "");

            String rating = object.optString("rating", "0");
            String view = object.optString("view", "0");
            int myRating = object.optInt("my_rating", 0);
            // A missing field counts as not saved, which blocks rating.
            saved = object.optBoolean("saved",false);

            my_rating_bar.setRating(myRating);
            tv_title.setText(title);
            tv_description.setText(desc);
            tv_genre.setText(genre);
            tv_original_work.setText(original_work);
            tv_uploaded_status.setText(uploadStatus);
            tv_rating.setText(rating);
            tv_view.setText(view);

            content_container.setVisibility(View.VISIBLE);
            // A stored rating above zero means the user has already reviewed. For example,
            // my_rating 4 shows the review layout with four stars, while 0 or a missing field
            // shows the add-review form.
            if (myRating > 0){
                layout_add_review.setVisibility(View.GONE);
                layout_my_review.setVisibility(View.VISIBLE);
            } else {
                layout_add_review.setVisibility(View.VISIBLE);
                layout_my_review.setVisibility(View.GONE);
            }


        } catch (JSONException e) {
            tv_error.setVisibility(View.VISIBLE);
            Log.e("Series Detail ", e.toString());
        }

    }


    private void rate() {
        // Reads the input bar, not my_rating_bar, which only displays the stored rating.
        float star = ratingBar.getRating();


        // The saved check comes before the star check, so an unsaved series gets the purchase
        // message even when stars are chosen.
        if (!saved) {
            Toast.makeText(getActivity(), "You need to purchase to rate the series", Toast.LENGTH_SHORT).show();
            return;
        }



        if (star == 0) {
            Toast.makeText(getActivity(), "Please Rate this course", Toast.LENGTH_SHORT).show();
            return;
        }

        // Posts the series id and the star value as text (3.5 stars is sent as "3.5"), with the
        // stored token as the Authorization header. Either reply goes to showReply with rated
        // true.
        new Thread(() ->
                new MyHttp(MyHttp.RequesMethod.POST, new MyHttp.Response() {
                    @Override
                    public void onResponse(String response) {

                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                showReply(response, true);
                            }
                        });

                    }

                    @Override
                    public void onError(String message) {

                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                showReply(null, true);
                            }
                        });

                    }
                }).url("https://www.comics-site.example/api/series/rate.php")
                        .field("series_id", seriesId + "")
                        .field("star", star + "")
                        .header("Authorization", jwt)

                        .runTask()).start();

        // This runs right after the thread starts, not when the reply arrives, so the layout shows
        // the new rating at once. A reply other than success puts the form back.
        layout_add_review.setVisibility(View.GONE);
        layout_my_review.setVisibility(View.VISIBLE);
        my_rating_bar.setRating(star);

    }


    /**
     * Sends only the series id with the token. The layout goes back to the add-review form as soon
     * as the thread starts, and the review comes back if the server does not delete it.
     */
    private void deleteReview() {
        new Thread(() ->
                new MyHttp(MyHttp.RequesMethod.POST, new MyHttp.Response() {
                    @Override
                    public void onResponse(String response) {

                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                showReply(response, false);
                            }
                        });

                    }

                    @Override
                    public void onError(String message) {

                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                showReply(null, false);
                            }
                        });

                    }
                }).url("https://www.comics-site.example/api/series/delete-rating.php")
                        .field("series_id", seriesId + "")
                        .header("Authorization", jwt)

                        .runTask()).start();

        layout_add_review.setVisibility(View.VISIBLE);
        layout_my_review.setVisibility(View.GONE);


    }

    /**
     * Runs on the main thread with the server's reply to rating (rated true) or deleting, or null
     * when the request failed. Unless the change was stored, the review area goes back as it was.
     */
    private void showReply(String response, boolean rated) {
        // Nothing is shown once the user has left the screen.
        if (getActivity() == null) return;
        // A null response, meaning the request failed, skips straight to restoring the layout.
        if (response != null) {
            try {
                JSONObject object = new JSONObject(response);
                // Only a "status" of "success" keeps the layout as rate or deleteReview left it. A
                // missing status throws and falls through to the restore.
                if (object.getString("status").equals("success")) {
                    Toast.makeText(getActivity(), "Saved", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Any other status shows the server's "msg" text. If that field is absent, the
                // exception is logged and the layout is still restored.
                Toast.makeText(getActivity(), object.getString("msg"), Toast.LENGTH_SHORT).show();
            } catch (JSONException e) {
                Log.e("Review ", e.toString());
            }
        }
        // Undoes the early change: a failed rating brings the add-review form back, and a failed
        // delete brings the user's review back.
        layout_add_review.setVisibility(rated ? View.VISIBLE : View.GONE);
        layout_my_review.setVisibility(rated ? View.GONE : View.VISIBLE);
    }

    /**
     * Implemented by the host to receive the unparsed detail reply.
     */
    public interface Callback {
        void  onLoaded(String resp);
    }

}
