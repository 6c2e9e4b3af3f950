// Stand-in for FirebaseUI's IdpResponse (a sign-in service): the account screen returns no provider response.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {
    public static IdpResponse fromResultIntent(Intent data) {
        return null;
    }
}
