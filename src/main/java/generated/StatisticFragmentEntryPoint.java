package generated;

import com.gallarex.btbattery.ui.voltmeter_details.VoltmeterStatisticFragment;

/**
 * Supplies the dependencies of a VoltmeterStatisticFragment.
 */
public interface StatisticFragmentEntryPoint {
    void injectVoltmeterStatisticFragment(VoltmeterStatisticFragment fragment);
}
