// Stand-in for Firebase's app object: gives the other Firebase stand-ins the running application.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    /** The running application, as Android's ActivityThread knows it. */
    public static Context getApplicationContext() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
