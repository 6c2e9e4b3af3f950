// Stand-in for the licensing library's AESObfuscator: takes its arguments and makes no key.
package com.google.android.vending.licensing;

public class AESObfuscator implements Obfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
