package di;

import com.gallarex.btbattery.ui.account.LogoutDialogFragment;

/**
 * Supplies the dependencies of a LogoutDialogFragment.
 */
public interface FragmentComponent {
    void injectLogoutDialogFragment(LogoutDialogFragment fragment);
}
