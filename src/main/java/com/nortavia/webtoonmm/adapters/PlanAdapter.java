/*
 * Shows a list of Plan items in a RecyclerView, with each row an item_plan view whose two text
 * fields show the plan's point and price. The adapter keeps a reference to the caller's list, so
 * later changes to that list show up only after the caller notifies the adapter.
 */
package com.nortavia.webtoonmm.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nortavia.webtoonmm.R;
import com.nortavia.webtoonmm.models.Plan;

import java.util.ArrayList;

public class PlanAdapter extends RecyclerView.Adapter<PlanAdapter.Holder>{
    private final ArrayList<Plan> data;
    private final LayoutInflater mInflater;
    private final Activity activity;
    /**
     * Inner, non-static class, so its click listener can reach the adapter's data list.
     */
    public class Holder extends RecyclerView.ViewHolder {
        TextView tv_point;
        TextView tv_price;

        public Holder(View view) {
            super(view);
            tv_point = view.findViewById(R.id.tv_point);
            tv_price = view.findViewById(R.id.tv_price);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Plan plan = data.get(getAbsoluteAdapterPosition());
                }
            });
        }
    }
    public PlanAdapter(Activity activity, ArrayList<Plan> data) {
        this.data = data;
        this.activity = activity;
        mInflater = LayoutInflater.from(activity);
        // Reads "userName" from the app-private "GeneralData" preferences once, at construction;
        // the value is null when no name is stored.
        this.sharedPreferences = activity.getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        this.currentUserName = sharedPreferences.getString("userName", null);
    }

    final String currentUserName;
    final SharedPreferences sharedPreferences;
    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_plan, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Plan plan = data.get(position);
        // Appending "" turns the number into its decimal text, so the String overload of setText
        // is used.
        holder.tv_point.setText(plan.getPoint()+"");
        holder.tv_price.setText(plan.getPrice()+"");
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own view type; for example, row 3 reports 3.
        // onCreateViewHolder ignores the type and always inflates item_plan.
        return position;
    }
}
