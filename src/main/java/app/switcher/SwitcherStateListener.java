/*
 * Declares removal and update callbacks, each given a switcher's logical id.
 */
package app.switcher;

public interface SwitcherStateListener {

    void onSwitcherRemoved(String logicalId);

    void onSwitcherUpdated(String logicalId);
}
