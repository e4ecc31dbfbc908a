package component;

/**
 * Implementations own storage and defaults. This contract fixes only that flags are read as
 * booleans and tags are passed as strings.
 */
public interface FeatureFlags {

    boolean isAutoConnect();

    boolean isDebugLogging();

    void reset();

    boolean isLocked();

    void enable();

    boolean isReady();

    boolean isEnabledByDefault();

    void setTag(String tag);

    void clear();

    void setVisible(boolean enabled);

    void setActive(boolean enabled);

    boolean isHidden();

    boolean isOverride();

    void apply();

    boolean hasTag(String tag);

    boolean isPremium();

    void toggle();

    boolean isRequired();

    void load();

    boolean isExperimental();

    void setMuted(boolean enabled);

    boolean isPersistent();

    void setRecording(boolean enabled);

    boolean isSupported();

    void setNotify(boolean enabled);

    void setEnabled(boolean enabled);
}
