/*
 * Wraps a BluetoothGattServerCallback so that every event the Bluetooth stack reports reaches the
 * wrapped callback on one Handler's looper, whichever thread raised it. Each public override
 * captures its arguments in a lambda and hands it to postToHandler. That lambda calls the matching
 * private dispatch method, which passes the same arguments, in the same order, to the delegate.
 * Nothing is filtered or changed here, and no response to a request is sent from this class.
 */
package bluetooth.gatt2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

/**
 * Forwards every server callback to the delegate on the handler's thread.
 */
final class HandlerGattServerCallback extends BluetoothGattServerCallback {
    /**
     * Whichever path postToHandler takes, the methods of this wrapped callback run on the
     * handler's looper thread.
     */
    private final BluetoothGattServerCallback delegate;
    /**
     * Only its looper is used: it is compared with the caller's looper, and runnables are posted
     * to it.
     */
    private final Handler handler;

    HandlerGattServerCallback(BluetoothGattServerCallback delegate, Handler handler) {
        super();
        this.delegate = delegate;
        this.handler = handler;
    }

    private void dispatchCharacteristicRead(BluetoothDevice device, int requestId, int offset,
                                            BluetoothGattCharacteristic characteristic) {
        delegate.onCharacteristicReadRequest(device, requestId, offset, characteristic);
    }

    private void dispatchCharacteristicWrite(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        delegate.onCharacteristicWriteRequest(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
    }

    private void dispatchConnectionStateChange(BluetoothDevice device, int status, int newState) {
        delegate.onConnectionStateChange(device, status, newState);
    }

    private void dispatchDescriptorRead(BluetoothDevice device, int requestId, int offset,
                                        BluetoothGattDescriptor descriptor) {
        delegate.onDescriptorReadRequest(device, requestId, offset, descriptor);
    }

    private void dispatchDescriptorWrite(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                         boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        delegate.onDescriptorWriteRequest(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value);
    }

    private void dispatchExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
        delegate.onExecuteWrite(device, requestId, execute);
    }

    private void dispatchMtuChanged(BluetoothDevice device, int mtu) {
        delegate.onMtuChanged(device, mtu);
    }

    private void dispatchNotificationSent(BluetoothDevice device, int status) {
        delegate.onNotificationSent(device, status);
    }

    /**
     * txPhy, rxPhy and status are all int, so swapped arguments here would still compile; the
     * order must match the override and the delegate.
     */
    private void dispatchPhyRead(BluetoothDevice device, int txPhy, int rxPhy, int status) {
        delegate.onPhyRead(device, txPhy, rxPhy, status);
    }

    private void dispatchPhyUpdate(BluetoothDevice device, int txPhy, int rxPhy, int status) {
        delegate.onPhyUpdate(device, txPhy, rxPhy, status);
    }

    private void dispatchServiceAdded(int status, BluetoothGattService service) {
        delegate.onServiceAdded(status, service);
    }

    // Runs at once when already on the handler's looper, otherwise posts to it.
    private void postToHandler(Runnable runnable) {
        // A thread with no looper gets null from myLooper, which never equals the handler's
        // looper, so such a caller always posts.
        if (Looper.myLooper() != handler.getLooper()) {
            // post queues the runnable and returns at once, so the reporting thread does not wait
            // for the delegate.
            handler.post(runnable);
            return;
        }
        // An inline run goes ahead of any events already queued on the handler, so it is not
        // ordered after them.
        runnable.run();
    }

    @Override
    public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                            BluetoothGattCharacteristic characteristic) {
        // The lambda keeps a reference to the characteristic, not a snapshot, so a posted read
        // gives the delegate the object as it is when the handler runs it.
        postToHandler(() -> dispatchCharacteristicRead(device, requestId, offset, characteristic));
    }

    @Override
    public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        // value is captured as the same array the stack passed, and the delegate receives that
        // array, not a copy.
        postToHandler(() -> dispatchCharacteristicWrite(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value));
    }

    @Override
    public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
        postToHandler(() -> dispatchConnectionStateChange(device, status, newState));
    }

    @Override
    public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
                                        BluetoothGattDescriptor descriptor) {
        postToHandler(() -> dispatchDescriptorRead(device, requestId, offset, descriptor));
    }

    @Override
    public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                         boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        postToHandler(() -> dispatchDescriptorWrite(device, requestId, descriptor, preparedWrite, responseNeeded, offset, value));
    }

    @Override
    public void onExecuteWrite(BluetoothDevice device, int requestId, boolean execute) {
        postToHandler(() -> dispatchExecuteWrite(device, requestId, execute));
    }

    @Override
    public void onMtuChanged(BluetoothDevice device, int mtu) {
        postToHandler(() -> dispatchMtuChanged(device, mtu));
    }

    @Override
    public void onNotificationSent(BluetoothDevice device, int status) {
        postToHandler(() -> dispatchNotificationSent(device, status));
    }

    @Override
    public void onPhyRead(BluetoothDevice device, int txPhy, int rxPhy, int status) {
        postToHandler(() -> dispatchPhyRead(device, txPhy, rxPhy, status));
    }

    @Override
    public void onPhyUpdate(BluetoothDevice device, int txPhy, int rxPhy, int status) {
        postToHandler(() -> dispatchPhyUpdate(device, txPhy, rxPhy, status));
    }

    @Override
    public void onServiceAdded(int status, BluetoothGattService service) {
        // The only event without a device; status comes before service, as in the delegate's
        // signature.
        postToHandler(() -> dispatchServiceAdded(status, service));
    }
}
