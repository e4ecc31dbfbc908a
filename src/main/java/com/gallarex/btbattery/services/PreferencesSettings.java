/*
 * Stores app settings and per-device values in the default SharedPreferences, and keeps license
 * strings in a separate "licenses" file. Each interface method maps to one preference key. Several
 * methods turn a stored string choice into a number or enum value by comparing it with string
 * resources. Writes go through editors committed with apply, while reads go straight to the
 * preferences. One change listener passes every changed key to the string callbacks, and passes
 * the auth-token and device-sync keys on to the session and timer listeners. A hub name is created
 * at construction if none is stored, and the active workspace id and a connectivity flag are kept
 * in memory on the instance.
 */
package com.gallarex.btbattery.services;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.device.attributes.Session;
import app.device.attributes.Timer;
import app.hub.HubRemoteId;
import app.ids.ColorIds;
import app.ids.StringResourceIds;
import app.profile.WorkspaceProfileId;
import app.profile.contract.DeviceProfileStore;
import app.reflect.MutableDeviceState;
import app.reflect.StatusResolver;
import app.thermal.ExtendedDeviceCallback;
import callback.ResponseSource;
import com.google.common.base.Preconditions;
import common.StringUtils;
import devices.model.RefreshInterval;
import devices.model.ScheduledDevice;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import java.util.Optional;
import java.util.OptionalInt;
import logging.Logger2;
import io.reactivex.Flowable;

import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Settings backed by the default shared preferences, with license values kept in a separate preferences file.
 */
public final class PreferencesSettings implements MutableDeviceState, ExtendedDeviceCallback, DeviceProfileStore, ScheduledDevice, Session, Timer {

    /**
     * Held in a field so the same listener object goes to both register and unregister; a fresh
     * method reference would be a different object and unregistering it would not match. The field
     * also keeps the listener strongly reachable while it is registered.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener = this::onSharedPreferenceChanged;
    /**
     * Kept only in memory: it starts false for each new instance and is never written to
     * preferences; setMuted writes it and isActive reads it.
     */
    private final AtomicBoolean unlimitedConnectivity = new AtomicBoolean(false);
    private final Context appContext;
    private final SharedPreferences preferences;
    private final SharedPreferences licensePreferences;
    private final List<ResponseSource.StringCallback> preferenceListeners;
    private final List<Timer.TimerListener> devicesSyncListeners;
    private final List<Session.SessionListener> authListeners;
    /**
     * Set on the first successful findPrimary read and on every setCallback; null means either not
     * read yet or cleared.
     */
    private WorkspaceProfileId cachedWorkspace;

    public PreferencesSettings(Context context) {
        // Used later for resource lookups: default booleans, the hub name format and the string
        // values that stored choices are compared against.
        appContext = new ContextWrapper(context);
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        licensePreferences = context.getSharedPreferences("licenses", 0);
        // CopyOnWriteArrayList lets the notification loops iterate a snapshot, so a callback can
        // add or remove listeners, or another thread can, without a
        // ConcurrentModificationException.
        preferenceListeners = new CopyOnWriteArrayList<>();
        devicesSyncListeners = new CopyOnWriteArrayList<>();
        authListeners = new CopyOnWriteArrayList<>();
        // Runs last because it needs both preferences and appContext assigned.
        ensureHubName();
    }

    /**
     * Two random bytes become four lowercase hex digits, and the first and last digits are
     * upper-cased before insertion into hubNameFormat. For example, bytes 0xab and 0x0f give
     * "ab0f", then "Ab0F".
     */
    private String generateHubName() {
        final var random = new Random();
        final var randomBytes = new byte[2];
        random.nextBytes(randomBytes);

        final var randomHex = new StringBuilder();
        for (int i = 0; i < randomBytes.length; i++) {
            // %02x on a Byte always gives two digits, and a negative byte is printed as unsigned
            // (-1 gives "ff"). So the builder ends with exactly four characters, which the indexes
            // on the next statement rely on.
            randomHex.append(String.format(Locale.ROOT, "%02x", randomBytes[i]));
        }

        // Characters 0 and 3 are upper-cased and characters 1 and 2 are kept as is; decimal digits
        // are unchanged by toUpperCase.
        final var capitalized = String.format("%c%s%c", Character.toUpperCase(randomHex.charAt(0)), randomHex.substring(1, 3), Character.toUpperCase(randomHex.charAt(3)));
        return appContext.getResources().getString(StringResourceIds.hubNameFormat, capitalized);
    }

