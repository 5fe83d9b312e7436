/*
 * Holds the scan_status number and the list of found items.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

import java.util.List;

public class BtDiscoveryResult {

    public int scanStatus;
    public List<BtTransmitterItem> list;
}
