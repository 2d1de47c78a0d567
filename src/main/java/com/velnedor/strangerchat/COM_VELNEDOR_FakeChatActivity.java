/*
 * Runs a chat screen on the shared chat layout in which each sent text gets an instant reply,
 * picked at random from a string-array resource. The send listener passes the user's message and
 * then the reply through addMessage, which appends each one to messageList and tells the adapter
 * about that one new row. messageList, the adapter and the RecyclerView are fields set up in
 * onCreate, so addMessage can only work after onCreate has run.
 */
package com.velnedor.strangerchat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.auth.FirebaseAuth;
import com.velnedor.strangerchat.randomchat.COM_VELNEDOR_ChatAdapter;
import com.velnedor.strangerchat.randomchat.COM_VELNEDOR_Message;

import java.util.ArrayList;
import java.util.Random;

// A chat with a made-up stranger, on the phone alone: nothing is written to the database.
public class COM_VELNEDOR_FakeChatActivity extends Activity {
    /**
     * List handed to the adapter; addMessage only appends to it, so the rows stay in send order,
     * each message followed by its reply.
     */
    ArrayList<COM_VELNEDOR_Message> messageList = new ArrayList<>();
    COM_VELNEDOR_ChatAdapter chatAdapter;
    RecyclerView rv_chat;
    EditText etMessage;
    /**
     * One generator for the activity's whole life, used to pick each reply's index.
     */
    Random random = new Random();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_velnedor_activity_chat);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        TextView title = findViewById(R.id.tv_title);
        title.setText("Stranger");
        // This chat sends text only, so the picture button of the shared layout is hidden.
        findViewById(R.id.btnImage).setVisibility(View.GONE);
        etMessage = findViewById(R.id.etMessage);
        rv_chat = findViewById(R.id.rv_chat);
        rv_chat.setLayoutManager(new LinearLayoutManager(this));
        chatAdapter = new COM_VELNEDOR_ChatAdapter(this, messageList, "");
        rv_chat.setAdapter(chatAdapter);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = etMessage.getText().toString();
                // Input that is only whitespace counts as empty and adds nothing, but the
                // untrimmed text is what gets added.
                if (text.trim().isEmpty()) {
                    Toast.makeText(COM_VELNEDOR_FakeChatActivity.this, "Type a message", Toast.LENGTH_SHORT).show();
                } else {
                    String[] replies = getResources().getStringArray(R.array.com_velnedor_stranger_replies);
                    // The user's message carries their uid as sender and the reply carries the
                    // literal "stranger", so the two sides differ by sender.
                    addMessage(FirebaseAuth.getInstance().getCurrentUser().getUid(), text);
                    // nextInt(length) gives 0 to length-1, so with 5 replies any index from 0 to 4
                    // is picked; an empty array makes nextInt throw.
                    addMessage("stranger", replies[random.nextInt(replies.length)]);
                    etMessage.setText("");
                }
            }
        });
    }

    private void addMessage(String sender, String text) {
        COM_VELNEDOR_Message message = new COM_VELNEDOR_Message();
        message.setSender(sender);
        message.setMessage(text);
        message.setType("text");
        message.setTime_stamp(System.currentTimeMillis());
        messageList.add(message);
        // Only the new last position is notified and scrolled to; after the first send and its
        // reply, size is 2 and row 1 is shown.
        chatAdapter.notifyItemInserted(messageList.size() - 1);
        rv_chat.scrollToPosition(messageList.size() - 1);
    }
}
