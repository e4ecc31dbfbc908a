/*
 * Visitor that findLinkedHost sends over a hosted device: each visit method asks the store for
 * that device kind about the device and, when the store returns a value, hands it to a consumer
 * built over the shared names array. The caller reads slot 0 afterwards.
 */
package app.device;

import app.battery2.BatteryDevice;
import app.devices5.SwitcherController;
import app.braromex.PeldevikController;
import app.voltmeter3.VoltmeterDevice;
import device.DefaultDeviceVisitor;

import java.util.Optional;

class ResultCapture extends DefaultDeviceVisitor {
    final DeviceHub owner;
    /**
     * The caller's own array, held by reference; results reach the caller only through writes into
     * it.
     */
    final String[] names;

    ResultCapture(DeviceHub device, String[] tempResult){
        this.owner = device;
        names = tempResult;
    }

    /**
     * The four public name helpers each write name into target[0] through a private twin; none of
     * the visit methods calls them.
     */
    public static void storeName(String[] target, String name) {
        assignName(target, name);
    }

    public static void recordName(String[] target, String name) {
        writeName(target, name);
    }

    public static void keepName(String[] target, String name) {
        placeName(target, name);
    }

    public static void saveName(String[] target, String name) {
        putName(target, name);
    }

    private static void putName(String[] target, String name) {
        target[0] = name;
    }

    private static void assignName(String[] target, String name) {
        target[0] = name;
    }

    private static void placeName(String[] target, String name) {
        target[0] = name;
    }

    private static void writeName(String[] target, String name) {
        target[0] = name;
    }

    @Override
    public void visitBle(BatteryDevice battery) {
        Optional maybeHost = DeviceHub.getBatteries(owner).findGroupOfDevice(battery);
        maybeHost.ifPresent(new ArraySetConsumer(this.names));
    }

    @Override
    public void visitMeter(VoltmeterDevice voltmeter) {
            Optional maybeParent = DeviceHub.getVoltmeters(owner).findProfileOf(voltmeter);
            maybeParent.ifPresent(new ArrayRemoveConsumer(this.names));
        }

    @Override
    public void visitBattery(PeldevikController controller) {
            Optional maybeParent = DeviceHub.getMoonrays(owner).findOwner(controller);
            maybeParent.ifPresent(new ArrayAppendConsumer(this.names));
        }

    @Override
    public void visitHub(SwitcherController controller) {
            Optional maybeParent = DeviceHub.getSwitchers(owner).findDeviceFor(controller);
            maybeParent.ifPresent(new ArrayClearConsumer(this.names));
        }
}
