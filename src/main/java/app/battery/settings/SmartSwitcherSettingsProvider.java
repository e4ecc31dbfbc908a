/*
 * Exposes a smart switcher's controller settings and the switches at positions 0 and 1 of its
 * switcher list as keyed preferences, so a generic preference screen can read and write them
 * through the typed getter and setter overrides. Each getter switches on the key and reads live
 * from the controller, a switch, or the device lookup; keys it does not match fall through to
 * AbstractPrefs. Each setter edits the same in-memory object and then persists it at once:
 * updateController for controller fields, saveDevice for switch fields, and forgetDevice or
 * attachHandler for the workspace profile binding. Switch actions travel as "event,time" strings
 * built by formatAction and parsed back by applyAction, and the string form of the workspace
 * profile key delegates to the long form.
 */
package app.battery.settings;

import app.devices5.DeviceLookup;
import app.devices5.Switcher;
import app.devices5.SwitcherController;
import app.profile.WorkspaceProfileId;

import util.StringUtils;

import java.util.Objects;

import java.util.Scanner;

public final class SmartSwitcherSettingsProvider extends AbstractPrefs {

    /**
     * Edited in place by the setters and handed to updateController after each change, so later
     * getter calls see the new values without reloading.
     */
    private final SwitcherController settings;
    private final DeviceLookup repository;

    public SmartSwitcherSettingsProvider(DeviceLookup repository, SwitcherController settings) {
        this.repository = repository;
        this.settings = settings;
    }

