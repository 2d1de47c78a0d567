/*
 * Lets a new user pick a gender, confirm their age in a full-screen dialog, and then creates a
 * Firebase account for them. The account's email is the "name" intent extra plus a fixed mail
 * suffix, and its password is a random UUID. On success a user record is written under
 * users/<uid>, the same values are saved to the "sharedPref" preferences, and the login screen
 * becomes the root of a new task. The male and female flags are shared by the click handlers and
 * createAccount. Before any account work starts, a one-packet ping runs on a worker thread to
 * check connectivity.
 */
package com.velnedor.strangerchat.randomchat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.velnedor.strangerchat.R;

import java.util.UUID;

public class COM_VELNEDOR_GenderActivity extends Activity {

    ImageView maleImage,femaleImage;
    /**
     * These two ints work as a pair of flags, and the click handlers keep exactly one of them at
     * 1. Male starts selected, which matches the pressed male image set in onCreate.
     */
    int male=1,female=0;

    FirebaseAuth auth;
    DatabaseReference reference;
    /**
     * signlay is made visible while sign-up is running and hidden again on either failure path.
     */
    LinearLayout lay2,signlay;
    Context context;

    ImageView mygif;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.com_velnedor_activity_gender);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context=this;

        auth=FirebaseAuth.getInstance();

        mygif=findViewById(R.id.mygif);
        signlay=findViewById(R.id.signlay);


        ImageView next = findViewById(R.id.next2);
        ImageView back = findViewById(R.id.back2);


        maleImage = findViewById(R.id.tv1);
        femaleImage = findViewById(R.id.tv2);

        COM_VELNEDOR_MainActivity.SetUILinear(this,maleImage,248,307);
        COM_VELNEDOR_MainActivity.SetUILinear(this,femaleImage,248,307);
        COM_VELNEDOR_MainActivity.SetUILinear(this,next,571,246);
        COM_VELNEDOR_MainActivity.SetUILinearVivo(this,mygif,800,284);

        Glide.with(this).load(R.drawable.signgif).into(mygif);
        // Male is shown as pressed from the start so the images agree with the initial male=1
        // flag.
        maleImage.setImageResource(R.drawable.male_press);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        maleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard makes a tap on the option that is already selected do nothing. Flags
                // and images change only when the selection actually flips from female to male.
                if(female==1){
                    male=1;
                    female=0;
                    maleImage.setImageResource(R.drawable.male_press);
                    femaleImage.setImageResource(R.drawable.female_unpress);
                }

            }
        });

        femaleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This mirrors the male handler: the flip happens only when male is the current
                // selection.
                if(male==1){
                    female=1;
                    male=0;

                    maleImage.setImageResource(R.drawable.male_unpress);
                    femaleImage.setImageResource(R.drawable.female_press);
                }
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // A new dialog is built on every tap of next, so the yes/no listeners below always
                // capture the dialog instance that is showing.
                final Dialog dialog=new Dialog(COM_VELNEDOR_GenderActivity.this,android.R.style.Theme_NoTitleBar_Fullscreen);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.setContentView(R.layout.com_velnedor_dialog_eighteen);
                ImageView yes=dialog.findViewById(R.id.yes);
                ImageView no=dialog.findViewById(R.id.no);
                ImageView icon=dialog.findViewById(R.id.ic1);

                COM_VELNEDOR_MainActivity.SetUILinearVivo(COM_VELNEDOR_GenderActivity.this,icon,273,265);
                COM_VELNEDOR_MainActivity.SetUIRelative(COM_VELNEDOR_GenderActivity.this,no,403,221);
                COM_VELNEDOR_MainActivity.SetUIRelative(COM_VELNEDOR_GenderActivity.this,yes,403,221);

                yes.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        // The ping waits on the network, so it runs off the main thread.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // checkConnection blocks until the ping process exits, which is
                                // why it runs on this thread. The result is passed back to the UI
                                // thread because createAccount touches views and shows toasts.
                                final boolean connected = COM_VELNEDOR_GenderActivity.checkConnection(COM_VELNEDOR_GenderActivity.this);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(connected){
                                            createAccount(v);
                                        } else {
                                            Toast.makeText(COM_VELNEDOR_GenderActivity.this, "Internet Require ", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            }
                        }).start();
                        // The dialog is dismissed right away, before the worker thread finishes,
                        // so the toast or the sign-up progress appears after the dialog is gone.
                        dialog.dismiss();
                    }
                });

                no.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();

            }
        });

    }

    private void createAccount(final View view) {
        final String name = "password";
        // The address is the nickname passed in by the previous screen with the fixed suffix
        // appended. For example, an extra of "alex" gives "alex" followed by the suffix, and
        // HomeActivity later splits that back out.
        final String email = getIntent().getStringExtra("name") + "@gmail.com";
        // A fresh random password is made on every call. The device keeps it only through
        // setUpSession.
        final String password = UUID.randomUUID().toString();
        // The nested conditional turns the flags into text. It yields the empty string only when
        // neither flag is 1.
        final String gender = male == 1 ? "male" : female == 1 ? "female":"";

        // The checks run in order, and the first one that fails shows its toast and stops the
        // method. Nothing is sent to Firebase in that case.
        if (name.isEmpty() || name.length() == 0 ) {
            Toast.makeText(context, "Enter Full Name Properly", Toast.LENGTH_SHORT).show();

        } else if (email == null || email.isEmpty() || email.length() == 0) {
            Toast.makeText(context, "Enter Nickname Properly", Toast.LENGTH_SHORT).show();

        } else if (password.length() < 8 && !COM_VELNEDOR_Utils2.isValidPassword(password)) {
            Toast.makeText(context, "Enter Password Properly Of Min 8 letter", Toast.LENGTH_SHORT).show();

        } else if (gender.isEmpty() || gender.length() == 0) {
            Toast.makeText(context, "Select Gender", Toast.LENGTH_SHORT).show();

        } else {

            // signlay is not hidden on success, because the activity finishes once the login
            // screen starts.
            signlay.setVisibility(View.VISIBLE);

            auth.createUserWithEmailAndPassword(email, password)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {

                            if (task.isSuccessful()) {
                                // A successful createUserWithEmailAndPassword signs the new user
                                // in, so getCurrentUser returns that account here.
                                String userid=auth.getCurrentUser().getUid();
                                reference = FirebaseDatabase.getInstance().getReference("users").child(userid);

                                final COM_VELNEDOR_User user=new COM_VELNEDOR_User();
                                user.setId(userid);
                                user.setEmail(email);
                                user.setFullname(name);
                                // Status is stored as the text "false", the same form HomeActivity
                                // writes through status().
                                user.setStatus("false");
                                user.setGender(gender);
                                user.setProfile("");
                                // setValue replaces the whole users/<uid> node with the fields set
                                // above.
                                reference.setValue(user)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                if (task.isSuccessful()) {
                                                    // The session is saved before navigating so that
                                                    // screens opened later can read the user from
                                                    // preferences.
                                                    if (setUpSession(userid, name, email, password, gender, false,user.getProfile())) {
                                                        Intent intent = new Intent(context, COM_VELNEDOR_LoginActivity.class);
                                                        // The clear-task flags make the login screen the
                                                        // root of a new task, so going back cannot return to
                                                        // sign-up.
                                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(intent);
                                                        finish();
                                                    } else {
                                                        Toast.makeText(context, "Session set failed", Toast.LENGTH_SHORT).show();
                                                    }

                                                } else {
                                                    signlay.setVisibility(View.GONE);
                                                    Toast.makeText(context, "Sign up failed", Toast.LENGTH_SHORT).show();
                                                }
                                            }
                                        });
                            } else {
                                signlay.setVisibility(View.GONE);
                                // This message is shown for every unsuccessful auth result. The
                                // task's exception is not inspected.
                                Toast.makeText(context, "Nickname already registered", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }

    }

    private boolean setUpSession(String userId, String name, String email, String password, String gender,boolean status,String profile) {

        // HomeActivity reads several of these keys later, including email_id, gender and profile.
        SharedPreferences sp = getSharedPreferences("sharedPref", MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("first_login", true);
        editor.putString("user_id", userId);
        editor.putString("full_name", name);
        editor.putString("email_id", email);
        editor.putString("password", password);
        editor.putString("gender", gender);
        // The boolean and the profile are stored as strings by concatenation. A false status
        // becomes "false", and a null profile would become the text "null", which HomeActivity
        // treats as having no picture.
        editor.putString("status",""+status);
        editor.putString("profile",""+profile);
        // commit writes synchronously, so the values are saved before the caller starts the next
        // activity.
        editor.commit();

        return true;
    }


    public static boolean checkConnection(Context context) {
        final ConnectivityManager connMgr = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = connMgr.getActiveNetworkInfo();
        // The ping target comes from a system property, with a built-in default host when the
        // property is not set.
        final String host = System.getProperty("strangerchat.ping.host", "google.com");

        // The method returns true only when the active network is Wi-Fi or mobile and one ping
        // exits with code 0. No network, any other network type, a nonzero exit, or an exception
        // all give false.
        if (network!=null) {
            if (network.getType() == ConnectivityManager.TYPE_WIFI) {
                try {
                    // waitFor blocks until the ping process ends, and its exit code decides the
                    // result.
                    return Runtime.getRuntime().exec("ping -c 1 " + host).waitFor() == 0;
                } catch (Exception e) {
                    return false;
                }
            } else if (network.getType() == ConnectivityManager.TYPE_MOBILE) {
                try {
                    return Runtime.getRuntime().exec("ping -c 1 " + host).waitFor() == 0;
                } catch (Exception e) {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

}
