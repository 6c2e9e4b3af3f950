// Stand-in for Firebase Storage (server and client): blobs kept as files in the app's private data, outside the files dir.
package com.google.firebase.storage;

import android.content.Context;

import com.google.firebase.FirebaseApp;

import java.io.File;

public class FirebaseStorage {
    private final File root;

    private FirebaseStorage(File root) {
        this.root = root;
    }

    public static FirebaseStorage getInstance() {
        return new FirebaseStorage(FirebaseApp.getApplicationContext().getDir("storage", Context.MODE_PRIVATE));
    }

    public StorageReference getReference() {
        return new StorageReference(root);
    }
}
