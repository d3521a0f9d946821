/*
 * Robolectric tests of the login, chat and forum screens against Firebase Realtime Database with
 * an anonymous sign-in before each test. Screens are built from intents carrying a "user" name and
 * a "color"; list contents are read through each ListView's adapter, and database results that
 * arrive later are awaited with Feeds.waitUntil. Every title and message includes the run's
 * nanoTime id, so a wait only ends on items this test wrote. The last test empties the rooms,
 * destroys the screens and then writes new data, checking that the loading dialog closes on empty
 * rooms and that destroyed screens add nothing.
 */
package com.cysavel.doogold;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import com.cysavel.doogold.activity.ChatActivity;
import com.cysavel.doogold.activity.ForumAddActivity;
import com.cysavel.doogold.activity.ForumMainActivity;
import com.cysavel.doogold.activity.ForumNodeActivity;
import com.cysavel.doogold.app.MainActivity;
import com.cysavel.doogold.model.ChatFireModel;
import com.cysavel.doogold.model.ChatListModel;
import com.cysavel.doogold.model.ForumFireModel;
import com.cysavel.doogold.model.ForumListModel;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.FirebaseDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Login, chat, forum list, add thread and thread comments (jobs 18 to 22), on the in-memory database. */
@RunWith(RobolectricTestRunner.class)
public class ChatForumTest {
    // The database lives for the whole run, so each test's names are its own.
    private final String id = Long.toString(System.nanoTime());

    @Before
    public void signIn() {
        // The returned sign-in task is started here and not waited on.
        FirebaseAuth.getInstance().signInAnonymously();
    }

    private static Intent extras(Class<?> screen) {
        // The "user" and "color" extras become the poster's name and color, which is why "Tester"
        // later appears as the thread author and in the mention text.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("user", "Tester").putExtra("color", "#2196F3");
    }

    private static Object item(ListView list, int position) {
        // Returns null for a negative or out-of-range position, so waits can poll a list still
        // loading, as with count - 1 = -1 on an empty list.
        return position >= 0 && list.getCount() > position ? list.getAdapter().getItem(position) : null;
    }

    private static String title(ListView list, int position) {
        Object item = item(list, position);
        // An empty string instead of null lets the waits call equals on the title before the list
        // has loaded.
        return item == null ? "" : ((ForumListModel) item).title;
    }

    /** Adds a thread through the forum's add item and the save item of the screen that it opens. */
    private static ForumAddActivity addThread(ForumMainActivity forum, String title, String content) {
        shadowOf(forum).clickMenuItem(R.id.action_add);
        // The add screen is built from the intent the forum screen started, so it carries the same
        // user and color extras.
        ForumAddActivity add = Robolectric.buildActivity(ForumAddActivity.class, shadowOf(forum).getNextStartedActivity()).setup().get();
        ((EditText) add.findViewById(R.id.edtTitle)).setText(title);
        ((EditText) add.findViewById(R.id.edtContent)).setText(content);
        // Save goes through the menu item; the screen finishes afterwards even when a field is
        // blank, as the blank-content test shows.
        shadowOf(add).clickMenuItem(R.id.action_save);
        return add;
    }

    @Test
    public void loginSavesNameAndOpensChatAndEmptyNameShowsMessage() throws Exception {
        // Opens MainActivity on its chat tab, where the login name field and the forum and login
        // buttons live.
        MainActivity activity = NewsTest.open(R.id.navigation_chat);
        EditText name = activity.findViewById(R.id.edtLoginUser);
        name.setText("");
        // With an empty name the forum button shows the Thai prompt toast and starts no screen.
        activity.findViewById(R.id.btnForum).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ป้อนชื่อของคุณ", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        name.setText("Somchai");
        activity.findViewById(R.id.btnLogin).performClick();
        // The chat screen starts only after asynchronous work, so the test polls with
        // peekNextStartedActivity, which unlike getNextStartedActivity leaves the intent in place
        // to be read next.
        Feeds.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("Somchai", chat.getStringExtra("user"));
        // The typed name is both passed as the "user" extra and saved as "loginUser" in the
        // default preferences.
        assertEquals("Somchai", PreferenceManager.getDefaultSharedPreferences(activity).getString("loginUser", ""));
    }

    @Test
    public void chatSendsMessageMentionsOnTapAndSkipsEmptyMessage() throws Exception {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, extras(ChatActivity.class)).setup().get();
        ListView list = chat.findViewById(R.id.listViewChat);
        EditText box = chat.findViewById(R.id.edtComment);
        box.setText("hello " + id);
        chat.findViewById(R.id.btnSend).performClick();
        // Sending empties the box at once, but the message shows in the list only when the
        // database reports it, so the wait checks the last item's comment.
        assertEquals("", box.getText().toString());
        Feeds.waitUntil(() -> item(list, list.getCount() - 1) != null
                && ((ChatListModel) item(list, list.getCount() - 1)).comment.equals("hello " + id));

