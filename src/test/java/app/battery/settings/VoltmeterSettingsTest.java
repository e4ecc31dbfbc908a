/*
 * Exercises VoltmeterSettingsProvider as the PreferenceDataStore the preference framework would
 * call, over a real VoltmeterDevice and a repository proxy. Accepted writes change the voltmeter
 * and pass it to copyProfile, which the proxy records in saved, and the first test expects one
 * save per write. Any other repository call throws.
 */
package app.battery.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceDataStore;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The voltmeter settings screen's store: what the preference framework writes lands on the
 * voltmeter and is saved, by the labels the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class VoltmeterSettingsTest {

    /**
     * Voltmeters handed to copyProfile, one entry per save.
     */
    private final List<VoltmeterDevice> saved = new ArrayList<>();
    private final VoltmeterDevice voltmeter = VoltmeterDevice.builder()
            .identifier("voltmeter-1")
            .host(new Meter())
            .build();
    /**
     * Declared after saved and voltmeter because field initializers run in textual order and this
     * one uses both.
     */
    private final PreferenceDataStore store = new VoltmeterSettingsProvider(
            RuntimeEnvironment.getApplication().getResources(), repository(), voltmeter);

    @Test
    public void frameworkWritesChangeTheVoltmeterAndSaveIt() {
        store.putString("pref_voltmeter_settings_battery_type", "Lithium");
        store.putString("pref_voltmeter_settings_capacity", "200 Ah");
        store.putBoolean("pref_voltmeter_settings_enable_smart_soc_estimation", true);

        // The label Lithium maps to battery type 3 and 200 Ah maps to capacity 2; getString below
        // returns the labels again.
        assertEquals(3, voltmeter.getBatteryType());
        assertEquals(2, voltmeter.getCapacity());
        assertTrue(voltmeter.isSmartSocEstimationEnabled());
        // Three writes give three saves, so each accepted write saves at once.
        assertEquals(3, saved.size());
        assertEquals("Lithium", store.getString("pref_voltmeter_settings_battery_type", null));
        assertEquals("200 Ah", store.getString("pref_voltmeter_settings_capacity", null));
    }

    @Test
    public void unknownLabelOrKeyIsRefusedBeforeAnythingIsSaved() {
        // A capacity label with no mapping is refused with IllegalStateException.
        assertThrows(IllegalStateException.class,
                () -> store.putString("pref_voltmeter_settings_capacity", "150 Ah"));
        // Capacity is accepted only as a string, and unknown keys are refused even on reads.
        assertThrows(UnsupportedOperationException.class,
                () -> store.putInt("pref_voltmeter_settings_capacity", 2));
        assertThrows(UnsupportedOperationException.class,
                () -> store.getBoolean("pref_other", false));

        // Capacity keeps its built value of 1 and no save happens, so every refusal comes before
        // any change.
        assertEquals(1, voltmeter.getCapacity());
        assertFalse(voltmeter.isSmartSocEstimationEnabled());
        assertTrue(saved.isEmpty());
    }

    private ProfileService repository() {
        return (ProfileService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {ProfileService.class}, (proxy, method, args) -> {
                    // copyProfile returns its argument unchanged as the saved copy.
                    if (method.getName().equals("copyProfile")) {
                        saved.add((VoltmeterDevice) args[0]);
                        return args[0];
                    }
                    throw new UnsupportedOperationException(method.getName());
                });
    }

    /**
     * Host with a null identifier; only its type, address and name carry values.
     */
    private static final class Meter implements PhysicalDevice {
        @Override
        public DeviceIdentifier identifier() {
            return null;
        }

        @Override
        public PhysicalDeviceType type() {
            return PhysicalDeviceType.Voltmeter;
        }

        @Override
        public String deviceAddress() {
            return "00:11:22:33:44:66";
        }

        @Override
        public String getName() {
            return "Battery Monitor";
        }
    }
}
