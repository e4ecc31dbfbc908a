/*
 * Gives every typed getter and setter of storage.SettingsBase a body that throws
 * UnsupportedOperationException naming the key, the requested type and the value. Subclasses
 * override only the types and keys they support and send every other key to super. An unhandled
 * key or type therefore fails at once instead of quietly returning the default.
 */
package app.battery.settings;

import java.util.Locale;
import java.util.Set;

abstract class AbstractPrefs extends storage.SettingsBase {

    /**
     * Always throws. It is declared void, so the getters below still need a return statement after
     * the call to compile, and those returns are never reached.
     */
    protected static void throwNotImplemented(String key, Class type, Object value) {
        throw new UnsupportedOperationException(String.format(Locale.ROOT, "Key '%s' for type '%s' is not implemented: %s", key, type, value));
    }

    @Override
    public boolean getBoolean(String key, boolean defaultValue) {
        throwNotImplemented(key, Boolean.class, defaultValue);
        return defaultValue;
    }

    @Override
    public float getFloat(String key, float defaultValue) {
        throwNotImplemented(key, Float.class, defaultValue);
        return defaultValue;

    }

    @Override
    public int getInt(String key,  int defaultValue) {
        throwNotImplemented(key, Integer.class, defaultValue);
        return defaultValue;
    }

    @Override
    public long getLong(String key, long defaultValue) {
        throwNotImplemented(key, Long.class, defaultValue);
        return super.getLong(key, defaultValue);
    }

    @Override
    public String getString(String key, String defaultValue) {
        throwNotImplemented(key, String.class, defaultValue);
        return defaultValue;
    }

    @Override
    public Set<String> getStringSet(String key, Set<String> defaultValue) {
        throwNotImplemented(key, Set.class, defaultValue);
        return defaultValue;
    }

    @Override
    public void setBoolean(String key, boolean value) {
        throwNotImplemented(key, Boolean.class, value);
    }

    @Override
    public void setInt(String key, int value) {
        throwNotImplemented(key, Integer.class, value);
    }

    @Override
    public void setLong(String key, long value) {
        throwNotImplemented(key, Long.class, value);
    }

    @Override
    public void setString(String key, String value) {
        throwNotImplemented(key, String.class, value);
    }

    @Override
    public void setStringSet(String key, Set<String> value) {
        throwNotImplemented(key, Set.class, value);
    }

    public void setFloat(String key, float value) {
        throwNotImplemented(key, Float.class, value);
    }
}
