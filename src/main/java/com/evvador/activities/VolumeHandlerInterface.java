/*
 * Declares one callback that receives a key code for implementers to handle.
 */
package com.evvador.activities;

public interface VolumeHandlerInterface {
    void _handleVolume(int keyCode);
}
