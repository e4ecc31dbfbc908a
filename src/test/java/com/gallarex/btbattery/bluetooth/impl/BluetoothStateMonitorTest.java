/*
 * Drives BluetoothStateMonitor through a full off-and-on cycle of adapter state broadcasts and
 * checks what its listener hears. The shadow adapter is switched on before the monitor is built,
 * the listener appends each reported value to a list, and each broadcast drains the main looper
 * before the next one is sent.
 */
package com.gallarex.btbattery.bluetooth.impl;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The adapter's state broadcasts reach the listeners as enabled (1) or disabled (0), and only the
 * final states count: turning off still reads enabled, turning on still reads disabled.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BluetoothStateMonitorTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void adapterStateChangesReachListenersOnceSettled() {
        // The adapter is enabled before the monitor is built, so it starts in the on state and the
        // first settled change it can report is the switch to off.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothStateMonitor monitor = new BluetoothStateMonitor(context);
        List<Integer> states = new ArrayList<>();
        monitor.addStateListener(states::add);

        broadcast(BluetoothAdapter.STATE_ON, BluetoothAdapter.STATE_TURNING_OFF);
        broadcast(BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF);
        broadcast(BluetoothAdapter.STATE_OFF, BluetoothAdapter.STATE_TURNING_ON);
        broadcast(BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON);

        // Four broadcasts give two listener calls: TURNING_OFF and TURNING_ON add nothing,
        // STATE_OFF adds 0 and STATE_ON adds 1.
        assertEquals(List.of(0, 1), states);
        assertEquals(1, monitor.getState());
    }

    private void broadcast(int previous, int state) {
        context.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_PREVIOUS_STATE, previous)
                .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        // Idling the main looper lets the receiver run before the next broadcast, so the listener
        // sees the states in the order they were sent.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
