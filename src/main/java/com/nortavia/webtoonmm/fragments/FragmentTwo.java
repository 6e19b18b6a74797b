/*
 * Runs a series search screen. Tapping the search icon with non-empty text fills the list with
 * seven null rows and sends a GET request on a new thread, carrying the keyword and the saved user
 * id. Both callbacks hand their work to the main thread, where a reply is dropped if lastKeyword
 * has changed since. Otherwise processJSON rebuilds the list from the JSON, or a message is shown
 * in tv_msg. The list and the views are changed only on the main thread, each time followed by
 * notifyDataSetChanged, and onCreateView must run first because it sets the executor, the user id
 * and the views.
 */
package com.nortavia.webtoonmm.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortavia.webtoonmm.R;
import com.nortavia.webtoonmm.adapters.SeriesSearchAdapter;
import com.nortavia.webtoonmm.app.MyHttp;
import com.nortavia.webtoonmm.models.SearchSeries;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTwo extends Fragment {

    private View v;
    EditText et_search;
    ImageView iv_search;
    RecyclerView recyclerView;
    TextView tv_msg;
    /**
     * Handed to the adapter in setUpView and then cleared and refilled in place; it holds seven
     * null entries while a request is pending.
     */
    ArrayList<SearchSeries> series = new ArrayList<>();
    SeriesSearchAdapter adapter;
    /**
     * Main-thread executor from the activity, so list and view changes made from the network
     * callbacks run on the main thread.
     */
    Executor postExecutor;
    String user_id;
    SharedPreferences sharedPreferences;
    // The keyword of the newest search, whose reply alone is shown.
    String lastKeyword;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        v = inflater.inflate(R.layout.fragment_two, container, false);
        postExecutor = ContextCompat.getMainExecutor(requireActivity());
        sharedPreferences = requireActivity().getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        // Falls back to "0" when no user id has been saved, and that value is sent as-is in the
        // query.
        user_id = sharedPreferences.getString("user_id", "0");
        setUpView();
        return v;
    }

    private void setUpView() {
        et_search = v.findViewById(R.id.et_email);
        iv_search = v.findViewById(R.id.iv_search);
        recyclerView = v.findViewById(R.id.recyclerView);
        tv_msg = v.findViewById(R.id.tv_msg);

        // The adapter gets the same list object that search and processJSON later clear and fill.
        adapter = new SeriesSearchAdapter(requireActivity(), series);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

        iv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String keyword = et_search.getText().toString();
                // Empty text shows a toast and sends no request; whitespace-only text is not empty
                // here and is searched as typed.
                if (!TextUtils.isEmpty(keyword)) {
                    search(keyword);
                } else {
                    Toast.makeText(requireActivity(), "Please enter the search box", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    private void search(String keyword) {
        // Set before the request starts, so callbacks of an earlier search compare unequal and
        // skip their UI work; two searches for the same keyword both pass the check, and whichever
        // reply arrives last fills the list.
        lastKeyword = keyword;
        series.clear();
        tv_msg.setVisibility(View.GONE);
        // Seven null rows stand in for results until a reply or an error replaces them.
        for (int i = 0; i < 7; i++) {
            series.add(null);
        }
        adapter.notifyDataSetChanged();
        // runTask is called on this new plain thread, not on the main thread.
        new Thread(() -> {

            // Keyword and user id are URI-encoded, so a keyword of "one piece" goes out as
            // "one%20piece".
            new MyHttp(MyHttp.RequesMethod.GET, new MyHttp.Response() {
                @Override
                public void onResponse(String response) {
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            // A reply to an earlier search that comes late is dropped.
                            if (!keyword.equals(lastKeyword)) return;
                            processJSON(response);
                        }
                    });
                }

                @Override
                public void onError(String errorMessage) {
                    // The error is logged even for a stale search; only the UI update below is
                    // skipped.
                    Log.e("RQUEST ERR ", errorMessage);
                    postExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (!keyword.equals(lastKeyword)) return;
                            // Removes the placeholder rows before the error text is shown.
                            series.clear();
                            adapter.notifyDataSetChanged();
                            tv_msg.setVisibility(View.VISIBLE);
                            tv_msg.setText("Something wrong! Please try again");
                        }
                    });
                }
            }).url("https://webtoon-app.example/api/series/search.php?search=" + Uri.encode(keyword)
                    + "&user_id=" + Uri.encode(user_id)).runTask();


        }).start();
    }

    /**
     * Clears the placeholders first, so no null rows remain after the reply. Every failure path,
     * including a thrown exception, ends with tv_msg visible and a message.
     */
    private void processJSON(String response) {
        series.clear();
        adapter.notifyDataSetChanged();
        try {
            JSONObject apiResponse = new JSONObject(response);
            // A missing status counts as "fail", which leads to the msg branch below.
            String status = apiResponse.optString("status", "fail");
            
            if (status.equals("success")) {
                // A success reply without a "series" key shows "No result was found!", but a
                // success reply with an empty array leaves an empty list and no message.
                if (apiResponse.has("series")) {
                    JSONArray seriesArray = apiResponse.getJSONArray("series");
                    for (int i = 0; i < seriesArray.length(); i++) {
                        JSONObject seriesJson = seriesArray.getJSONObject(i);
                        
                        // Ids may arrive as JSON strings or numbers; "12" goes through
                        // Integer.parseInt, and a non-numeric string throws NumberFormatException,
                        // which the catch below turns into a message.
                        int seriesId = (seriesJson.get("id") instanceof String) ? Integer.parseInt(seriesJson.getString("id")) : seriesJson.getInt("id");
                        
                        // Parse categories array
                        List<String> categories = new ArrayList<>();
                        int firstCategoryId = 0;
                        
                        // A non-empty categories array wins: every title is collected, but only
                        // the first entry's id is kept. Otherwise category_id and category_title
                        // are used, and with neither key the id stays 0 and the list stays empty.
                        if (seriesJson.has("categories") && seriesJson.getJSONArray("categories").length() > 0) {
                            JSONArray categoriesArray = seriesJson.getJSONArray("categories");
                            for (int j = 0; j < categoriesArray.length(); j++) {
                                JSONObject cat = categoriesArray.getJSONObject(j);
                                categories.add(cat.getString("title"));
                                if (j == 0) {
                                    firstCategoryId = (cat.get("id") instanceof String) ? Integer.parseInt(cat.getString("id")) : cat.getInt("id");
                                }
                            }
                        } else if (seriesJson.has("category_id")) {
                            firstCategoryId = (seriesJson.get("category_id") instanceof String) ? Integer.parseInt(seriesJson.getString("category_id")) : seriesJson.getInt("category_id");
                            String categoryTitle = seriesJson.optString("category_title", "");
                            if (!categoryTitle.isEmpty()) {
                                categories.add(categoryTitle);
                            }
                        }
                        
                        String title = seriesJson.getString("title");
                        String description = seriesJson.optString("description", "");
                        // view, point, title and image_url are required; a missing key throws
                        // JSONException, which ends parsing of the whole reply.
                        int view = (seriesJson.get("view") instanceof String) ? Integer.parseInt(seriesJson.getString("view")) : seriesJson.getInt("view");
                        int point = (seriesJson.get("point") instanceof String) ? Integer.parseInt(seriesJson.getString("point")) : seriesJson.getInt("point");
                        String thumbnailUrl = seriesJson.getString("image_url");
                        
                        // Get visited status
                        boolean visited = false;
                        // Accepts the string "1" or the number 1 as visited; any other value, or a
                        // missing key, gives false.
                        if (seriesJson.has("visited")) {
                            Object visitedObj = seriesJson.get("visited");
                            if (visitedObj instanceof String) {
                                visited = "1".equals(visitedObj);
                            } else {
                                visited = seriesJson.getInt("visited") == 1;
                            }
                        }
                        
                        // Get genre
                        String genre = seriesJson.optString("genre", "");
                        
                        // The local variable shadows the field, hence this.series on the next
                        // line. The image path from the reply is appended to the site base.
                        SearchSeries series = new SearchSeries(seriesId, firstCategoryId, title, description, categories, view, point, "https://webtoon-app.example//" + thumbnailUrl, visited, genre);
                        this.series.add(series);
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    tv_msg.setVisibility(View.VISIBLE);
                    tv_msg.setText("No result was found!");
                }
            } else {
                // status is not "success"
                tv_msg.setVisibility(View.VISIBLE);
                // Shows the server's msg text, or the default text when the reply has none.
                String errorMsg = apiResponse.optString("msg", "No result was found!");
                tv_msg.setText(errorMsg);
            }
        } catch (JSONException e) {
            Log.e("SearchJSON ", e.toString() + "\nResponse: " + response);
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText("Something wrong! Please try again");
        } catch (NumberFormatException e) {
            Log.e("Search number format", e.toString() + "\nResponse: " + response);
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText("Error parsing data. Please try again.");
        } catch (Exception e) {
            Log.e("Search error", e.toString() + "\nResponse: " + response);
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText("Something wrong! Please try again");
        }
    }

}
