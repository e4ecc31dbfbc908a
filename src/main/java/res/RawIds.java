package res;

import com.gallarex.btbattery.R;

/**
 * Raw ids by name. The fields are not final, so each value is read when used.
 */
public abstract class RawIds {
    public static int alarmSound = R.raw.alarm_sound;
}
