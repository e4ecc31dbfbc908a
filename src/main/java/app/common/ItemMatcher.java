package app.common;

/**
 * Predicate over arbitrary items.
 */
public interface ItemMatcher {

    /**
     * Evaluates the supplied item.
     *
     * @param item candidate element under evaluation
     * @return {@code true} when the item matches
     */
    boolean matches(Object item);
}
