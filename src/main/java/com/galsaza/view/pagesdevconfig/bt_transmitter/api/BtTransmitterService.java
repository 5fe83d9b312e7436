/*
 * Declares the asynchronous Bluetooth transmitter commands sent to a connected speaker; every
 * method returns at once and reports its outcome through the callback. Each one takes the speaker
 * to talk to, plus the selected remote item or the server setting that the command concerns.
 * Discovery is used in steps: startBtDiscovery first, then getBtDiscoveryResult to read what was
 * found, and clearBtDiscoveryResult afterwards.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.api;

import com.galsaza.model.Device;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtServerConfig;
import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtTransmitterItem;

/**
 * The speaker's Bluetooth transmitter commands.
 */
public interface BtTransmitterService {

    void getBtStatus(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback);

    void getBtHistory(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback);

    void startBtServer(Device connectedDevice, BtServerConfig selectedConfig, BtTransmitterCallback callback);

    void stopBtServer(Device connectedDevice, BtServerConfig selectedConfig, BtTransmitterCallback callback);

    void deleteBtHistory(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback);

    void startBtDiscovery(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback);

    void getBtDiscoveryResult(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback);

    void clearBtDiscoveryResult(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback);

    /**
     * The selected item can be one taken from a discovery result's list, as Example does.
     */
    void connectBtA2dpSink(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback);

    void disconnectBtA2dpSink(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback);

    void getBtPairStatus(Device connectedDevice, BtTransmitterItem selectedDevice, BtTransmitterCallback callback);
}
