// Stand-in for Firebase Auth (not served by any registry here): email and password accounts kept in
// memory for the run. It answers through the real play-services Task, so listeners run on the main thread.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, FirebaseUser> users = new HashMap<>();
    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public synchronized Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (users.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        passwords.put(email, password);
        users.put(email, new FirebaseUser(UUID.randomUUID().toString().replace("-", "")));
        return signInWithEmailAndPassword(email, password);
    }

    public synchronized Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        if (!users.containsKey(email) || !passwords.get(email).equals(password)) {
            return Tasks.forException(new Exception("The email or the password is wrong."));
        }
        currentUser = users.get(email);
        return Tasks.forResult(new AuthResult() {
        });
    }
}
