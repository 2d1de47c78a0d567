/*
 * Signs in with the email and password stored in the "sharedPref" preferences, without setting a
 * layout, and then hands off. Success opens the home screen, while failure shows a toast and
 * returns to the launcher. In both cases the activity finishes, so Back does not return to it.
 */
package com.velnedor.strangerchat.randomchat;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

public class COM_VELNEDOR_LoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp = getSharedPreferences("sharedPref", MODE_PRIVATE);
        // The sign-in runs asynchronously; nothing moves on until the complete listener fires.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(sp.getString("email_id", ""), sp.getString("password", ""))
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            startActivity(new Intent(COM_VELNEDOR_LoginActivity.this, COM_VELNEDOR_HomeActivity.class));
                        } else {
                            Toast.makeText(COM_VELNEDOR_LoginActivity.this, "Login failed", Toast.LENGTH_SHORT).show();
                            startActivity(new Intent(COM_VELNEDOR_LoginActivity.this, COM_VELNEDOR_MainActivity.class));
                        }
                        finish();
                    }
                });
    }
}
