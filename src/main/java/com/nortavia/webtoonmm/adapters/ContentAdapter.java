/*
 * Shows each Content entry as one full image, loaded by Picasso into an ImageView wrapped in a
 * shimmer. onBindViewHolder starts the load, and both outcomes stop the shimmer; a failed load
 * shows the launcher icon instead. Null entries are skipped, so their shimmer keeps running.
 */
package com.nortavia.webtoonmm.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.nortavia.webtoonmm.R;
import com.nortavia.webtoonmm.models.Content;

import java.util.ArrayList;

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.Holder> {
    private final ArrayList<Content> data;
    private final LayoutInflater mInflater;
    private final Activity activity;
    final String currentUserName;
    final SharedPreferences sharedPreferences;

    // data is passed into the constructor
    public ContentAdapter(Activity activity, ArrayList<Content> data) {
        this.data = data;
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
        sharedPreferences = activity.getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        currentUserName = sharedPreferences.getString("userName", null);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Only one layout is used, and the loading shimmer lives inside it rather than in a
        // separate placeholder layout.
        View view = mInflater.inflate(R.layout.item_content, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {

        Content content = data.get(position);
        if (content != null) {
            try {
                // centerInside with fit scales the image to the view's measured size without
                // cropping. error() puts the launcher icon in place of an image that fails to
                // load.
                Picasso.get().load(content.getUrl()).centerInside().fit().error(R.mipmap.ic_launcher).into(holder.iv, new Callback() {
                    @Override
                    public void onSuccess() {
                        // The shimmer is stopped on both success and error, so it ends once
                        // loading finishes either way.
                        holder.shimmerFrameLayout.hideShimmer();
                    }

                    @Override
                    public void onError(Exception e) {
                        Log.e("Image Display err ", e.toString());
                        holder.shimmerFrameLayout.hideShimmer();
                    }
                });

            } catch (Exception e) {
                // An empty address throws before Picasso takes the request, so no callback runs.
                Log.e("SeriesAdapter ", e.toString());
                // Same fallback as a failed load: the launcher icon with the shimmer stopped.
                holder.iv.setImageResource(R.mipmap.ic_launcher);
                holder.shimmerFrameLayout.hideShimmer();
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
        ShimmerFrameLayout shimmerFrameLayout;
        ImageView iv;

        public Holder(View itemView) {
            super(itemView);
            shimmerFrameLayout = itemView.findViewById(R.id.shimmer_container);
            iv = itemView.findViewById(R.id.iv_content);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so RecyclerView reuses a holder only at the
        // position it was created for and each row keeps its own loaded image.
        return position;
    }

}
