// Stand-in for Cloud Firestore (server and client): documents kept in JSON files in the app's private data, outside the files dir.
package com.google.firebase.firestore;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class FirebaseFirestore {
    /** Every read and write of the files holds this lock, so a transaction is atomic. */
    static final Object LOCK = new Object();

    private final File root;

    private FirebaseFirestore(File root) {
        this.root = root;
    }

    public static FirebaseFirestore getInstance() {
        return new FirebaseFirestore(FirebaseApp.getApplicationContext().getDir("firestore", Context.MODE_PRIVATE));
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    public <T> Task<T> runTransaction(Transaction.Function<T> function) {
        return new Task<>(() -> {
            synchronized (LOCK) {
                Transaction transaction = new Transaction();
                T result = function.apply(transaction);
                transaction.commit();
                return result;
            }
        });
    }

    /** The documents of a collection, by id; the caller holds LOCK. */
    JSONObject read(String collection) throws JSONException, IOException {
        File file = new File(root, collection + ".json");
        if (!file.exists())
            return new JSONObject();
        return new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** The caller holds LOCK. */
    void write(String collection, JSONObject docs) throws IOException {
        File file = new File(root, collection + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), docs.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The public fields of a POJO as a document; null fields are left out. */
    static JSONObject toData(Object pojo) throws JSONException, IllegalAccessException {
        JSONObject data = new JSONObject();
        for (Field f : pojo.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers()))
                data.put(f.getName(), f.get(pojo));
        }
        return data;
    }
}
