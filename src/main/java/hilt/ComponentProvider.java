package hilt;

/**
 * A Hilt-injected fragment that hands out its generated component (Hilt's GeneratedComponentManager under the name the device list uses).
 */
public interface ComponentProvider extends dagger.hilt.internal.GeneratedComponentManager<Object> {
}
