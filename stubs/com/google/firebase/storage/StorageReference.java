// Stand-in for Firebase Storage (not served by any registry here): a path in FirebaseStorage's folder.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        return new StorageReference(storage, path.isEmpty() ? pathString : path + "/" + pathString);
    }

    /** Copies what the uri names (content:// or file://) into the storage folder. */
    public UploadTask putFile(Uri uri) {
        File file = new File(storage.folder, path);
        try (InputStream in = ActivityThread.currentApplication().getContentResolver().openInputStream(uri)) {
            file.getParentFile().mkdirs();
            long bytes = Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot(bytes)));
        } catch (Exception e) {
            return new UploadTask(Tasks.<UploadTask.TaskSnapshot>forException(e));
        }
    }

    /** An http:// address on this machine from which FirebaseStorage serves the stored file. */
    public Task<Uri> getDownloadUrl() {
        if (!new File(storage.folder, path).isFile()) {
            return Tasks.forException(new FileNotFoundException("Object does not exist at location: " + path));
        }
        return Tasks.forResult(new Uri.Builder().scheme("http")
                .encodedAuthority("127.0.0.1:" + storage.server.getAddress().getPort()).path(path).build());
    }
}
