/*
 * Gets the outcome of each Bluetooth command; callers cast the success value to the type that
 * command produces.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.api;

import com.galsaza.view.pagesdevconfig.bt_transmitter.model.BtTransmitterResult;

public interface BtTransmitterCallback {

    /**
     * Receives a BtServerConfig, a List of BtTransmitterItem, a BtDiscoveryResult, a BtPairStatus
     * or a BtTransmitterResult, depending on the call.
     */
    void onSuccess(Object result);

    void onError(BtTransmitterResult result, Exception e);
}
