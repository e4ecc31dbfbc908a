package app.ble.multiplexer;

import android.bluetooth.BluetoothDevice;

import device.Device;
import device.DeviceCategory;
import device.PhysicalDeviceType;

import java.util.Optional;

import java.nio.ByteBuffer;

import app.hub.SwitchDevice;

import message.ExtendedMessageParser;
import message.FrameDecoder;

import response.ResponseListener;

import data.BatteryInfo;
import no.nordicsemi.android.ble.data.Data;

/**
 * Response handler that decodes short frames and passes them to the extended message parser
 * matching the category of the addressed feature.
 */
abstract class ExtendedPacketHandler implements ResponseListener, ExtendedMessageParser.ExtendedCommandListener, ExtendedMessageParser.ExtendedFrameListener, ExtendedMessageParser.ExtendedDataListener, ExtendedMessageParser.ExtendedStatusListener, ExtendedMessageParser.ExtendedErrorListener, ExtendedMessageParser.ExtendedResponseListener {
    private final ExtendedMessageParser responseHandler;
    private final FrameDecoder frameDecoder;
    private final FrameDecoder.CommandCallback commandCallback;
    /**
     * commandCallback reads this field, yet it is assigned below it. That works only because the
     * field is read when a command arrives, after construction has finished. Keep both assignments
     * in the constructor.
     */
    private final ExtendedMessageParser.DataCallback dataCallback;

    protected ExtendedPacketHandler() {
        this.responseHandler = new ExtendedMessageParser();
        this.frameDecoder = new FrameDecoder();

        // create frame callback
        this.commandCallback = new FrameDecoder.CommandCallback() {

            // Command ids the decoder does not recognise count as invalid packets (-6). Recognised
            // but unsupported ones report -4 instead.
            @Override
            public void onUnknown(byte commandId, ByteBuffer payload) {
                onError(-6); // invalid packet
            }

            @Override
            public void onCommand(byte featureId, ByteBuffer payload) {
                // The feature must resolve to a device before parsing, although only its existence
                // is checked here.
                Optional device = findHandler(featureId);
                if(!device.isPresent()) {
                    onError(-6); // no device with a specified featureId
                    return;
                }
                // The parser reports decoded content back through dataCallback, as onFrame or
                // onPayload.
                if(!responseHandler.parseExtendedCommand(featureId, payload, dataCallback))
                    onError(-6); // invalid packet
            }

            @Override
            public void onUnsupported(byte commandId, ByteBuffer payload) {
                onError(-4);
            }
        };

        // create payload callback
        this.dataCallback = new ExtendedMessageParser.DataCallback() {
            @Override
            public void onFrame(byte featureId, int code, ByteBuffer payload) {
                Optional device = findHandler(featureId);
                if(device.isEmpty()) {
                    onError(-6); // no device with a specified featureId
                    return;
                }
                // Frames are parsed without regard to category. Only onPayload selects a parser by
                // the feature's category.
                if(!responseHandler.parseExtendedFrame(featureId, code, payload, ExtendedPacketHandler.this))
                    onError(-6); // invalid packet
            }

            @Override
            public void onPayload(byte featureId, int code, ByteBuffer payload) {
                Optional device = findHandler(featureId);
                if(device.isEmpty()) {
                    onError(-6); // no device with a specified featureId
                    return;
                }
                // find feature handler
                DeviceCategory category = ((Device) device.get()).getCategory();
                // Each category has exactly one parser. A parser that returns false breaks out to
                // the -6 below. Categories with no parser report -2 and return.
                switch (category) {
                    case Battery:
                        if(responseHandler.parseExtendedBattery(featureId, code, payload, ExtendedPacketHandler.this))
                            return;
                        break;
                    case Voltmeter:
                        if(responseHandler.parseExtendedVoltmeter(featureId, code, payload, ExtendedPacketHandler.this))
                            return;
                        break;
                    // Boost units are told apart by physical type only when the feature is a
                    // SwitchDevice. Other controllers use the general Peldevik parser.
                    case PeldevikController:
                        // parse Boost and other controller responses
                        if(device.get() instanceof SwitchDevice
                                && ((SwitchDevice) device.get()).getPhysicalType() == PhysicalDeviceType.PeldevikBoost) {
                            if(responseHandler.parseExtendedPeldevikBoost(featureId, code, payload, ExtendedPacketHandler.this))
                                return;
                        }
                        else if(responseHandler.parseExtendedPeldevik(featureId, code, payload, ExtendedPacketHandler.this))
                            return;
                        break;
                    case Switcher:
                        if(responseHandler.parseExtendedSwitcher(featureId, code, payload, ExtendedPacketHandler.this))
                            return;
                        break;
                    default:
                        onError(-2);
                        return;
                }
                onError(-6); // invalid packet
            }
        };
    }

    /**
     * Finds specified battery parameter based on its type.
     *
     * @param deviceCategory a battery/device type.
     * @param parameterId a parameter identifier.
     * @return a parameter value, or {@code null} if not available.
     */
    public BatteryInfo findBatteryInfo(DeviceCategory deviceCategory, byte parameterId) {
        // Only the Battery category with parameter 14 produces a value. Every other combination
        // returns null, so callers must check.
        return (deviceCategory == DeviceCategory.Battery && parameterId == 14)
            ? responseHandler.createBatteryInfo()
            : null;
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
        // Null bytes and frames rejected by the short-frame decoder both end in onUnhandledPacket.
        byte[] hdlcFrame = response.getValue();

        // frame decoding
        if(hdlcFrame != null && frameDecoder.decodeShortFrame(hdlcFrame, commandCallback))
            return;

        onUnhandledPacket(device, response);
    }

    /**
     * Always reports -6, whatever the device or response.
     */
    public final void onUnhandledPacket(BluetoothDevice device, Data response) {
        onError(-6); // invalid packet format
    }

    //endregion
}
