/*
 * Lists the chapters of the series named by the host intent's "series_id" extra. setUpView fills
 * the list with seven null placeholder rows, binds it to the adapter and starts fetchData.
 * fetchData's request runs on a new thread and posts its reply to the main thread. processJSON
 * replaces the placeholders with Chapter objects parsed from a JSON array reply. An object with
 * "error", a failed request or bad JSON hides the list and shows the error text instead.
 */
package com.nortavia.webtoonmm.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortavia.webtoonmm.R;
import com.nortavia.webtoonmm.adapters.ChapterAdapter;
import com.nortavia.webtoonmm.app.MyHttp;
import com.nortavia.webtoonmm.models.Chapter;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSeriesTwo extends Fragment {

    private View rootView;
    RecyclerView recyclerView;
    ChapterAdapter adapter;
    /**
     * The adapter is built on this list, and the code notifies it after each change; null entries
     * are the loading placeholders.
     */
    ArrayList<Chapter> chapters = new ArrayList<>();
    Executor postExecutor;


    int point, series_id;
    TextView tv_error;

    public FragmentSeriesTwo() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_series_two, container, false);

        postExecutor = ContextCompat.getMainExecutor(requireActivity());


        series_id = requireActivity().getIntent().getIntExtra("series_id", 0);
        // Defaults to 0 when absent.
        point = requireActivity().getIntent().getIntExtra("point", 0);


        setUpView();

        return rootView;

    }

    private void setUpView() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        tv_error = rootView.findViewById(R.id.tv_error);

        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        // The third argument is true only when the intent's point value is 0.
        adapter = new ChapterAdapter(requireActivity(), chapters, point == 0);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(400L);
        animator.setRemoveDuration(250L);
        animator.setMoveDuration(300L);
        recyclerView.setItemAnimator(animator);

        recyclerView.setItemViewCacheSize(20);


        // placeholder rows shown while loading
        for (int i = 0; i < 7; i++) {
            chapters.add(null);
        }
        adapter.notifyDataSetChanged();

        fetchData();
    }


    private void fetchData() {
        new Thread(() ->
                new MyHttp(MyHttp.RequesMethod.GET, new MyHttp.Response() {
                    @Override
                    public void onResponse(String response) {
                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {

                                processJSON(response);
                            }
                        });
                    }

                    @Override
                    public void onError(String message) {
                        Log.e("RQUEST ERR ", message);
                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {

                                tv_error.setVisibility(View.VISIBLE);
                                recyclerView.setVisibility(View.GONE);
                            }
                        });

                    }
                }).url("https://www.comics-site.example/api/chapters/get.php?series_id=" + series_id)
                        .runTask()).start();

    }

    private void processJSON(String response) {

        // Clearing first drops the seven placeholders, so they never mix with real chapters.
        chapters.clear();

        try {
            Chapter chapter;

            // A reply starting with "[" is read as the chapter list; any other reply is read as an
            // object.
            if (response.trim().startsWith("[")) {
                JSONArray array = new JSONArray(response);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = array.getJSONObject(i);
                    int id = object.getInt("id");
                    String title = object.getString("title");
                    String desc = object.optString("description", "");

                    // A chapter counts as free when it is inactive or flagged free. is_active 0
                    // gives free whatever is_free says; with both fields missing (is_active 1,
                    // is_free 0) it is not free.
                    boolean free = object.optInt("is_active", 1) == 0 || object.optInt("is_free", 0) == 1;


                    chapter = new Chapter(id, series_id, title, desc, free);

                    chapters.add(chapter);


                }

            } else {


                JSONObject object = new JSONObject(response);
                // An object with "error" hides the list. An object without it falls through to the
                // notify and leaves an empty list.
                if (object.has("error")) {


                    tv_error.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                    return;
                }


            }
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            // Bad JSON from either branch hides the list the same way an error reply does.
            tv_error.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            Log.e("Series Detail ", e.toString());
        }

    }


}
