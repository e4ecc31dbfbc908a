package io;

import com.google.common.io.ByteArrayDataOutput;

/**
 * An in-memory data output whose writes throw no IOException, read back with toByteArray.
 */
public interface ByteDataOutput extends ByteArrayDataOutput {
}
