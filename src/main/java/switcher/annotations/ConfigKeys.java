package switcher.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention only, so nothing checks these values at runtime. VALUES lists the attribute ids
 * of a Peldevik controller's record.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface ConfigKeys {

    int[] VALUES = {
        1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22, 23, 24,
        25, 26, 27, 28, 29, 30, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 46,
        47, 48
    };

}
