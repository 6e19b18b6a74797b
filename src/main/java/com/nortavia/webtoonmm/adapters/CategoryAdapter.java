/*
 * Shows Category titles as RecyclerView rows and draws a shimmer placeholder wherever the list
 * holds null. getItemViewType picks the layout, and onBindViewHolder sets only the title. The
 * click handler, set once per holder, opens SeriesActivity for the category under the tapped row.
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
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortavia.webtoonmm.R;
import com.nortavia.webtoonmm.SeriesActivity;
import com.nortavia.webtoonmm.models.Category;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.Holder> {
    private final ArrayList<Category> data;
    private final LayoutInflater mInflater;
    private final Activity activity;
    final String currentUserName;
    final SharedPreferences sharedPreferences;

    // data is passed into the constructor
    public CategoryAdapter(Activity activity, ArrayList<Category> data) {
        this.data = data;
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
        sharedPreferences = activity.getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        currentUserName = sharedPreferences.getString("userName", null);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view;
        // Type 1 marks a real category; anything else gets the shimmer layout.
        if (viewType == 1)
            view = mInflater.inflate(R.layout.item_category, parent, false);
        else
            view = mInflater.inflate(R.layout.item_category_shimmer, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {

        Category category = data.get(position);
        // Nothing is bound for placeholder rows, and a failure in setText is only logged.
        if (category != null) {
            try {
                holder.tv.setText(category.getTitle());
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
        TextView tv;

        public Holder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_category);
            // The listener is set once per holder and looks up the entry by its current adapter
            // position at tap time. A recycled holder therefore opens whichever category it shows
            // now.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Category category = data.get(getAbsoluteAdapterPosition());
                    // A tap on a placeholder row does nothing.
                    if (category != null) {
                        Intent i = new Intent(activity, SeriesActivity.class);
                        // The category id goes out as a string under "query", with the title
                        // alongside it for the next screen.
                        i.putExtra("query", "" + category.getId());
                        i.putExtra("title", category.getTitle());
                        activity.startActivity(i);
                    }
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Null entries are placeholders (type 2); all others are real rows (type 1).
        Category category = data.get(position);
        if (category == null) {
            return 2;
        }
        return 1;
    }

}
