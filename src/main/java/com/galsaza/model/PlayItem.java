/*
 * Holds one played item with the same fields as the history table's columns; firstPlayedTime stays
 * a string.
 */
package com.galsaza.model;

public class PlayItem {

    public String id;
    public String playUri;
    public String title;
    public String album;
    public String creator;
    public String artist;
    public String albumArtUri;
    public long duration;
    public String sourceType;
    public String firstPlayedTime;
}
