// Stand-in for the licensing library's Obfuscator: the type a policy is given; nothing is stored.
package com.google.android.vending.licensing;

public interface Obfuscator {
}
