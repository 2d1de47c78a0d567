/*
 * Shows the signed-in user's nickname, email, gender and profile picture using values saved in the
 * "sharedPref" preferences. It keeps the status field of the user's database record set to "true"
 * while the screen is resumed, and sets it to "false" on pause, stop, destroy and logout. A
 * profile picture chosen from the gallery goes through onActivityResult, uploadImage and
 * sendImageData to loadProfile. loadProfile reads the user record once, caches the profile URL in
 * preferences and displays it. Logout clears all saved preferences and returns to the main
 * activity.
 */
package com.velnedor.strangerchat.randomchat;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.velnedor.strangerchat.COM_VELNEDOR_FakeChatActivity;
import com.velnedor.strangerchat.COM_VELNEDOR_FontTextView;
import com.velnedor.strangerchat.R;

import java.util.HashMap;

public class COM_VELNEDOR_HomeActivity extends Activity {

    Context context;

    COM_VELNEDOR_FontTextView title;
    TextView tvDeatil;
    COM_VELNEDOR_FontTextView tvId;
    ImageView imgBack,imgLogout,imgfind,imageProfile,direct;
    Button brnSend;

    RelativeLayout layImage;
    LinearLayout layBar;

    ImageView imgrecnt;


    // storage
    StorageReference storageReference;
    FirebaseStorage storage;

    ProgressDialog progressDialog;

