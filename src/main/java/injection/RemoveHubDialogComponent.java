package injection;

import com.gallarex.btbattery.ui.hubs.RemoveHubDialogFragment;

/**
 * Supplies the dependencies of a RemoveHubDialogFragment.
 */
public interface RemoveHubDialogComponent {
    void injectRemoveHubDialogFragment(RemoveHubDialogFragment fragment);
}
