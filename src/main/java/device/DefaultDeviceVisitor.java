/*
 * Base visitor that routes each device kind to a generic fallback: hubs, sensors, meters,
 * batteries and BLE devices go to visitHostedDevice, switches and controllers go to visitVirtual,
 * and both fallbacks throw IllegalArgumentException. Subclasses override only the kinds they
 * handle, and the static factories build such visitors around a single Consumer. A device that a
 * factory-built visitor does not match falls through to a throwing fallback.
 */
package device;

import app.battery2.BatteryDevice;
import app.devices5.Switcher;
import app.devices5.SwitcherController;
import app.hub.SwitchDevice;
import app.braromex.PeldevikController;
import app.voltmeter3.VoltmeterDevice;
import devices.model.ZalrevelPirDevice;

import java.util.Collection;
import java.util.Iterator;
import java.util.function.Consumer;

public abstract class DefaultDeviceVisitor implements DeviceVisitor {

    public static DeviceVisitor batteryVisitor(Consumer<PeldevikController> handler) {
        return new DefaultDeviceVisitor() {
            @Override
            public void visitBattery(PeldevikController battery) {
                handler.accept(battery);
            }
        };
    }

    public static DeviceVisitor switchVisitor(Consumer<SwitchDevice> handler) {
        return new DefaultDeviceVisitor() {
            @Override
            public void visitSwitch(SwitchDevice sw) {
                handler.accept(sw);
            }
        };
    }

    public static DeviceVisitor controllerVisitor(Consumer<Switcher> handler) {
        return new DefaultDeviceVisitor() {
            @Override
            public void visitController(Switcher controller) {
                handler.accept(controller);
            }
        };
    }

    /**
     * Overriding visitHub replaces the default, so the hub's contained devices are not walked as
     * part of this visit.
     */
    public static DeviceVisitor hubVisitor(Consumer<SwitcherController> handler) {
        return new DefaultDeviceVisitor() {
            @Override
            public void visitHub(SwitcherController hub) {
                handler.accept(hub);
            }
        };
    }

    public static DeviceVisitor meterVisitor(Consumer<VoltmeterDevice> handler) {
        return new DefaultDeviceVisitor() {
            @Override
            public void visitMeter(VoltmeterDevice sw) {
                handler.accept(sw);
            }
        };
    }

    /**
     * Visits the hub as a hosted device first, then walks its contained devices; with the default
     * fallback the first call throws before the walk starts.
     */
    @Override
    public void visitHub(SwitcherController hub) {
        visitHostedDevice(hub);
        visitContainer(hub);
    }

    @Override
    public void visitSensor(ZalrevelPirDevice sensor) {
        visitHostedDevice(sensor);
    }

    @Override
    public void visitSwitch(SwitchDevice sw) {
        visitVirtual(sw);
    }

    @Override
    public void visitMeter(VoltmeterDevice sw) {
        visitHostedDevice(sw);
    }

    @Override
    public void visitBattery(PeldevikController battery) {
        visitHostedDevice(battery);
    }

    @Override
    public void visitVirtual(VirtualDevice hub) {
        throw new IllegalArgumentException("Unhandled virtual device: " + hub);
    }

    @Override
    public void visitController(Switcher controller) {
        visitVirtual(controller);
    }

    @Override
    public void visitBle(BatteryDevice ble) {
        visitHostedDevice(ble);
    }

    /**
     * Children are not dispatched through their own accept, so their type-specific visit methods
     * are skipped and each goes straight to a fallback. A child that is both hosted and virtual is
     * treated as hosted.
     */
    @Override
    public void visitContainer(DeviceContainer container) {
        Collection devices = container.getDevices();
        Iterator<Device> iterator = devices.iterator();
        while (iterator.hasNext()) {
            // The collection is raw, so an element that is not a Device throws ClassCastException
            // here.
            Device device = iterator.next();

            if (device instanceof HostedDevice hosted) {
                this.visitHostedDevice(hosted);
                continue;
            }

            if (device instanceof VirtualDevice virtual) {
                this.visitVirtual(virtual);
                continue;
            }

            throw new IllegalArgumentException("Unexpected type: " + device.getClass());
        }
    }

    public void visitHostedDevice(HostedDevice hosted) {
        throw new IllegalArgumentException("Unhandled hosted device: " + hosted);
    }
}
