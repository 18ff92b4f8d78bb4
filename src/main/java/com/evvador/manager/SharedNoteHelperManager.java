/*
 * Holds two integer action codes, ACTION_SAVE and ACTION_RECLAM, and no behaviour.
 */
package com.evvador.manager;

public class SharedNoteHelperManager {
    public static final int ACTION_SAVE = 2;
    public static final int ACTION_RECLAM = 7;
}
