/*
 * Holds the result number and the MAC address from a pair-status answer.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

public class BtPairStatus {

    public int result;
    public String mac;
}
