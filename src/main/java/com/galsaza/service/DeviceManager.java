/*
 * One process-wide map of speakers, guarded by the instance's lock. Adding a device whose uuid is
 * already present replaces the earlier entry, and a lookup gives null for an unknown uuid.
 */
package com.galsaza.service;

import com.galsaza.model.Device;

import java.util.HashMap;
import java.util.Map;

/**
 * The speakers the app knows, keyed by uuid.
 */
public class DeviceManager {

    private static final DeviceManager instance = new DeviceManager();

    private final Map<String, Device> devices = new HashMap<String, Device>();

    public static DeviceManager getInstance() {
        return instance;
    }

    public synchronized void addDevice(Device device) {
        devices.put(device.uuid, device);
    }

    public synchronized Device getDeviceByUuid(String uuid) {
        return devices.get(uuid);
    }
}
