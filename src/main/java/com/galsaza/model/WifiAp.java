/*
 * Holds one access point from a speaker's scan; its text fields default to empty.
 */
package com.galsaza.model;

public class WifiAp {

    public String auth = "";
    public String bssid = "";
    public int channel;
    public String encry = "";
    public int rssi;
    public String ssid = "";
    public int extch;
}
