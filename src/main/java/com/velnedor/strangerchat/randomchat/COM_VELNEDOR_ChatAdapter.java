/*
 * Renders a chat as RecyclerView rows whose single layout holds both a left half for received
 * messages and a right half for sent ones. Binding compares the message sender with the signed-in
 * user and hides the other half. Inside the half it keeps, it shows either an image bubble or a
 * text bubble, along with a formatted time. Avatars come from a one-shot read of users/<uid> in
 * Firebase Realtime Database, and avatars and image bodies load asynchronously through Glide. The
 * message list is the caller's own object, so rows show whatever that list holds when RecyclerView
 * asks for them.
 */
package com.velnedor.strangerchat.randomchat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.velnedor.strangerchat.COM_VELNEDOR_FontTextView;
import com.velnedor.strangerchat.R;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class COM_VELNEDOR_ChatAdapter extends RecyclerView.Adapter<COM_VELNEDOR_ChatAdapter.UserHolder> {
    /**
     * Held by reference, not copied: getItemCount and onBindViewHolder read the caller's list
     * directly.
     */
    ArrayList<COM_VELNEDOR_Message> userList;
    private Context context;
    /**
     * Uid whose profile fills the left avatar on received rows; the sender field of those messages
     * is not used for that.
     */
    String receiver;

    public COM_VELNEDOR_ChatAdapter(Context context, ArrayList<COM_VELNEDOR_Message> userList, String receiver) {
        this.context = context;
        this.userList = userList;
        this.receiver = receiver;
    }

    @NonNull
    @Override
    public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView adds the row itself; passing parent still
        // lets the layout's params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_velnedor_list_chat, parent, false);

        return new UserHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final COM_VELNEDOR_ChatAdapter.UserHolder holder, int position) {
        // Each branch below hides one half but never makes the other visible again, so a reused
        // holder could keep a half hidden from an earlier message; opting out of recycling gives
        // every position a freshly inflated row.
        holder.setIsRecyclable(false);
        if (userList != null) {
            final COM_VELNEDOR_Message message = userList.get(position);
            final FirebaseUser firebaseUser = FirebaseAuth.getInstance().getCurrentUser();

            // 12-hour clock with an AM/PM marker in the default locale and time zone; a time stamp
            // at 14:05 local time shows as "02:05 PM".
            SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
            // The time stamp is read as milliseconds since the epoch.
            String time = timeFormat.format(new Date(message.getTime_stamp()));


            // Requires a signed-in user, since getCurrentUser returns null otherwise. Messages not
            // sent by this user fall through to the received layout.
            if (firebaseUser.getUid().equals(message.getSender())) {
                holder.layleft.setVisibility(View.GONE);

                // On own messages, the right avatar loads the signed-in user's profile.
                setProfile(firebaseUser.getUid(), holder.imageView2);
                // Type "image" means the message text is an image URL. Any other type is shown as
                // plain text.
                if (message.getType().equals("image")) {
                    holder.layRightImage.setVisibility(View.VISIBLE);
                    holder.layRightText.setVisibility(View.GONE);
                    // 2 selects the right image view.
                    setImage(holder, 2, message);
                    holder.tvRightTime1.setText(time);
                } else {
                    holder.layRightImage.setVisibility(View.GONE);
                    holder.layRightText.setVisibility(View.VISIBLE);
                    holder.tvRightTime2.setText(time);
                    holder.tvRightMsg.setText(message.getMessage());
                }
                // Stops here so the received path below never hides layRight for a sent message.
                return;
            }
            // Received rows load the receiver's (the friend's) profile into the left avatar. A null,
            // empty or single-space receiver skips the lookup, and imageView1 keeps its inflated image.
            if (receiver != null && receiver.length() != 0 && !receiver.equals(" ")) {
                setProfile(receiver, holder.imageView1);
            }


            holder.layRight.setVisibility(View.GONE);
            if (message.getType().equals("image")) {
                holder.layLeftText.setVisibility(View.GONE);
                holder.layLeftImage.setVisibility(View.VISIBLE);
                holder.tvLeftTime1.setText(time);
                // 1 selects the left image view.
                setImage(holder, 1, message);
            } else {
                holder.layLeftText.setVisibility(View.VISIBLE);
                holder.layLeftImage.setVisibility(View.GONE);
                holder.tvLeftTime2.setText(time);
                holder.tvLeftMsg.setText(message.getMessage());
            }

        }
    }

    /**
     * Reads users/<uid> once per bind; the rows are bound again whenever the chat changes. A missing
     * node leaves the image as it is. An empty profile falls back to a drawable: gender "male" gets
     * fk2, and any other gender value gets female.
     */
    private void setProfile(String uid, ImageView imageView) {
        // Single-value read: the listener fires once and is then removed, so later profile edits
        // don't reach an already bound row.
        FirebaseDatabase.getInstance().getReference("users").child(uid).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {

                COM_VELNEDOR_User user = snapshot.getValue(COM_VELNEDOR_User.class);
                if (user == null) {
                    return;
                }
                if (user.getProfile() != null && user.getProfile().length() != 0 && !user.getProfile().isEmpty()) {
                    try {
                        // An exception from starting the load is ignored, leaving the view as it
                        // was.
                        Glide.with(context).load(user.getProfile()).into(imageView);
                    } catch (Exception e) {

                    }

                } else {
                    if (user.getGender().equals("male")) {
                        imageView.setImageResource(R.drawable.fk2);
                    } else {
                        imageView.setImageResource(R.drawable.female);
                    }
                }
            }

            // A failed or denied read changes nothing, so the avatar keeps its inflated image.
            @Override
            public void onCancelled(@NonNull DatabaseError error) {

            }
        });
    }

    /**
     * select 1 loads into imageLeft and any other value into imageRight. The message text is
     * parsed as a java.net.URL first; text without a known protocol, such as "photo.jpg", throws
     * MalformedURLException, which is printed and leaves the image view untouched.
     */
    void setImage(UserHolder holder, int select, COM_VELNEDOR_Message message) {
        URL myFileUrl = null;
        if (select == 1) {
            String url = message.getMessage();
            try {
                myFileUrl = new URL(url);
                Glide.with(context).load(myFileUrl).into(holder.imageLeft);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        } else {
            String url = message.getMessage();
            try {
                myFileUrl = new URL(url);
                // Only this right-side branch also ignores exceptions thrown by Glide itself.
                try {
                    Glide.with(context).load(myFileUrl).into(holder.imageRight);
                } catch (Exception e) {

                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        // Row count is the shared list's current size.
        return userList.size();
    }

    /**
     * Non-static so the constructor can use the adapter's context for sizing.
     */
    public class UserHolder extends RecyclerView.ViewHolder {
        //left
        ImageView imageView1;
        RelativeLayout layRight, layleft;
        LinearLayout layLeftText, layLeftImage, laybg1;
        COM_VELNEDOR_FontTextView tvLeftMsg, tvLeftTime1, tvLeftTime2;
        ImageView imageLeft;
        //right
        LinearLayout layRightText, layRightImage, laybg2;
        ImageView imageView2;
        ImageView imageRight;
        COM_VELNEDOR_FontTextView tvRightMsg, tvRightTime1, tvRightTime2;


        public UserHolder(@NonNull View itemView) {
            super(itemView);
            layleft = itemView.findViewById(R.id.layleft);
            imageView1 = itemView.findViewById(R.id.imageView1);
            layLeftImage = itemView.findViewById(R.id.layLeftImage);
            tvLeftTime1 = itemView.findViewById(R.id.tvLeftTime1);

            layLeftText = itemView.findViewById(R.id.layLeftText);
            tvLeftMsg = itemView.findViewById(R.id.tvLeftMsg);
            tvLeftTime2 = itemView.findViewById(R.id.tvLeftTime2);

            laybg1 = itemView.findViewById(R.id.laybg1);
            imageLeft = itemView.findViewById(R.id.imageLeft);
            imageRight = itemView.findViewById(R.id.imageRight);
            //right----------
            layRight = itemView.findViewById(R.id.layRight);
            imageView2 = itemView.findViewById(R.id.imageView2);
            layRightImage = itemView.findViewById(R.id.layRightImage);
            tvRightTime1 = itemView.findViewById(R.id.tvRightTime1);

            layRightText = itemView.findViewById(R.id.layRightText);
            tvRightMsg = itemView.findViewById(R.id.tvRightMsg);
            tvRightTime2 = itemView.findViewById(R.id.tvRightTime2);
            laybg2 = itemView.findViewById(R.id.laybg2);

            COM_VELNEDOR_Utl.getheightandwidth(context);

            // Both avatars get one size and both image bubbles with their containers another, so
            // sent and received rows match.
            COM_VELNEDOR_Utl.setSize(imageView1, 210, 210);
            COM_VELNEDOR_Utl.setSize(imageView2, 210, 210);

            COM_VELNEDOR_Utl.setSize(imageLeft, 207, 207);
            COM_VELNEDOR_Utl.setSize(imageRight, 207, 207);
            COM_VELNEDOR_Utl.setSize(layLeftImage, 207, 207);
            COM_VELNEDOR_Utl.setSize(layRightImage, 207, 207);

            // The two bubble backgrounds share one size as well.
            COM_VELNEDOR_Utl.setSize(laybg1, 797, 252);
            COM_VELNEDOR_Utl.setSize(laybg2, 797, 252);


        }
    }


}
