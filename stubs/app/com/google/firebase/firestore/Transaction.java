// Stand-in for Firestore's Transaction: reads now, field updates applied together when the function returns.
package com.google.firebase.firestore;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Transaction {
    public interface Function<T> {
        T apply(Transaction transaction) throws FirebaseFirestoreException;
    }

    private final List<Object[]> updates = new ArrayList<>();

    public DocumentSnapshot get(DocumentReference ref) throws FirebaseFirestoreException {
        try {
            return ref.snapshot();
        } catch (Exception e) {
            throw new FirebaseFirestoreException(e.getMessage());
        }
    }

    public Transaction update(DocumentReference ref, String field, Object value) {
        updates.add(new Object[]{ref, field, value});
        return this;
    }

    /** Applies the updates; a missing document fails the whole transaction. The caller holds LOCK. */
    void commit() throws Exception {
        for (Object[] u : updates) {
            if (((DocumentReference) u[0]).snapshot().data == null)
                throw new FirebaseFirestoreException("No document to update: " + ((DocumentReference) u[0]).id);
        }
        for (Object[] u : updates) {
            DocumentReference ref = (DocumentReference) u[0];
            JSONObject data = ref.snapshot().data;
            data.put((String) u[1], u[2]);
            ref.write(data);
        }
    }
}
