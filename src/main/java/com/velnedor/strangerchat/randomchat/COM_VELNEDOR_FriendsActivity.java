/*
 * Shows every user except the signed-in one, kept live by a value listener on the Realtime
 * Database "users" node, and sets the signed-in user's status to "true" while the screen is
 * resumed. onResume writes "true" and attaches the listener through callData, while onPause writes
 * "false" and removes it, so updates stop while paused. Each data change rebuilds the list and
 * installs a new FriendAdapter, which reads that same status field to pick each row's marker.
 */
package com.velnedor.strangerchat.randomchat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.velnedor.strangerchat.COM_VELNEDOR_FontTextView;
import com.velnedor.strangerchat.R;

import java.util.ArrayList;
import java.util.HashMap;

public class COM_VELNEDOR_FriendsActivity extends Activity {
    ArrayList<COM_VELNEDOR_User> userList;
    COM_VELNEDOR_FriendAdapter userAdapter;
    RecyclerView rv_list;
    LinearLayout action_bar;
    COM_VELNEDOR_FontTextView title;
    ImageView back, refresh;
     Context context;
     ValueEventListener usersListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_velnedor_activity_friends);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
         context = this;
        rv_list = findViewById(R.id.rv_list);
        action_bar = findViewById(R.id.action_bar);
        title = findViewById(R.id.tv_title);
        back = findViewById(R.id.btnBack);
        refresh = findViewById(R.id.refresh1);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refresh reruns onResume directly, which rewrites status "true" and swaps in a
                // fresh listener.
                onResume();
            }
        });

        // onResume, which follows, calls callData again; the removal step in callData leaves only
        // one listener attached.
        callData();
    }

     /**
      * Each call replaces the value listener on the whole "users" node. onCreate and every
      * onResume both call it, and onPause removes it.
      */
     private void callData() {
        // One list object lives for the whole activity; later calls empty it instead of replacing
        // it.
        if (userList == null) {
            userList = new ArrayList<>();
        } else {
            userList.clear();
        }
        final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // Without this removal each resume would stack another listener, and onDataChange would
        // run once per attached listener on every change.
        if (usersListener != null) {
            FirebaseDatabase.getInstance().getReference("users").removeEventListener(usersListener);
        }
        // addValueEventListener returns its argument, which is kept so onPause and the next call
        // can remove it. The listener fires once with the current data, then again on every change
        // under users.
        usersListener = FirebaseDatabase.getInstance().getReference("users").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each snapshot holds the whole node, so the list is rebuilt rather than appended
                // to.
                userList.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    final COM_VELNEDOR_User user = child.getValue(COM_VELNEDOR_User.class);

                    // firebaseUser was captured when callData ran; the row for that uid is left
                    // out.
                    if (!firebaseUser.getUid().equals(user.getId())) {
                        userList.add(user);
                    }
                }
                try {
                    // A new adapter and layout manager are set on every change, and any exception
                    // is only logged.
                    userAdapter = new COM_VELNEDOR_FriendAdapter(context, userList);
                    rv_list.setLayoutManager(new LinearLayoutManager(context));
                    rv_list.setAdapter(userAdapter);
                } catch (Exception e) {
                    Log.d("msg", e.toString());
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * updateChildren writes only users/<uid>/status and leaves the user's other fields alone. The
     * value is always stored as a string, so a null argument becomes "null". Nothing is written
     * when no user is signed in.
     */
    public void status(String status) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null) {
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("users").child(firebaseUser.getUid());
            Log.d("msg", ""+firebaseUser.getUid());
            HashMap<String, Object> map = new HashMap<>();
            map.put("status", "" + status);

            reference.updateChildren(map);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null && firebaseUser.getUid() != null) {
            status("true");
        }
        callData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null && firebaseUser.getUid() != null) {
            status("false");
        }
        // usersListener was set by the callData run in onCreate, so it is non-null by the first
        // pause.
        FirebaseDatabase.getInstance().getReference("users").removeEventListener(usersListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        if (firebaseUser != null && firebaseUser.getUid() != null) {
            // The user's status is also set to "false" when the activity is destroyed.
            status("false");
        }
        if (!isDestroyed()) {
            Glide.with(this).pauseRequests();
        }

    }
}
