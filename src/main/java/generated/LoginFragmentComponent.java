package generated;

import com.gallarex.btbattery.ui.account.LoginFragment;

/**
 * Supplies the dependencies of a LoginFragment.
 */
public interface LoginFragmentComponent {
    void inject(LoginFragment fragment);
}
