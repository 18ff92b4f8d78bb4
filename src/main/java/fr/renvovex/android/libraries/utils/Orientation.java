/*
 * Keeps an orientation value that callers store and read under the object's lock, and reads the
 * live orientation from the activity's Configuration on demand.
 */
package fr.renvovex.android.libraries.utils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Orientation {
	
	/**
	 * -1 means no orientation has been stored yet.
	 */
	private int currentOrientation = -1;
	
	public synchronized void setCurrentOrientation(int orientation) {
		this.currentOrientation = orientation;
	}
	
	public synchronized int getCurrentOrientation() {
		return this.currentOrientation;
	}
	
	/**
	 * Returns Configuration.orientation from the activity's resources, such as
	 * ORIENTATION_LANDSCAPE; it does not update the stored value.
	 */
	public synchronized int getOrientation() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, NoSuchFieldException {
		Method getResources = Class.forName("android.app.Activity").getMethod("getResources");
		Object resources = getResources.invoke(AndroidBuilder.getActivity());
		
		Method getConfiguration = Class.forName("android.content.res.Resources").getDeclaredMethod("getConfiguration");
		Object configuration = getConfiguration.invoke(resources);
		
		return Class.forName("android.content.res.Configuration").getDeclaredField("orientation").getInt(configuration);
	}
}
