/*
 * Declares lifecycle callbacks, some global and most per device, with one default method that
 * routes device messages to onResume.
 */
package com.gallarex.btbattery.services.realtime_data;

import app.hub.HubRemoteId;

import device.PhysicalDevice;

public interface DeviceCallbacks {
        void onStart();
        void onAttach(PhysicalDevice device);
        void onData(PhysicalDevice device, HubRemoteId id);
        void onStop();
        void onDetach(PhysicalDevice device);
        void onPause(PhysicalDevice device);
        /**
         * Also reached through the default onDeviceMessage, so implementations get each device
         * message here unless they override onDeviceMessage.
         */
        void onResume(PhysicalDevice device);
        void onError(PhysicalDevice device);
        void onReset();
        void onUpdate(PhysicalDevice device);
        void onRemove(PhysicalDevice device);
        void onBind(PhysicalDevice device);
        void onPrepare();
        void onQuit();
        void onRefresh();

        /**
         * A device reported again: it is resumed.
         */
        default void onDeviceMessage(PhysicalDevice device) {
            onResume(device);
        }
    }
