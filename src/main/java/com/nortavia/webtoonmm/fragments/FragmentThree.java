/*
 * Shows the series the signed-in user has saved, fetched with the stored token. onCreateView reads
 * the token and the "auth" flag from the "GeneralData" preferences. Only when auth is true does
 * setUpView call fetch, which shows seven null placeholder rows and requests the list on a new
 * thread. The reply is posted to the main thread, where processJson clears the placeholders and
 * runs a chain of checks; any check can end with a message in tv_msg instead of a list. Numeric
 * fields are accepted either as JSON numbers or as numeric strings.
 */
package com.nortavia.webtoonmm.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nortavia.webtoonmm.R;
import com.nortavia.webtoonmm.adapters.SavedAdapter;
import com.nortavia.webtoonmm.app.MyHttp;
import com.nortavia.webtoonmm.models.SearchSeries;

import java.util.ArrayList;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentThree extends Fragment {

    private View rootView;
    RecyclerView recyclerView;
    SavedAdapter adapter;
    ArrayList<SearchSeries> mySeries = new ArrayList<>();
    Executor postExecutor;
    SharedPreferences sharedPreferences;
    String jwt;
    /**
     * False when the preference is missing; then nothing is fetched and the list stays empty.
     */
    boolean auth;
    TextView tv_msg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_three, container, false);
        postExecutor = ContextCompat.getMainExecutor(requireActivity());
        sharedPreferences = requireActivity().getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        jwt = sharedPreferences.getString("_token", null);
        auth = sharedPreferences.getBoolean("auth", false);
        setUpView();

        return rootView;
    }


    private void setUpView() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        tv_msg = rootView.findViewById(R.id.tv_msg);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SavedAdapter(requireActivity(), mySeries);
        recyclerView.setAdapter(adapter);

        if (auth) {
            fetch();
        }

    }


    private void fetch() {
        // Clearing the list and hiding tv_msg first lets fetch run again without old rows or an
        // old message.
        mySeries.clear();
        tv_msg.setVisibility(View.GONE);

        // placeholder rows shown while loading
        for (int i = 0; i < 7; i++) {
            mySeries.add(null);
        }
        adapter.notifyDataSetChanged();


        new Thread(() ->
                new MyHttp(MyHttp.RequesMethod.GET, new MyHttp.Response() {
                    @Override
                    public void onResponse(String response) {

                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                processJson(response);
                            }
                        });


                    }

                    @Override
                    public void onError(String error) {

                        postExecutor.execute(new Runnable() {
                            @Override
                            public void run() {

                                // A failed request drops the placeholders and shows the MyHttp
                                // error under a fixed prefix.
                                tv_msg.setVisibility(View.VISIBLE);
                                tv_msg.setText("Something wrong! Please try again\n" +error);
                                mySeries.clear();
                                adapter.notifyDataSetChanged();

                            }
                        });


                    }
                }).url("https://www.comics-site.example/api/series/my_series.php")
                        .header("Authorization", jwt)
                        .runTask()).start();

    }



    private void processJson(String response) {


        // Placeholders are removed before any check, so every early return below leaves an empty
        // list with a message.
        mySeries.clear();
        adapter.notifyDataSetChanged();

        Log.e("My series response ", response);

        try {
            JSONObject obj = new JSONObject(response);

            // Check for error messages
            if (obj.has("status")) {
                String status = obj.optString("status", "");
                // Only a "fail" status, in any letter case, stops here; other status values go on
                // to the next checks.
                if (status.equalsIgnoreCase("fail")) {
                    tv_msg.setVisibility(View.VISIBLE);
                    // Falls back to a login prompt when the reply has no message.
                    String message = obj.optString("message", "Authorization failed. Please login again.");
                    tv_msg.setText(message);
                    return;
                }
            }

            // Check if response has total_series field
            if (!obj.has("total_series")) {
                tv_msg.setVisibility(View.VISIBLE);
                tv_msg.setText("Unexpected response format");
                return;
            }

            // Safely parse total_series - handle both String and Int
            int totalSeries = 0;
            Object totalSeriesObj = obj.get("total_series");
            // Both "3" and 3 become 3 here. A string such as "3a" throws NumberFormatException,
            // which is caught below with its own message.
            if (totalSeriesObj instanceof String) {
                totalSeries = Integer.parseInt((String) totalSeriesObj);
            } else {
                totalSeries = obj.getInt("total_series");
            }

            // A total of zero is reported before the series array is examined, even if the array
            // has entries.
            if (totalSeries == 0) {
                tv_msg.setVisibility(View.VISIBLE);
                tv_msg.setText("No purchased series");
                return;
            }

            // Check if series array exists
            if (!obj.has("series")) {
                tv_msg.setVisibility(View.VISIBLE);
                tv_msg.setText("No series data found");
                return;
            }

            JSONArray array = obj.getJSONArray("series");

            // An empty array gets its own message, separate from a missing one.
            if (array.length() == 0) {
                tv_msg.setVisibility(View.VISIBLE);
                tv_msg.setText("No result was found!");
                return;
            }


            SearchSeries series;

            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);

                // Safely parse id - handle both String and Int
                int id = 0;
                // A missing id makes get throw JSONException, which stops the loop and shows the
                // generic message.
                Object idObj = object.get("id");
                if (idObj instanceof String) {
                    id = Integer.parseInt((String) idObj);
                } else {
                    id = object.getInt("id");
                }

                ArrayList<String> categories = new ArrayList<>();
                int categoryId = 0;

                // Check for categories array first
                if (object.has("categories") && object.getJSONArray("categories").length() > 0) {
                    JSONArray categoryArray = object.getJSONArray("categories");
                    for (int j = 0; j < categoryArray.length(); j++) {
                        JSONObject category = categoryArray.getJSONObject(j);
                        categories.add(category.getString("title"));
                        // Use category_id from first category
                        if (j == 0) {
                            Object catIdObj = category.get("id");
                            if (catIdObj instanceof String) {
                                categoryId = Integer.parseInt((String) catIdObj);
                            } else {
                                categoryId = category.getInt("id");
                            }
                        }
                    }
                }
                // Fallback to category_id field
                else if (object.has("category_id")) {
                    // Without categories, category_id is used, and category_title is added when it
                    // is not empty. With neither field, categoryId stays 0 and the category list
                    // is empty.
                    Object catIdObj = object.get("category_id");
                    if (catIdObj instanceof String) {
                        categoryId = Integer.parseInt((String) catIdObj);
                    } else {
                        categoryId = object.getInt("category_id");
                    }

                    // Add category_title if available
                    String categoryTitle = object.optString("category_title", "");
                    if (!categoryTitle.isEmpty()) {
                        categories.add(categoryTitle);
                    }
                }

                // title, view, point and image_url are required; a missing one throws and ends the
                // parse with the generic message.
                String title = object.getString("title");
                String desc = object.optString("description", "");

                // Safely parse view - handle both String and Int
                int view = 0;
                Object viewObj = object.get("view");
                if (viewObj instanceof String) {
                    view = Integer.parseInt((String) viewObj);
                } else {
                    view = object.getInt("view");
                }

                // Safely parse point - handle both String and Int
                int point = 0;
                Object pointObj = object.get("point");
                if (pointObj instanceof String) {
                    point = Integer.parseInt((String) pointObj);
                } else {
                    point = object.getInt("point");
                }

                String uploadImageUrl = object.getString("image_url");
                String genre = object.optString("genre", "");

                // The image path is appended to the site base before it is stored in the entry.
                series = new SearchSeries(
                        id, categoryId, title, desc, categories, view, point, 
                        "https://www.comics-site.example//" + uploadImageUrl, true, genre
                );

                mySeries.add(series);
            }

            // Notifies the adapter once, after every entry has parsed.
            adapter.notifyDataSetChanged();

        } catch (JSONException e) {
            Log.e("My series json", e.toString() + "\nResponse: " + response);
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText("Something wrong! Please try again");
        } catch (NumberFormatException e) {
            // Reached when id, total_series, view, point or a category id holds a non-numeric
            // string.
            Log.e("My series number format", e.toString() + "\nResponse: " + response);
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText("Error parsing data. Please try again.");
        } catch (Exception e) {
            // Any other failure gets the same text as a JSON error.
            Log.e("My series error", e.toString() + "\nResponse: " + response);
            tv_msg.setVisibility(View.VISIBLE);
            tv_msg.setText("Something wrong! Please try again");
        }
    }
}
