/*
 * Lists payment methods with their type, phone and account name, and lets the user copy the phone
 * to the clipboard either from the copy button or by tapping the row. The button's listener is set
 * on each bind and holds that bind's entry. The row listener is set once in the holder and looks
 * up the entry by adapter position at tap time. Both copy the same text under the same clip label
 * and confirm with a toast.
 */
package com.nortavia.webtoonmm.adapters;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.nortavia.webtoonmm.R;
import com.nortavia.webtoonmm.models.PaymentMethod;

import java.util.ArrayList;

public class PaymentMethodAdapter extends RecyclerView.Adapter<PaymentMethodAdapter.Holder> {
    private final ArrayList<PaymentMethod> data;
    private final LayoutInflater mInflater;
    private final Activity activity;
    final String currentUserName;
    final SharedPreferences sharedPreferences;

    // data is passed into the constructor
    public PaymentMethodAdapter(Activity activity, ArrayList<PaymentMethod> data) {
        this.data = data;
        this.activity = activity;
        this.mInflater = LayoutInflater.from(activity);
        sharedPreferences = activity.getSharedPreferences("GeneralData", Context.MODE_PRIVATE);
        currentUserName = sharedPreferences.getString("userName", null);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_payment_method, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        // Entries are used without a null check, so the list must not hold placeholders.
        PaymentMethod model = data.get(position);
        holder.tv_paymentType.setText(model.getPaymentMethod());
        holder.tv_phone.setText(model.getPhone());
        holder.tv_accountName.setText(model.getAccountName());

        // Set again on every bind, replacing the previous listener, so the button copies the entry
        // now shown in this row.
        holder.copy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip carries only the phone text; "Webtoon" is its label, not copied
                // content.
                ClipData clip = ClipData.newPlainText("Webtoon", model.getPhone());
                // Setting the primary clip replaces whatever was on the clipboard.
                clipboard.setPrimaryClip(clip);
                Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show();
            }
        });

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return data.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class Holder extends RecyclerView.ViewHolder {
        TextView tv_paymentType, tv_phone, tv_accountName;
        LinearLayout copy;

        public Holder(View itemView) {
            super(itemView);
            tv_paymentType = itemView.findViewById(R.id.tv_payment_type);
            tv_phone = itemView.findViewById(R.id.tv_phone);
            tv_accountName = itemView.findViewById(R.id.tv_account_name);
            copy = itemView.findViewById(R.id.copy);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is looked up by current adapter position, because this listener
                    // outlives any single bind.
                    PaymentMethod pm = data.get(getAbsoluteAdapterPosition());

                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("Webtoon", pm.getPhone());
                    clipboard.setPrimaryClip(clip);
                    Toast.makeText(activity, "Copied", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Each position has its own view type, so a holder is reused only at the position it was
        // created for.
        return position;
    }

}
