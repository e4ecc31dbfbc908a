package generated;

import com.gallarex.btbattery.ui.account.AccountFragment;

/**
 * Supplies the dependencies of an AccountFragment.
 */
public interface AccountFragmentComponent {
    void inject(AccountFragment fragment);
}