    private static final String TAG = "pic";
    /**
     * onActivityResult checks for this request code to recognise the gallery pick started by
     * imageIntent.
     */
    private static final int REQUEST_CODE_GALLERY = 222;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_velnedor_activity_home);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context=this;

        title=findViewById(R.id.tvTitle);
        imgBack=findViewById(R.id.imgBAck);
        tvDeatil=findViewById(R.id.userDetail);
        tvId=findViewById(R.id.userid);
        imgLogout=findViewById(R.id.imgLogout);
        imgfind=findViewById(R.id.imgfind);
        layImage=findViewById(R.id.layImage);
        imageProfile=findViewById(R.id.imageProfile);
        direct=findViewById(R.id.direct);
        layBar=findViewById(R.id.layBar);

        storage = FirebaseStorage.getInstance();
        storageReference = storage.getReference();

        COM_VELNEDOR_MainActivity.SetUILinearVivo(this,imgfind,873,285);
        COM_VELNEDOR_MainActivity.SetUILinearVivo(this,direct,873,285);

        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        imageProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                imageIntent();
            }
        });

        direct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(COM_VELNEDOR_HomeActivity.this, COM_VELNEDOR_FakeChatActivity.class));
            }
        });

        // install a fresh VM policy without file URI exposure checks
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                builder.detectFileUriExposure();
            }
        } catch (Exception e) {
            e.toString();
        }

        // These keys are the ones written during sign-up by GenderActivity's setUpSession.
        SharedPreferences sp = getSharedPreferences("sharedPref", MODE_PRIVATE);
        String email = "" + sp.getString("email_id", "");
        // Splitting at the suffix marker leaves the nickname as the first element. For example,
        // "alex" plus the suffix gives words[0] == "alex", while an address without the marker
        // comes back whole.
        String[] words = email.split("@gmail");
        tvId.setText(words[0]);
        tvDeatil.setText(""+sp.getString("email_id","") + "\n "+sp.getString("gender",""));

        String url=sp.getString("profile","");
        // The "null" text check is there because setUpSession stores the profile by concatenation,
        // so a missing profile can be saved as the literal text "null".
        if(url==null||url.length()==0||url.equals("null")){
            String gender=sp.getString("gender","");
            // Any gender other than "male", including an empty value, falls back to the female
            // drawable.
            if(gender.equals("male")){
                imageProfile.setImageResource(R.drawable.male);
            } else  {
                imageProfile.setImageResource(R.drawable.female);
            }
        }
        else {
            setImage(url);
        }
    }


    /**
     * Reads the user record once rather than keeping a listener, and it runs after a successful
     * profile update.
     */
    void loadProfile(){
        final SharedPreferences sp = getSharedPreferences("sharedPref", MODE_PRIVATE);
        FirebaseAuth firebaseAuth=FirebaseAuth.getInstance();
        FirebaseUser firebaseUser=firebaseAuth.getCurrentUser();
        DatabaseReference reference=FirebaseDatabase.getInstance().getReference("users").child(firebaseUser.getUid());
        ValueEventListener valueEventListener=new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                COM_VELNEDOR_User user =dataSnapshot.getValue(COM_VELNEDOR_User.class);

                // An empty profile keeps the gender placeholder. Otherwise the URL is cached and
                // the image is loaded.
                if(user.getProfile()==null || user.getProfile().length()==0){
                    String gender=sp.getString("gender","");
                    if(gender.equals("male")){
                        imageProfile.setImageResource(R.drawable.male);
                    } else {
                        imageProfile.setImageResource(R.drawable.female);
                    }
                } else {

                    // The URL is cached so the next onCreate can show the picture straight from
                    // preferences without a database read.
                    SharedPreferences.Editor editor=sp.edit();
                    editor.putString("profile",user.getProfile());
                    editor.commit();
                    setImage(user.getProfile());
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        reference.addListenerForSingleValueEvent(valueEventListener);
    }


    private void setImage(String url) {
        try {
            // Any exception from Glide is swallowed, which leaves whatever image was shown before.
            Glide.with(getApplicationContext()).load(url).centerCrop().circleCrop().into(imageProfile);
        } catch (Exception e) {

        }
    }


    /* ***************** start status code **********/

    public void status(String status) {
        // updateChildren changes only the status child and leaves the other fields of the record
        // as they are.
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = auth.getCurrentUser();
        if (firebaseUser != null) {
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("users").child(firebaseUser.getUid());
            Log.d("msg", "" + firebaseUser.getUid());
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("status", "" + status);
            reference.updateChildren(hashMap);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = auth.getCurrentUser();
        if (firebaseUser != null && firebaseUser.getUid() != null) {
            status("false");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = auth.getCurrentUser();
        if (firebaseUser != null && firebaseUser.getUid() != null) {
            status("false");
        }
        if (!isDestroyed()) {
            Glide.with(this).pauseRequests();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = auth.getCurrentUser();
        if (firebaseUser != null && firebaseUser.getUid() != null) {
            status("true");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = auth.getCurrentUser();
        if (firebaseUser != null && firebaseUser.getUid() != null) {
            status("false");
        }
    }
/* ***************** end status code **********/

    @Override
    public void onBackPressed() {
        // The main activity is started explicitly after the default back handling finishes this
        // screen.
        super.onBackPressed();
        startActivity(new Intent(context, COM_VELNEDOR_MainActivity.class));
    }

    public void onClickLoginOutProcess(View view) {
        logout();
    }

    public void logout() {
        // Status is written before the preferences are cleared. It looks up the Firebase current
        // user and does not depend on the preferences.
        status("false");
        SharedPreferences sp = getSharedPreferences("sharedPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();

        Intent intent = new Intent(context, COM_VELNEDOR_MainActivity.class);
        startActivity(intent);
        finish();
    }

    public void onClickFindFriends(View view) {
        startActivity(new Intent(context, COM_VELNEDOR_FriendsActivity.class));
    }

    // image chooser code
    public void imageIntent() {
        // Picks from external image media; the result comes back to onActivityResult with
        // REQUEST_CODE_GALLERY.
        Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, REQUEST_CODE_GALLERY);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // All three conditions must hold. A cancelled pick or a missing result intent does
        // nothing.
        if (requestCode == REQUEST_CODE_GALLERY && resultCode == Activity.RESULT_OK && data != null) {
            //get filepath
            String filepath = data.getData().toString();

            //upload to firebase storage
            uploadImage(filepath);
        }
    }


    private void uploadImage(String filepath) {

        if (filepath != null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setTitle("Uploading...");
            progressDialog.show();

            // The storage name is the last segment of the picked content URI. For example, a URI
            // ending in media/42 is stored as profile_pic/42, so picking the same image again
            // writes to the same object.
            Uri saveuri = Uri.parse(filepath);
            Log.d("file", "" + saveuri.toString());
            final StorageReference ref = storageReference.child("profile_pic/" + saveuri.getLastPathSegment());
            ref.putFile(saveuri)
                    .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                            // The dialog closes as soon as the upload succeeds, before the
                            // download URL has been fetched.
                            progressDialog.dismiss();
                            ref.getDownloadUrl().addOnSuccessListener(new OnSuccessListener<Uri>() {
                                @Override
                                public void onSuccess(Uri uri) {
                                    String profileUrl = uri.toString();
                                    // Flag 1 asks sendImageData to reload the profile once the
                                    // database update completes.
                                    sendImageData(profileUrl, 1);
                                }
                            });

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            progressDialog.dismiss();
                            Toast.makeText(context, "Failed " + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    })
                    .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                        @Override
                        public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                            // Progress is a percentage of bytes sent. For example, 512 of 2048
                            // bytes gives 25.0, which is shown as "Uploaded 25%".
                            double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                            progressDialog.setMessage("Uploaded " + (int) progress + "%");
                        }
                    });

        }
    }


    /**
     * Writes the new URL into the user's profile field. The flag selects the follow-up: 1 reloads
     * the profile, and 2 or any other value does nothing more.
     */
    private void sendImageData(String imageUrl, final int flag) {

        FirebaseAuth auth = FirebaseAuth.getInstance();
        FirebaseUser firebaseUser = auth.getCurrentUser();
        if (firebaseUser != null) {
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference("users").child(firebaseUser.getUid());
            Log.d("msg", "" + firebaseUser.getUid());
            HashMap<String, Object> hashMap = new HashMap<>();


            // The URL is stored as a string by concatenation, in the same form that loadProfile
            // reads back.
            hashMap.put("profile", "" + imageUrl);

            reference.updateChildren(hashMap, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                    // The callback does not check databaseError, so flag 1 triggers loadProfile
                    // even when the update failed.
                    if (flag == 1) {
                        loadProfile();
                    } else if (flag == 2) {
                        return;
                    }
                }
            });


        }
    }


}
