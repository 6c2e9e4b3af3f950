// Stand-in for Firebase Auth (a sign-in service): a local account kept in the app's preferences; no inner classes.
package com.google.firebase.auth;

import android.content.SharedPreferences;

import com.google.firebase.FirebaseApp;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private final SharedPreferences prefs;

    private FirebaseAuth(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public static FirebaseAuth getInstance() {
        return new FirebaseAuth(FirebaseApp.getApplicationContext().getSharedPreferences("local_account", 0));
    }

    public FirebaseUser getCurrentUser() {
        String uid = prefs.getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid, prefs.getString("name", null));
    }

    /** Signs the account of this name in; the same name always gets the same uid. */
    public FirebaseUser signIn(String displayName) {
        String uid = UUID.nameUUIDFromBytes(displayName.getBytes(StandardCharsets.UTF_8)).toString();
        prefs.edit().putString("uid", uid).putString("name", displayName).commit();
        return getCurrentUser();
    }

    public void signOut() {
        prefs.edit().clear().commit();
    }
}
