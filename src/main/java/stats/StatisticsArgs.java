package stats;

import android.os.Bundle;

/**
 * Arguments of the energy statistics screen: the controller id under "peldevik_controller_id" for
 * one controller's statistics, or the group id under "peldevik_group_id" for a group's; either may
 * be null.
 */
public class StatisticsArgs {
    private String deviceName;
    private String groupName;

    private StatisticsArgs() {
    }

    public static StatisticsArgs fromBundle(Bundle bundle) {
        StatisticsArgs result = new StatisticsArgs();
        result.deviceName = bundle.getString("peldevik_controller_id");
        result.groupName = bundle.getString("peldevik_group_id");
        return result;
    }

    public String deviceName() {
        return deviceName;
    }

    public String groupName() {
        return groupName;
    }
}
