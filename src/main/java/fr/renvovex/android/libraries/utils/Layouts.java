/*
 * Creates Android layout containers and sets sizes, margins, gravity, orientation and padding on
 * views, all by reflection. Gravity and orientation arrive as constant names such as CENTER or
 * VERTICAL, resolved against fields of android.view.Gravity and android.widget.LinearLayout, so an
 * unknown name fails with NoSuchFieldException. Each size or margin helper installs a brand-new
 * LayoutParams object, so a second helper discards what the first set. Only adjustSize and
 * adjustSizeForFrame convert dp to pixels; margins, positions and padding pass through as pixels.
 */
package fr.renvovex.android.libraries.utils;

import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.core.logs.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Layouts {
	
	/**
	 * The gravity field is read as an Object, turned into text and parsed back to int, so the name
	 * CENTER yields the int value of Gravity.CENTER.
	 */
	public Object getContainer(String gravity, String orientation) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException, NoSuchFieldException, AndroidException {
		Object result = AndroidBuilder.getAndroidInstanceForClass("android.widget.LinearLayout");
		AndroidBuilder.views.setBackgroundColor(result,"0,0,0,0");
		
		Method setGravity = Class.forName("android.widget.LinearLayout").getDeclaredMethod("setGravity",Integer.TYPE);
		setGravity.invoke(result, Integer.parseInt(Class.forName("android.view.Gravity").getDeclaredField(gravity).get(null).toString()));
		
		Method setOrientation = Class.forName("android.widget.LinearLayout").getDeclaredMethod("setOrientation",Integer.TYPE);
		setOrientation.invoke(result, Integer.parseInt(Class.forName("android.widget.LinearLayout").getDeclaredField(orientation).get(null).toString()));
		
		return result;
	}
	
	/**
	 * Same gravity lookup as getContainer, but on a RelativeLayout with a different background
	 * color string and no orientation.
	 */
	public Object getRelativeContainer(String gravity) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException, NoSuchFieldException, AndroidException {
		Object result = AndroidBuilder.getAndroidInstanceForClass("android.widget.RelativeLayout");
		AndroidBuilder.views.setBackgroundColor(result,"255,255,255,255");
		
		Method setGravity = Class.forName("android.widget.RelativeLayout").getDeclaredMethod("setGravity",Integer.TYPE);
		setGravity.invoke(result, Integer.parseInt(Class.forName("android.view.Gravity").getDeclaredField(gravity).get(null).toString()));
		
		return result;
	}
	
	/**
	 * Returns null instead of throwing when the FrameLayout can't be created; the error is logged.
	 */
	public Object getFrameLayout() {
		Object result = null;
		try {
			result = AndroidBuilder.getAndroidInstanceForClass("android.widget.FrameLayout");
		}
		catch (Exception e) {
			Log.error("EXCEPTION ON CREATING FRAME LAYOUT",e);
		}

		return result;
	}
	
	/**
	 * getDeclaredMethod finds setGravity only when the widget's own class declares it; if that or
	 * anything after it throws, the retry uses getMethod, which also finds a public inherited
	 * setGravity. An unknown gravity name fails in both attempts, and the second exception reaches
	 * the caller.
	 */
	public void setGravity(Object widget,String gravity) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException, ClassNotFoundException, NoSuchFieldException {
		try {
			Method setGravity = widget.getClass().getDeclaredMethod("setGravity",Integer.TYPE);
			setGravity.invoke(widget, Integer.parseInt(Class.forName("android.view.Gravity").getDeclaredField(gravity).get(null).toString()));
		}
		catch (Exception e) {
			Method setGravity = widget.getClass().getMethod("setGravity",Integer.TYPE);
			setGravity.invoke(widget, Integer.parseInt(Class.forName("android.view.Gravity").getDeclaredField(gravity).get(null).toString()));
		}
	}
	
	/**
	 * Only a setOrientation declared directly on the layout's runtime class is found; an inherited
	 * one or an unknown orientation name just logs an error and leaves the layout unchanged.
	 */
	public void setOrientation(Object layout,String orientation) {
		try {
			Method setOrientation = layout.getClass().getDeclaredMethod("setOrientation",Integer.TYPE);
			setOrientation.invoke(layout, Integer.parseInt(Class.forName("android.widget.LinearLayout").getDeclaredField(orientation).get(null).toString()));
		}
		catch (Exception e) {
			Log.error("EXCEPTION ON CHANGING LINEAR LAYOUT ORIENTATION : " + orientation,e);
		}
	}
	
	public void clearViews(Object layout) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Method removeAllViews = Class.forName("android.widget.LinearLayout").getMethod("removeAllViews");
		removeAllViews.invoke(layout);
	}
	
	/**
	 * Converts dp to pixels with the display density, rounding half up: 45 dp at density 1.5 gives
	 * (int)(67.5 + 0.5) = 68 px. The result goes into LinearLayout.LayoutParams, meant for a child
	 * of a LinearLayout.
	 */
	public void adjustSize(Object button,int width,int height) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchFieldException {

		Method getResources = Class.forName("android.app.Activity").getMethod("getResources");
		Object resources = getResources.invoke(AndroidBuilder.getActivity());
		
		Method getDisplayMetrics = Class.forName("android.content.res.Resources").getMethod("getDisplayMetrics");
		Object displayMetrics = getDisplayMetrics.invoke(resources);
		
		float density = Class.forName("android.util.DisplayMetrics").getDeclaredField("density").getFloat(displayMetrics);
		
		int real_width = width;
		int real_height = height;

		// -1 (MATCH_PARENT) and -2 (WRAP_CONTENT) are constants, not sizes; scaling them would
		// turn them into ordinary negative pixel counts.
		if ((real_width != -2) && (real_width != -1)) {
			real_width = (int) ((real_width * density) + 0.5f);
		}
		if ((real_height != -2) && (real_height != -1)) {
			real_height = (int) ((real_height * density) + 0.5f);
		}
		
		Class<?> linearLayoutParamsClass = Class.forName("android.widget.LinearLayout$LayoutParams");
		Object layoutParams = linearLayoutParamsClass.getConstructor(Integer.TYPE,Integer.TYPE).newInstance(real_width, real_height);

		Method setLayoutParams = Class.forName("android.widget.Button").getMethod("setLayoutParams", Class.forName("android.view.ViewGroup$LayoutParams"));
		setLayoutParams.invoke(button, layoutParams);
	}
	
	/**
	 * Same dp-to-pixel conversion as adjustSize, e.g. 20 dp at density 3.0 gives 60 px, but built
	 * as FrameLayout.LayoutParams for a child of a FrameLayout.
	 */
	public void adjustSizeForFrame(Object button,int width,int height) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException, NoSuchFieldException {

		Method getResources = Class.forName("android.app.Activity").getMethod("getResources");
		Object resources = getResources.invoke(AndroidBuilder.getActivity());
		
		Method getDisplayMetrics = Class.forName("android.content.res.Resources").getMethod("getDisplayMetrics");
		Object displayMetrics = getDisplayMetrics.invoke(resources);
		
		float density = Class.forName("android.util.DisplayMetrics").getDeclaredField("density").getFloat(displayMetrics);
		
		int real_width = width;
		int real_height = height;
		
		if ((real_width != -2) && (real_width != -1)) {
			real_width = (int) ((real_width * density) + 0.5f);
		}
		if ((real_height != -2) && (real_height != -1)) {
			real_height = (int) ((real_height * density) + 0.5f);
		}
		
		Class<?> frameLayoutParamsClass = Class.forName("android.widget.FrameLayout$LayoutParams");
		Object layoutParams = frameLayoutParamsClass.getConstructor(Integer.TYPE,Integer.TYPE).newInstance(real_width, real_height);

		Method setLayoutParams = Class.forName("android.widget.Button").getMethod("setLayoutParams", Class.forName("android.view.ViewGroup$LayoutParams"));
		setLayoutParams.invoke(button, layoutParams);
	}
	
	/**
	 * Resets the view to WRAP_CONTENT in both directions with a right margin of width pixels, no
	 * dp conversion; any size set before is lost.
	 */
	public void setRightMargin(Object button,int width) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		Class<?> linearLayoutParamsClass = Class.forName("android.widget.LinearLayout$LayoutParams");
		// -2 = ViewGroup.LayoutParams.WRAP_CONTENT
		Object layoutParams = linearLayoutParamsClass.getConstructor(Integer.TYPE,Integer.TYPE).newInstance(-2, -2);
		
		Method setMargins = Class.forName("android.widget.LinearLayout$LayoutParams").getMethod("setMargins", Integer.TYPE,Integer.TYPE,Integer.TYPE,Integer.TYPE);
		setMargins.invoke(layoutParams, 0,0,width,0);
		
		Method setLayoutParams = Class.forName("android.widget.Button").getMethod("setLayoutParams", Class.forName("android.view.ViewGroup$LayoutParams"));
		setLayoutParams.invoke(button, layoutParams);
	}
	
	/**
	 * Same reset as setRightMargin, with the pixel amount in the bottom margin instead.
	 */
	public void setBottomMargin(Object button,int width) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		Class<?> linearLayoutParamsClass = Class.forName("android.widget.LinearLayout$LayoutParams");
		// -2 = ViewGroup.LayoutParams.WRAP_CONTENT
		Object layoutParams = linearLayoutParamsClass.getConstructor(Integer.TYPE,Integer.TYPE).newInstance(-2, -2);
		
		Method setMargins = Class.forName("android.widget.LinearLayout$LayoutParams").getMethod("setMargins", Integer.TYPE,Integer.TYPE,Integer.TYPE,Integer.TYPE);
		setMargins.invoke(layoutParams, 0,0,0,width);
		
		Method setLayoutParams = Class.forName("android.widget.Button").getMethod("setLayoutParams", Class.forName("android.view.ViewGroup$LayoutParams"));
		setLayoutParams.invoke(button, layoutParams);
	}
	
	/**
	 * Left-margin variant of setRightMargin, with the same WRAP_CONTENT reset.
	 */
	public void setLeftMargin(Object button,int width) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		Class<?> linearLayoutParamsClass = Class.forName("android.widget.LinearLayout$LayoutParams");
		// -2 = ViewGroup.LayoutParams.WRAP_CONTENT
		Object layoutParams = linearLayoutParamsClass.getConstructor(Integer.TYPE,Integer.TYPE).newInstance(-2, -2);
		
		Method setMargins = Class.forName("android.widget.LinearLayout$LayoutParams").getMethod("setMargins", Integer.TYPE,Integer.TYPE,Integer.TYPE,Integer.TYPE);
		setMargins.invoke(layoutParams, width,0,0,0);
		
		Method setLayoutParams = Class.forName("android.widget.Button").getMethod("setLayoutParams", Class.forName("android.view.ViewGroup$LayoutParams"));
		setLayoutParams.invoke(button, layoutParams);
	}
	
	/**
	 * xPos and yPos become the left and top margins in pixels with WRAP_CONTENT size, so (40, 100)
	 * places the view 40 px from its parent's left edge and 100 px from its top.
	 */
	public void setRelativePosition(Object button,int xPos,int yPos) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, InstantiationException {
		Class<?> linearLayoutParamsClass = Class.forName("android.widget.RelativeLayout$LayoutParams");
		// -2 = ViewGroup.LayoutParams.WRAP_CONTENT
		Object layoutParams = linearLayoutParamsClass.getConstructor(Integer.TYPE,Integer.TYPE).newInstance(-2, -2);
		
		Method setMargins = Class.forName("android.widget.RelativeLayout$LayoutParams").getMethod("setMargins", Integer.TYPE,Integer.TYPE,Integer.TYPE,Integer.TYPE);
		setMargins.invoke(layoutParams, xPos,yPos,0,0);
		
		Method setLayoutParams = Class.forName("android.widget.RelativeLayout").getMethod("setLayoutParams", Class.forName("android.view.ViewGroup$LayoutParams"));
		setLayoutParams.invoke(button, layoutParams);
	}
	
	/**
	 * Applies the same pixel padding on all four sides, e.g. 8 gives 8 px left, top, right and
	 * bottom.
	 */
	public void setPadding(Object view,int width) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Method setPadding = Class.forName("android.view.View").getDeclaredMethod("setPadding", Integer.TYPE,Integer.TYPE,Integer.TYPE,Integer.TYPE);
		setPadding.invoke(view,width,width,width,width);
	}
}
