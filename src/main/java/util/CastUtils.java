package util;

/**
 * app.reflect.MathUtils's casts under the name some screens import.
 */
public abstract class CastUtils extends app.reflect.MathUtils {
}
