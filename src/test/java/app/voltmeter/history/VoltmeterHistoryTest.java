/*
 * The presenter is built on dynamic-proxy fakes: the profile service serves the voltmeter profile,
 * one hourly list and one daily list, and records listeners added and removed, while the device
 * registry answers every lookup with a status whose hub signal is strong. The Screen renderer
 * appends each view state it is given to shown, so last() is the most recent frame. The test
 * attaches, switches to level 1, fires a profile change through the captured listeners and
 * detaches, checking the frames and that detaching unregisters the listener.
 */
package app.voltmeter.history;

import static testsupport.Fakes.proxy;

import testsupport.Fakes.Answer;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import app.battery3.BatteryStatus;
import app.reflect.SignalAggregate;
import app.voltmeter3.ProfileService;
import app.voltmeter3.VoltmeterDevice;
import app.voltmeter4.VoltmeterEnergyStats;
import device.DeviceIdentifier;
import device.PhysicalDevice;
import device.PhysicalDeviceType;
import device.registry.DeviceRegistry;
import power.PowerManager2;

import org.junit.Test;

/**
 * The voltmeter history screen's presenter: hourly readings first, daily ones on request, and a
 * new reading redraws the screen while it is shown.
 */
public class VoltmeterHistoryTest {

    /**
     * The profile's friendly name differs from the host's "Battery Monitor", so the name assertion
     * shows which one the view state uses.
     */
    private final VoltmeterDevice voltmeter = VoltmeterDevice.builder()
            .identifier("voltmeter-1")
            .host(new Meter())
            .friendlyName("Boat")
            .build();
    /**
     * Hourly and daily lists differ in size and values, so the assertions tell which service
     * method produced the shown items.
     */
    private final List<VoltmeterEnergyStats> hourly = List.of(stats(1_000L, 12500));
    private final List<VoltmeterEnergyStats> daily = List.of(stats(2_000L, 12400), stats(3_000L, 12300));
    /**
     * Grows on addListener and shrinks on removeListener, standing in for the service's listener
     * set.
     */
    private final List<ProfileService.ProfileListener> listeners = new ArrayList<>();
    private final List<VoltmeterStatisticViewState> shown = new ArrayList<>();

    @Test
    public void hourlyThenDailyReadingsAreShownAndNewReadingsRedraw() {
        HistoryPresenter presenter = new HistoryPresenter(profiles(), proxy(PowerManager2.class, null),
                proxy(DeviceRegistry.class, status()), "voltmeter-1");
        Screen screen = new Screen();

        presenter.attachView(screen);
        VoltmeterStatisticViewState first = last();
        assertEquals(hourly, first.getStatisticItems());
        assertEquals("Boat", first.getDeviceName());
        // Before any level is requested the view state is at discrete level 0, the hourly view.
        assertEquals(0, first.getTimeDiscrete());

        // Level 1 makes the presenter query findEnergyStats, which this fake answers with the
        // daily list.
        presenter.showSignalLevel(1);
        assertEquals(daily, last().getStatisticItems());

        int before = shown.size();
        listeners.forEach(listener -> listener.onProfileAdded("voltmeter-1"));
        // Exactly one new frame per profile-added event for the shown voltmeter.
        assertEquals(before + 1, shown.size());

        presenter.detachView(screen);
        // List equality compares elements, so List.of() matches the emptied ArrayList.
        assertEquals(List.of(), listeners);
    }

    private VoltmeterStatisticViewState last() {
        return shown.get(shown.size() - 1);
    }

    private ProfileService profiles() {
        // Answers are keyed only by method name; arguments such as the id or time range are
        // ignored, and every other method returns null.
        return proxy(ProfileService.class, (name, args) -> {
            switch (name) {
                case "findProfileByName":
                    return Optional.of(voltmeter);
                case "findEnergyStatsRange":
                    return hourly;
                case "findEnergyStats":
                    return daily;
                case "addListener":
                    listeners.add((ProfileService.ProfileListener) args[0]);
                    return null;
                case "removeListener":
                    // remove(Object) drops the first listener equal to the one passed, the same
                    // instance the presenter added.
                    listeners.remove(args[0]);
                    return null;
                default:
                    return null;
            }
        });
    }

    private static Answer status() {
        // Only getHubSignalSet answers; every other status getter returns null.
        BatteryStatus status = proxy(BatteryStatus.class,
                (name, args) -> name.equals("getHubSignalSet") ? SignalAggregate.Strong : null);
        return (name, args) -> name.equals("getDevice") ? status : null;
    }

    private static VoltmeterEnergyStats stats(long timestamp, long voltage) {
        return VoltmeterEnergyStats.builder().setVoltmeterId("voltmeter-1").setTimestamp(timestamp)
                .setVoltage(voltage).build();
    }

    /**
     * Only renderStatistics records; messages, errors and progress calls are ignored by this test.
     */
    private final class Screen implements VoltmeterStatisticsRenderer {
        @Override
        public void renderStatistics(VoltmeterStatisticViewState viewState) {
            shown.add(viewState);
        }

        @Override
        public void showMessage(String message) {
        }

        @Override
        public void showError(Throwable throwable) {
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }
    }

    private static final class Meter implements PhysicalDevice {
        @Override
        public DeviceIdentifier identifier() {
            // Left null; only the type, address and name of this host are given values.
            return null;
        }

        @Override
        public PhysicalDeviceType type() {
            return PhysicalDeviceType.Voltmeter;
        }

        @Override
        public String deviceAddress() {
            return "00:11:22:33:44:66";
        }

        @Override
        public String getName() {
            return "Battery Monitor";
        }
    }
}
