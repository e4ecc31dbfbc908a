/*
 * Reads come straight from the two wrapped objects: the friendly name from the controller record,
 * and the profile id and voltage type from the boost settings. Writes mutate the same object and
 * then persist it, the name through updateController and the other two through storeBoostSettings
 * keyed by the controller identifier. There is no change check, so every handled write persists.
 * Any other key, or any non-string type, falls through to AbstractPrefs and throws.
 */
package app.battery.settings;

import app.codec.CodeMapper;
import app.braromex.PeldevikBoostSettings;
import app.braromex.ControllerService;
import app.braromex.PeldevikController;

/**
 * Counterpart of PeldevikPrefs for a boost device. Only the name, profile and system voltage type
 * are handled, all as strings, and writes persist through storeBoostSettings.
 */
public final class BoostPrefs extends AbstractPrefs {

    private final PeldevikController controllerInfo;
    private final PeldevikBoostSettings boostDevice;
    private final ControllerService settingsStore;

    public BoostPrefs(PeldevikController controllerInfo, PeldevikBoostSettings device, ControllerService settingsStore) {
        this.controllerInfo = controllerInfo;
        this.boostDevice = device;
        this.settingsStore = settingsStore;
    }

    @Override
    public String getString(String key, String defaultValue) {

        switch (key) {

            case "peldevik_boost_name":
                return controllerInfo.getFriendlyName();

            case "peldevik_boost_profile":
                return boostDevice.getControllerProfileId();

            case "peldevik_boost_system_voltage_type":
                // The voltage type is an int exposed as decimal text; setString parses it back.
                return String.valueOf(boostDevice.getSystemVoltageType());

            default:
                return super.getString(key, defaultValue);
        }
    }

    @Override
    public void setString(String key, String value) {
        switch (key) {

            case "peldevik_boost_name":
                controllerInfo.setFriendlyName(value);
                settingsStore.updateController(controllerInfo);
                break;

            case "peldevik_boost_profile":
                boostDevice.setControllerProfileId(value);
                settingsStore.storeBoostSettings(controllerInfo.getIdentifier(), boostDevice);
                break;

            case "peldevik_boost_system_voltage_type":
                // Integer.parseInt throws NumberFormatException on non-numeric text before
                // anything changes. The multiplier is then recomputed from the type just set, so
                // the two fields stay in step.
                boostDevice.setSystemVoltageType(Integer.parseInt(value));
                boostDevice.setSystemVoltageMultiplier(CodeMapper.toLevelCount(boostDevice.getSystemVoltageType()));
                settingsStore.storeBoostSettings(controllerInfo.getIdentifier(), boostDevice);
                break;

            default:
                super.setString(key, value);
        }
    }
}
