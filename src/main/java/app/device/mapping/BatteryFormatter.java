/*
 * Turns raw battery readings into display strings. Most methods scale or round a number and hand
 * it to a string resource that supplies the final layout. The date and time methods ask Android's
 * DateFormat for a locale-fitting pattern in 12- or 24-hour form, following the device setting,
 * and format with java.time in the system zone.
 */
package app.device.mapping;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.text.format.DateFormat;

import app.ids.StringResourceIds;
import app.reflect.Temperature;

import java.time.Duration;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

import java.util.Locale;

public final class BatteryFormatter {

    private final Context context;
    private final Resources resources;

    public BatteryFormatter(Context context) {
        // The context is wrapped, but resources come from the original context.
        // describeVoltageType reads strings through the wrapper; the other methods read them
        // through resources.
        this.context = new ContextWrapper(context);
        this.resources = context.getResources();
    }

    public String formatCurrent(int currentMA) {
        // Milliamps become amps: 1500 gives 1.5 and -250 gives -0.25. The sign is kept, and the
        // cutoffs below compare the absolute value.
        float current = currentMA / 1000F;
        // The input is whole milliamps, so only 0 mA falls below this cutoff, and it is passed on
        // as 0F.
        if (Math.abs(current) < 0.001F) {
            return resources.getString(StringResourceIds.BATTERY_INFO_CURRENT, 0F);
        }
        // Below 100 A one resource is used; 100000 mA and above switch to the _2 resource.
        if (Math.abs(current) < 100) {
            return resources.getString(StringResourceIds.BATTERY_INFO_CURRENT_AMPS, current);
        }

        return resources.getString(StringResourceIds.BATTERY_INFO_CURRENT_AMPS_2, current);
    }

    public String formatRelativeTime(long timestamp) {
        Instant now = Instant.now();
        // A timestamp in the future gives a negative duration, which lands in the first branch.
        Duration duration = Duration.between(Instant.ofEpochMilli(timestamp), now);
        // Buckets are checked in order with strict bounds. 4 minutes gives the 5-minute text, 29
        // minutes the 30-minute text, 3 h 59 min the 4-hour text, and 12 hours or more the last
        // text.
        if (duration.toMinutes() < 1) {
            return resources.getString(StringResourceIds.justnow);
        } else if (duration.toMinutes() < 5) {
            return resources.getString(StringResourceIds._5mago);
        } else if (duration.toMinutes() < 15) {
            return resources.getString(StringResourceIds._15mago);
        } else if (duration.toMinutes() < 30) {
            return resources.getString(StringResourceIds.a30mago);
        } else if (duration.toHours() < 1) {
            return resources.getString(StringResourceIds._1hrago);
        } else if (duration.toHours() < 4) {
            return resources.getString(StringResourceIds._4hrago);
        } else if (duration.toHours() < 12) {
            return resources.getString(StringResourceIds.Ago);
        } else {
            return resources.getString(StringResourceIds.agolong);
        }


    }

    public String formatSeconds(int secondsMillis) {
        // Integer division truncates, so 2999 gives 2.
        int seconds = secondsMillis / 1000;
        return resources.getString(StringResourceIds.BATTERY_INFO_SECONDS, seconds);
    }

    public String formatVoltage(float voltageMV) {
        // Rounds to one decimal: 12.36 becomes round(123.6) = 124, then 12.4.
        float voltage = Math.round(voltageMV * 10) / 10F;
        return resources.getString(StringResourceIds.BATTERY_INFO_VOLTAGE, voltage);
    }

    public String formatPercentage(int percentage) {
        return resources.getString(StringResourceIds.BATTERY_INFO_PERCENTAGE, percentage);
    }

    public String formatDuration(int durationSec) {
        // The input is split by 60: 125 gives 2 and 5. A leading part above 999, which means an
        // input of 60000 or more, shows the fully-charged text instead.
        int hours = durationSec / 60;
        if (hours > 999) {
            return resources.getString(StringResourceIds.BATTERY_INFO_FULLY_CHARGED);
        }

        int minutes = durationSec % 60;
        return resources.getString(StringResourceIds.BATTERY_INFO_REMAINING_TIME, hours, minutes);
    }

    public String formatTemperature(float celsius) {
        float temp = Math.round(celsius * 10) / 10F;
        return resources.getString(StringResourceIds.BATTERY_INFO_TEMPERATURE, temp);
    }

    public String formatDateTime(long timestamp) {
        Instant instant = Instant.ofEpochMilli(timestamp);
        LocalDateTime dateTime = LocalDateTime.ofInstant(instant, ZoneId.systemDefault());

        // The skeleton lists only fields. getBestDateTimePattern orders them and adds separators
        // for the default locale, and the 'a' marker is requested only in 12-hour mode.
        String skeleton = DateFormat.is24HourFormat(context) ? "dMy Hms" : "dMy hms a";
        String localizedDateTimePattern = DateFormat.getBestDateTimePattern(
                Locale.getDefault(),
                skeleton
        );

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(localizedDateTimePattern);
        return dateTime.format(formatter);
    }

    public String formatCapacity(int capacityAh) {
        return resources.getString(StringResourceIds.BATTERY_INFO_CAPACITY, capacityAh);
    }

    public String formatCycles(int cycles) {
        return resources.getString(StringResourceIds.BATTERY_INFO_CYCLES, cycles);
    }

    public String formatMetric(Temperature temperature, int type) {
        // Type 0 selects Celsius and every other value selects Fahrenheit, with no error for other
        // codes.
        if (type == 0) {
            return formatTemperature(temperature.toCelsius());
        } else {
            return formatTemperature(temperature.toFahrenheit());
        }
    }

    public String formatTimeOfDay(LocalTime time) {
        String skeleton = DateFormat.is24HourFormat(context) ? "Hm" : "hm";
        String localizedDateTimePattern = DateFormat.getBestDateTimePattern(
                Locale.getDefault(),
                skeleton
        );

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(localizedDateTimePattern);
        return time.format(formatter);
    }

    public String formatPower(int currentMA) {
        // Unlike formatCurrent, this applies no cutoffs: 2500 gives 2.5 through a single resource.
        return resources.getString(StringResourceIds.BATTERY_INFO_POWER, currentMA / 1000f);
    }

    public String describeVoltageType(int type) {
        switch (type) {
            // Codes 0 and 1 share the standard label, and anything outside 0 to 4 throws.
            case 0:
            case 1:
                return context.getString(StringResourceIds.voltage_type_standard);
            case 2:
                return context.getString(StringResourceIds.voltage_type_high_voltage);
            case 3:
                return context.getString(StringResourceIds.voltage_type_medium_voltage);
            case 4:
                return context.getString(StringResourceIds.voltage_type_low_voltage);
            default:
                throw new IllegalArgumentException("Unknown voltage type: " + type);
        }
    }

}
