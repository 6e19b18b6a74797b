/*
 * Shows Series entries in a RecyclerView, with null entries acting as loading placeholders that
 * get the shimmer layout and no binding. getItemViewType maps each entry to 1 or 2,
 * onCreateViewHolder inflates item_series or item_series_shimmer from that, and onBindViewHolder
 * fills in the title, joined categories, price, view count, "new" badge and image. Tapping a real
 * row starts SeriesDetailActivity with the series fields as extras, using a slide transition.
 */
package com.nortavia.webtoonmm.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortavia.webtoonmm.R;
import com.nortavia.webtoonmm.SeriesDetailActivity;
import com.nortavia.webtoonmm.app.AppUtils;
import com.nortavia.webtoonmm.models.Series;

import java.util.ArrayList;
import java.util.List;

public class SeriesAdapter extends RecyclerView.Adapter<SeriesAdapter.Holder>{
    private final ArrayList<Series> data;
    private final LayoutInflater mInflater;
    private final Activity activity;
    /**
     * Inner class, so its click listener can read the adapter's data list and activity; the same
     * holder type serves both the real and the shimmer layout.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView tv_coin;
        TextView tv_view;
        TextView tv_category;
        TextView tv_new;
        TextView tv_title;
        ImageView iv_series;

        public Holder(View view) {
            super(view);
            tv_coin = view.findViewById(R.id.tv_coin);
            tv_view = view.findViewById(R.id.tv_view);
            tv_category = view.findViewById(R.id.tv_category);
            tv_new = view.findViewById(R.id.tv_new);
            tv_title = view.findViewById(R.id.tv_title);
            iv_series = view.findViewById(R.id.iv_series);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Series series = data.get(getAbsoluteAdapterPosition());
                    // Placeholder rows are null, so a tap on a shimmer row starts nothing.
                    if (series != null) {
                        Intent myIntent = new Intent(activity, SeriesDetailActivity.class);
                        myIntent.putExtra("series_id", series.getId());
                        myIntent.putExtra("title", series.getTitle());
                        myIntent.putExtra("description", series.getDescription());
                        myIntent.putExtra("image_url", series.getImage_url());
                        myIntent.putExtra("point", series.getPoint());
                        activity.startActivity(myIntent);
                        // Called right after startActivity, so the slide-in-right and
                        // slide-out-left animations apply to this launch.
                        activity.overridePendingTransition(R.anim.slide_in_right,
                                R.anim.slide_out_left);

                    }
                }
            });
        }
    }
    public SeriesAdapter(Activity activity, ArrayList<Series> data) {
        this.data = data;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        // Reads "userName" from the app-private "GeneralData" preferences once; the value is null
        // if none is stored.
        this.sharedPreferences = activity.getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        this.currentUserName = sharedPreferences.getString("userName", null);
    }

    final String currentUserName;
    final SharedPreferences sharedPreferences;
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 1 marks a non-null series; every other type, which is 2 from getItemViewType, gets
        // the shimmer placeholder.
        if (viewType == 1) {
            view = mInflater.inflate(R.layout.item_series, parent, false);
        } else {
            view = mInflater.inflate(R.layout.item_series_shimmer, parent, false);
        }
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Series series = data.get(position);
        // Null entries keep the shimmer view and get no binding.
        if (series != null) {
            // A failure while binding is logged, not thrown, so one bad series cannot stop the
            // list from drawing.
            try {
                holder.tv_title.setText(series.getTitle());
                String categoryText = getCategoriesText(series.getCategories());
                holder.tv_category.setText(categoryText);
                // A point of 0 shows "Free"; any other value, such as 30, shows "30".
                if (series.getPoint() == 0) {
                    holder.tv_coin.setText("Free");
                } else holder.tv_coin.setText(series.getPoint() + "");
                // Values of 0 and 1 take the singular, giving "1 view", while 2 and above take the
                // plural, giving "2 views".
                if (series.getView() > 1) {
                    holder.tv_view.setText(series.getView() + " views");
                } else {
                    holder.tv_view.setText(series.getView() + " view");
                }
                // Both branches set visibility so that a recycled holder never keeps the badge of
                // the row it showed before.
                if (series.isVisited()) {
                    holder.tv_new.setVisibility(View.GONE);
                } else {
                    holder.tv_new.setVisibility(View.VISIBLE);
                }
                AppUtils.setPhotoFromRealUrl(holder.iv_series, series.getImage_url());
            }
            catch (Exception e) {
                Log.e("SeriesAdapter ", e.toString());
            }
        }
    }

    /**
     * Builds a ", "-separated list of non-null, non-blank names; null or empty input returns "".
     * For example, ["Romance", "", "Comedy"] gives "Romance, Comedy".
     */
    private String getCategoriesText(List<String> categories) {
        if (categories == null || categories.isEmpty()) {
            return "";
        }
        
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < categories.size(); i++) {
            String category = categories.get(i);
            if (category != null && !category.trim().isEmpty()) {
                // Adding the separator only once text exists keeps the result free of leading or
                // doubled commas.
                if (result.length() > 0) {
                    result.append(", ");
                }
                result.append(category);
            }
        }
        
        return result.toString();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Null means placeholder (type 2), and anything else is a real row (type 1);
        // onCreateViewHolder chooses the layout from this value.
        Series item = data.get(position);
        if (item == null)
            return 2;
        else {
            return 1;
        }
    }
}
