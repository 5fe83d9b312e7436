package org.teleal.cling.support.c.a.g;

/**
 * Stand-in for an outside library class that can't be had here: only the member this project
 * reads. {@link #b} is the source type of the phone's local music.
 */
public class a_2 {

    public static final String b = "LocalMusic";
}
