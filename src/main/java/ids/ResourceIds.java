/*
 * Exposes navigation and action ids as static ints; each field copies the R.id entry of exactly
 * the same name when the class initializes.
 */
package ids;

import com.gallarex.btbattery.R;

/**
 * View, menu item and navigation ids by name. The fields are not final, so each value is read when used.
 */
public abstract class ResourceIds {
    /**
     * Being non-final, any of these fields can be reassigned at run time, and every later reader
     * sees the new id; all four here pair a group with a battery or a peldevik, once in each
     * direction.
     */
    public static int actionChooseBatteryForGroup = R.id.actionChooseBatteryForGroup;
    public static int actionChooseGroupForBattery = R.id.actionChooseGroupForBattery;
    public static int actionChooseGroupForPeldevik = R.id.actionChooseGroupForPeldevik;
    public static int actionChoosePeldevikForGroup = R.id.actionChoosePeldevikForGroup;
    public static int actionConnections = R.id.actionConnections;
    /**
     * The seven ids named actionDevicesTo, one for each kind of details screen their names give.
     */
    public static int actionDevicesToBatteryDetails = R.id.actionDevicesToBatteryDetails;
    public static int actionDevicesToGroupDetails = R.id.actionDevicesToGroupDetails;
    public static int actionDevicesToPeldevikControllerDetails = R.id.actionDevicesToPeldevikControllerDetails;
    public static int actionDevicesToPeldevikGroupDetails = R.id.actionDevicesToPeldevikGroupDetails;
    public static int actionDevicesToPirDetails = R.id.actionDevicesToPirDetails;
    public static int actionDevicesToSmartSwitcherDetails = R.id.actionDevicesToSmartSwitcherDetails;
    public static int actionDevicesToVoltmeterDetails = R.id.actionDevicesToVoltmeterDetails;
    /**
     * Two standalone ids, one for settings and one for connections.
     */
    public static int actionOpenSettings = R.id.actionOpenSettings;
    /**
     * The seven update ids, again one for each device kind named, including the Zalrevel PIR.
     */
    public static int actionUpdateBattery = R.id.actionUpdateBattery;
    public static int actionUpdateGroup = R.id.actionUpdateGroup;
    public static int actionUpdatePeldevik = R.id.actionUpdatePeldevik;
    public static int actionUpdatePeldevikGroup = R.id.actionUpdatePeldevikGroup;
    public static int actionUpdateSwitcher = R.id.actionUpdateSwitcher;
    public static int actionUpdateVoltmeter = R.id.actionUpdateVoltmeter;
    public static int actionUpdateZalrevelPir = R.id.actionUpdateZalrevelPir;
    /**
     * Two ids whose names say their actions take no arguments.
     */
    public static int actionWithoutArguments = R.id.actionWithoutArguments;
    public static int otherActionWithoutArguments = R.id.otherActionWithoutArguments;
}
