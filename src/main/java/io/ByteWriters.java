/*
 * Gives code outside package io fresh, empty ByteWriters, whose constructor is package-private.
 */
package io;

/**
 * Creates byte writers.
 */
public final class ByteWriters {

    private ByteWriters() {
    }

    public static ByteWriter create() {
        return new ByteWriter();
    }
}
