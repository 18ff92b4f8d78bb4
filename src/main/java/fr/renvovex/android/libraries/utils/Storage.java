/*
 * Returns the activity's private files directory by invoking Context.getFilesDir on
 * AndroidBuilder.getActivity through reflection.
 */
package fr.renvovex.android.libraries.utils;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Storage {

	public File getFilesDir() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Method getFilesDir = Class.forName("android.content.Context").getDeclaredMethod("getFilesDir");
		return (File) getFilesDir.invoke(AndroidBuilder.getActivity());
	}
}
