/*
 * Feeds a ListView chat thread from parallel string lists, where one position indexes the same
 * message in every list. getView builds a fresh row on each call. It compares the sender and
 * message-type flags at that position with "yes" to choose which bubble shows the text and its
 * time. The lists are held by reference, so a row shows their contents at the time it is drawn.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.R;

import java.util.ArrayList;

public class ChatAdapter extends BaseAdapter {
    /**
     * Static, so all instances share it; each constructor replaces it with one from the latest
     * context.
     */
    private static LayoutInflater inflater;
    /**
     * getView reads each list at the same index, so each must hold at least as many entries as
     * messageArray or that call throws.
     */
    private ArrayList<String> messageArray, msgstatuslist, time, ismessagetype, imagpath, sendUser;
    private Context context;

    public ChatAdapter(Context context, ArrayList<String> messageArray, ArrayList<String> sendUser, ArrayList<String> time, ArrayList<String> msgstatuslist, ArrayList<String> ismessagetype, ArrayList<String> imagpath) {
        this.context = context;
        this.messageArray = messageArray;
        this.sendUser = sendUser;
        this.time = time;
        this.msgstatuslist = msgstatuslist;
        this.ismessagetype = ismessagetype;
        this.imagpath = imagpath;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The row count comes from messageArray alone; e.g. 5 messages with only 4 times makes row
        // 4 fail in getView.
        return messageArray.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed as an Integer, not the message text.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        Holder holder;

        holder = new Holder();
        // A new row is inflated on every call, so the passed-in view is never reused and each
        // holder lives only for this call.
        view = inflater.inflate(R.layout.custlistview, null);


        holder.send = view.findViewById(R.id.send);
        holder.receive = view.findViewById(R.id.receive);


        holder.sendtime = view.findViewById(R.id.sendtime);
        holder.receivetime = view.findViewById(R.id.receivetime);

        holder.senderLayout = view.findViewById(R.id.senderLayout);
        holder.receiverLayout = view.findViewById(R.id.receiverLayout);

        String sendUserValue = sendUser.get(position);

        // With a null sender flag no branch runs, and the row keeps the layout's own visibility
        // and text.
        if (sendUserValue != null) {

            if (ismessagetype.get(position).equals("yes")) {

                // E.g. type "yes" with sender "yes" fills the sender bubble; any other sender
                // value fills the receiver bubble.
                if (sendUserValue.equals("yes")) {

                    // INVISIBLE, not GONE, so the hidden bubble still takes its space in the row.
                    holder.receiverLayout.setVisibility(View.INVISIBLE);
                    holder.senderLayout.setVisibility(View.VISIBLE);
                    holder.send.setText(messageArray.get(position));
                    holder.sendtime.setText(time.get(position));
                } else {
                    holder.senderLayout.setVisibility(View.INVISIBLE);
                    holder.receiverLayout.setVisibility(View.VISIBLE);
                    holder.receive.setText(messageArray.get(position));
                    holder.receivetime.setText(time.get(position));

                }
            } else {

                // For any type other than "yes" both bubbles are hidden, and the receiver text is
                // set whatever the sender flag is.
                if (sendUserValue.equals("yes")) {

                    holder.receiverLayout.setVisibility(View.INVISIBLE);
                    holder.senderLayout.setVisibility(View.INVISIBLE);
                    holder.receive.setText(messageArray.get(position));
                    holder.receivetime.setText(time.get(position));

                } else {

                    holder.receiverLayout.setVisibility(View.INVISIBLE);
                    holder.senderLayout.setVisibility(View.INVISIBLE);
                    holder.receive.setText(messageArray.get(position));
                    holder.receivetime.setText(time.get(position));
                }
            }

        }


        return view;
    }

    private class Holder {

        TextView send, receive, sendtime, receivetime;
        LinearLayout senderLayout, receiverLayout;

    }

}
