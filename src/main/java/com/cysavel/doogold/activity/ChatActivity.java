/*
 * Runs a live chat room stored in the Firebase Realtime Database under doogold/chat. onCreate
 * reads the user name and colour from the launching intent, builds the message list and the
 * adapter that reads it, wires the views, then attaches a child listener to the newest 100
 * messages. Each arriving message is appended to that shared list and the list view scrolls to it.
 * The send button writes a new message under a push key, and the same listener then delivers it
 * back into the list. The listener stays attached until onDestroy detaches it.
 */
package com.cysavel.doogold.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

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
import com.google.firebase.database.ValueEventListener;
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

public class ChatActivity extends AppCompatActivity {

    /**
     * strDbApp and strDbClass build every database path used here; strUser and strColor come from
     * intent extras, are null when an extra is absent, and are written into each sent message.
     */
    private String strDbApp, strDbClass, strUser, strColor;
    private DatabaseReference mDatabase;
    /**
     * Kept in a field together with childEventListener so onDestroy can detach the same listener
     * from the same query.
     */
    private Query chatQuery;
    private ChildEventListener childEventListener;
    private ProgressDialog progressDialog;
    private ListView listViewChat;
    private EditText edtComment;
    private Button btnSend;
    /**
     * Shared by reference with chatListAdapter and changed in place, so the adapter must be
     * notified after every change.
     */
    private ArrayList<ChatListModel> listComment;
    private ChatListAdapter chatListAdapter;

    /**
     * Must run before setupView and loadDatabase, which use the dialog and views it creates; the
     * dialog cannot be cancelled, so only the database callbacks close it.
     */
    private void initView() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("กรุณารอซักครู่...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        listViewChat = findViewById(R.id.listViewChat);
        edtComment = findViewById(R.id.edtComment);
        btnSend = findViewById(R.id.btnSend);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        strDbApp = "doogold";
        strDbClass = "chat";

        strUser = getIntent().getStringExtra("user");
        strColor = getIntent().getStringExtra("color");

        mDatabase = FirebaseDatabase.getInstance().getReference();

        // The list has to exist before the adapter is built, because the adapter is handed this
        // exact instance.
        listComment = new ArrayList<>();
        chatListAdapter = new ChatListAdapter(this, listComment);

        initView();

        setupView();

        loadDatabase();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener so that messages arriving after the screen is gone no longer touch
        // its list and views.
        chatQuery.removeEventListener(childEventListener);
        super.onDestroy();
    }

    private void loadDatabase() {
        progressDialog.show();
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                // During the first load, onChildAdded runs once for each stored message, oldest
                // first, so the spinner closes as soon as the first message arrives.
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                ChatKeyModel chatKeyModel = snapshot.getValue(ChatKeyModel.class);

                ChatListModel chatListModel = new ChatListModel(
                        chatKeyModel.getUid(),
                        chatKeyModel.getColor(),
                        chatKeyModel.getDate(),
                        chatKeyModel.getName(),
                        chatKeyModel.getComment()
                );
                // Messages are appended in arrival order, so the oldest is at the top and the
                // newest at the bottom.
                listComment.add(chatListModel);
                chatListAdapter.notifyDataSetChanged();
                // The new message sits at index size - 1, which is never negative because the list
                // was just added to.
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
                progressDialog.dismiss();
                Toast.makeText(ChatActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        // Push keys sort by creation time, so limitToLast(100) picks the newest 100 messages and
        // delivers them oldest first.
        chatQuery = mDatabase
                .child(strDbApp)
                .child(strDbClass)
                .limitToLast(100);
        chatQuery.addChildEventListener(childEventListener);
        // The value event comes after the first children, so an empty room ends the wait too.
        chatQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    /**
     * Formats the current moment as "dd/MM/", then the shifted year, then " HH:mm", all in the
     * fixed GMT+7 zone.
     */
    private String currentDate() {
        Date currentDate = new Date();

        // A fixed offset, so every device writes the same clock time whatever its own time zone
        // is.
        TimeZone timeZone = TimeZone.getTimeZone("GMT+7");

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/", Locale.getDefault());
        simpleDateFormat.setTimeZone(timeZone);

        SimpleDateFormat simpleDateFormatY = new SimpleDateFormat("yyyy", Locale.getDefault());
        simpleDateFormatY.setTimeZone(timeZone);
        // The four-digit year is parsed back to a number and 543 is added before it goes into the
        // string.
        Integer Y = Integer.parseInt(simpleDateFormatY.format(currentDate)) + 543;

        SimpleDateFormat simpleDateFormatHm = new SimpleDateFormat(" HH:mm", Locale.getDefault());
        simpleDateFormatHm.setTimeZone(timeZone);

        return String.format("%s%s%s", simpleDateFormat.format(currentDate), Y, simpleDateFormatHm.format(currentDate));
    }

    private void setupView() {
        listViewChat.setAdapter(chatListAdapter);
        // Tapping a message appends a mention of its author to the input and moves the cursor to
        // the end, so "hi" and author Ann give "hi @Ann ", and an empty field gives " @Ann ".
        listViewChat.setOnItemClickListener((parent, view, position, id) -> {
            String strName = listComment.get(position).name;
            String strChat = edtComment.getText().toString();

            String result = String.format("%s @%s ", strChat, strName);
            edtComment.setText(result);
            edtComment.setSelection(result.length());
        });

        btnSend.setOnClickListener(view -> {
            // Requires a signed-in Firebase user; if there is none, requireNonNull throws before
            // anything is written.
            String keyUid = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid();
            String keyColor = strColor;
            String keyDate = currentDate();
            String keyName = strUser;
            String keyComment = edtComment.getText().toString();

            ChatFireModel chatFireModel;
            // Only a completely empty field is skipped, so a field that holds only spaces is still
            // sent.
            if (keyComment.length() > 0) {
                // push() creates a time-ordered unique key on the device without a network round
                // trip; the key is only used to build the path below.
                String chatId = mDatabase
                        .child(strDbApp)
                        .child(strDbClass)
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
                // Writes the message map at doogold/chat/<key>; because the key is new, no
                // existing message is replaced.
                childUpdates.put(String.format("/%s/%s/%s", strDbApp, strDbClass, chatId), postValues);
                mDatabase.updateChildren(childUpdates);

                edtComment.setText("");
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the up arrow through onBackPressed so it plays the same slide animation as the
        // back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Mirrors the slide used when a screen is opened, so leaving this screen slides it out to
        // the right.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
