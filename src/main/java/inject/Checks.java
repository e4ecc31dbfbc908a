/*
 * Static null checks: one names the missing builder class, and two return their argument unchanged
 * when it is non-null.
 */
package inject;

import java.util.Objects;

/** Pedantic check utilities */
public abstract class Checks {

  public static void checkBuilderRequirement(Object object, Class<?> clazz) {
    if (object == null) {
      // For example, passing String.class gives the message "java.lang.String must be set".
      throw new IllegalStateException(clazz.getCanonicalName() + " must be set");
    }
  }

  public static Object requireNonNull(
      Object object) {
    return Objects.requireNonNull(object);
  }

  public static Object checkNotNullFromProvides(
      Object object) {
    if (object == null) {
      throw new NullPointerException(
          "Cannot return null from a non-@Nullable @Provides method");
    }
    return object;
  }

}
