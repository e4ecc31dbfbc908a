package hilt;

/**
 * A Hilt-injected class that holds its component manager (Hilt's GeneratedComponentManagerHolder under the name the discovery screen uses).
 */
public interface GeneratedComponentManagerHolder extends dagger.hilt.internal.GeneratedComponentManagerHolder {
}
