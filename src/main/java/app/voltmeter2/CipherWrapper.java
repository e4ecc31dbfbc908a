/*
 * Holds one Cipher given at construction and exposes nothing else.
 */
package app.voltmeter2;

import javax.crypto.Cipher;

final class CipherWrapper {

    private final Cipher cipher;

    public CipherWrapper(final Cipher aIn) {
        cipher = aIn;
    }
}
