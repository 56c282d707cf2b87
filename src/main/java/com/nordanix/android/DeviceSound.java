package com.nordanix.android;

/**
 * The engine's sound device; the engine reaches the current instance.
 */
public class DeviceSound {
    public static DeviceSound sm_instance = null;

    public DeviceSound() {
        sm_instance = this;
    }
}