        int count = list.getCount();
        // Tapping a message puts its sender's name into the box as a mention, with a space on each
        // side.
        list.performItemClick(null, count - 1, count - 1);
        assertEquals(" @Tester ", box.getText().toString());
        box.setText("");
        chat.findViewById(R.id.btnSend).performClick();
        // An empty box sends nothing, so after idling the list still has the same count.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, list.getCount());
    }

    @Test
    public void forumListShowsNewestFirstAndTapOpensThread() throws Exception {
        ForumMainActivity forum = Robolectric.buildActivity(ForumMainActivity.class, extras(ForumMainActivity.class)).setup().get();
        for (String name : new String[]{"first", "second", "third"}) {
            addThread(forum, name + " " + id, name);
        }
        ListView list = forum.findViewById(R.id.listViewForum);
        // Threads added first, second and third must be listed newest first, with the third at
        // position 0.
        Feeds.waitUntil(() -> title(list, 0).equals("third " + id));
        assertEquals("second " + id, title(list, 1));
        assertEquals("first " + id, title(list, 2));

        list.performItemClick(null, 0, 0);
        Intent thread = shadowOf(forum).getNextStartedActivity();
        assertEquals(ForumNodeActivity.class.getName(), thread.getComponent().getClassName());
        // The tapped thread's content and its key travel as the "forum-content" and "forum-id"
        // extras, the key being the item's forum field.
        assertEquals("third", thread.getStringExtra("forum-content"));
        assertEquals(((ForumListModel) item(list, 0)).forum, thread.getStringExtra("forum-id"));
    }

    @Test
    public void addThreadSavesAndBlankFieldClosesWithoutWriting() throws Exception {
        ForumMainActivity forum = Robolectric.buildActivity(ForumMainActivity.class, extras(ForumMainActivity.class)).setup().get();
        ListView list = forum.findViewById(R.id.listViewForum);
        // A filled title and content are saved under the "user" extra as author, and the add
        // screen finishes.
        assertTrue(addThread(forum, "saved " + id, "body").isFinishing());
        Feeds.waitUntil(() -> title(list, 0).equals("saved " + id));
        assertEquals("Tester", ((ForumListModel) item(list, 0)).name);

        // A blank content also closes the add screen but writes nothing, so after idling the
        // earlier thread is still at the top.
        assertTrue(addThread(forum, "blank " + id, "").isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("saved " + id, title(list, 0));
    }

    @Test
    public void threadCommentAppears() throws Exception {
        // A "-thread" key with this run's id has no comments yet, so the new comment must be the
        // only item.
        Intent intent = extras(ForumNodeActivity.class).putExtra("forum-id", "-thread" + id)
                .putExtra("forum-user", "Author").putExtra("forum-title", "Title").putExtra("forum-content", "Body");
        ForumNodeActivity thread = Robolectric.buildActivity(ForumNodeActivity.class, intent).setup().get();
        // The title and content extras are joined with a newline in the content field.
        assertEquals("Title\nBody", ((EditText) thread.findViewById(R.id.edtContent)).getText().toString());
        ListView list = thread.findViewById(R.id.listViewChat);
        ((EditText) thread.findViewById(R.id.edtChat)).setText("ดีครับ");
        thread.findViewById(R.id.btnSend).performClick();
        // The wait ends only when the single comment's text matches what was sent.
        Feeds.waitUntil(() -> list.getCount() == 1 && ((ChatListModel) item(list, 0)).comment.equals("ดีครับ"));
    }

    @Test
    public void emptyRoomsEndTheWaitAndClosedScreensStopListening() throws Exception {
        Map<String, Object> write = new HashMap<>();
        write.put("/doogold/chat", new HashMap<>());
        write.put("/doogold/forum-content", new HashMap<>());
        // Writing empty maps over the chat and forum-content paths leaves both rooms without
        // children.
        FirebaseDatabase.getInstance().getReference().updateChildren(write);
        ActivityController<ChatActivity> chat = Robolectric.buildActivity(ChatActivity.class, extras(ChatActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // The loading dialog must close even when a room has no children, instead of waiting for
        // an item that never comes.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ActivityController<ForumMainActivity> forum = Robolectric.buildActivity(ForumMainActivity.class, extras(ForumMainActivity.class)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        ActivityController<ForumNodeActivity> thread = Robolectric.buildActivity(ForumNodeActivity.class,
                extras(ForumNodeActivity.class).putExtra("forum-id", "-closed" + id)).setup();

        // All three screens are destroyed before the new data is written.
        chat.pause().stop().destroy();
        forum.pause().stop().destroy();
        thread.pause().stop().destroy();
        write.clear();
        // These paths are the chat room, the closed thread's comment list and the forum list, one
        // new item in each.
        write.put("/doogold/chat/-late" + id, new ChatFireModel("u", "#2196F3", "d", "Late", "late").toMap());
        write.put("/doogold/forum-comment/-closed" + id + "/-late", new ChatFireModel("u", "#2196F3", "d", "Late", "late").toMap());
        write.put("/doogold/forum-content/-late" + id, new ForumFireModel("u", "#2196F3", "d", "Late", "-late" + id, "late", "late").toMap());
        FirebaseDatabase.getInstance().getReference().updateChildren(write);
        shadowOf(Looper.getMainLooper()).idle();
        // All three adapters stay at zero, so screens that have been destroyed no longer add items
        // from the database.
        assertEquals(0, ((ListView) chat.get().findViewById(R.id.listViewChat)).getAdapter().getCount());
        assertEquals(0, ((ListView) forum.get().findViewById(R.id.listViewForum)).getAdapter().getCount());
        assertEquals(0, ((ListView) thread.get().findViewById(R.id.listViewChat)).getAdapter().getCount());
    }
}
