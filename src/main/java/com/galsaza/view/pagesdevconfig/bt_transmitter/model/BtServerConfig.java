/*
 * Holds the port and status numbers of the speaker's Bluetooth server.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

public class BtServerConfig {

    public int port;
    public int status;
}
