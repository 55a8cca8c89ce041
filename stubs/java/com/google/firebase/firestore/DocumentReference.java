// Stand-in for Cloud Firestore's document reference: get() reads the document's JSON file (see FirebaseFirestore);
// as with the real SDK, the task's listeners run on the main thread.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class DocumentReference {

    private final File file;

    DocumentReference(File file) {
        this.file = file;
    }

    public Task<DocumentSnapshot> get() {
        TaskCompletionSource<DocumentSnapshot> source = new TaskCompletionSource<>();
        try {
            JSONObject data = file.exists() ? new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)) : null;
            source.setResult(new DocumentSnapshot(data));
        } catch (Exception e) {
            source.setException(e);
        }
        return source.getTask();
    }
}
