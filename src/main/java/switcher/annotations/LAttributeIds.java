package switcher.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention only, so nothing checks these values at runtime. VALUES lists the attribute ids
 * of a Peldevik Boost controller's record.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface LAttributeIds {

    int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21, 22};

}
