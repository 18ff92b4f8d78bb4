/*
 * Shows a square LED image, loaded from a classpath resource, in an Android image view and can
 * make it flash, reaching Android drawable classes only through reflection. manageFlashingLed
 * stores the LED image path, filter color and view, then builds a two-layer TransitionDrawable, a
 * TimerTask that crossfades it, and a daemon Timer. startFlashing schedules that task, and
 * stopFlashingIfRequired cancels both and rebuilds them so flashing can start again. The purple
 * image never flashes and is drawn directly.
 */
package fr.renvovex.android.libraries.utils;

import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.core.logs.Log;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class AndroidLed {

	public static final String GREEN = "/leds/ledgreen.png";
	public static final String ORANGE = "/leds/ledorange.png";
	public static final String RED = "/leds/ledred.png";
	public static final String BLUE = "/leds/ledblue.png";
	public static final String LIGHT_BLUE = "/leds/ledlightblue.png";
	public static final String YELLOW = "/leds/ledyellow.png";
	public static final String LIGHT_GREEN = "/leds/ledlightgreen.png";
	public static final String PURPLE = "/leds/ledpurple.png";
	/**
	 * Edge of the square, used as both width and height by getImage and getImageWithColorFilter;
	 * the constructor accepts only values of 1 or more.
	 */
	private final int sideLength;
	/**
	 * Flip state of the flashing task: it starts true, so the first tick flips it to false and
	 * runs startTransition, the next tick runs reverseTransition, and so on.
	 */
	private boolean revert = true;
	private boolean isFlashing = false;
	/**
	 * Duration in milliseconds passed to each startTransition or reverseTransition call.
	 */
	private final int TRANSITION_TIME = 50;
	private Timer timerFlashing;
	private TimerTask taskFlashing;
	/**
	 * Last LED image path given to manageFlashingLed; the initial value differs from every LED
	 * constant, so a first call with one of them counts as a change.
	 */
	private String currentColor = "0,0,0,0";
	private String filterColor = "0,0,0,0";
	/**
	 * View that initFlashingTimerTask puts the transition drawable into; manageFlashingLed sets it
	 * before the task is built.
	 */
	private Object imageView = null;

	public AndroidLed(int sideLength) {
		if (sideLength < 1)
			throw new IllegalArgumentException("Length must be a positive number");
		this.sideLength = sideLength;
	}

	public Object getImage(String image) throws NoSuchMethodException, InstantiationException, IllegalAccessException, java.lang.reflect.InvocationTargetException, ClassNotFoundException, NoSuchFieldException, AndroidException {
		var viewImage = AndroidBuilder.widgets.getImage("");
		AndroidBuilder.layouts.adjustSize(viewImage, sideLength, sideLength);
		var view = DrawableConverter.getImageAsDrawable(getClass().getResourceAsStream(image));
		AndroidBuilder.widgets.setImageDrawable(viewImage, view);
		return viewImage;
	}

	public Object getImageWithColorFilter(String image, String color) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchFieldException, AndroidException {
		var viewImage = AndroidBuilder.widgets.getImage("");
		AndroidBuilder.layouts.adjustSize(viewImage, sideLength, sideLength);
		var view = DrawableConverter.getImageAsDrawable(getClass().getResourceAsStream(image));
		// Color filter
		if(!color.isEmpty()) {
			// Applies the color through Drawable.setColorFilter with the PorterDuff.Mode constant
			// at index 9 of its declaration order; an empty color leaves the image unfiltered.
			Class.forName("android.graphics.drawable.Drawable").getDeclaredMethod("setColorFilter", int.class, Class.forName("android.graphics.PorterDuff$Mode")).invoke(view, AndroidBuilder.views.getColor(color), Class.forName("android.graphics.PorterDuff$Mode").getEnumConstants()[9]);
		}
		AndroidBuilder.widgets.setImageDrawable(viewImage, view);
		return viewImage;
	}

	/**
	 * Layer 0 is the image as loaded and layer 1 is a second load of the same resource carrying
	 * the filter, so the filter stays off layer 0 and the crossfade moves between the plain and
	 * the filtered image.
	 */
	public Object getTransitionDrawable(String image, String filterColor) throws NoSuchMethodException, InstantiationException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchFieldException, AndroidException {
		var viewDrawable = DrawableConverter.getImageAsDrawable(getClass().getResourceAsStream(image));
		// Color filter
		if(!filterColor.isEmpty()) {
			Class.forName("android.graphics.drawable.Drawable").getDeclaredMethod("setColorFilter", int.class, Class.forName("android.graphics.PorterDuff$Mode")).invoke(viewDrawable, AndroidBuilder.views.getColor(filterColor), Class.forName("android.graphics.PorterDuff$Mode").getEnumConstants()[9]);
		}
		var array = Array.newInstance(Class.forName("android.graphics.drawable.Drawable"), 2);
		Array.set(array, 0, DrawableConverter.getImageAsDrawable(getClass().getResourceAsStream(image)));
		Array.set(array, 1, viewDrawable);
		// Looks up the constructor by the Drawable[] array type, then passes that array as its
		// single argument.
		return Class.forName("android.graphics.drawable.TransitionDrawable").getDeclaredConstructor(array.getClass()).newInstance(array);
	}

	/**
	 * Must run before startFlashing, because it builds the task and timer that startFlashing
	 * schedules. A color that differs from the stored one replaces the stored state and stops any
	 * running flash, which rebuilds the task with the new image. Each call with a non-purple color
	 * while not flashing creates a fresh task and timer.
	 */
	public void manageFlashingLed(Object viewImage, String color, String filterColor) throws NoSuchMethodException, InstantiationException, IllegalAccessException, java.lang.reflect.InvocationTargetException, ClassNotFoundException, NoSuchFieldException, AndroidException {
		// -- Check if led has changed
		if(hasChanged(color)) {
			currentColor = color;
			this.filterColor = filterColor;
			imageView = viewImage;
			stopFlashingIfRequired();
		}
		// -- Flashing
		if(!isFlashing() && !color.equalsIgnoreCase(PURPLE)) {
			// -- Create a TimerTask
			initFlashingTimerTask();
			// Create Timer associated
			if(timerFlashing != null)
				timerFlashing.cancel();
			// A cancelled java.util.Timer cannot schedule again, so a new one is made; the true
			// flag makes it a daemon thread that does not keep the JVM running.
			timerFlashing = new Timer("Flashing_led",true);
		}
		// Purple led does not flash: assign drawable directly
		if(color.equalsIgnoreCase(PURPLE))
			manageLed(viewImage, color);
	}

	private void initFlashingTimerTask() throws NoSuchMethodException, InstantiationException, NoSuchFieldException, AndroidException, IllegalAccessException, java.lang.reflect.InvocationTargetException, ClassNotFoundException {
		var viewTransition = getTransitionDrawable(currentColor, filterColor);
		// The transition drawable is installed at once, so the view shows its first layer before
		// any tick runs.
		AndroidBuilder.widgets.setImageDrawable(imageView, viewTransition);
		taskFlashing = new TimerTask(){

			@Override
			public void run() {
				// Change state
				setRevert(!isRevert());
				try {
					// Drawable calls are posted to the UI thread because Android views may only be
					// changed there; the timer thread itself only flips revert.
					AndroidBuilder.runOnUiThread(() -> {
						try {
							// Manage transition
							if(revert)
								Class.forName("android.graphics.drawable.TransitionDrawable").getDeclaredMethod("reverseTransition", int.class).invoke(viewTransition, TRANSITION_TIME);
							else
								Class.forName("android.graphics.drawable.TransitionDrawable").getDeclaredMethod("startTransition", int.class).invoke(viewTransition, TRANSITION_TIME);
						} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
							Log.error("Flashing exception : "+e.getMessage(),e);
						}
					});
				} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
					Log.error("UI Thread exception : "+e.getMessage(),e);
				}
			}};
	}

	public void startFlashing(Date date, int time) {
		if(!isFlashing() && taskFlashing != null) {
			// First tick at date, then one every time milliseconds; the isFlashing guard keeps the
			// same task from being scheduled twice, which Timer rejects with
			// IllegalStateException.
			timerFlashing.scheduleAtFixedRate(taskFlashing, date, time);
			isFlashing = true;
		}
	}

	@SuppressWarnings("static-access")
	public void manageLed(Object viewImage, String image) throws NoSuchMethodException, IllegalAccessException, java.lang.reflect.InvocationTargetException, ClassNotFoundException, NoSuchFieldException, AndroidException {
		AndroidBuilder.widgets.setImageDrawable(viewImage, DrawableConverter.getImageAsDrawable(getClass().getResourceAsStream(image)));
	}

	@SuppressWarnings("static-access")
	public void manageLed(Object viewImage, String image, String color) throws NoSuchMethodException, IllegalAccessException, java.lang.reflect.InvocationTargetException, ClassNotFoundException, NoSuchFieldException, AndroidException {
		var viewDrawable = DrawableConverter.getImageAsDrawable(getClass().getResourceAsStream(image));
		// Color filter
		if(!color.isEmpty()) {
			Class.forName("android.graphics.drawable.Drawable").getDeclaredMethod("setColorFilter", int.class, Class.forName("android.graphics.PorterDuff$Mode")).invoke(viewDrawable, AndroidBuilder.views.getColor(color), Class.forName("android.graphics.PorterDuff$Mode").getEnumConstants()[9]);
		}		
		AndroidBuilder.widgets.setImageDrawable(viewImage, viewDrawable);
	}

	public boolean isRevert() {
		return revert;
	}

	public void setRevert(boolean revert) {
		this.revert = revert;
	}

	public void stopFlashingIfRequired() {
		if(timerFlashing != null && isFlashing()) {
			// Stop Timer associated and completely reinitialize TimerTask
			timerFlashing.cancel();
			// A cancelled TimerTask can never be scheduled again, so the task is rebuilt from the
			// stored currentColor and filterColor; if that fails, the error is only logged.
			taskFlashing.cancel();
			try {
				initFlashingTimerTask();
			} catch (NoSuchMethodException | InstantiationException | NoSuchFieldException | AndroidException | IllegalAccessException | InvocationTargetException | ClassNotFoundException e) {
				Log.error("RECREATE TIMER TASK EXCEPTION : "+e.getMessage(),e);
			}
			// Create Timer associated
			timerFlashing = new Timer("Flashing_led",true);
			// Cleared last so the next startFlashing call can schedule the rebuilt task.
			isFlashing = false;
		}
	}

	public boolean hasChanged(String color) {
		// Case-insensitive, matching how PURPLE is tested in manageFlashingLed.
		return !color.equalsIgnoreCase(currentColor);
	}

	public boolean isFlashing() {
		return isFlashing;
	}

	public void setFlashing(boolean isFlashing) {
		this.isFlashing = isFlashing;
	}
}
