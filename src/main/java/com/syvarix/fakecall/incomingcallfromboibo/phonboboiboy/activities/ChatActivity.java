/*
 * Shows a stored chat with one contact and lets the user send canned messages, each answered by a
 * canned reply five seconds later. Stored rows for the contact are loaded through DatabaseHelper
 * into parallel lists that back a ChatAdapter on the ListView. Each sent or received message is
 * saved to the database and appended to those same lists. A RecyclerView of choices comes from the
 * Messges string array, and the reply for each choice comes from Answers at the same index. The
 * header offers voice and video call screens, a menu that deletes chat history, and back.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.R;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.adapter.ChatAdapter;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.adapter.MessagesAdapter;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui.SystemCallActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui.WAVideoCallActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.listeners.OnMessageItemClickListner;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.DatabaseHelper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class ChatActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {


    private static final String TAG = "USER Activity";
    // declaration of class members
    TextView name;
    public ListView chatlist;
    /**
     * Row ids of the stored messages. SaveChatUser rebuilds this list from the database, while the
     * other lists only grow.
     */
    ArrayList<String> chatid = new ArrayList<String>();
    ImageView iv_back;
    DatabaseHelper databaseHelper;
    int user_id;
    String username;
    /**
     * "yes" marks a text row.
     */
    String istext;
    /**
     * "yes" for a message the user sent, "no" for the contact's reply.
     */
    String sender;
    byte[] profile;
    Bitmap bitmap;
    ImageView user_icon;
    private static final int PERMISSIONS_REQUEST_CAMERA = 101;
    private MediaPlayer mp;
    TextView visibilitystatus;

    String online;

    String typing;

    private List<String> messagesList;
    private List<String> answerList;
    private RecyclerView messagesRV;
    private MessagesAdapter adapter;
    private RelativeLayout rl_adview;


    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);



        // The background image path comes from the static tokenname. When it is null, the layout's
        // own background stays.
        imagepath = tokenname;
        databaseHelper = new DatabaseHelper(this);
        // getExtras() must be non-null and carry these keys. The id picks which stored
        // conversation is shown and written to.
        user_id = getIntent().getExtras().getInt("USER_ID");
        username = getIntent().getExtras().getString("USER_NAME");
        online = getIntent().getExtras().getString("USER_ONLINE");
        typing = getIntent().getExtras().getString("USER_TYPING");
        Call = findViewById(R.id.imCall);

        name = findViewById(R.id.username);
        name.setText("" + username);

        mp = MediaPlayer.create(this, R.raw.message_send);



        More = findViewById(R.id.more);
        VideoCall = findViewById(R.id.videocall);

        iv_back = findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);

        chatlist = findViewById(R.id.chatlist);

        chatbackground = findViewById(R.id.chatbackground);
        if (imagepath != null) {
            try {

                // The file is turned into a content Uri through FileProvider with this authority
                // and read through the ContentResolver. An IOException is only printed.
                bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), FileProvider.getUriForFile(ChatActivity.this, "android.arch.core.provider", new File(imagepath)));
            } catch (IOException e) {
                e.printStackTrace();
            }
            BitmapDrawable background = new BitmapDrawable(bitmap);
            chatbackground.setBackgroundDrawable(background);
        }

        chatlist.setOnItemClickListener(this);
        // Loads the stored history before the call buttons and message choices are set up.
        DisplayChat();

        chatbackground = findViewById(R.id.chatbackground);

        Call.setOnClickListener(new btnCallListner());
        More.setOnClickListener(new btnMoreListner());
        VideoCall.setOnClickListener(new btnVideoCallListner());


        // Arrays.asList gives fixed-size lists: elements can be swapped but not added or removed.
        // The two arrays must have the same length so that each index pairs a message with its
        // answer.
        messagesList = Arrays.asList(getResources().getStringArray(R.array.Messges));
        answerList = Arrays.asList(getResources().getStringArray(R.array.Answers));

        messagesRV = findViewById(R.id.rv_messges);

        rl_adview = findViewById(R.id.rl_adview);

        adapter = new MessagesAdapter(this, messagesList, new OnMessageItemClickListner() {
            @Override
            public void onMessageClick(int pos) {

                // sendMessage reads the answer at pos before the swap below, so the reply matches
                // the tapped message. For example, with 5 entries, tapping 1 sends message 1 and
                // queues answer 1, then the answer at 1 trades places with the one at 4.
                sendMessage(pos);
                // The adapter swaps the tapped message with the last one; its answer follows it.
                Collections.swap(answerList, pos, answerList.size() - 1);
            }
        });

        messagesRV.setAdapter(adapter);

    }


    private void sendMessage(int pos) {

        // These shared fields are overwritten for every message. imagepath becomes a single space,
        // so the background path read in onCreate is no longer held.
        sender = "yes";
        istext = "yes";
        imagepath = " ";

        playSound();

        SaveChatUser(user_id, sender, istext, imagepath,messagesList.get(pos));
        // The answer is captured now because the answer list is reordered right after this method
        // returns.
        final String answer = answerList.get(pos);
        // the canned answer arrives five seconds after the sent message
        new CountDownTimer(5000, 1000) {

            public void onTick(long millisUntilFinished) {
                // Nothing

            }

            // Each tap starts its own timer, so quick taps give replies in tap order, each five
            // seconds after its own send.
            public void onFinish() {
                sender = "no";
                istext = "yes";
                imagepath = " ";
                playSound();
                SaveChatUser(user_id, sender, istext, imagepath,answer);
            }
        }.start();


    }

    LinearLayout More, VideoCall;
    ImageView more_chat;
    RelativeLayout chatbackground;

    Uri uri;

    String imagepath;
    ImageView threeDots, Call;
    private RelativeLayout shimmerNative;


    private void playSound() {
        // Reuses one MediaPlayer created in onCreate; after onDestroy has released it, a reply
        // that is still due is saved without the sound.
        if (mp != null) {
            mp.start();
        }
    }

    private Bitmap getImagefromdatabase(byte[] imageBytes) {
        // Decodes the bytes, re-encodes them as JPEG at quality 100 and decodes that result again,
        // so the returned bitmap has no alpha channel.
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
        byte[] imageBytes1 = byteArrayOutputStream.toByteArray();
        return BitmapFactory.decodeByteArray(imageBytes1, 0, imageBytes1.length);


    }

    ArrayList<String> imagepathList = new ArrayList<>();
    ArrayList<String> ismessagetype = new ArrayList<>();

    public void DisplayChat() {

        // The contact id is passed as a string. Rows are read by column name, and the cursor is
        // closed after the loop.
        Cursor cursor = databaseHelper.getUserChatHistory("" + user_id);

        Log.d("Total Colounmn", "" + cursor.getCount());

        cursor.moveToFirst();
        for (int i = 0; i < cursor.getCount(); i++) {
            int chatid = cursor.getInt(cursor.getColumnIndex("chatid"));
            String sender = cursor.getString(cursor.getColumnIndex("sender"));
            String ismessagetype = cursor.getString(cursor.getColumnIndex("ismsg"));
            String msg = cursor.getString(cursor.getColumnIndex("msg"));
            String time = cursor.getString(cursor.getColumnIndex("time"));
            String msgstatus = cursor.getString(cursor.getColumnIndex("msgstatus"));
            String imagepath = cursor.getString(cursor.getColumnIndex("imagepath"));


            // The seven lists stay parallel: index i in each one describes the same message.
            messageArray.add(msg);
            senderUser.add(sender);
            msgtime.add(time);
            msgstatuslist.add(msgstatus);
            this.chatid.add("" + chatid);
            this.ismessagetype.add(ismessagetype);
            this.imagepathList.add(imagepath);
            cursor.moveToNext();

            Log.i(TAG, "DisplayChat: " + this.chatid);
            // When there are no stored rows, the loop never runs and no adapter is set until the
            // first SaveChatUser.
            chatlist.setAdapter(new ChatAdapter(this, messageArray, senderUser, msgtime, msgstatuslist, this.ismessagetype, this.imagepathList));
            // Keeps the newest message at the bottom and scrolls to it when the data changes.
            chatlist.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            chatlist.setStackFromBottom(true);


        }
        cursor.close();
    }

    ArrayList<String> messageArray = new ArrayList<String>();
    ArrayList<String> msgstatuslist = new ArrayList<String>();
    ArrayList<String> msgtime = new ArrayList<String>();
    ArrayList<String> senderUser = new ArrayList<String>();


    /**
     * Static, so every instance shares it. onCreate reads it as the file path of the chat
     * background.
     */
    public static String tokenname;
    public static Bitmap callImages;

    // click listener for the more menu
    private class btnMoreListner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            PopupMenu popupMenu = new PopupMenu(ChatActivity.this, v);
            popupMenu.getMenuInflater().inflate(R.menu.popup_menu, popupMenu.getMenu());


            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                // Every item in the popup menu leads to the same delete confirmation.
                public boolean onMenuItemClick(MenuItem item) {

                    ShowAlertDialog();


                    return true;
                }
            });


            popupMenu.show();


        }
    }


    public void onClick(View v) {
        // Only the back arrow is routed here; any other id does nothing.
        switch (v.getId()) {


            case R.id.iv_back:
                finish();
                break;


        }
    }


    // Create An Alert Dialog to Show when user Click on Delete Button if User sure to Delete then it will delete the chat permanently but if User Dismiss it then nothing happen.
    private void ShowAlertDialog() {

        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle("Are you sure to DELETE this chat..?").setMessage("This will delete all your chat history.").setPositiveButton("Yes", new DialogInterface.OnClickListener() { // User click on Yes Button
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // clearAlldata takes no contact id. After it, the screen closes instead of
                // redrawing the emptied list.
                databaseHelper.clearAlldata();
                finish();
            }
        }).setNegativeButton("No", new DialogInterface.OnClickListener() {// User click on No Button
            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        }).show();


    }

    private void SaveChatUser(int UserId, String sender, String istext, String imagepath, String textmessage) {


        Calendar c = Calendar.getInstance();
        // 24-hour time in the default locale, for example 14:05 for five past two in the
        // afternoon.
        SimpleDateFormat df = new SimpleDateFormat("HH:mm");

        String saveCurrentTime = df.format(c.getTime());

        // save data to database
        databaseHelper.saveUserChat("" + UserId, sender, istext, textmessage, saveCurrentTime, "read", imagepath);
        // Every message is saved with status "read". The history is then read back, so count
        // includes the new row.
        Cursor cursor = databaseHelper.getUserChatHistory("" + UserId);

        int count = cursor.getCount();
        Log.d("Total Colounmn", "" + cursor.getCount());

        cursor.moveToFirst();
        // The id list is rebuilt from the stored rows, one id per row.
        this.chatid.clear();
        for (int i = 0; i < cursor.getCount(); i++) {

            int chatid = cursor.getInt(cursor.getColumnIndex("chatid"));
            this.chatid.add("" + chatid);
            cursor.moveToNext();

        }
        cursor.close();
        // Scrolls toward the row count, which is the index just past the new last row.
        chatlist.smoothScrollToPosition(count);
        // display chat on screen

        messageArray.add(textmessage);
        // The new message is appended to the in-memory parallel lists rather than reloaded from
        // the cursor.
        senderUser.add(sender);

        msgtime.add(saveCurrentTime);
        msgstatuslist.add("read");
        this.ismessagetype.add(istext);
        this.imagepathList.add(imagepath);

        // Each save replaces the old adapter with a new one over the same lists.
        ChatAdapter chatAdapter = new ChatAdapter(this, messageArray, senderUser, msgtime, msgstatuslist, this.ismessagetype, this.imagepathList);
        chatlist.setAdapter(chatAdapter);

        chatAdapter.getCount();
        chatAdapter.notifyDataSetInvalidated();


        chatAdapter.notifyDataSetChanged();


    }



    // main activity On Back Pressed Method
    public void onBackPressed() {


        super.onBackPressed();
    }


    private class btnVideoCallListner implements View.OnClickListener {
        @Override
        public void onClick(View v) {

            // Opens the video call screen directly, with no extras.
            Intent intent = new Intent(ChatActivity.this, WAVideoCallActivity.class);
            startActivity(intent);
        }
    }

    private class btnCallListner implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Opens the system-style call screen at once, with no extras and no alarm.
            Intent intent = new Intent(ChatActivity.this, SystemCallActivity.class);
            startActivity(intent);
        }
    }

    protected void onDestroy() {

        // mp can be null if MediaPlayer.create failed, so release is guarded. It is then dropped,
        // so a reply still due after this does not start a released player.
        if (mp != null) {
            mp.release();
            mp = null;
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }
}
