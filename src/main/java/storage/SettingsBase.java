package storage;

import androidx.preference.PreferenceDataStore;

import java.util.Set;

/**
 * A preference data store whose writes are named setX: each putX the preference framework calls
 * goes to the setX of the same type. A subclass overrides the getters and setters of the keys it
 * backs; the rest keep the framework's defaults (writes not implemented, reads give the default).
 */
public abstract class SettingsBase extends PreferenceDataStore {

    public void setBoolean(String key, boolean value) {
        super.putBoolean(key, value);
    }

    public void setFloat(String key, float value) {
        super.putFloat(key, value);
    }

    public void setInt(String key, int value) {
        super.putInt(key, value);
    }

    public void setLong(String key, long value) {
        super.putLong(key, value);
    }

    public void setString(String key, String value) {
        super.putString(key, value);
    }

    public void setStringSet(String key, Set<String> value) {
        super.putStringSet(key, value);
    }

    @Override
    public final void putBoolean(String key, boolean value) {
        setBoolean(key, value);
    }

    @Override
    public final void putFloat(String key, float value) {
        setFloat(key, value);
    }

    @Override
    public final void putInt(String key, int value) {
        setInt(key, value);
    }

    @Override
    public final void putLong(String key, long value) {
        setLong(key, value);
    }

    @Override
    public final void putString(String key, String value) {
        setString(key, value);
    }

    @Override
    public final void putStringSet(String key, Set<String> value) {
        setStringSet(key, value);
    }
}
