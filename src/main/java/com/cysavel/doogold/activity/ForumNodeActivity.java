/*
 * Shows one forum thread and its comments, which are stored under doogold/forum-comment and keyed
 * by the thread id from the forum-id extra. onCreate puts the title and body into edtContent, sets
 * the author's name as the screen title, and attaches a child listener to every comment of the
 * thread, with no limit on how many it loads. Comments use the same models and adapter as the chat
 * room, so each one has the same fields as a chat message. Sending a comment writes it under a
 * push key inside the thread's node, and the listener then adds it to the list.
 */
package com.cysavel.doogold.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.cysavel.doogold.R;
import com.cysavel.doogold.adapter.ChatListAdapter;
import com.cysavel.doogold.model.ChatFireModel;
import com.cysavel.doogold.model.ChatKeyModel;
import com.cysavel.doogold.model.ChatListModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class ForumNodeActivity extends AppCompatActivity {

    /**
     * strForumID is the thread key used in every comment path; strForumUser, strForumTitle and
     * strForumContent are only displayed, and strUser and strColor are written into new comments.
     */
    private String strDbApp, strDbClass, strUser, strColor, strForumID, strForumUser, strForumTitle, strForumContent;
    private DatabaseReference mDatabase;
    /**
     * A plain reference to the thread's comment node; onDestroy detaches childEventListener from
     * this same object.
     */
    private Query commentQuery;
    private ChildEventListener childEventListener;
    private ProgressDialog progressDialog;
    private ListView listViewChat;
    private EditText edtContent, edtChat;
    private Button btnSend;
    /**
     * Shared by reference with chatListAdapter and appended to in place, so the adapter must be
     * notified after each add.
     */
    private ArrayList<ChatListModel> listComment;
    private ChatListAdapter chatListAdapter;

    private void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("กรุณารอซักครู่...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        listViewChat = findViewById(R.id.listViewChat);
        edtContent = findViewById(R.id.edtContent);
        edtChat = findViewById(R.id.edtChat);
        btnSend = findViewById(R.id.btnSend);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_node);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        strDbApp = "doogold";
        // Comments live in their own tree, separate from forum-content, with one child node for
        // each thread id.
        strDbClass = "forum-comment";

        strUser = getIntent().getStringExtra("user");
        strColor = getIntent().getStringExtra("color");

        strForumID = getIntent().getStringExtra("forum-id");
        strForumUser = getIntent().getStringExtra("forum-user");
        strForumTitle = getIntent().getStringExtra("forum-title");
        strForumContent = getIntent().getStringExtra("forum-content");

        mDatabase = FirebaseDatabase.getInstance().getReference();

        listComment = new ArrayList<>();
        chatListAdapter = new ChatListAdapter(this, listComment);

        initView();

        setupView();

        // The screen title shows the thread author's name, not the thread title.
        setTitle(strForumUser);

        // The title and body are joined with a newline and shown together in a single field.
        String txtContent = strForumTitle + "\n" + strForumContent;
        edtContent.setText(txtContent);

        loadDatabase();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Stops comment callbacks once the screen is destroyed, so they no longer update this
        // list.
        commentQuery.removeEventListener(childEventListener);
        super.onDestroy();
    }

    /**
     * Unlike the chat room, no spinner is shown here and the query has no count limit.
     */
    private void loadDatabase() {
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // The comment snapshot is mapped onto ChatKeyModel, the same model used for
                // chat-room messages.
                ChatKeyModel chatKeyModel = snapshot.getValue(ChatKeyModel.class);

                ChatListModel chatListModel = new ChatListModel(
                        chatKeyModel.getUid(),
                        chatKeyModel.getColor(),
                        chatKeyModel.getDate(),
                        chatKeyModel.getName(),
                        chatKeyModel.getComment()
                );
                listComment.add(chatListModel);
                chatListAdapter.notifyDataSetChanged();
                // Scrolls to the comment just added, at index size - 1, which is never negative
                // because the list is non-empty.
                listViewChat.smoothScrollToPosition(listComment.size() - 1);
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onChildRemoved(@NonNull DataSnapshot snapshot) {
            }

            @Override
            public void onChildMoved(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };

        // Reads the node doogold/forum-comment/<thread id> directly, so every comment of the
        // thread is delivered, oldest first in push-key order.
        commentQuery = mDatabase
                .child(strDbApp)
                .child(strDbClass)
                .child(strForumID);
        commentQuery.addChildEventListener(childEventListener);
    }

    /**
     * Produces the same "dd/MM/" + shifted year + " HH:mm" string in GMT+7 as the other screens,
     * with 543 added to the year.
     */
    private String currentDate() {
        Date currentDate = new Date();

        TimeZone timeZone = TimeZone.getTimeZone("GMT+7");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/", Locale.getDefault());
        simpleDateFormat.setTimeZone(timeZone);

        SimpleDateFormat simpleDateFormatY = new SimpleDateFormat("yyyy", Locale.getDefault());
        simpleDateFormatY.setTimeZone(timeZone);
        Integer Y = Integer.parseInt(simpleDateFormatY.format(currentDate)) + 543;

        SimpleDateFormat simpleDateFormatHm = new SimpleDateFormat(" HH:mm", Locale.getDefault());
        simpleDateFormatHm.setTimeZone(timeZone);

        return String.format("%s%s%s", simpleDateFormat.format(currentDate), Y, simpleDateFormatHm.format(currentDate));
    }

    private void setupView() {
        listViewChat.setAdapter(chatListAdapter);
        // Tapping a comment appends a mention of its author to the input, so "ok" and author Ann
        // give "ok @Ann ", with the cursor at the end.
        listViewChat.setOnItemClickListener((parent, view, position, id) -> {
            String strName = listComment.get(position).name;
            String strChat = edtChat.getText().toString();

            String result = String.format("%s @%s ", strChat, strName);
            edtChat.setText(result);
            edtChat.setSelection(result.length());
        });

        btnSend.setOnClickListener(view -> {
            // A signed-in user is required; with none, requireNonNull throws and no comment is
            // sent.
            String keyUid = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid();
            String keyColor = strColor;
            String keyDate = currentDate();
            String keyName = strUser;
            String keyComment = edtChat.getText().toString();

            ChatFireModel chatFireModel;
            // Only an empty field is skipped; text made only of spaces is still sent.
            if (keyComment.length() > 0) {
                // The push key is created under the thread's own node, so comments are ordered by
                // creation time within that thread.
                String commentId = mDatabase
                        .child(strDbApp)
                        .child(strDbClass)
                        .child(strForumID)
                        .push()
                        .getKey();

                chatFireModel = new ChatFireModel(
                        keyUid,
                        keyColor,
                        keyDate,
                        keyName,
                        keyComment
                );

                Map<String, Object> postValues = chatFireModel.toMap();
                Map<String, Object> childUpdates = new HashMap<>();
                // A four-part path, app/class/thread/comment, places the comment inside the thread
                // that the listener above is watching.
                childUpdates.put(String.format("/%s/%s/%s/%s", strDbApp, strDbClass, strForumID, commentId), postValues);
                mDatabase.updateChildren(childUpdates);

                // Clears the field once the write has been issued; the comment then appears
                // through onChildAdded.
                edtChat.setText("");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Routes the up arrow through onBackPressed so it plays the same slide animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
