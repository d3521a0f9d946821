/*
 * Lets the signed-in user write a new forum thread, made of a title and a body, and stores it
 * under doogold/forum-content. The user name and colour arrive as intent extras, the save menu
 * item calls saveDatabase, and the screen then closes with a slide animation. Each thread's push
 * key serves both as its database path and as a value passed into ForumFireModel, which gives the
 * thread list an id to open the thread by.
 */
package com.cysavel.doogold.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.cysavel.doogold.R;
import com.cysavel.doogold.model.ForumFireModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;

public class ForumAddActivity extends AppCompatActivity {

    /**
     * strUser and strColor are copied into the saved record; either one is null if its intent
     * extra was missing.
     */
    private String strDbApp, strDbClass, strUser, strColor;
    private DatabaseReference mDatabase;
    private EditText edtTitle, edtContent;

    private void initView() {
        edtTitle = findViewById(R.id.edtTitle);
        edtContent = findViewById(R.id.edtContent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_add);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        strDbApp = "doogold";
        strDbClass = "forum-content";

        strUser = getIntent().getStringExtra("user");
        strColor = getIntent().getStringExtra("color");

        mDatabase = FirebaseDatabase.getInstance().getReference();

        initView();

        setupView();

        setTitle(R.string.title_add);
    }

    private void setupView() {

    }

    /**
     * Collects the author uid, title, body, colour, timestamp and name, and writes them only when
     * both text fields are non-empty.
     */
    private void saveDatabase() {
        // A signed-in user is required; with none, requireNonNull throws and nothing is saved.
        String keyUid = Objects.requireNonNull(FirebaseAuth.getInstance().getCurrentUser()).getUid();
        String keyTitle = edtTitle.getText().toString();
        String keyContent = edtContent.getText().toString();

        String keyColor = strColor;
        String keyDate = currentDate();
        String keyName = strUser;

        // Both the title and the body must hold at least one character; an empty title or an empty
        // body skips the write without telling the user.
        if (keyTitle.length() > 0 && keyContent.length() > 0) {
            // Generates a time-ordered push key on the device, so new threads sort after older
            // ones under forum-content.
            String forumId = mDatabase
                    .child(strDbApp)
                    .child(strDbClass)
                    .push()
                    .getKey();

            // The push key is passed into the model as the thread id, alongside the text fields.
            ForumFireModel forumFireModel = new ForumFireModel(
                    keyUid,
                    keyColor,
                    keyDate,
                    keyName,
                    forumId,
                    keyTitle,
                    keyContent
            );

            Map<String, Object> postValues = forumFireModel.toMap();
            Map<String, Object> childUpdates = new HashMap<>();
            // Writes the record at doogold/forum-content/<forumId>, the same key that was passed
            // into the model.
            childUpdates.put(String.format("/%s/%s/%s", strDbApp, strDbClass, forumId), postValues);
            mDatabase.updateChildren(childUpdates);
        }
        // Runs whether or not the write happened, so the screen closes in both cases.
        onBackPressed();
    }

    /**
     * Produces the same "dd/MM/" + shifted year + " HH:mm" string in GMT+7 as the chat screens,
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that provides action_save, which onOptionsItemSelected sends to
        // saveDatabase.
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int itemId = item.getItemId();
        if (itemId == R.id.action_save) {
            saveDatabase();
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
        // Slides this screen out to the right, the mirror of the slide used when it was opened.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }
}
