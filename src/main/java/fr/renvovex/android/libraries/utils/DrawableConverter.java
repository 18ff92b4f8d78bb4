/*
 * Wraps two Drawable operations behind reflection: decoding an image stream into a Drawable and
 * toggling a Drawable's visibility.
 */
package fr.renvovex.android.libraries.utils;

import fr.renvovex.core.logs.Log;

import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DrawableConverter {
	
	/**
	 * Given to createFromStream as the source name of every decoded image, whatever the stream
	 * held.
	 */
	private static final String DEFAULT_FILENAME="generated.png";
	
	public static Object getImageAsDrawable(InputStream imageInputStream) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Method method = Class.forName("android.graphics.drawable.Drawable").getDeclaredMethod("createFromStream", InputStream.class , String.class);
		return method.invoke(null, imageInputStream , DEFAULT_FILENAME);
	}
	
	/**
	 * The restart flag asks animated drawables to start again from their first frame when made
	 * visible; reflection failures are only logged.
	 */
	public static void manageVisibility(Object drawable,boolean visible,boolean restart) {
		try {
			Method method = Class.forName("android.graphics.drawable.Drawable").getDeclaredMethod("setVisible", Boolean.TYPE , Boolean.TYPE);
			method.invoke(drawable,visible,restart);
		} catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException | IllegalAccessException e) {
			Log.error("CAN'T HIDE DRAWABLE", e);
		}
	}
}
