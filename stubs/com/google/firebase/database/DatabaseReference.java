// Stand-in for the Firebase Realtime Database (not served by any registry here): a path in the
// in-memory tree of FirebaseDatabase.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Map;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    public DatabaseReference push() {
        return child(database.newKey());
    }

    public Task<Void> setValue(Object value) {
        database.write(path, value);
        return Tasks.forResult(null);
    }

    public Task<Void> updateChildren(Map<String, Object> update) {
        // Each key is written on its own here, so a listener above this path hears once per key,
        // whereas Firebase applies the whole update at once and tells each listener once.
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            database.write(path + "/" + entry.getKey(), entry.getValue());
        }
        return Tasks.forResult(null);
    }

    public void updateChildren(Map<String, Object> update, final CompletionListener listener) {
        updateChildren(update);
        database.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(null, DatabaseReference.this);
            }
        });
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.tell(path, listener);
    }
}
