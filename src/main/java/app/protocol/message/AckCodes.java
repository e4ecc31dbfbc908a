/*
 * Source-only annotation whose VALUES array lists four byte codes.
 */
package app.protocol.message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AckCodes {
    byte[] VALUES = {-1, -2, 1, 2};
}
