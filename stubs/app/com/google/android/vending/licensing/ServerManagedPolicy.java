// Stand-in for the licensing library's ServerManagedPolicy: a policy that keeps nothing.
package com.google.android.vending.licensing;

import android.content.Context;

public class ServerManagedPolicy implements Policy {
    public ServerManagedPolicy(Context context, Obfuscator obfuscator) {
    }
}
