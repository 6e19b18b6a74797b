/*
 * Binds a list of Carousel entries to RecyclerView rows, where a null entry stands for a row still
 * loading and is drawn with a shimmer layout instead of the real card. getItemViewType picks the
 * layout for each position and onCreateViewHolder inflates it. onBindViewHolder then fills the
 * cover, title and a shortened description, and wires taps to open SeriesDetailActivity. The list
 * is stored without copying, so the caller changes it and notifies the adapter itself.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortavia.webtoonmm.R;
import com.nortavia.webtoonmm.SeriesDetailActivity;
import com.nortavia.webtoonmm.app.AppUtils;
import com.nortavia.webtoonmm.models.Carousel;

import java.util.ArrayList;

public class CarouselAdapter extends RecyclerView.Adapter<CarouselAdapter.Holder> {
    private final ArrayList<Carousel> data;
    private final LayoutInflater mInflater;
    private final Activity activity;
    final String currentUserName;
    final SharedPreferences sharedPreferences;

    // data is passed into the constructor
    public CarouselAdapter(Activity activity, ArrayList<Carousel> data) {
        this.data = data;
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
        // The stored user name is read once here, so later changes to the preferences are not seen
        // by this adapter.
        sharedPreferences = activity.getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        currentUserName = sharedPreferences.getString("userName", null);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type 1 comes from getItemViewType for a non-null entry; any other type gets the shimmer
        // placeholder layout.
        if (viewType == 1)
            view = mInflater.inflate(R.layout.item_carousel, parent, false);
        else
            view = mInflater.inflate(R.layout.item_carousel_shimmer, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {

        Carousel series = data.get(position);
        // Placeholder rows are left as inflated, with nothing bound.
        if (series != null) {
            // Any exception while binding, such as a null description reaching length(), is caught
            // and logged, and the rest of this row's views keep what they held.
            try {
                AppUtils.setPhotoFromRealUrl(holder.iv_cover, series.getCover_url());
                holder.tv_title.setText(series.getTitle());

                String description = series.getDescription();
                // Descriptions under 100 characters are shown whole. Longer ones are cut to the
                // first 90 characters plus " ...", so a 150-character text becomes 94 characters
                // while a 99-character one stays as it is.
                if (description.length() < 100)
                    holder.tv_description.setText(description);
                else {
                    String after_trim = description.substring(0, 90);
                    holder.tv_description.setText(after_trim + " ...");
                }

                // One listener serves both the whole row and the watch button, passing id, title,
                // description and cover URL to the detail screen.
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Carousel carousel = data.get(position);
                        Intent i = new Intent(activity, SeriesDetailActivity.class);
                        i.putExtra("series_id", carousel.getId());
                        i.putExtra("title", carousel.getTitle());
                        i.putExtra("description", carousel.getDescription());
                        i.putExtra("image_url", carousel.getCover_url());
                        activity.startActivity(i);
                        // Replaces the default transition with a scale-in for the new screen and a
                        // fade-out for this one; it has to follow startActivity.
                        activity.overridePendingTransition(R.anim.scale_in, R.anim.fade_out);
                    }
                };
                holder.itemView.setOnClickListener(listener);
                holder.bt_watch.setOnClickListener(listener);

            } catch (Exception e) {
                Log.e("SeriesAdapter ", e.toString());
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return data.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class Holder extends RecyclerView.ViewHolder {
        ImageView iv_cover;
        TextView tv_title, tv_description;
        Button bt_watch;


        public Holder(View itemView) {
            super(itemView);
            iv_cover = itemView.findViewById(R.id.iv_cover);
            tv_title = itemView.findViewById(R.id.tv_title);
            tv_description = itemView.findViewById(R.id.tv_description);
            bt_watch = itemView.findViewById(R.id.bt_watch);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // A null entry marks a loading row: type 2 selects the shimmer layout and type 1 the real
        // card.
        Carousel carousel = data.get(position);
        if (carousel == null) {
            return 2;
        }
        return 1;
    }

}
