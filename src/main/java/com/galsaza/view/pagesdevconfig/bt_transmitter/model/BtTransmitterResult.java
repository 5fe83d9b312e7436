/*
 * Holds the status and url values that onError receives along with a failure.
 */
package com.galsaza.view.pagesdevconfig.bt_transmitter.model;

public class BtTransmitterResult {

    public String status;
    public String url;
}
