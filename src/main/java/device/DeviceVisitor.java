/*
 * Declares one visit method per concrete device kind, plus fallbacks for virtual devices and for
 * containers, so callers can act on a device's kind without casts.
 */
package device;

import app.battery2.BatteryDevice;
import app.devices5.Switcher;
import app.devices5.SwitcherController;
import app.hub.SwitchDevice;
import app.braromex.PeldevikController;
import app.voltmeter3.VoltmeterDevice;
import devices.model.ZalrevelPirDevice;

/**
 * Visitor designed to simplify dispatch of type-specific device actions.
 */
public interface DeviceVisitor {

    void visitHub(SwitcherController hub);

    void visitSensor(ZalrevelPirDevice sensor);

    void visitSwitch(SwitchDevice sw);

    void visitMeter(VoltmeterDevice sw);
    void visitBattery(PeldevikController  controller2);

    void visitVirtual(VirtualDevice hub);

    void visitController(Switcher controller);

    void visitBle(BatteryDevice ble);

    /**
     * Receives a container so an implementation can walk its contained devices.
     */
    void visitContainer(DeviceContainer container);

}
