/*
 * Runs a one-to-one chat between the signed-in user and the friend whose id and name arrive in the
 * starting intent. sendMessage writes each message as a new child of the single "chats" node, and
 * one value listener on that whole node, added in readMessages, rebuilds messageList with only
 * this pair's messages whenever anything under the node changes. A picked gallery image is first
 * uploaded to storage, and its download URL is then sent as a message of type "image". onResume
 * and onPause write the user's online status, and onDestroy removes the listener that readMessages
 * saved.
 */
package com.velnedor.strangerchat.randomchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.velnedor.strangerchat.R;

import java.util.ArrayList;
import java.util.HashMap;

public class COM_VELNEDOR_ChatActivity extends Activity {
    /**
     * Ties the gallery pick started by the image button to its result in onActivityResult.
     */
    private static final int REQUEST_CODE_GALLERY = 333;

    Context context;
    /**
     * The other party's uid, from the intent's "id" extra; it filters received messages and is set
     * as receiver on sent ones.
     */
    String friendId;
    ArrayList<COM_VELNEDOR_Message> messageList = new ArrayList<>();
    COM_VELNEDOR_ChatAdapter chatAdapter;
    RecyclerView rv_chat;
    EditText etMessage;
    /**
     * Kept so onDestroy can detach this same listener; otherwise updates would keep reaching the
     * finished activity.
     */
    ValueEventListener chatsListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_velnedor_activity_chat);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = this;
        friendId = getIntent().getStringExtra("id");

        TextView title = findViewById(R.id.tv_title);
        title.setText(getIntent().getStringExtra("fullname"));
        etMessage = findViewById(R.id.etMessage);
        rv_chat = findViewById(R.id.rv_chat);
        rv_chat.setLayoutManager(new LinearLayoutManager(context));
        chatAdapter = new COM_VELNEDOR_ChatAdapter(context, messageList, friendId);
        rv_chat.setAdapter(chatAdapter);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        Button send = findViewById(R.id.btnSend);
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etMessage.getText().toString();
                if (text.trim().isEmpty()) {
                    Toast.makeText(context, "Type a message", Toast.LENGTH_SHORT).show();
                } else {
                    // Nothing is added to the list here; the sent message appears once the chats
                    // listener fires with it.
                    sendMessage(text, "text");
                    etMessage.setText("");
                }
            }
        });

        findViewById(R.id.btnImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_CODE_GALLERY);
            }
        });

        // Started last, once the adapter and RecyclerView that the listener updates exist.
        readMessages();
    }

    // Keeps the messages between the signed-in user and the friend, either way round, in the order sent.
    private void readMessages() {
        // Read once when listening starts; every later update is filtered against this uid.
        final String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        chatsListener = FirebaseDatabase.getInstance().getReference("chats").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                // Each update delivers the whole chats node, so the list is rebuilt rather than
                // appended to: three stored messages of which two are between this pair give a
                // list of two.
                messageList.clear();
                for (DataSnapshot child : snapshot.getChildren()) {
                    COM_VELNEDOR_Message message = child.getValue(COM_VELNEDOR_Message.class);
                    // A message is kept only when sender and receiver are this pair in either
                    // direction; messages between any other users are skipped.
                    if ((userId.equals(message.getSender()) && friendId.equals(message.getReceiver()))
                            || (friendId.equals(message.getSender()) && userId.equals(message.getReceiver()))) {
                        messageList.add(message);
                    }
                }
                chatAdapter.notifyDataSetChanged();
                // Jumps to the newest row after every rebuild.
                rv_chat.scrollToPosition(messageList.size() - 1);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
    }

    private void sendMessage(String text, String type) {
        COM_VELNEDOR_Message message = new COM_VELNEDOR_Message();
        message.setSender(FirebaseAuth.getInstance().getCurrentUser().getUid());
        message.setReceiver(friendId);
        message.setMessage(text);
        message.setType(type);
        message.setTime_stamp(System.currentTimeMillis());
        // push() makes a child with a generated key that sorts by creation time, which is why the
        // listener sees messages in send order.
        FirebaseDatabase.getInstance().getReference("chats").push().setValue(message);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful pick that returned data goes on; a cancelled pick uploads nothing.
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            Uri uri = data.getData();
            final StorageReference ref = FirebaseStorage.getInstance().getReference()
                    .child("chat_images/" + System.currentTimeMillis() + "_" + uri.getLastPathSegment());
            ref.putFile(uri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The URL can only be asked for once the upload has finished, so it is
                            // requested in the success callback, and the message is sent only when
                            // the URL arrives.
                            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    sendMessage(uri.toString(), "image");
                                }
                            });
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // This listener is attached to the upload task only.
                            Toast.makeText(context, "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
        }
    }

    /* online status, as the other screens set it */
    public void status(String status) {
        FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();
        // With nobody signed in, nothing is written.
        if (firebaseUser != null) {
            HashMap<String, Object> map = new HashMap<>();
            map.put("status", status);
            // updateChildren changes only the status key and leaves the user's other fields as
            // they are.
            FirebaseDatabase.getInstance().getReference("users").child(firebaseUser.getUid()).updateChildren(map);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Status is stored as the strings "true" and "false", not as booleans.
        status("true");
    }

    @Override
    protected void onPause() {
        super.onPause();
        status("false");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached from the same "chats" reference it was added to.
        FirebaseDatabase.getInstance().getReference("chats").removeEventListener(chatsListener);
    }
}
