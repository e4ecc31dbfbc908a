/*
 * Source-only annotation listing byte codes; EXTENDED_VALUES is VALUES with code 6 added.
 */
package app.protocol.message;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface MeasurementCodes {
    byte[] VALUES = {-1, -2, 1, 2, 3, 4, 5, 7};
    byte[] EXTENDED_VALUES = {-1, -2, 1, 2, 3, 4, 5, 6, 7};
}
