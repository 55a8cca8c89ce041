// Stand-in for Google's Cloud Firestore client (firebase-firestore is not served): each document is a JSON file
// <folder>/<collection>/<document>.json, the folder named by the system property firestore.dir (default stubs/firestore).
package com.google.firebase.firestore;

import java.io.File;

public class FirebaseFirestore {

    private static final FirebaseFirestore instance = new FirebaseFirestore();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(new File(System.getProperty("firestore.dir", "stubs/firestore"), path));
    }
}
