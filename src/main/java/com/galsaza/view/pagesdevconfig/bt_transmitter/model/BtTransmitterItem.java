/*
 * Names one Bluetooth device by its name and MAC address.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

public class BtTransmitterItem {

    public String name;
    public String mac;
}
