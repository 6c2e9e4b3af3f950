// Stand-in for FirebaseUI's AuthUI (a sign-in service): its sign-in intent opens the app's own account screen.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.FirebaseApp;

import java.util.List;

import org.jalratec.droidtesla.ActivityAccount;

public class AuthUI {
    public static AuthUI getInstance() {
        return new AuthUI();
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class SignInIntentBuilder {
        /**
         * This stub ignores the providers; in FirebaseUI they choose which sign-in methods the
         * screen offers.
         */
        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            return this;
        }

        public Intent build() {
            return new Intent(FirebaseApp.getApplicationContext(), ActivityAccount.class);
        }
    }

    public static class IdpConfig {
        public static class EmailBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig();
            }
        }
    }
}
