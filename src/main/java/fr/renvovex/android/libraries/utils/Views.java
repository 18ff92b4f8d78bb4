/*
 * Wraps Android view, dialog, drawable and color calls behind methods that take plain Object
 * arguments and reach the platform classes only by reflection, looking each class and method up by
 * name on every call. Colors travel as comma-separated strings such as "255,0,0" or "255,0,0,128"
 * and are turned into ARGB ints by getColor before being handed to the color setters and the
 * rounded-shape builders. Methods that declare checked exceptions pass lookup and invocation
 * failures to the caller, while those with a catch-all either log through Log.error, return a
 * fixed fallback, or both; recreateInParent does neither. A drawable from getDrawableWithCorner
 * can be paired into a transition by getTransitionFromDrawables and installed with
 * setTransitionBackgroundWithCorner.
 */
package fr.renvovex.android.libraries.utils;

import fr.renvovex.core.logs.Log;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;

/**
 * Has no fields, so one instance can be shared by any number of callers.
 */
public class Views {

	/**
	 * The method is looked up on LinearLayout, so invoke throws IllegalArgumentException unless
	 * layout is a LinearLayout instance; the view is appended as the last child.
	 */
	public void addView(Object layout, Object view) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Class.forName("android.widget.LinearLayout").getMethod("addView", Class.forName("android.view.View")).invoke(layout, view);
	}

	/**
	 * Requires an AlertDialog instance for the same reason, since the lookup is bound to that
	 * class.
	 */
	public void setView(Object dialog, Object view) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Class.forName("android.app.AlertDialog").getMethod("setView", Class.forName("android.view.View")).invoke(dialog, view);
	}

	/**
	 * Both colors go through getColor, so a malformed string sets that color to 0 instead of
	 * failing; button must be a Button instance.
	 */
	public void applyDefaultStyle(Object button, String backgroundColor, String textColor) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Class.forName("android.widget.Button").getMethod("setBackgroundColor", int.class).invoke(button, getColor(backgroundColor));
		Class.forName("android.widget.Button").getMethod("setTextColor", int.class).invoke(button, getColor(textColor));
	}

	/**
	 * Parses "r,g,b" or "r,g,b,a", with alpha last in the text but first in the argb call.
	 * Example: "255,0,0" gives argb(0xFF, 255, 0, 0), opaque red; "0,0,255,128" gives argb(128, 0,
	 * 0, 255). A string with no comma, or with two or more than four parts, falls through to 0,
	 * which as an ARGB int is fully transparent black.
	 */
	public int getColor(String color) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		if (color.contains(",")) {
			String[] info = color.split(",");
			if (info.length == 3) {
				// Integer.parseInt throws NumberFormatException on non-numeric or space-padded
				// parts such as "255, 0, 0".
				int red   = Integer.parseInt(info[0]);
				int green = Integer.parseInt(info[1]);
				int blue  = Integer.parseInt(info[2]);
				// argb is static, so invoke receives null as its target.
				return (int)Class.forName("android.graphics.Color").getDeclaredMethod("argb", int.class, int.class, int.class, int.class).invoke(null, 0xFF, red, green, blue);
			}
			if (info.length == 4) {
				int red   = Integer.parseInt(info[0]);
				int green = Integer.parseInt(info[1]);
				int blue  = Integer.parseInt(info[2]);
				int alpha = Integer.parseInt(info[3]);
				return (int)Class.forName("android.graphics.Color").getDeclaredMethod("argb", int.class, int.class, int.class, int.class).invoke(null, alpha, red, green, blue);
			}
		}
		return 0;
	}

	public void setId(Object view, int id) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Class.forName("android.view.View").getDeclaredMethod("setId", int.class).invoke(view, id);
	}

	public int getId(Object view) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		// The returned Integer is unboxed by the cast; a null view makes invoke throw rather than
		// return.
		return (int)Class.forName("android.view.View").getDeclaredMethod("getId").invoke(view);
	}

	/**
	 * Despite the Object parameter, the lookup is bound to Button, so other view types are
	 * rejected by invoke.
	 */
	public void setBackgroundColor(Object element, String clr) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Class.forName("android.widget.Button").getMethod("setBackgroundColor", int.class).invoke(element, getColor(clr));
	}

	/**
	 * Builds a GradientDrawable with shape 0, the parsed fill color, a stroke strkLength pixels
	 * wide in the parsed stroke color, and corner radius r, then installs it as the view's
	 * background. The same steps are repeated in getDrawableWithCorner, which returns the shape
	 * instead.
	 */
	public void setBackgroundWithCorner(Object view, float r, String clr, String strk, int strkLength) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		final Object shape = Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredConstructor().newInstance();
		Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setShape", int.class).invoke(shape, 0);
		Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setColor", int.class).invoke(shape, getColor(clr));
		Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setStroke", int.class, int.class).invoke(shape, strkLength, getColor(strk));
		Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setCornerRadius", float.class).invoke(shape, r);
		Class.forName("android.view.View").getDeclaredMethod("setBackground", Class.forName("android.graphics.drawable.Drawable")).invoke(view, shape);
	}

	/**
	 * Each call creates a new drawable, so the result can be used as one layer of a transition
	 * without sharing state with another view's background.
	 */
	public Object getDrawableWithCorner(float r, String clr, String strk, int strkLength) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		final Object shape = Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredConstructor().newInstance();
		Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setShape", int.class).invoke(shape, 0);
		Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setColor", int.class).invoke(shape, getColor(clr));
		Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setStroke", int.class, int.class).invoke(shape, strkLength, getColor(strk));
		Class.forName("android.graphics.drawable.GradientDrawable").getDeclaredMethod("setCornerRadius", float.class).invoke(shape, r);
		return shape;
	}

	public void setTransitionBackgroundWithCorner(Object view, Object transition) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		Class.forName("android.view.View").getDeclaredMethod("setBackground", Class.forName("android.graphics.drawable.Drawable")).invoke(view, transition);
	}

	/**
	 * Builds a real Drawable[] through Array.newInstance so drawables.getClass() matches the
	 * TransitionDrawable(Drawable[]) constructor. From is layer 0, the starting image, and To is
	 * layer 1.
	 */
	public Object getTransitionFromDrawables(Object From, Object To) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		Object drawables = Array.newInstance(Class.forName("android.graphics.drawable.Drawable"), 2);
		Array.set(drawables, 0, From);
		Array.set(drawables, 1, To);
		return Class.forName("android.graphics.drawable.TransitionDrawable").getDeclaredConstructor(drawables.getClass()).newInstance(drawables);
	}

	public void setVisibility(Object element, int value) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Class.forName("android.view.View").getDeclaredMethod("setVisibility", int.class).invoke(element, value);
	}

	/**
	 * Any failure, including a non-View argument or null, yields the fixed value 8 instead of an
	 * exception.
	 */
	public int getVisibility(Object element) {
		try {
			return (int)Class.forName("android.view.View").getDeclaredMethod("getVisibility").invoke(element);
		}
		catch (Exception e) {
			return 8;
		}
	}

	public Object getChildAt(Object parent, int index) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		return Class.forName("android.view.ViewGroup").getDeclaredMethod("getChildAt", int.class).invoke(parent, index);
	}

	/**
	 * Computes the element's position by summing getLeft and getTop up the parent chain, then
	 * tests the point against a rectangle of the element's own width and height.
	 */
	public boolean contains(Object element, int x, int y) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
		int finalX = 0;
		int finalY = 0;
		Object parent = element;
		int width = (int) Class.forName("android.view.View").getDeclaredMethod("getWidth").invoke(element);
		int height = (int) Class.forName("android.view.View").getDeclaredMethod("getHeight").invoke(element);
		Object scrollView = null;
		boolean willCancel = true;
		// Walk up the view hierarchy, summing offsets and subtracting scroll positions, until a non-View parent is reached
		while (willCancel) {
			try {
				int tLeft = (int) Class.forName("android.view.View").getDeclaredMethod("getLeft").invoke(parent);
			}
			catch (IllegalArgumentException e){
				willCancel = false;
			}
			if (willCancel){
				// A parent's left is added only when it differs from its measured width.
				if ((int) Class.forName("android.view.View").getDeclaredMethod("getLeft").invoke(parent) != (int) Class.forName("android.view.View").getDeclaredMethod("getMeasuredWidth").invoke(parent)) {
					finalX += (int) Class.forName("android.view.View").getDeclaredMethod("getLeft").invoke(parent);
				}
				finalY += (int) Class.forName("android.view.View").getDeclaredMethod("getTop").invoke(parent);
				// Remembering a ScrollView lets its scroll offsets be subtracted after the step to
				// its parent, so content scrolled out of sight shifts the result back.
				if (parent.getClass().getName().equalsIgnoreCase("android.widget.ScrollView"))
					scrollView = parent;
				// Stopping at a null parent ends the walk when the chain runs out before a
				// non-View is met.
				if (Class.forName("android.view.View").getDeclaredMethod("getParent").invoke(parent) != null)
					parent = Class.forName("android.view.View").getDeclaredMethod("getParent").invoke(parent);
				else
					willCancel = false;
				if (scrollView != null){
					int scrollPosX = (int) Class.forName("android.view.View").getDeclaredMethod("getScrollX").invoke(scrollView);
					int scrollPosY = (int) Class.forName("android.view.View").getDeclaredMethod("getScrollY").invoke(scrollView);
					finalX -= scrollPosX;
					finalY -= scrollPosY;
					scrollView = null;
				}
			}
		}
		AndroidSize AS = new AndroidSize();
		// Wraps finalX by repeated subtraction of AS.getWidth(). Example: with 1080 returned and
		// finalX 2200, two subtractions leave 40; a finalX already below that width is left as it
		// is.
		if (finalX >= AS.getWidth()) {
			while (finalX >= AS.getWidth()) {
				finalX -= AS.getWidth();
			}
		}
		// Example: finalX 40, finalY 100, width 200, height 50 give Rect(40, 100, 240, 150);
		// Rect.contains counts left and top as inside but not right and bottom, so (100, 120) is
		// true and (240, 120) is false.
		Object rect = Class.forName("android.graphics.Rect").getDeclaredConstructor(int.class, int.class, int.class, int.class).newInstance(finalX, finalY, finalX + width, finalY + height);
		return (boolean)Class.forName("android.graphics.Rect").getDeclaredMethod("contains", int.class, int.class).invoke(rect, x, y);
	}

	public void setRotation(Object element, float value) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Class.forName("android.view.View").getDeclaredMethod("setRotation", float.class).invoke(element, value);
	}

	public void setTranslationY(Object element, float value) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Class.forName("android.view.View").getDeclaredMethod("setTranslationY", float.class).invoke(element, value);
	}

	/**
	 * Returns 0 on any failure, which callers cannot tell apart from a view that has not been laid
	 * out.
	 */
	public int getWidth(Object element) {
		try {
			return (int)Class.forName("android.view.View").getDeclaredMethod("getWidth").invoke(element);
		}catch (Exception e) {
			return 0;
		}
	}

	public int getHeight(Object element) {
		try {
			return (int)Class.forName("android.view.View").getDeclaredMethod("getHeight").invoke(element);
		}catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Failures are logged and otherwise ignored.
	 */
	public void setOpacity(Object element, float alpha) {
		try {
			Class.forName("android.view.View").getDeclaredMethod("setAlpha", float.class).invoke(element, alpha);
		} catch (Exception e) {
			Log.error("EXCEPTION ON VIEW : ALPHA MANIPULATION " + e.getMessage(), e);
		}
	}

	/**
	 * When openKeyforce is set, the soft-input mode of the activity returned by
	 * AndroidBuilder.getActivity() is changed to 4 before focus is requested, so the keyboard
	 * state is set up as focus arrives.
	 */
	public void requestFocusInActivity(Object element, boolean openKeyforce) {
		try {
			if (openKeyforce){
				Object window = Class.forName("android.app.Activity").getDeclaredMethod("getWindow").invoke(AndroidBuilder.getActivity());
				Class.forName("android.view.Window").getDeclaredMethod("setSoftInputMode", int.class).invoke(window, 4);
			}
			Class.forName("android.view.View").getDeclaredMethod("requestFocus").invoke(element);
		} catch (Exception e) {
			Log.error("EXCEPTION ON VIEW : FOCUS REQUESTING " + e.getMessage(), e);
		}
	}

	/**
	 * Dialogs use their own window, so here the keyboard is toggled through the input method
	 * service with the element's window token instead of changing the activity's window mode.
	 */
	public void requestFocusInDialog(Object element, boolean openKeyforce, Object dialog) {
		try {
			if (openKeyforce){
				Object inputMethodManager = Class.forName("android.content.Context").getDeclaredMethod("getSystemService", String.class).invoke(AndroidBuilder.getActivity(), "input_method");
				Object elementToken = Class.forName("android.view.View").getDeclaredMethod("getWindowToken").invoke(element);
				Class.forName("android.view.inputmethod.InputMethodManager").getDeclaredMethod("toggleSoftInputFromWindow", Class.forName("android.os.IBinder"), int.class, int.class).invoke(inputMethodManager, elementToken, 2, 1);
			}
			Class.forName("android.view.View").getDeclaredMethod("requestFocus").invoke(element);
		} catch (Exception e) {
			Log.error("EXCEPTION ON VIEW : FOCUS REQUESTING " + e.getMessage(), e);
		}
	}

	/**
	 * Returns null both for a view without a parent and after a logged failure.
	 */
	public Object getParent(Object element) {
		try {
			return Class.forName("android.view.View").getDeclaredMethod("getParent").invoke(element);
		}
		catch (Exception e) {
			Log.error("EXCEPTION ON RETRIEVING THE PARENT VIEW : " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * -1 is also what ViewGroup.indexOfChild returns for a child it does not hold, so failure and
	 * absence look the same to the caller.
	 */
	public int indexOfChild(Object element, Object child) {
		try {
			return (int)Class.forName("android.view.ViewGroup").getDeclaredMethod("indexOfChild", Class.forName("android.view.View")).invoke(element, child);
		}
		catch (Exception e) {
			Log.error("EXCEPTION ON RETRIEVING THE INDEX OF CHILD IN PARENT : " + e.getMessage(), e);
			return -1;
		}
	}

	public void removeView(Object element, Object view) {
		try {
			Class.forName("android.view.ViewGroup").getDeclaredMethod("removeView", Class.forName("android.view.View")).invoke(element, view);
		}
		catch (Exception e) {
			Log.error("EXCEPTION ON REMOVING CHILD FROM PARENT : " + e.getMessage(), e);
		}
	}

	/**
	 * Paired with indexOfChild and removeView, this lets a caller put a view back at a chosen
	 * position.
	 */
	public void addView(Object element, Object view, int index) {
		try {
			Class.forName("android.view.ViewGroup").getDeclaredMethod("addView", Class.forName("android.view.View"), int.class).invoke(element, view, index);
		}
		catch (Exception e) {
			Log.error("EXCEPTION ON ADDING CHILD TO PARENT : " + e.getMessage(), e);
		}
	}

	/**
	 * Removing before re-adding moves the view to the end of its parent; parent must be a
	 * LinearLayout, and any failure, including a missing parent, is ignored without logging.
	 */
	public void recreateInParent(Object view) {
		try {
			Object parent = Class.forName("android.view.View").getDeclaredMethod("getParent").invoke(view);
			Class.forName("android.widget.LinearLayout").getMethod("removeView", Class.forName("android.view.View")).invoke(parent, view);
			Class.forName("android.widget.LinearLayout").getMethod("addView", Class.forName("android.view.View")).invoke(parent, view);
		}
		catch (Exception e) {
		}
	}

}
