/*
 * Lists payment history entries. Each row shows a formatted date, the amount and point values when
 * they are positive, and an Approved or Pending status badge. onBindViewHolder sets visibility,
 * text, colour and background on every bind, so each field reflects only the current entry.
 */
package com.nortavia.webtoonmm.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.nortavia.webtoonmm.R;
import com.nortavia.webtoonmm.app.AppUtils;
import com.nortavia.webtoonmm.models.PaymentHistory;

import java.util.ArrayList;

public class PaymentHistoryAdapter extends RecyclerView.Adapter<PaymentHistoryAdapter.Holder> {
    private final ArrayList<PaymentHistory> data;
    private final LayoutInflater mInflater;
    private final Activity activity;
    final String currentUserName;
    final SharedPreferences sharedPreferences;

    // data is passed into the constructor
    public PaymentHistoryAdapter(Activity activity, ArrayList<PaymentHistory> data) {
        this.data = data;
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
        sharedPreferences = activity.getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        currentUserName = sharedPreferences.getString("userName", null);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_payment_history, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        // Every entry must be non-null, since this list has no placeholder layout.
        PaymentHistory history = data.get(position);
        // AppUtils.formatTime turns the stored date value into the displayed text.
        holder.tv_date.setText(AppUtils.formatTime(history.getDate()));

        // An amount of 0 or below hides the field; an amount of 5000, for example, shows as "5000
        // MMK".
        if (history.getAmount() > 0) {
            holder.tv_amount.setText(history.getAmount() + " MMK");
            holder.tv_amount.setVisibility(View.VISIBLE);
        } else {
            holder.tv_amount.setVisibility(View.GONE);
        }

        // Points follow the same rule without a unit: 0 or less hides the field, and 20 shows as
        // "20".
        if (history.getPoint() > 0) {
            holder.tv_point.setText(history.getPoint() + "");
            holder.tv_point.setVisibility(View.VISIBLE);
        } else {
            holder.tv_point.setVisibility(View.GONE);
        }

        // Verified entries get the success colour and the approved badge; all others read Pending
        // with the theme colour and the pending badge. Both branches set text, colour and
        // background, so nothing is left from an earlier bind.
        if (history.isVerified()) {
            holder.tv_status.setText("Approved");
            holder.tv_status.setTextColor(ContextCompat.getColor(activity,R.color.success));
            holder.tv_status.setBackgroundResource(R.drawable.bg_status_badge_approved);
        } else {
            holder.tv_status.setText("Pending");
            holder.tv_status.setTextColor(ContextCompat.getColor(activity,R.color.colorTheme));
            holder.tv_status.setBackgroundResource(R.drawable.bg_status_badge_pending);
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return data.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class Holder extends RecyclerView.ViewHolder {
        TextView tv_date, tv_amount, tv_point, tv_status;

        public Holder(View itemView) {
            super(itemView);
            tv_date = itemView.findViewById(R.id.tv_date);
            tv_amount = itemView.findViewById(R.id.tv_amount);
            tv_point = itemView.findViewById(R.id.tv_point);
            tv_status = itemView.findViewById(R.id.tv_status);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Using the position as view type gives each row its own holder type, so holders are
        // reused only for the same position.
        return position;
    }

}
