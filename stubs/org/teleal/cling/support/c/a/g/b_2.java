package org.teleal.cling.support.c.a.g;

/**
 * Stand-in for an outside library class that can't be had here: only the member this project
 * calls. {@link #b(String)} tells whether a source type is that of the phone's local music.
 */
public class b_2 {

    public static boolean b(String sourceType) {
        return a_2.b.equals(sourceType);
    }
}
