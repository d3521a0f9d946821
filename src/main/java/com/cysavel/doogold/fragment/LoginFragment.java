/*
 * Collects a display name, stores it in the default shared preferences, and signs in to Firebase
 * anonymously before opening either the chat or the forum screen. loadUserData restores the saved
 * name and assigns a colour from a resource array the first time, then keeps it in the same
 * preferences. Both buttons and the keyboard's Go action lead to nextActivity, which blocks input
 * with a progress dialog until sign-in completes. The chosen name and colour are passed to the
 * next activity as the "user" and "color" extras. An auth state listener is added in onStart and
 * removed in onStop.
 */
package com.cysavel.doogold.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.cysavel.doogold.R;
import com.cysavel.doogold.activity.ChatActivity;
import com.cysavel.doogold.activity.ForumMainActivity;

import java.util.Objects;
import java.util.Random;

public class LoginFragment extends Fragment {

    // Login fragment variable: Chat and forum
    private FirebaseAuth mAuth;
    /**
     * The listener only reads the current user and takes no other action.
     */
    private FirebaseAuth.AuthStateListener mAuthListener;
    private String strLoginUser;
    /**
     * Picked once and reused on later launches, so a user keeps the same colour.
     */
    private String strRandomColor;
    private ProgressDialog progressDialog;
    private EditText edtLoginUser;
    private Button btnLogin;
    private Button btnForum;

    public static LoginFragment newInstance() {
        Bundle args = new Bundle();
        LoginFragment fragment = new LoginFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView(View view) {
        mAuth = FirebaseAuth.getInstance();
        // Not cancelable, so the user cannot dismiss it while sign-in is pending.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("กรุณารอซักครู่...");
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        edtLoginUser = view.findViewById(R.id.edtLoginUser);
        btnLogin = view.findViewById(R.id.btnLogin);
        btnForum = view.findViewById(R.id.btnForum);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initView(view);
        setupView();
        loadUserData();
        return view;
    }

    private void setupView() {
        mAuthListener = firebaseAuth -> {
            firebaseAuth.getCurrentUser();
        };
        edtLoginUser.setOnEditorActionListener((v, actionId, event) -> {
            // Only the Go action starts a login; returning false for other actions lets the system
            // handle them.
            if (actionId == EditorInfo.IME_ACTION_GO) {
                chatLogin();
                return true;
            }
            return false;
        });
        btnLogin.setOnClickListener(v -> chatLogin());
        btnForum.setOnClickListener(v -> forumLogin());
    }

    // Load Chat Login data
    private void loadUserData() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Retrieve saved data
        strLoginUser = settings.getString("loginUser", "");
        strRandomColor = settings.getString("loginColor", "");
        if (strLoginUser.length() > 0) {
            edtLoginUser.setText(strLoginUser);
        }
        // Generate random color
        if (strRandomColor.length() <= 0) {
            final String[] mColorArray = getResources().getStringArray(R.array.randomcolor);
            // Picks a uniformly random entry from the resource array.
            strRandomColor = mColorArray[new Random().nextInt(mColorArray.length)];
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("loginColor", strRandomColor);
            editor.apply();
        }
    }

    // Open next screen: Chat [strCheck = chat] or Forum [strCheck = forum]
    private void nextActivity(String strCheck) {
        // Shown before the name check; both branches below dismiss it.
        progressDialog.show();
        // perform username checking
        strLoginUser = edtLoginUser.getText().toString();
        // The name is saved only when it is not empty, and it is saved before sign-in, so it is
        // kept even if sign-in fails.
        if (strLoginUser.length() > 0) {
            // Save Chat Login data
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("loginUser", strLoginUser);
            editor.apply();
            // Login to firebase
            mAuth.signInAnonymously().addOnCompleteListener(Objects.requireNonNull(getActivity()), new OnCompleteListener<AuthResult>() {
                @Override
                public void onComplete(Task<AuthResult> task) {
                    progressDialog.dismiss();
                    if (!task.isSuccessful()) {
                        Toast.makeText(LoginFragment.this.getActivity(), "ล็อกอินไม่สำเร็จ", Toast.LENGTH_SHORT).show();
                    } else {
                        // start Chat
                        if (strCheck.equals("chat")) {
                            Intent intent = new Intent(LoginFragment.this.getActivity(), ChatActivity.class);
                            intent.putExtra("user", strLoginUser);
                            intent.putExtra("color", strRandomColor);
                            startActivity(intent);
                            // Slides the new screen in from the right.
                            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        } else {
                            // start Forum
                            Intent intent = new Intent(LoginFragment.this.getActivity(), ForumMainActivity.class);
                            intent.putExtra("user", strLoginUser);
                            intent.putExtra("color", strRandomColor);
                            startActivity(intent);
                            Objects.requireNonNull(getActivity()).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
                        }
                    }
                }
            });
        } else {
            progressDialog.dismiss();
            Toast.makeText(getActivity(), "ป้อนชื่อของคุณ", Toast.LENGTH_SHORT).show();
        }
    }

    private void chatLogin() {
        nextActivity("chat");
    }

    private void forumLogin() {
        nextActivity("forum");
    }

    @Override
    public void onStart() {
        super.onStart();
        mAuth.addAuthStateListener(mAuthListener);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Guards the case where setupView has not created the listener.
        if (mAuthListener != null) {
            mAuth.removeAuthStateListener(mAuthListener);
        }
    }

}