    /**
     * Joins one of the switch's two action slots into "event,time". For example, slot 1 holding
     * event 3 and time 500 gives "3,500", which applyAction reads back into the same two values.
     * Slots other than 1 and 2 throw IllegalStateException.
     */
    private String formatAction(Switcher device, int action) {
        int event;
        long value;
        switch (action) {
            case 1:
                event = device.getAction1();
                value = device.getActionTime1();
                break;
            case 2:
                event = device.getAction2();
                value = device.getActionTime2();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + action);
        }
        return event + "," + value;
    }

    // value has the form "<action>,<time>", as written by formatAction
    private void applyAction(Switcher device, String value, int pos) {
        // Both numbers are read before any setter runs, so for "3,500" event is 3 and timeout is
        // 500. A malformed string makes Scanner throw InputMismatchException or
        // NoSuchElementException and leaves the switch untouched. Text after the second number is
        // never read.
        Scanner scanner = new Scanner(value).useDelimiter(",");
        int event = scanner.nextInt();
        long timeout = scanner.nextLong();
        switch (pos) {
            case 1:
                device.setAction1(event);
                device.setActionTime1(timeout);
                break;
            case 2:
                device.setAction2(event);
                device.setActionTime2(timeout);
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + pos);
        }
    }

    /**
     * Switch 1 is index 0 of the controller's switcher list and switch 2 is index 1, so the
     * switch-2 keys need a list with at least two entries or get throws IndexOutOfBoundsException.
     */
    private Switcher getSwitch1() {
        return (Switcher) settings.getSwitcherList().get(0);
    }

    private Switcher getSwitch2() {
        return (Switcher) settings.getSwitcherList().get(1);
    }


    @Override
    public boolean getBoolean(String key, boolean def) {
        switch (key) {
            case "pref_smart_switcher_details_triggering_confirm":
                return settings.isConfirmationRequiredForTriggering();
            case "pref_smart_switcher_details_show_notification":
                return settings.isNotificationEnabled();
            default:
                return super.getBoolean(key, def);
        }
    }

    @Override
    public int getInt(String key, int def) {
        switch (key) {
            case "pref_smart_switcher_switch1_icon":
                return getSwitch1().getIcon();
            case "pref_smart_switcher_switch2_icon":
                return getSwitch2().getIcon();
            default:
                return super.getInt(key, def);
        }
    }

    @Override
    public long getLong(String key, long def) {
        switch (key) {
            case "pref_smart_switcher_details_workspace_profile":
                // When the lookup finds no profile for the controller's logical id, the id of
                // WorkspaceProfileId.UNSET is returned. The def argument is never used for this
                // key.
                return ((WorkspaceProfileId) repository.lookupDevice(settings.getLogicalId()).orElse(WorkspaceProfileId.UNSET)).getIId();
            default:
                return super.getLong(key, def);
        }
    }

    @Override
    public String getString(String key, String def) {
        switch (key) {
            case "pref_smart_switcher_details_device_name":
                return settings.getFriendlyName();
            case "pref_smart_switcher_details_device_password":
                return settings.getPassword();

            case "pref_smart_switcher_details_workspace_profile":
                // Returns the decimal text of the long value. The Long.MIN_VALUE default has no
                // effect because getLong ignores def for this key.
                return String.valueOf(getLong(key, Long.MIN_VALUE));
            case "pref_smart_switcher_switch1_name":
                return getSwitch1().getName();
            case "pref_smart_switcher_switch2_name":
                return getSwitch2().getName();
            case "pref_smart_switcher_switch1_action_1":
                return formatAction(getSwitch1(), 1);
            case "pref_smart_switcher_switch1_action_2":
                return formatAction(getSwitch1(), 2);
            case "pref_smart_switcher_switch2_action_1":
                return formatAction(getSwitch2(), 1);
            case "pref_smart_switcher_switch2_action_2":
                return formatAction(getSwitch2(), 2);
            default:
                return super.getString(key, def);
        }
    }

    @Override
    public void setBoolean(String key, boolean value) {
        switch (key) {
            case "pref_smart_switcher_details_triggering_confirm":
                settings.setConfirmationRequiredForTriggering(value);
                // Every controller change is persisted straight away rather than batched.
                repository.updateController(this.settings);
                break;
            case "pref_smart_switcher_details_show_notification":
                settings.setNotificationEnabled(value);
                repository.updateController(this.settings);
                break;
            default:
                super.setBoolean(key, value);
                break;
        }
    }

    @Override
    public void setInt(String key, int value) {
        switch (key) {
            case "pref_smart_switcher_switch1_icon": {
                Switcher device = getSwitch1();
                device.setIcon(value);
                // Switch edits are saved as the individual device, not through the controller.
                repository.saveDevice(device);
                break;
            }
            case "pref_smart_switcher_switch2_icon": {
                Switcher device = getSwitch2();
                device.setIcon(value);
                repository.saveDevice(device);
                break;
            }
            default:
                super.setInt(key, value);
                break;
        }
    }

    @Override
    public void setLong(String key, long value) {
        switch (key) {
            case "pref_smart_switcher_details_workspace_profile": {
                WorkspaceProfileId id = WorkspaceProfileId.of(value);
                // Passing the UNSET id removes the binding instead of storing it, so a later
                // getLong finds nothing and reports UNSET's id again. Any other id attaches that
                // profile to the controller's logical id.
                if (Objects.equals(id, WorkspaceProfileId.UNSET)) {
                    repository.forgetDevice(settings.getLogicalId());
                } else {
                    repository.attachHandler(settings.getLogicalId(), id);
                }
                break;
            }
            default:
                super.setLong(key, value);
                break;
        }
    }

    @Override
    public void setString(String key, String value) {
        switch (key) {
            case "pref_smart_switcher_details_device_name":
                settings.setFriendlyName(value);
                repository.updateController(settings);
                break;
            case "pref_smart_switcher_details_device_password":
                settings.setPassword(value);
                repository.updateController(settings);
                break;


            case "pref_smart_switcher_details_workspace_profile":
                // Whitespace is trimmed and the text is parsed as base 10, so " 42 " binds profile
                // 42. Non-numeric text throws NumberFormatException before anything changes.
                setLong(key, Long.parseLong(StringUtils.trim(value), 10));
                break;
            case "pref_smart_switcher_switch1_name": {
                Switcher device = getSwitch1();
                device.setName(value);
                repository.saveDevice(device);
                break;
            }
            case "pref_smart_switcher_switch2_name": {
                Switcher device = getSwitch2();
                device.setName(value);
                repository.saveDevice(device);
                break;
            }
            case "pref_smart_switcher_switch1_action_1": {
                Switcher device = getSwitch1();
                // If applyAction throws on a malformed value, saveDevice is never reached and the
                // switch keeps its old action.
                applyAction(device, value, 1);
                repository.saveDevice(device);
                break;
            }
            case "pref_smart_switcher_switch1_action_2": {
                Switcher device = getSwitch1();
                applyAction(device, value, 2);
                repository.saveDevice(device);
                break;
            }
            case "pref_smart_switcher_switch2_action_1": {
                Switcher device = getSwitch2();
                applyAction(device, value, 1);
                repository.saveDevice(device);
                break;
            }
            case "pref_smart_switcher_switch2_action_2": {
                Switcher device = getSwitch2();
                applyAction(device, value, 2);
                repository.saveDevice(device);
                break;
            }
            default:
                super.setString(key, value);
                break;
        }
    }
}
