/*
 * Shows search results held as SearchSeries entries in a RecyclerView, with null entries standing
 * in as loading placeholders. getItemViewType gives 2 for null and 1 otherwise, onCreateViewHolder
 * inflates item_search_series_shimmer or item_search_series accordingly, and onBindViewHolder
 * fills only non-null rows with the title, joined categories, genre, coin value, view count, "new"
 * badge and image. Tapping a real row launches SeriesDetailActivity with the series fields as
 * intent extras.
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
import com.nortavia.webtoonmm.models.SearchSeries;
import com.nortavia.webtoonmm.models.Series;

import java.util.ArrayList;
import java.util.List;

public class SeriesSearchAdapter extends RecyclerView.Adapter<SeriesSearchAdapter.Holder>{
    private final ArrayList<SearchSeries> data;
    private final LayoutInflater mInflater;
    private final Activity activity;
    /**
     * Non-static inner class, so the row click can look up the adapter's data and start an
     * activity from the adapter's activity.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView tv_coin;
        TextView tv_view;
        TextView tv_category;
        TextView tv_new;
        TextView tv_title;
        ImageView iv_series;
        TextView tv_genre;
        public Holder(View view) {
            super(view);
            tv_coin = view.findViewById(R.id.tv_coin);
            tv_view = view.findViewById(R.id.tv_view);
            tv_category = view.findViewById(R.id.tv_category);
            tv_new = view.findViewById(R.id.tv_new);
            tv_title = view.findViewById(R.id.tv_title);
            iv_series = view.findViewById(R.id.iv_series);
            tv_genre = view.findViewById(R.id.tv_genre);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // SearchSeries is a subtype of Series, which is why a list element can be read
                    // into a Series variable here.
                    Series series = data.get(getAbsoluteAdapterPosition());
                    // A null entry is a placeholder row, so tapping it has no effect.
                    if (series != null) {
                        // The extra keys series_id, title, description, image_url and point are
                        // the names SeriesDetailActivity is given these values under.
                        Intent myIntent = new Intent(activity, SeriesDetailActivity.class);
                        myIntent.putExtra("series_id", series.getId());
                        myIntent.putExtra("title", series.getTitle());
                        myIntent.putExtra("description", series.getDescription());
                        myIntent.putExtra("image_url", series.getImage_url());
                        myIntent.putExtra("point", series.getPoint());
                        activity.startActivity(myIntent);
                    }
                }
            });
        }
    }
    public SeriesSearchAdapter(Activity activity, ArrayList<SearchSeries> data) {
        this.data = data;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        // Reads "userName" from the app-private "GeneralData" preferences once; the value is null
        // if nothing is stored.
        this.sharedPreferences = activity.getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        this.currentUserName = sharedPreferences.getString("userName", null);
    }

    final String currentUserName;
    final SharedPreferences sharedPreferences;
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Only type 1, meaning a non-null item, gets the real layout; type 2 gets the shimmer
        // placeholder.
        if (viewType == 1) {
            view = mInflater.inflate(R.layout.item_search_series, parent, false);
        } else {
            view = mInflater.inflate(R.layout.item_search_series_shimmer, parent, false);
        }
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SearchSeries series = data.get(position);
        // Placeholder rows are left as the shimmer layout and get no binding.
        if (series != null) {
            // Exceptions from any setter or from the image load are logged and swallowed, so the
            // row may stay partly filled.
            try {
                holder.tv_title.setText(series.getTitle());
                String categoryText = getCategoriesText(series.getCategories());
                holder.tv_category.setText(categoryText);
                holder.tv_genre.setText(series.getGenre());
                // The coin value is shown as a plain number; a point of 0 shows "0".
                holder.tv_coin.setText(series.getPoint()+"");
                // Only counts above 1 are plural: 0 shows "0 view", 1 shows "1 view", and 12 shows
                // "12 views".
                if (series.getView()>1) {
                    holder.tv_view.setText(series.getView() + " views");
                } else {
                    holder.tv_view.setText(series.getView() + " view");
                }
                // The badge is set explicitly both ways because holders are recycled between rows.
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

    // <editor-fold name="Categories Text Helper Method">
    /**
     * Helper method to create comma-separated categories string
     */
    private String getCategoriesText(List<String> categories) {
        // Null or empty input gives "". Null and whitespace-only names are skipped, and kept names
        // are not trimmed, so ["Action", null, "  ", "Drama"] gives "Action, Drama".
        if (categories == null || categories.isEmpty()) {
            return "";
        }
        
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < categories.size(); i++) {
            String category = categories.get(i);
            if (category != null && !category.trim().isEmpty()) {
                // The separator is written only once something is already in the builder, so
                // skipped or leading entries never produce a stray ", ".
                if (result.length() > 0) {
                    result.append(", ");
                }
                result.append(category);
            }
        }
        
        return result.toString();
    }
    // </editor-fold>

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The null check decides the layout: null gives 2 for the shimmer and anything else gives
        // 1, which keeps it in step with the null check in onBindViewHolder.
        SearchSeries item = data.get(position);
        if (item == null)
            return 2;
        else {
            return 1;
        }
    }
}
