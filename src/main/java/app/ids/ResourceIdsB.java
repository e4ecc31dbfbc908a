/*
 * Holds resource ids as public static ints in an abstract class that has no methods. The first
 * block is literal numbers, and each field name spells its own value in hexadecimal. The second
 * block copies drawable ids from the build's R when the class is first initialized. No field is
 * final, so readers get the current value at run time rather than a compiled-in copy, and any
 * assignment is seen by every user.
 */
package app.ids;

import com.gallarex.btbattery.R;

/**
 * Declared abstract, so it cannot be created with new; its fields are reached only as
 * ResourceIdsB.name.
 */
public abstract class ResourceIdsB
{
    /**
     * Each literal equals the hex in its name: 0x7F080000 is 2131230720, and adding 0x12A (298)
     * gives 2131231018. The literals are fixed in source and do not follow R, so a change to the
     * build's resource numbering has to be copied here by hand.
     */
    public static int ID_7F08012A = 2131231018;
    public static int ID_7F08012B = 2131231019;
    public static int ID_7F08012C = 2131231020;
    public static int ID_7F08012D = 2131231021;
    public static int ID_7F08012E = 2131231022;
    /**
     * Numbers with no field are skipped. After 0x7F08012E (2131231022) comes 0x7F080130
     * (2131231024), not 2131231023.
     */
    public static int ID_7F080130 = 2131231024;
    public static int ID_7F080131 = 2131231025;
    public static int ID_7F080133 = 2131231027;
    public static int ID_7F080136 = 2131231030;
    public static int ID_7F080137 = 2131231031;
    public static int ID_7F080138 = 2131231032;
    public static int ID_7F080139 = 2131231033;
    public static int ID_7F08013A = 2131231034;
    public static int ID_7F08013B = 2131231035;
    public static int ID_7F08013D = 2131231037;
    public static int ID_7F08013E = 2131231038;
    public static int ID_7F080141 = 2131231041;
    public static int ID_7F080142 = 2131231042;
    public static int ID_7F080143 = 2131231043;
    public static int ID_7F080144 = 2131231044;
    public static int ID_7F080145 = 2131231045;
    public static int ID_7F080146 = 2131231046;
    public static int ID_7F080147 = 2131231047;
    public static int ID_7F080149 = 2131231049;
    public static int ID_7F08014B = 2131231051;
    public static int ID_7F08014C = 2131231052;
    /**
     * From here two runs alternate: low ids from 0x7F08008F and high ids from 0x7F08014E.
     * Declaration order changes no value, since each initializer is an independent constant.
     */
    public static int ID_7F08008F = 2131230863;
    public static int ID_7F08014E = 2131231054;
    public static int ID_7F080090 = 2131230864;
    public static int ID_7F080150 = 2131231056;
    public static int ID_7F080091 = 2131230865;
    public static int ID_7F080152 = 2131231058;
    public static int ID_7F080092 = 2131230866;
    public static int ID_7F080154 = 2131231060;
    public static int ID_7F080094 = 2131230868;
    public static int ID_7F080156 = 2131231062;
    public static int ID_7F08009A = 2131230874;
    public static int ID_7F080158 = 2131231064;
    public static int ID_7F08009D = 2131230877;
    public static int ID_7F08015A = 2131231066;
    public static int ID_7F080102 = 2131230978;
    public static int ID_7F08015C = 2131231068;
    public static int ID_7F080103 = 2131230979;
    public static int ID_7F08015E = 2131231070;
    public static int ID_7F080105 = 2131230981;
    public static int ID_7F080160 = 2131231072;
    public static int ID_7F080106 = 2131230982;
    public static int ID_7F080165 = 2131231077;
    public static int ID_7F080107 = 2131230983;
    public static int ID_7F080167 = 2131231079;
    public static int ID_7F080108 = 2131230984;
    public static int ID_7F08017F = 2131231103;
    public static int ID_7F08010A = 2131230986;
    public static int ID_7F080180 = 2131231104;
    public static int ID_7F08010C = 2131230988;
    public static int ID_7F0801B5 = 2131231157;
    public static int ID_7F08010D = 2131230989;
    public static int ID_7F0801B6 = 2131231158;
    public static int ID_7F08010E = 2131230990;
    public static int ID_7F08010F = 2131230991;
    public static int ID_7F080113 = 2131230995;
    public static int ID_7F080114 = 2131230996;
    public static int ID_7F080119 = 2131231001;
    public static int ID_7F08011A = 2131231002;
    public static int ID_7F08011C = 2131231004;
    public static int ID_7F080126 = 2131231014;
    public static int ID_7F080127 = 2131231015;
    public static int ID_7F080128 = 2131231016;

    /**
     * Named ids, each the id of the resource of that name in the R the build makes.
     */
    public static int chargingIcon = R.drawable.charging;
    public static int gaugeActive = R.drawable.gauge_active;
    public static int gaugeInactive = R.drawable.gauge_inactive;
    public static int ic_group = R.drawable.ic_group;
    public static int ic_group_serial = R.drawable.ic_group_serial;
    public static int iconAlarm = R.drawable.icon_alarm;
    public static int iconCharging = R.drawable.charging;
    public static int iconDischarging = R.drawable.discharging;
    public static int iconNoAlarm = R.drawable.icon_no_alarm;
    public static int loadDisabledBackground = R.drawable.load_disabled_background;
    public static int loadDisabledIcon = R.drawable.load_disabled_icon;
    public static int loadEnabledBackground = R.drawable.load_enabled_background;
    public static int loadEnabledIcon = R.drawable.load_enabled_icon;
    public static int networkConnectedIcon = R.drawable.network_connected;
    /**
     * The temperature fields cover ten drawables whose names end in 0 through 9, from lowest0 up
     * to highest9. They are declared in alphabetical order of their names, not in the order of
     * that digit.
     */
    public static int temperatureHigh7 = R.drawable.temperature_high7;
    public static int temperatureHigh8 = R.drawable.temperature_high8;
    public static int temperatureHighest9 = R.drawable.temperature_highest9;
    public static int temperatureLow1 = R.drawable.temperature_low1;
    public static int temperatureLow2 = R.drawable.temperature_low2;
    public static int temperatureLowest0 = R.drawable.temperature_lowest0;
    public static int temperatureMedium3 = R.drawable.temperature_medium3;
    public static int temperatureMedium4 = R.drawable.temperature_medium4;
    public static int temperatureMedium5 = R.drawable.temperature_medium5;
    public static int temperatureMedium6 = R.drawable.temperature_medium6;
}
