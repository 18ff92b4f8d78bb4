/*
 * Reads the screen's density and its pixel width and height once, at construction, from the
 * current activity's DisplayMetrics through reflection, and derives the size in
 * density-independent pixels; the getters only return these stored values.
 */
package fr.renvovex.android.libraries.utils;

import java.lang.reflect.InvocationTargetException;

public class AndroidSize {
	private  final String HEIGHT_IN_PIXEL = "heightPixels";
	private  final String WIDTH_IN_PIXEL = "widthPixels";
	// Density = 0.75 (ldpi), 1 (mdpi), 1.5 (hdpi), 2 (xhdpi), 3 (xxhdpi)
	private  final String DENSITY = "density";
		private float widthInDp = 0;
		private float heightInDp = 0;
		private float width = 0;
		private float height = 0;
		private float density = 0;
		
		public AndroidSize() {
			var displayMetrics = getDisplayMetrics();
			density = getValueForField(displayMetrics, DENSITY);
			height = getValueForField(displayMetrics, HEIGHT_IN_PIXEL);
			width = getValueForField(displayMetrics, WIDTH_IN_PIXEL);
			// dp = px / density, for example 1080 px wide at density 3 gives 360 dp; with density
			// 0 the dp sizes stay 0 instead of dividing by zero.
			if(density != 0) {
				heightInDp = getValueForField(displayMetrics, HEIGHT_IN_PIXEL) / density;
				widthInDp = getValueForField(displayMetrics, WIDTH_IN_PIXEL) / density;
			}
		}
		
		private Object getDisplayMetrics() {
			Object metrics = null;
			try {
				var resources = Class.forName("android.app.Activity").getMethod("getResources").invoke(AndroidBuilder.getActivity());
				metrics = Class.forName("android.content.res.Resources").getDeclaredMethod("getDisplayMetrics").invoke(resources);
			} catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | ClassNotFoundException e) {
				// Nothing...
			}
			// Null when any reflective step fails, since the exceptions are swallowed.
			return metrics;
		}
		
		private float getValueForField(Object metrics, String field) {
			try {
				// getFloat also reads the int pixel fields by widening them; a missing class or
				// field yields 0.
				return Class.forName("android.util.DisplayMetrics").getDeclaredField(field).getFloat(metrics);
			} catch (ClassNotFoundException | NoSuchFieldException | IllegalAccessException e) {
				return 0;
			}
		}

		public float getWidthInDp() {
			return widthInDp;
		}

		public float getHeightInDp() {
			return heightInDp;
		}

		public float getWidth() {
			return width;
		}

		public float getHeight() {
			return height;
		}

		public float getDensity() {
			return density;
		}
}
