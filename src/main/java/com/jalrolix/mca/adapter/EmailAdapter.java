/*
 * Binds a list of Email objects to a RecyclerView, one row per address with a remove icon. A tap
 * on that icon is only reported to the Listener with the row's index. The adapter never changes
 * the list itself, so the owner removes the item and notifies the adapter.
 */
package com.jalrolix.mca.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalrolix.mca.R;
import com.jalrolix.mca.model.Email;

import java.util.List;

public class EmailAdapter extends RecyclerView.Adapter<EmailAdapter.RecyclerViewHolder> {
    private List<Email> datas;
    private Context context;
    private Listener listener;

    public interface Listener {
        void onRemoveClick(int index);
    }

    public EmailAdapter(List<Email> datas, Context context, Listener listener) {
        this.datas = datas;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public RecyclerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_email, parent, false);
        return new RecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerViewHolder holder, final int position) {
        holder.tv_email.setText(datas.get(position).email);
        holder.imv_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound, so after an insert or removal
                // that is not followed by a rebind, a tap reports the old index; listener must be
                // non-null.
                listener.onRemoveClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        // datas must be non-null; it is held by reference, so the owner's edits show after a
        // notify call.
        return datas.size();
    }

    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_email;
        public ImageView imv_remove;

        public RecyclerViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_email = itemView.findViewById(R.id.tv_email);
            imv_remove = itemView.findViewById(R.id.imv_remove);
        }
    }
}
