/*
 * Crossfades a caller-supplied TransitionDrawable back and forth on a timer, the same flashing
 * logic as AndroidLed without any image loading. Callers set it up with initFlashingTimerTask and
 * initTimer, and then startFlashing schedules the task. stopFlashingIfRequired waits for a reverse
 * step, cancels, and rebuilds the task and timer so flashing can start again.
 */
package fr.renvovex.android.libraries.utils;

import fr.renvovex.core.logs.Log;

import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class Animations {

    private boolean revert = true;
    private boolean isFlashing = false;
    private final int TRANSITION_TIME = 50;
    private Timer timerFlashing;
    private TimerTask taskFlashing;

    public boolean isRevert() {
	return revert;
    }

    public void setRevert(boolean revert) {
	this.revert = revert;
    }

    public void initFlashingTimerTask(Object transitionDrawable) {
	taskFlashing = new TimerTask() {

	    @Override
	    public void run() {
		// Change state
		setRevert(!isRevert());
		try {
		    AndroidBuilder.runOnUiThread(() -> {
			try {
			    // Manage transition
			    if (revert)
				Class.forName("android.graphics.drawable.TransitionDrawable").getDeclaredMethod("reverseTransition", int.class).invoke(transitionDrawable, TRANSITION_TIME);
			    else
				Class.forName("android.graphics.drawable.TransitionDrawable").getDeclaredMethod("startTransition", int.class).invoke(transitionDrawable, TRANSITION_TIME);
			} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
			    Log.error("Flashing exception : " + e.getMessage(), e);
			}
		    });
		} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
		    Log.error("UI Thread exception : " + e.getMessage(), e);
		}
	    }
	};
    }

    public void initTimer() {
	// Create Timer associated
	if (timerFlashing != null)
	    timerFlashing.cancel();
	this.timerFlashing = new Timer("Flashing_animation", true);
    }

    public void stopFlashingIfRequired(Object transitionDrawable) {
	if (timerFlashing != null && isFlashing()) {
	    // Don't stop when revert is false
	    while (!isRevert()) {
		try {
		    Thread.sleep(1);
		} catch (InterruptedException e) {
		    // Nothing...
		}
	    }
	    // Stop Timer associated and completely reinitialize TimerTask
	    timerFlashing.cancel();
	    taskFlashing.cancel();
	    initFlashingTimerTask(transitionDrawable);
	    // Create Timer associated
	    timerFlashing = new Timer("Flashing_transition_drawable", true);
	    isFlashing = false;
	}
    }

    public boolean isFlashing() {
	return isFlashing;
    }

    public void setFlashing(boolean isFlashing) {
	this.isFlashing = isFlashing;
    }

    /**
     * initTimer and initFlashingTimerTask must be called first, otherwise timerFlashing or
     * taskFlashing is still null here.
     */
    public void startFlashing(Date date, int time) {
	if (!isFlashing()) {
	    timerFlashing.scheduleAtFixedRate(taskFlashing, date, time);
	    setFlashing(true);
	}
    }

}
