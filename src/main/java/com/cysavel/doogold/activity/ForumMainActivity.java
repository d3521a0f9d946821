/*
 * Lists the newest 100 forum threads from doogold/forum-content, newest first, and loads a banner
 * ad. A child listener feeds each thread into a list that the adapter also reads, and it stays
 * attached until onDestroy, so threads added while the screen is open appear at the top. Tapping a
 * thread opens ForumNodeActivity with the thread's id, author, title and body, plus the viewer's
 * name and colour. The add menu item opens ForumAddActivity. The viewer's name and colour are not
 * used here except to pass them on to those two screens.
 */
package com.cysavel.doogold.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.cysavel.doogold.R;
import com.cysavel.doogold.adapter.ForumListAdapter;
import com.cysavel.doogold.model.ForumKeyModel;
import com.cysavel.doogold.model.ForumListModel;

import java.util.ArrayList;
import java.util.Collections;

public class ForumMainActivity extends AppCompatActivity {

    /**
     * strUser and strColor are only forwarded to the screens this one opens.
     */
    private String strDbApp, strDbClass, strUser, strColor;
    private DatabaseReference mDatabase;
    private Query forumQuery;
    private ChildEventListener childEventListener;
    private ProgressDialog progressDialog;
    private ListView listViewForum;
    /**
     * Held newest first and shared by reference with forumListAdapter, so every change must be
     * followed by notifyDataSetChanged.
     */
    private ArrayList<ForumListModel> listForumTitle;
    private ForumListAdapter forumListAdapter;
    private AdView admobBanner;

    private void initView() {
        // The dialog cannot be cancelled, so only the database callbacks in loadDatabase close it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("กรุณารอซักครู่...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);

        listViewForum = findViewById(R.id.listViewForum);
        admobBanner = findViewById(R.id.admobBannerForum);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_main);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        strDbApp = "doogold";
        strDbClass = "forum-content";

        strUser = getIntent().getStringExtra("user");
        strColor = getIntent().getStringExtra("color");

        mDatabase = FirebaseDatabase.getInstance().getReference();

        listForumTitle = new ArrayList<>();
        forumListAdapter = new ForumListAdapter(this, listForumTitle);

        initView();

        setupView();

        loadDatabase();

        loadAds();

        setTitle(R.string.title_forum);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Detaches the listener from the query it was added to, so no thread is added to a list
        // whose screen is gone.
        forumQuery.removeEventListener(childEventListener);
        super.onDestroy();
    }

    /**
     * Shows the spinner until the first threads have arrived, then tracks added threads only.
     * Edits and removals do not change the list.
     */
    @SuppressLint("NotifyDataSetChanged")
    private void loadDatabase() {
        progressDialog.show();
        childEventListener = new ChildEventListener() {
            @Override
            public void onChildAdded(@NonNull DataSnapshot snapshot, @Nullable String previousChildName) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The snapshot is mapped onto ForumKeyModel by its field names, and its getters
                // fill the list item below.
                ForumKeyModel forumKeyModel = snapshot.getValue(ForumKeyModel.class);

                // Keep the newest entry at the top of the list
                Collections.reverse(listForumTitle);
                // Reversing makes the list oldest first so add can append, and the second reverse
                // restores newest first: [C, B, A] becomes [A, B, C], then [A, B, C, D], then [D,
                // C, B, A]. Threads in the first load arrive oldest first, so each one ends up on
                // top.
                listForumTitle.add(new ForumListModel(
                        forumKeyModel.getUid(),
                        forumKeyModel.getColor(),
                        forumKeyModel.getDate(),
                        forumKeyModel.getName(),
                        forumKeyModel.getForum(),
                        forumKeyModel.getTitle(),
                        forumKeyModel.getContent()));
                Collections.reverse(listForumTitle);
                // Notifies the adapter after the whole list has been rebuilt, because the reverses
                // move every row.
                forumListAdapter.notifyDataSetChanged();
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
                Toast.makeText(ForumMainActivity.this, error.getMessage(), Toast.LENGTH_SHORT).show();
            }
        };

        // Push keys sort by creation time, so limitToLast(100) keeps the newest 100 threads.
        forumQuery = mDatabase
                .child(strDbApp)
                .child(strDbClass)
                .limitToLast(100);
        forumQuery.addChildEventListener(childEventListener);
        // The value event comes after the first children, so an empty forum ends the wait too.
        forumQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                progressDialog.dismiss();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    private void setupView() {
        listViewForum.setAdapter(forumListAdapter);
        listViewForum.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The forum value is sent on as the forum-id extra, which ForumNodeActivity uses
                // as the key of the thread's comments under forum-comment.
                String strForumID = listForumTitle.get(position).forum;
                String strForumUser = listForumTitle.get(position).name;
                String strForumTitle = listForumTitle.get(position).title;
                String strForumContent = listForumTitle.get(position).content;

                // The viewer's name and colour are forwarded so that comments sent from the thread
                // screen carry them.
                Intent intent = new Intent(ForumMainActivity.this, ForumNodeActivity.class);
                intent.putExtra("user", strUser);
                intent.putExtra("color", strColor);
                intent.putExtra("forum-id", strForumID);
                intent.putExtra("forum-user", strForumUser);
                intent.putExtra("forum-title", strForumTitle);
                intent.putExtra("forum-content", strForumContent);
                startActivity(intent);
                // Slides the next screen in from the right; onBackPressed plays the mirror image.
                overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            }
        });
    }

    /**
     * Builds a default ad request with no targeting and loads it into the banner.
     */
    private void loadAds() {
        AdRequest adRequest = new AdRequest.Builder().build();
        admobBanner.loadAd(adRequest);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        // Opens the thread editor and passes on the viewer's name and colour, which are written
        // into the new thread.
        if (itemId == R.id.action_add) {
            Intent intent = new Intent(this, ForumAddActivity.class);
            intent.putExtra("user", strUser);
            intent.putExtra("color", strColor);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
            return true;
        }
        if (itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Slides this screen out to the right, the mirror of the animation used when a screen is
        // opened.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
