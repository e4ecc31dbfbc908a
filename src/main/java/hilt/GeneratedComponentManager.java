package hilt;

/**
 * A Hilt-injected Android class that hands out its generated component (Hilt's GeneratedComponentManager under the name the screens use).
 */
public interface GeneratedComponentManager extends dagger.hilt.internal.GeneratedComponentManager<Object> {
}
