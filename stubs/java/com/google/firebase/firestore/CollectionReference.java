// Stand-in for Cloud Firestore's collection: a folder of JSON documents (see FirebaseFirestore).
package com.google.firebase.firestore;

import java.io.File;

public class CollectionReference {

    private final File folder;

    CollectionReference(File folder) {
        this.folder = folder;
    }

    public DocumentReference document(String id) {
        return new DocumentReference(new File(folder, id + ".json"));
    }
}
