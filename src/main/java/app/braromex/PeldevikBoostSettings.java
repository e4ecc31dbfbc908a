/*
 * Holds Boost settings built with Lombok's builder. The fields marked Builder.Default take their
 * starting values from the package-private fallback methods, and each fallback calls a private
 * default method. Every field gets a getter, but only four get setters. The hand-written getters
 * add other read names: getProfileId and getVoltageType each read the field their name suggests.
 */
package app.braromex;

import lombok.Builder;
import lombok.Getter;
import lombok.Setter;

@Getter
@Builder(toBuilder = true)
public class PeldevikBoostSettings {
    @Setter
    @Builder.Default
    private String controllerProfileId = PeldevikBoostSettings.fallbackProfileId();
    @Setter
    @Builder.Default
    private int systemVoltageType = PeldevikBoostSettings.fallbackSystemVoltageType();
    @Setter
    @Builder.Default
    private int systemVoltageMultiplier = PeldevikBoostSettings.fallbackSystemVoltageMultiplier();
    @Setter
    @Builder.Default
    private int controllerType = PeldevikBoostSettings.fallbackControllerType();
    /**
     * These three fields have no Builder.Default, so the builder leaves them at 0 unless they are
     * set. They get getters but no setters.
     */
    private int alarmVoltage;
    private int lightControlDelay;
    private int lightControlVoltage;
    @Builder.Default
    private int loadWorkingMode = PeldevikBoostSettings.fallbackLoadWorkingMode();

    private static String defaultProfileId(){
        return null;
    }
    private static int defaultSystemVoltageType(){
        return 0;
    }
    private static int defaultSystemVoltageMultiplier(){
        return 1;
    }
    private static int defaultControllerType(){
        return 0;
    }
    private static int defaultLoadWorkingMode(){
        return 1 << 4;
    }

    /**
     * These methods are package-private so that the field initializers, which Lombok moves into
     * the builder, can reach the private defaults.
     */
    static String fallbackProfileId(){
        return defaultProfileId();
    }
    static int fallbackSystemVoltageType(){
        return defaultSystemVoltageType();
    }
    static int fallbackSystemVoltageMultiplier(){
        return defaultSystemVoltageMultiplier();
    }
    static int fallbackControllerType(){
        return defaultControllerType();
    }
    static int fallbackLoadWorkingMode(){
        return defaultLoadWorkingMode();
    }

    /**
     * The applied charging profile's id, under the name the Boost settings screen reads it by.
     */
    public String getProfileId() {
        return controllerProfileId;
    }

    // The names the hub server reads these settings by.

    public int getVoltageType() {
        return systemVoltageType;
    }

    public int getVoltageSetting() {
        return controllerType;
    }
}
