package injection;

import com.gallarex.btbattery.ui.hubs.HubsFragment;

/**
 * Supplies the dependencies of a HubsFragment.
 */
public interface HubsFragmentComponent {
    void injectHubsFragment(HubsFragment fragment);
}
