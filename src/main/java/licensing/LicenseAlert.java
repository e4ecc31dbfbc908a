package licensing;

/**
 * The one alert that tells the user a licence check failed for want of a network. LicenseManager
 * shows it on a network failure and cancels it once no smart battery has such a failure left.
 */
public interface LicenseAlert {
    void show();

    void cancel();
}
