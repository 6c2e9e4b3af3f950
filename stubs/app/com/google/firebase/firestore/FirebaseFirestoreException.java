// Stand-in for Firestore's FirebaseFirestoreException: a failed read, write or transaction.
package com.google.firebase.firestore;

public class FirebaseFirestoreException extends Exception {
    public FirebaseFirestoreException(String message) {
        super(message);
    }
}
