/*
 * Drives ChatActivity for user 1. A tapped canned message from the Messges array is shown as sent,
 * and the reply at the same index in Answers arrives five seconds later, even when the chat has
 * closed in between. History saved in DatabaseHelper is shown on open, filtered by user and in
 * send order. The delete menu's dialog clears history only on yes, and the call icons open the
 * call screens. Helpers read rows back through the chat list adapter and reach the popup menu's
 * list by walking its views.
 */
package com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.activities.ChatActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui.SystemCallActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.call_ui.WAVideoCallActivity;
import com.syvarix.fakecall.incomingcallfromboibo.phonboboiboy.utils.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Parallel lists: the reply to messages.get(i) is answers.get(i).
     */
    private List<String> messages, answers;
    /**
     * Kept so a test can take the opened chat through pause, stop and destroy.
     */
    private ActivityController<ChatActivity> controller;
    /**
     * Filled by the create listener in creation order, so index 0 is the first player the chat
     * makes.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void deviceMedia() {
        // The send sound is registered as a 100 ms clip with no preparation delay, so the shadow
        // player can load it.
        Uri sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.message_send);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, sound), new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        messages = Arrays.asList(context.getResources().getStringArray(R.array.Messges));
        answers = Arrays.asList(context.getResources().getStringArray(R.array.Answers));
    }

    private ChatActivity open() {
        // USER_ID is passed as an int; the history tests save rows under the string "1" and expect
        // them shown for this user.
        Intent intent = new Intent(context, ChatActivity.class)
                .putExtra("USER_ID", 1)
                .putExtra("USER_NAME", "Boboi Boy")
                .putExtra("USER_ONLINE", "online")
                .putExtra("USER_TYPING", "Typing");
        controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        // Lets posted work, such as loading history into the list, finish before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    /** The texts shown in the chat, each row's sent or received bubble. */
    private String shown(ChatActivity chat, int row) {
        ListView list = chat.findViewById(R.id.chatlist);
        View view = list.getAdapter().getView(row, null, list);
        // A row is sent when its sender layout is visible; otherwise its received bubble's text is
        // read.
        boolean sent = view.findViewById(R.id.senderLayout).getVisibility() == View.VISIBLE;
        return (sent ? "sent " : "received ") + ((TextView) view.findViewById(sent ? R.id.send : R.id.receive)).getText();
    }

    private int rows(ChatActivity chat) {
        ListView list = chat.findViewById(R.id.chatlist);
        // Before any message the list has no adapter, which counts as zero rows.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    /** Taps a canned message row and returns the text that it showed. */
    private String tap(ChatActivity chat, int position) {
        RecyclerView messagesView = chat.findViewById(R.id.rv_messges);
        // The message list is laid out by setup and idle, so the holder for this position exists.
        View row = messagesView.findViewHolderForAdapterPosition(position).itemView;
        // Read before the click, so the caller can match the sent text and find its paired reply.
        String text = ((TextView) row.findViewById(R.id.tv_message_txt)).getText().toString();
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    @Test
    public void tappedMessageIsSentAndItsReplyArrivesFiveSecondsLater() {
        ChatActivity chat = open();
        String text = tap(chat, 1);

        assertEquals(1, rows(chat));
        assertEquals("sent " + text, shown(chat, 0));
        // At four seconds only the sent row exists; one more second brings the reply, so it is
        // posted five seconds after the tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, rows(chat));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, rows(chat));
        // The reply is looked up by position: if the tapped text is Messges[3], Answers[3] is
        // expected.
        assertEquals("received " + answers.get(messages.indexOf(text)), shown(chat, 1));
    }

    @Test
    public void eachTapSendsTheRowsTextAndItsPairedReply() {
        ChatActivity chat = open();
        // Rows alternate sent then received, so tap i fills rows 2i and 2i+1; the third tap fills
        // rows 4 and 5.
        for (int i = 0; i < 3; i++) {
            // The text is read again on each tap rather than assumed to stay the same.
            String text = tap(chat, 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            assertEquals("sent " + text, shown(chat, 2 * i));
            assertEquals("received " + answers.get(messages.indexOf(text)), shown(chat, 2 * i + 1));
        }
    }

    @Test
    public void replyDueAfterTheChatClosesIsKeptForTheNextVisit() {
        String text = tap(open(), 1);
        // As on a device, a released player throws when it is started again.
        players.get(0).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The chat is destroyed before the reply is due.
        controller.pause().stop().destroy();
        // The reply then comes due with no screen open.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        ChatActivity again = open();
        // The reopened chat shows the sent row and the late reply, both read back from history.
        assertEquals(2, rows(again));
        assertEquals("received " + answers.get(messages.indexOf(text)), shown(again, 1));
    }

    @Test
    public void historyIsShownWhenTheChatOpensAgain() {
        DatabaseHelper db = new DatabaseHelper(context);
        // Rows for users "1" and "2" are mixed; sender "yes" shows as sent and "no" as received.
        db.saveUserChat("1", "yes", "yes", "Hello", "10:00", "read", " ");
        db.saveUserChat("2", "yes", "yes", "Other user", "10:01", "read", " ");
        db.saveUserChat("1", "no", "yes", "Hi there", "10:02", "read", " ");

        ChatActivity chat = open();
        // Only user 1's two rows appear, in the order they were saved.
        assertEquals(2, rows(chat));
        assertEquals("sent Hello", shown(chat, 0));
        assertEquals("received Hi there", shown(chat, 1));
    }

    /**
     * Opens the overflow menu, picks its first item and returns the dialog it shows.
     */
    private AlertDialog askToDelete(ChatActivity chat) {
        chat.findViewById(R.id.more).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The menu's list sits inside the popup's content view, so it is found by search.
        ListView menu = (ListView) findList(shadowOf(context).getLatestPopupWindow().getContentView());
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Depth-first: returns the first ListView found, or null when the tree has none; a view that
     * is not a group has no children to search.
     */
    private static View findList(View view) {
        if (view instanceof ListView) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void deleteAsksThenYesClearsTheHistoryAndNoKeepsIt() {
        new DatabaseHelper(context).saveUserChat("1", "yes", "yes", "Hello", "10:00", "read", " ");
        ChatActivity chat = open();

        // No must leave both the screen and the saved row in place.
        askToDelete(chat).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(chat.isFinishing());
        // A new helper opens the same chat.db, so it sees what the screen deleted or kept.
        assertEquals(1, new DatabaseHelper(context).getUserChatHistory("1").getCount());

        // Yes clears the history and closes the chat.
        askToDelete(chat).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(chat.isFinishing());
        assertEquals(0, new DatabaseHelper(context).getUserChatHistory("1").getCount());
    }

    @Test
    public void callIconsOpenTheCallScreens() {
        ChatActivity chat = open();
        // The phone icon opens the system call screen and the video icon the WA video call screen.
        chat.findViewById(R.id.imCall).performClick();
        assertEquals(SystemCallActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        chat.findViewById(R.id.videocall).performClick();
        assertEquals(WAVideoCallActivity.class.getName(), shadowOf(chat).getNextStartedActivity().getComponent().getClassName());
        chat.findViewById(R.id.iv_back).performClick();
        assertTrue(chat.isFinishing());
    }
}
