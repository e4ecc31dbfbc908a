package app.switcher;

/**
 * Callbacks for switcher updates and removals, keyed by logical id.
 */
public interface SwitcherStateListener {

    void onSwitcherUpdated(String logicalId);

    void onSwitcherRemoved(String logicalId);
}
