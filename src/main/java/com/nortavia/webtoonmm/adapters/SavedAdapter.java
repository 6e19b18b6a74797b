/*
 * Shows SearchSeries entries in a RecyclerView, where a null entry stands for a loading
 * placeholder. getItemViewType reports 2 for null and 1 otherwise, onCreateViewHolder picks the
 * shimmer or the real item layout from that, and onBindViewHolder leaves null rows untouched. Real
 * rows get a title, joined categories, genre, a view count, a "new" badge for unvisited series and
 * an image loaded through AppUtils, while the coin area is hidden. Tapping a real row opens
 * SeriesDetailActivity with the series fields as extras.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortavia.webtoonmm.R;
import com.nortavia.webtoonmm.SeriesDetailActivity;
import com.nortavia.webtoonmm.app.AppUtils;
import com.nortavia.webtoonmm.models.SearchSeries;
import com.nortavia.webtoonmm.models.Series;

import java.util.ArrayList;
import java.util.List;

public class SavedAdapter extends RecyclerView.Adapter<SavedAdapter.Holder>{
    private final ArrayList<SearchSeries> data;
    private final LayoutInflater mInflater;
    private final Activity activity;
    /**
     * Inner class, so the click listener reaches the adapter's data and activity; the same holder
     * type serves both the real and the shimmer layout.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView tv_coin;
        TextView tv_view;
        TextView tv_category;
        TextView tv_new;
        TextView tv_title;
        ImageView iv_series;
        TextView tv_genre;

        LinearLayout coin_container;
        public Holder(View view) {
            super(view);
            tv_coin = view.findViewById(R.id.tv_coin);
            tv_view = view.findViewById(R.id.tv_view);
            tv_category = view.findViewById(R.id.tv_category);
            tv_new = view.findViewById(R.id.tv_new);
            tv_title = view.findViewById(R.id.tv_title);
            iv_series = view.findViewById(R.id.iv_series);
            tv_genre = view.findViewById(R.id.tv_genre);
            coin_container = view.findViewById(R.id.coin_container);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A SearchSeries element can be held in a Series variable only because
                    // SearchSeries is a Series subtype, so only Series getters are used for the
                    // extras.
                    Series series = data.get(getAbsoluteAdapterPosition());
                    // Placeholder rows hold null, so tapping a shimmer row does nothing.
                    if (series != null) {
                        // The key strings series_id, title, description, image_url and point are
                        // the names under which SeriesDetailActivity receives these values.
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
    public SavedAdapter(Activity activity, ArrayList<SearchSeries> data) {
        this.data = data;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        // Reads "userName" from the app-private "GeneralData" preferences once; the value is null
        // when absent.
        this.sharedPreferences = activity.getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        this.currentUserName = sharedPreferences.getString("userName", null);
    }

    final String currentUserName;
    final SharedPreferences sharedPreferences;
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Type 1 comes from getItemViewType for a non-null item; any other value, which in
        // practice is 2 for a null entry, inflates the shimmer placeholder.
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
        // Null placeholders keep the shimmer layout as inflated and get no binding.
        if (series != null) {
            // Any exception while filling the views is logged and swallowed, which can leave the
            // row partly filled instead of crashing the list.
            try {
                holder.tv_title.setText(series.getTitle());
                String categoryText = getCategoriesText(series.getCategories());
                holder.tv_category.setText(categoryText);
                holder.tv_genre.setText(series.getGenre());
                holder.tv_coin.setText(series.getPoint()+"");
                // The coin text is still set above, but the whole coin area is hidden in this
                // list.
                holder.coin_container.setVisibility(View.GONE);
                // The singular is used for 0 and 1: 0 gives "0 view", 1 gives "1 view", and 5
                // gives "5 views".
                if (series.getView()>1) {
                    holder.tv_view.setText(series.getView() + " views");
                } else {
                    holder.tv_view.setText(series.getView() + " view");
                }
                // Visibility is set in both branches because a recycled holder may still carry the
                // badge state of an earlier row.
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
     * Joins non-blank names with ", " and keeps each name as stored, untrimmed; a null or empty
     * list gives "". For example, ["Action", null, "  ", "Drama"] gives "Action, Drama".
     */
    private String getCategoriesText(List<String> categories) {
        if (categories == null || categories.isEmpty()) {
            return "";
        }
        
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < categories.size(); i++) {
            String category = categories.get(i);
            if (category != null && !category.trim().isEmpty()) {
                // The separator goes before every kept name except the first, so skipped entries
                // never leave a stray comma.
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
        // This null test picks the layout in onCreateViewHolder and matches the null test in
        // onBindViewHolder, so placeholder rows are inflated as shimmer and never bound.
        SearchSeries item = data.get(position);
        if (item == null)
            return 2;
        else {
            return 1;
        }
    }
}
