// Stand-in for Firestore's CollectionReference: a collection of the local store, its documents and auto ids.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.UUID;

public class CollectionReference extends Query {
    CollectionReference(FirebaseFirestore db, String path) {
        super(db, path);
    }

    public DocumentReference document(String id) {
        return new DocumentReference(db, path, id);
    }

    public Task<DocumentReference> add(Object pojo) {
        DocumentReference ref = document(UUID.randomUUID().toString().replace("-", ""));
        return new Task<>(() -> {
            ref.write(FirebaseFirestore.toData(pojo));
            return ref;
        });
    }
}
