package common;

/**
 * Base type of the app's listener interfaces; it declares nothing itself.
 */
public interface ListenerBase {
}
