package app.reflect;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import com.gallarex.btbattery.services.PreferencesSettings;

import io.reactivex.subscribers.TestSubscriber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The settings' change stream, which the PIR monitor's workspace scope and the hub server's name
 * and id follow: one emission per stored change while subscribed, none after. The settings alone,
 * without the running app, whose power-state service drops a hub id the phone may not hold.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsChangesTest {

    @Test
    public void settingsChangesReachSubscribersUntilTheyLeave() {
        Context context = RuntimeEnvironment.getApplication();
        PreferencesSettings settings = new PreferencesSettings(context);

        TestSubscriber<Object> changes = settings.getSubject().test();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("pref_hub_id", "hub-1").commit();
        settings.setLevel(4);
        changes.assertValueCount(2);
        // Every emission reads the settings again: here the profile copy counter just stored.
        assertEquals(4, changes.values().get(1));

        changes.cancel();
        settings.setLevel(5);
        changes.assertValueCount(2);
    }
}
