// Stand-in for Firestore's DocumentReference: one document of the local store.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Iterator;

public class DocumentReference {
    final FirebaseFirestore db;
    final String collection;
    final String id;

    DocumentReference(FirebaseFirestore db, String collection, String id) {
        this.db = db;
        this.collection = collection;
        this.id = id;
    }

    public CollectionReference collection(String name) {
        return new CollectionReference(db, collection + "/" + id + "/" + name);
    }

    public Task<DocumentSnapshot> get() {
        return new Task<>(() -> {
            synchronized (FirebaseFirestore.LOCK) {
                return snapshot();
            }
        });
    }

    public Task<Void> set(Object pojo) {
        return new Task<>(() -> {
            write(FirebaseFirestore.toData(pojo));
            return null;
        });
    }

    public Task<Void> delete() {
        return new Task<>(() -> {
            write(null);
            return null;
        });
    }

    /** The caller holds LOCK. */
    DocumentSnapshot snapshot() throws JSONException, IOException {
        return new DocumentSnapshot(id, db.read(collection).optJSONObject(id));
    }

    /** Replaces the document, or removes it when data is null. */
    void write(JSONObject data) throws JSONException, IOException {
        synchronized (FirebaseFirestore.LOCK) {
            JSONObject docs = db.read(collection);
            if (data == null)
                docs.remove(id);
            else
                docs.put(id, data);
            db.write(collection, docs);
            // As the server does: a project's ratings and rating_sum follow the comments under it.
            String[] path = collection.split("/");
            // A Firestore write changes only its own document, but this stub also rewrites the
            // parent project after any write to Projects/{id}/Comments: two comments rated 4 and 5
            // give ratings 2 and rating_sum 9.
            if (path.length == 3 && "Projects".equals(path[0]) && "Comments".equals(path[2])) {
                JSONObject projects = db.read("Projects");
                JSONObject project = projects.optJSONObject(path[1]);
                if (project != null) {
                    double sum = 0;
                    for (Iterator<String> i = docs.keys(); i.hasNext(); )
                        sum += docs.getJSONObject(i.next()).optDouble("rating", 0);
                    project.put("ratings", docs.length());
                    project.put("rating_sum", sum);
                    db.write("Projects", projects);
                }
            }
        }
    }
}
