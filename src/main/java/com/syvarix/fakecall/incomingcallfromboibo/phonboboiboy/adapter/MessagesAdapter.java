/*
 * Shows a RecyclerView of message strings. A tap reports the item's position to the listener, then
 * moves that message to the last slot by swapping it with the current last one.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.R;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.listeners.OnMessageItemClickListner;

import java.util.Collections;
import java.util.List;

public class MessagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = MessagesAdapter.class.getSimpleName();
    private Context context;
    private List<String> messagesList;
    private OnMessageItemClickListner onMessageItemClickListner;

    public MessagesAdapter(Context context, List<String> messagesList, OnMessageItemClickListner onMessageItemClickListner) {
        this.context = context;
        this.messagesList = messagesList;
        this.onMessageItemClickListner = onMessageItemClickListner;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d(TAG, "onCreateViewHolder: ");
        // Inflated against the parent for its layout params but not attached, since RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.bottom_text_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d(TAG, "onBindViewHolder: ");
        // The holder parameter is typed as the base class, so the cast needs this check.
        if (holder instanceof ViewHolder) {
            ((ViewHolder) holder).message.setText(messagesList.get(position));
            holder.itemView.setOnClickListener(view -> {
                // Reads the position at tap time, since earlier swaps can leave the bound position
                // stale.
                int tapped = holder.getAdapterPosition();
                onMessageItemClickListner.onMessageClick(tapped);
                // E.g. with 4 messages, tapping item 1 swaps items 1 and 3 and only those two rows
                // are rebound; the listener sees the position from before the swap.
                Collections.swap(messagesList, tapped, messagesList.size() - 1);
                notifyItemChanged(tapped);
                notifyItemChanged(messagesList.size() - 1);

            });
        }
    }

    @Override
    public int getItemCount() {
        return messagesList.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private TextView message;

        public ViewHolder(View itemView) {
            super(itemView);
            message = itemView.findViewById(R.id.tv_message_txt);

        }
    }
}
