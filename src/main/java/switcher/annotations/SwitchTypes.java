/*
 * A source-retained marker for gate ints; VALUES lists the codes 1 to 3.
 */
package switcher.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface SwitchTypes {

    int[] VALUES = {1, 2, 3};

}
