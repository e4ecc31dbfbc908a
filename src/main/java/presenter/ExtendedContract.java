package presenter;

/**
 * Adds close to ViewContract: a screen that is done (a saved edit) leaves itself; the default does
 * nothing, as dismissDialog does for a screen that is no dialog.
 */
public interface ExtendedContract extends ViewContract {
    default void close() {
    }
}
