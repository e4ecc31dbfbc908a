/*
 * Holds a charging profile's id, its name and a flag for precise voltage values, and checks
 * whether the id is in the supported set.
 */
package app.braromex;

import lombok.Builder;
import lombok.NonNull;

@Builder
public class PeldevikControllerNamedProfile {
    /**
     * Lombok checks this field and name for null in the builder's constructor, but direct writes
     * to these public fields skip that check.
     */
    @NonNull
    public String uniqueId;
    @NonNull
    public String name;
    @Builder.Default
    public boolean hasPrecisedVoltageValues = PeldevikControllerNamedProfile.fallbackHasPrecisedVoltage();

    private static boolean defaultHasPrecisedVoltage(){
        return false;
    }

    static boolean fallbackHasPrecisedVoltage(){
        return PeldevikControllerNamedProfile.defaultHasPrecisedVoltage();
    }

    public String getName() {
        return name;
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public boolean isSupported() {
        // Tests membership of the unique id in ProfileIds.SUPPORTED_PROFILE_IDS.
        return ProfileIds.SUPPORTED_PROFILE_IDS.contains(this.getUniqueId());
    }

    public boolean getHasPrecisedVoltage(){
        return hasPrecisedVoltageValues;
    }

    public void setHasPrecisedVoltage(boolean precise){
        hasPrecisedVoltageValues = precise;
    }
}
