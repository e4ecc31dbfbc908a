package app.ble.multiplexer;

import android.bluetooth.BluetoothDevice;

import device.Device;
import device.DeviceCategory;
import device.PhysicalDeviceType;

import java.util.Optional;

import java.nio.ByteBuffer;

import app.hub.SwitchDevice;

import message.FrameDecoder;
import app.protocol.message.MessageParser;

import response.ResponseListener;

import no.nordicsemi.android.ble.data.Data;

/**
 * Response handler that decodes frames and passes them to the message parser
 * matching the category of the addressed feature.
 */
abstract class ControllerPacketHandler implements ResponseListener, MessageParser.FrameHandler, MessageParser.ResultHandler, MessageParser.GroupHandler, MessageParser.ClockHandler, MessageParser.ScheduleHandler {
    private final MessageParser responseHandler;
    private final FrameDecoder frameDecoder;
    private final FrameDecoder.FrameCallback dispatchCallback;

    protected ControllerPacketHandler() {
        this.responseHandler = new MessageParser();
        this.frameDecoder = new FrameDecoder();

        // create frame callback
        this.dispatchCallback = new FrameDecoder.FrameCallback() {
            @Override
            public void onFrame(byte featureId, byte code, ByteBuffer payload) {
                // find feature (device)
                Optional device = findHandler(featureId);
                // Every frame must address a known feature. An unknown featureId is rejected with
                // -6 before any parser runs.
                if(!device.isPresent()) {
                    onError(-6); // no device with a specified featureId
                    return;
                }
                // find feature handler
                DeviceCategory category = ((Device) device.get()).getCategory();
                // Each category has exactly one parser. A parser that returns false breaks out to
                // the -6 after the switch. Categories with no parser return early with -2.
                switch (category) {
                    case Battery:
                        if (responseHandler.parseFrameMessage(featureId, code, payload, ControllerPacketHandler.this))
                            return;
                        break;
                    case Voltmeter:
                        if (responseHandler.parseResultMessage(featureId, code, payload, ControllerPacketHandler.this))
                            return;
                        break;
                    // Boost units are recognised by physical type only when the feature is a
                    // SwitchDevice. Every other PeldevikController feature goes to the clock
                    // parser.
                    case PeldevikController:
                        // switch between Boost and other controllers
                        if (device.get() instanceof SwitchDevice
                                && ((SwitchDevice) device.get()).getPhysicalType() == PhysicalDeviceType.PeldevikBoost) {
                            if (responseHandler.parseScheduleMessage(featureId, code, payload, ControllerPacketHandler.this))
                                return;
                        } else {
                            if (responseHandler.parseClockMessage(featureId, code, payload, ControllerPacketHandler.this))
                                return;
                        }
                        break;
                    case Switcher:
                        if (responseHandler.parseGroupMessage(featureId, code, payload, ControllerPacketHandler.this))
                            return;
                        break;
                    default: {
                        onError(-2);
                        return;
                    }
                }
                // Reached only when the matching parser rejected the frame.
                onError(-6); // invalid packet
            }
        };
    }

    /**
     * Finds a feature handler (a device that handles messages for this feature).
     * @param featureId a feature identifier to look for.
     * @return a device.
     */
    protected abstract Optional findHandler(byte featureId);

    /**
     * Error handler.
     * @param status a status code to respond with.
     */
    protected abstract void onError(int status);

    //region Implementation of ResponseListener

    @Override
    public final void onPacket(BluetoothDevice device, Data response) {
        // A null byte array and a frame the decoder rejects both end in onUnhandledPacket.
        byte[] hdlcFrame = response.getValue();

        // frame decoding
        if(hdlcFrame != null && frameDecoder.decodeFrame(hdlcFrame, dispatchCallback))
            return;

        onUnhandledPacket(device, response);
    }

    /**
     * The device and response are ignored here. Every unhandled packet is reported as -6.
     */
    public final void onUnhandledPacket(BluetoothDevice device, Data response) {
        onError(-6); // invalid packet format
    }

    //endregion
}
