/*
 * Lists other users as tappable rows. Each row shows an online marker, an avatar and a name cut
 * from the email, and a tap opens the chat screen for that user. The holder sizes the row
 * background bc1 as a fraction of the screen, and binding fills the rest from the User object at
 * that position.
 */
package com.velnedor.strangerchat.randomchat;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velnedor.strangerchat.COM_VELNEDOR_FontTextView;
import com.velnedor.strangerchat.R;

import java.util.ArrayList;

public class COM_VELNEDOR_FriendAdapter extends RecyclerView.Adapter<COM_VELNEDOR_FriendAdapter.UserHolder> {
    ArrayList<COM_VELNEDOR_User> userList;
    private Context context;

    public COM_VELNEDOR_FriendAdapter(Context context, ArrayList<COM_VELNEDOR_User> userList) {
        this.context = context;
        this.userList = userList;
    }

    @NonNull
    @Override
    public UserHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.com_velnedor_list_item, parent, false);

        return new UserHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull COM_VELNEDOR_FriendAdapter.UserHolder holder, int position) {
        final COM_VELNEDOR_User user = userList.get(position);
        // A user with a null id gets no marker, avatar or name here, though the click listener
        // below is still attached.
        if (user.getId() != null) {
            // Status is stored as the string "true" or "false", written by FriendsActivity.status;
            // any value other than "true" shows the rd marker.
            if (user.getStatus().equals("true")) {
                holder.imageView2.setImageResource(R.drawable.rd_p);
            } else {
                holder.imageView2.setImageResource(R.drawable.rd);
            }

             // Same fallback as the chat avatars: a non-empty profile URL loads through Glide,
             // otherwise gender "male" gets fk2 and anything else gets female.
             if (user.getProfile() != null && user.getProfile().length() != 0 && !user.getProfile().isEmpty()) {
                 try {
                     Glide.with(context).load(user.getProfile()).into(holder.imageView1);

                 } catch (Exception e) {

                 }
            } else {
                 if (user.getGender().equals("male")) {
                     holder.imageView1.setImageResource(R.drawable.fk2);
                 } else {
                     holder.imageView1.setImageResource(R.drawable.female);
                 }
            }
             String[] name = user.getEmail().split("@gmail");
             holder.textView.setText(name[0]);
            Log.d("msg", user.toString());
        }
         // Set on every bind, replacing any previous listener; it captures this position's user.
         holder.lay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The user's id and fullname travel as extras under the keys "id" and "fullname".
                Intent intent = new Intent(context, COM_VELNEDOR_ChatActivity.class).putExtra("id", user.getId())
                        .putExtra("fullname", user.getFullname());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    public class UserHolder extends RecyclerView.ViewHolder {
        ImageView imageView1, imageView2;
        COM_VELNEDOR_FontTextView textView;
        LinearLayout lay, bc1;

        public UserHolder(@NonNull View itemView) {
            super(itemView);
            imageView1 = itemView.findViewById(R.id.imageView1);
             imageView2 = itemView.findViewById(R.id.imageView2);
             textView = itemView.findViewById(R.id.tv_text);
             lay = itemView.findViewById(R.id.lay);
             bc1 = itemView.findViewById(R.id.bc1);

            COM_VELNEDOR_Utl.getheightandwidth(context);
            COM_VELNEDOR_Utl.setSize(imageView1, 150, 150);
            // Integer math, multiplying before dividing to keep precision. On a 720 x 1280 screen
            // the width is 720 * 1044 / 1080 = 696, the height is 1280 * 198 / 1920 = 132, and the
            // top margin is 1280 * 15 / 1920 = 10 pixels.
            LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
                    context.getResources().getDisplayMetrics().widthPixels * 1044 / 1080,
                    context.getResources().getDisplayMetrics().heightPixels * 198 / 1920
            );
            p.topMargin = context.getResources().getDisplayMetrics().heightPixels * 15 / 1920;

            bc1.setLayoutParams(p);
        }
    }

}
