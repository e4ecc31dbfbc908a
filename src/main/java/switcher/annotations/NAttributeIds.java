package switcher.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source retention only, so nothing checks these values at runtime. VALUES lists the attribute ids
 * of a SmartBat battery's record.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NAttributeIds {

    int[] VALUES = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12};

}
