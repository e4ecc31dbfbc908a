/*
 * Room entity for one controller configuration profile, stored as a row of
 * peldevik_controller_profiles and keyed by a string uuid. ControllerProfileDaoImpl reads and
 * writes its public fields directly, mapping each field to the column named in its annotation.
 * Besides the key, only name and the three boxed fields can hold NULL; the primitive int fields
 * always carry a number, 0 when never set.
 */
package app.controller.db;

import androidx.annotation.NonNull;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "peldevik_controller_profiles")
public class ControllerProfile {

    /**
     * Must be set before insert: inserting a second profile with the same uuid fails, and update
     * and delete find their row by this value.
     */
    @PrimaryKey
    @NonNull
    public String uuid;
    /**
     * Has no ColumnInfo, so its column is simply name; getProfileSummaries hands it back in the
     * pair's groupId field.
     */
    public String name;

    //Battery & charging
    @ColumnInfo(name = "charge_compensation_inclination_voltage")
    public int chargeCompensationInclinationVoltage;

    @ColumnInfo(name = "max_limit_charge_compensation_voltage")
    public int maxLimitChargeCompensationVoltage;

    @ColumnInfo(name = "min_limit_charge_compensation_voltage")
    public int minLimitChargeCompensationVoltage;

    /**
     * The only floating-point field; a null here is written as SQL NULL and read back as null.
     */
    @ColumnInfo(name = "li_min_temp_charge_cutoff_voltage")
    public Float liMinTempChargeCutoffVoltage;

    //Overvoltage
    @ColumnInfo(name = "over_voltage_cutoff")
    public int overVoltageCutoff;

    @ColumnInfo(name = "over_voltage_cutoff_charge_restart_voltage")
    public int overVoltageCutoffChargeRestartVoltage;

    //Under-voltage
    @ColumnInfo(name = "under_volt_warning_indicator_reset")
    public int underVoltWarningIndicatorReset;

    @ColumnInfo(name = "under_volt_warning_indicator_on")
    public int underVoltWarningIndicatorOn;

    @ColumnInfo(name = "low_voltage_reconnect")
    public int lowVoltageReconnect;

    @ColumnInfo(name = "low_voltage_disconnect")
    public int lowVoltageDisconnect;

    //Charging voltage
    @ColumnInfo(name = "equalize_desulphation_voltage")
    public Integer equalizeDesulphationVoltage;

    @ColumnInfo(name = "boost_charge_voltage")
    public int boostChargeVoltage;

    @ColumnInfo(name = "float_charge_voltage")
    public int floatChargeVoltage;

    @ColumnInfo(name = "boost_charge_restart_voltage")
    public int boostChargeRestartVoltage;

    /**
     * Boxed like equalizeDesulphationVoltage, so a missing value stays null instead of becoming 0.
     */
    @ColumnInfo(name = "equalize_duration")
    public Integer equalizeDuration;

    //Charging control
    @ColumnInfo(name = "boost_duration_time")
    public int boostDurationTime;

    @ColumnInfo(name = "slim_equalizing_charge_interval")
    public int slimEqualizingChargeInterval;

    @ColumnInfo(name = "boost_equalizing_charge_interval")
    public int boostEqualizingChargeInterval;
}
