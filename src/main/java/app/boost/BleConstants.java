package app.boost;

import java.util.UUID;
import java.util.regex.Pattern;

public interface BleConstants {

    UUID serviceUuid = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    UUID characteristicUuid = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");

    /**
     * The hyphen is optional and case is ignored, so "m4820cuk" and "M-4820CUK" both match.
     */
    Pattern m4820Pattern = Pattern.compile("^M-?4820CUK$", Pattern.CASE_INSENSITIVE);
    /**
     * Only "Peldevik Slim" is unanchored and matches anywhere in a name.
     */
    Pattern m2420Pattern = Pattern.compile("^M-?2420P$|Peldevik Slim", Pattern.CASE_INSENSITIVE);
}