    /**
     * Makes sure getLabel finds a name. An existing value is never overwritten, so the name is
     * generated once and then stays the same on later constructions.
     */
    private void ensureHubName() {
        final var preferenceKey = "pref_hub_name";

        // Nothing to do
        if (preferences.getString(preferenceKey, null) != null) {
            return;
        }

        // Generate a default value and store it in SharedPreferences
        final var defaultHubName = generateHubName();
        // apply updates the in-memory map at once and writes to disk in the background, so
        // getLabel on this instance sees the value right away.
        preferences.edit().putString(preferenceKey, defaultHubName).apply();
    }

    /**
     * The key depends only on the device name, so two devices with the same name read and write
     * one license entry.
     */
    private String licenseKey(PhysicalDevice device) {
        return String.format(Locale.ROOT, "license_%s", device.getName());
    }

    /**
     * The key depends only on the address; findPosition, setPosition and removeDevice all build it
     * here, so they always agree on it.
     */
    private String underVoltageKey(String deviceAddress) {
        return String.format(Locale.ROOT, "cache_bms_parameter_under_voltage_%s", deviceAddress);
    }

    /**
     * Fires only while the change listener is registered, which holds while at least one string
     * callback, session listener or sync listener is present.
     */
    private void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
        notifyPreferenceListeners(key);
    }

    /**
     * Every key reaches every string callback first; only the two keys checked below also reach
     * session or timer listeners. For example, a change to pref_auth_token runs all string
     * callbacks and then all session listeners.
     */
    private void notifyPreferenceListeners(String key) {
        for (ResponseSource.StringCallback listener : preferenceListeners) {
            listener.accept(key);
        }

        if (key.equals("pref_auth_token")) {
            for (Session.SessionListener authListener : authListeners) {
                authListener.onEvent();
            }
        }

        if (key.equals("pref_sync_devices_to_server")) {
            for (Timer.TimerListener devicesSyncListener : devicesSyncListeners) {
                devicesSyncListener.onTick();
            }
        }
    }

    @Override
    public void setMuted(boolean enable) {
        // Changes only the in-memory flag, so a new instance starts false again.
        unlimitedConnectivity.set(enable);
        Logger2.info("Unlimited connectivity mode enabled: %b", enable);
    }

    @Override
    public void removeSessionListener(Session.SessionListener listener) {
        // Only removes the listener from the list; the change listener stays registered, because
        // unregistering happens only in addStringCallback.
        authListeners.remove(listener);
    }

    @Override
    public OptionalInt findPosition(PhysicalDevice device) {
        // Both checks run before any read: a non-SmartLiBms device throws IllegalArgumentException
        // and a null address throws NullPointerException.
        Preconditions.checkArgument(device.type() == PhysicalDeviceType.SmartLiBms);
        Preconditions.checkNotNull(device.deviceAddress());

        final var preferenceKey = underVoltageKey(device.deviceAddress());
        // Integer.MIN_VALUE marks a missing key, so a stored value of exactly MIN_VALUE would also
        // come back empty. For example, a stored 2800 returns OptionalInt.of(2800).
        final var underVoltage = preferences.getInt(preferenceKey, Integer.MIN_VALUE);
        if (underVoltage == Integer.MIN_VALUE) {
            return OptionalInt.empty();
        }
        return OptionalInt.of(underVoltage);
    }

    @Override
    public void setListener(HubRemoteId remoteId) {
        // Null removes the key, so getNextDeadline then returns empty; otherwise it stores the id
        // string, which getNextDeadline wraps again with HubRemoteId.of.
        final var editor = (remoteId != null) ? preferences.edit().putString("pref_hub_id", remoteId.getId()) : preferences.edit().remove("pref_hub_id");
        editor.apply();
    }

    @Override
    public boolean isConnected() {
        // This flag and the other display toggles below default to true until the user stores a
        // value.
        return preferences.getBoolean("pref_show_voltage_and_amperage", true);
    }

    @Override
    public boolean isScanning() {
        return preferences.getBoolean("pref_show_remaining_time", true);
    }

    @Override
    public boolean isMuted() {
        return preferences.getBoolean("pref_show_used_capacity", true);
    }

    @Override
    public boolean isLocked() {
        return preferences.getBoolean("pref_show_cycle_count", true);
    }

    @Override
    public boolean isSupported(int level) {
        // Only levels 1 and 2 are accepted and any other level throws IllegalStateException. When
        // the key is unset, the default comes from a separate boolean resource for each level.
        final var isSupported = switch (level) {
            case 1 -> preferences.getBoolean("pref_alarm1_enabled", appContext.getResources().getBoolean(
                    ColorIds.colorTwo));
            case 2 -> preferences.getBoolean("pref_alarm2_enabled", appContext.getResources().getBoolean(
                    ColorIds.colorFour));
            default -> throw new IllegalStateException("Unexpected value: " + level);
        };
        return isSupported;
    }

    @Override
    public int getLevel(int level) {
        final var levelString = switch (level) {
            case 1 -> preferences.getString("pref_alarm1_level", appContext.getResources().getString(
                    StringResourceIds.defaultAlarm1Level));
            case 2 -> preferences.getString("pref_alarm2_level", appContext.getResources().getString(
                    StringResourceIds.defaultAlarm2Level));
            default -> throw new IllegalStateException("Unexpected value: " + level);
        };
        // The level is stored as a string: blank gives 0, otherwise it is parsed as decimal, so
        // "20" gives 20 and a non-numeric value throws NumberFormatException.
        return StringUtils.isBlank(levelString) ? 0 : Integer.parseInt(levelString, 10);
    }

    @Override
    public void addSessionListener(Session.SessionListener listener) {
        authListeners.add(listener);
        // Registering here lets session listeners receive auth-token changes even when no string
        // callback exists.
        preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public boolean isRunning() {
        return preferences.getBoolean("pref_show_temperature", true);
    }

    @Override
    public void addStringCallback(ResponseSource.StringCallback runnable) {
        final var removed = preferenceListeners.remove(runnable);
        if (removed && preferenceListeners.isEmpty() && authListeners.isEmpty() && devicesSyncListeners.isEmpty()) {
            // Unregisters only when this call actually removed the last callback and no session
            // or sync listener still needs change events.
            preferences.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
        }
    }

    @Override
    public void setLevel(int level) {
        // Writes the key that getProfileCopyCounter, and through it getStatus, reads with a
        // default of 0.
        preferences.edit().putInt("pref_internal_peldevik_controller_profile_copy_counter", level).apply();
    }

    @Override
    public Optional getOptionalId() {
        final var email = preferences.getString("pref_email", "");
        // The default of "" means a missing key and a stored empty email both give an empty
        // Optional.
        return (email == null || email.isEmpty()) ? Optional.empty() : Optional.of(email);
    }

    @Override
    public Optional findProfile(PhysicalDevice device) {
        // A missing key gives empty; otherwise the raw string stored by renameProfile is returned.
        return Optional.ofNullable(licensePreferences.getString(licenseKey(device), null));
    }

    @Override
    public void setPosition(PhysicalDevice device, int position) {
        Preconditions.checkArgument(device.type() == PhysicalDeviceType.SmartLiBms);
        Preconditions.checkNotNull(device.deviceAddress());

        Logger2.tag("shared_prefs").log("[%s] Setting 'under voltage' to %d mV", device.deviceAddress(), position);
        // Stored as given under the address-based key; findPosition reads it back and removeDevice
        // deletes it.
        preferences.edit().putInt(underVoltageKey(device.deviceAddress()), position).apply();
    }

    public int getProfileCopyCounter() {
        return preferences.getInt("pref_internal_peldevik_controller_profile_copy_counter", 0);
    }

    /**
     * DeviceState's status is the profile copy counter that setLevel writes.
     */
    @Override
    public int getStatus() {
        return getProfileCopyCounter();
    }

    @Override
    public void removeDevice(PhysicalDevice device) {
        Preconditions.checkArgument(device.type() == PhysicalDeviceType.SmartLiBms);
        Preconditions.checkNotNull(device.deviceAddress());

        Logger2.tag("shared_prefs").log("[%s] Removing 'under voltage'", device.deviceAddress());
        // Removing a key that is not present has no effect; afterwards findPosition returns empty
        // for this address.
        preferences.edit().remove(underVoltageKey(device.deviceAddress())).apply();
    }

    @Override
    public boolean isVisible() {
        return preferences.getBoolean("pref_multiplexer_feature_enabled", false);
    }

    @Override
    public Optional findPrimary() {
        // Once the cache is set the preference is not read again, so a change to the key made
        // without setCallback is not seen by this instance.
        if (cachedWorkspace != null) {
            return Optional.of(cachedWorkspace);
        }

        final var preferenceKey = "pref_active_workspace_profile";
        // Long.MIN_VALUE marks a missing key, the same sentinel scheme findPosition uses.
        final var value = preferences.getLong(preferenceKey, Long.MIN_VALUE);
        if (value == Long.MIN_VALUE) {
            return Optional.empty();
        }

        // Only a present value is cached, so an empty result reads the preference again on the
        // next call.
        cachedWorkspace = WorkspaceProfileId.of(value);
        return Optional.of(cachedWorkspace);
    }

    @Override
    public void removeStringCallback(ResponseSource.StringCallback runnable) {
        // Was empty before
        if (preferenceListeners.isEmpty()) {
            // The change listener is registered while at least one string callback, session or
            // sync listener is present, so the empty check has to run before the add.
            preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
        }

        preferenceListeners.add(runnable);
    }

    @Override
    public void renameProfile(PhysicalDevice device, String profileId) {
        // A blank id deletes the entry, so findProfile returns empty rather than a blank string.
        final var editor = StringUtils.isBlank(profileId)
                ? licensePreferences.edit().remove(licenseKey(device))
                : licensePreferences.edit().putString(licenseKey(device), profileId);
        editor.apply();
    }

    @Override
    public void addDevice(PhysicalDevice device) {
        // Delegates to removeDevice, so the same SmartLiBms and address checks apply and the
        // stored under-voltage value is deleted.
        removeDevice(device);
    }

    @Override
    public void setFlag(boolean flag) {
        // isRunning2 reads this key; a change to it runs the timer listeners through
        // notifyPreferenceListeners while the change listener is registered.
        preferences.edit().putBoolean("pref_sync_devices_to_server", flag).apply();
    }

    @Override
    public boolean isActive() {
        return unlimitedConnectivity.get();
    }

    @Override
    public Optional getNextDeadline() {
        final var hubId = preferences.getString("pref_hub_id", null);
        if (hubId == null) {
            return Optional.empty();
        }
        return Optional.of(HubRemoteId.of(hubId));
    }

    @Override
    public int getCount() {
        // A missing key gives 0, the same as the primary unit; the primary value maps to 0, the
        // secondary to 1, and any other stored string throws.
        final var temperatureUnit = preferences.getString("pref_temperature_unit", null);
        if (temperatureUnit == null) {
            return 0;
        }

        if (temperatureUnit.equals(appContext.getString(StringResourceIds.temperatureUnitPrimaryValue))) {
            return 0;
        } else if (temperatureUnit.equals(appContext.getString(StringResourceIds.temperatureUnitSecondaryValue))) {
            return 1;
        } else {
            throw new IllegalStateException("Unexpected value: " + temperatureUnit);
        }
    }

    @Override
    public int getDuration() {
        // A missing key gives 2, the same as the system value; light maps to 0, dark to 1, system
        // to 2, and any other string throws.
        final var appTheme = preferences.getString("pref_app_theme", null);
        if (appTheme == null) {
            return 2;
        }

        if (appTheme.equals(appContext.getString(StringResourceIds.appThemeLightValue))) {
            return 0;
        } else if (appTheme.equals(appContext.getString(StringResourceIds.appThemeDarkValue))) {
            return 1;
        } else if (appTheme.equals(appContext.getString(StringResourceIds.appThemeSystemValue))) {
            return 2;
        } else {
            throw new IllegalStateException("Unexpected value: " + appTheme);
        }
    }

    @Override
    public void setCount(int maxItems) {
        preferences.edit().putInt("pref_group_card_size", maxItems).apply();
    }

    @Override
    public int getIndex() {
        // Returns 3 until setCount has stored a value.
        return preferences.getInt("pref_group_card_size", 3);
    }

    @Override
    public boolean isEmpty() {
        return preferences.getBoolean("pref_notification_charge_state", true);
    }

    @Override
    public String getLabel() {
        final var hubName = preferences.getString("pref_hub_name", null);
        if (hubName == null) {
            // Reached only if the key was removed after construction, since the constructor stores
            // a name when none exists.
            throw new IllegalStateException("Hub name is missing");
        }

        return hubName;
    }

    @Override
    public void setEnabled(boolean enabled) {
        preferences.edit().putBoolean("pref_debug_mode_enabled", enabled).apply();
        Logger2.info("Debug mode enabled: %b", enabled);
    }

    @Override
    public void close() {
        // A single editor removes both keys together. Once the token is gone, isOpen is false and
        // getOptionalStatus is empty, and session listeners are told while the change listener is
        // registered.
        preferences.edit().remove("pref_auth_token").remove("pref_email").apply();
    }

    @Override
    public void addListener(Timer.TimerListener listener) {
        devicesSyncListeners.add(listener);
        // Registering here lets timer listeners receive device-sync changes even when no string
        // callback exists.
        preferences.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
    }

    @Override
    public void setIndex(int level) {
        // getOffset reads this key back, with 0 as the default.
        preferences.edit().putInt("pref_voltage_ratio", level).apply();
    }

    @Override
    public boolean isReady() {
        return preferences.getBoolean("pref_notification_connection_state", false);
    }

    @Override
    public boolean isOpen() {
        final var authToken = preferences.getString("pref_auth_token", null);
        // A null token and an empty token both count as no session; isSynced returns the opposite.
        return (authToken != null) && !authToken.isEmpty();
    }

    @Override
    public boolean isSynced() {
        return !isOpen();
    }

    @Override
    public boolean isEnabled() {
        return preferences.getBoolean("pref_debug_mode_enabled", false);
    }

    @Override
    public int getPriority() {
        // A missing key gives 5. Otherwise the stored string is matched against five resource
        // values; for example, the ten-percent value gives 10, and an unknown string throws.
        final var cloudUploadStrategy = preferences.getString("pref_notification_soc_change", null);
        if (cloudUploadStrategy == null) {
            // Default: every 5%
            return 5;
        }

        if (cloudUploadStrategy.equals(appContext.getString(StringResourceIds.socChangeOnePercentValue))) {
            return 1;
        } else if (cloudUploadStrategy.equals(appContext.getString(StringResourceIds.socChangeFivePercentValue))) {
            return 5;
        } else if (cloudUploadStrategy.equals(appContext.getString(StringResourceIds.socChangeTenPercentValue))) {
            return 10;
        } else if (cloudUploadStrategy.equals(appContext.getString(StringResourceIds.socChangeTwentyPercentValue))) {
            return 20;
        } else if (cloudUploadStrategy.equals(appContext.getString(StringResourceIds.socChangeTwentyFivePercentValue))) {
            return 25;
        } else {
            throw new IllegalStateException("Unexpected value: " + cloudUploadStrategy);
        }
    }

    @Override
    public int getOffset() {
        return preferences.getInt("pref_voltage_ratio", 0);
    }

    @Override
    public void removeListener(Timer.TimerListener listener) {
        // Only removes the listener from the list; the change listener stays registered, as with
        // removeSessionListener.
        devicesSyncListeners.remove(listener);
    }

    @Override
    public Optional getOptionalStatus() {
        final var authToken = preferences.getString("pref_auth_token", "");
        // The default of "" means a missing token and an empty one both give an empty Optional,
        // matching isOpen.
        return (authToken == null || authToken.isEmpty()) ? Optional.empty() : Optional.of(authToken);
    }

    @Override
    public Flowable getSubject() {
        return StatusResolver.resolveStatus(this);
    }

    @Override
    public boolean isScheduled() {
        return preferences.getBoolean("pref_pir_auto_hide_pir_card", true);
    }

    @Override
    public RefreshInterval getInterval() {
        // A missing key gives TwoMinutes; each of the five resource values maps to its interval,
        // and any other string throws.
        final var pirLostConnectionTime = preferences.getString("pref_pir_connection_lost_time", null);
        if (pirLostConnectionTime == null) {
            return RefreshInterval.TwoMinutes;
        }

        if (pirLostConnectionTime.equals(appContext.getString(StringResourceIds.pirConnectionLostOneMinuteValue))) {
            return RefreshInterval.OneMinute;
        } else if (pirLostConnectionTime.equals(appContext.getString(StringResourceIds.pirConnectionLostTwoMinutesValue))) {
            return RefreshInterval.TwoMinutes;
        } else if (pirLostConnectionTime.equals(appContext.getString(StringResourceIds.pirConnectionLostFiveMinutesValue))) {
            return RefreshInterval.FiveMinutes;
        } else if (pirLostConnectionTime.equals(appContext.getString(StringResourceIds.pirConnectionLostFifteenMinutesValue))) {
            return RefreshInterval.FifteenMinutes;
        } else if (pirLostConnectionTime.equals(appContext.getString(StringResourceIds.pirConnectionLostThirtyMinutesValue))) {
            return RefreshInterval.ThirtyMinutes;
        } else {
            throw new IllegalStateException("Unexpected value: " + pirLostConnectionTime);
        }
    }

    @Override
    public void setHeader(String header, String footer) {
        // The header goes to the auth token and the footer to the email in one editor.
        // getOptionalStatus and getOptionalId read them back, and close removes both.
        preferences.edit().putString("pref_auth_token", header).putString("pref_email", footer).apply();
    }

    @Override
    public void setCallback(WorkspaceProfileId id) {
        // The cache is updated before the write so findPrimary returns this id at once; null
        // clears both the cache and the stored key.
        cachedWorkspace = id;

        final var editor = (id == null)
                ? preferences.edit().remove("pref_active_workspace_profile")
                : preferences.edit().putLong("pref_active_workspace_profile", id.getIId());
        editor.apply();
    }

    @Override
    public boolean isRunning2() {
        // The default comes from a boolean resource; this is the same key that setFlag writes.
        final var defaultValue = appContext.getResources().getBoolean(ColorIds.colorSix);
        return preferences.getBoolean("pref_sync_devices_to_server", defaultValue);
    }

    @Override
    public boolean hasFlag(int level) {
        // Follows the same scheme as isSupported, with separate sound keys and resource defaults
        // for levels 1 and 2; any other level throws.
        final var hasFlag = switch (level) {
            case 1 -> preferences.getBoolean("pref_alarm1_sound_enabled", appContext.getResources().getBoolean(
                    ColorIds.colorThree));
            case 2 -> preferences.getBoolean("pref_alarm2_sound_enabled", appContext.getResources().getBoolean(
                    ColorIds.colorFive));
            default -> throw new IllegalStateException("Unexpected value: " + level);
        };
        return hasFlag;
    }
}
