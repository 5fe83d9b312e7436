/*
 * A single shared Observable. onLastPlayedChanged must call setChanged first, because
 * notifyObservers does nothing unless the changed flag is set.
 */
package com.galsaza.model.playback;

import java.util.Observable;

/**
 * Keeps the listeners that want to hear that the play history changed.
 */
public class PlaybackManager extends Observable {

    private static final PlaybackManager instance = new PlaybackManager();

    public static PlaybackManager getInstance() {
        return instance;
    }

    public void onLastPlayedChanged() {
        setChanged();
        notifyObservers();
    }
}
