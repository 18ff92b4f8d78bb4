/*
 * Builds, shows and styles Android AlertDialog objects through reflection, so every dialog travels
 * as a plain Object. getDialog must run first: it configures an AlertDialog.Builder, calls create
 * and returns the AlertDialog that every other method here takes. The button setters, text setter
 * and window helpers then act on that dialog, while showDialog and dismissDialog put it on or off
 * screen. The static flag AndroidBuilder.invertButtonOrder is read both when labels are assigned
 * and when visibility is applied, so the two agree only if the flag stays the same between those
 * calls.
 */
package fr.renvovex.android.libraries.utils;

import fr.renvovex.android.libraries.exceptions.AndroidException;
import fr.renvovex.android.libraries.model.DialogVisibility;
import fr.renvovex.core.logs.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;

public class Dialogs {

	/**
	 * All builder calls happen before create, and the window is touched only afterwards, because
	 * result is replaced by the AlertDialog the builder produces. Buttons get null click listeners
	 * here; any click handling is left to AndroidBuilder.actions.manageButtonImpl.
	 */
	public Object getDialog(String cancelLabel,String validLabel,Object view) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, InstantiationException, IllegalAccessException, AndroidException {
		Object result = AndroidBuilder.getAndroidInstanceForClass("android.app.AlertDialog$Builder");
		// With setCancelable(false) the back key and touches outside the dialog do not dismiss it.
		Class.forName("android.app.AlertDialog$Builder").getDeclaredMethod("setCancelable", Boolean.TYPE).invoke(result,false);
		
		Method setCancelableButton = Class.forName("android.app.AlertDialog$Builder").getDeclaredMethod("setNegativeButton",Class.forName("java.lang.CharSequence"),
				Class.forName("android.content.DialogInterface$OnClickListener"));
		Method setValidationdButton = Class.forName("android.app.AlertDialog$Builder").getDeclaredMethod("setPositiveButton",Class.forName("java.lang.CharSequence"),
				Class.forName("android.content.DialogInterface$OnClickListener"));
		
		// When invertButtonOrder is set the labels swap slots: the negative button shows
		// validLabel and the positive button shows cancelLabel, and the DialogVisibility setters
		// below follow the same swap.
		if (AndroidBuilder.invertButtonOrder) {
			// The label's bytes in the platform default charset are decoded as UTF-8, so the text
			// is unchanged when the default charset is UTF-8.
			setCancelableButton.invoke(result, new String(validLabel.getBytes(),StandardCharsets.UTF_8), null);
			setValidationdButton.invoke(result, new String(cancelLabel.getBytes(),StandardCharsets.UTF_8), null);
		}
		else {
			setCancelableButton.invoke(result, new String(cancelLabel.getBytes(),StandardCharsets.UTF_8), null);
			setValidationdButton.invoke(result, new String(validLabel.getBytes(),StandardCharsets.UTF_8), null);
		}
		if (view != null) {
			Class.forName("android.app.AlertDialog$Builder").getMethod("setView", 
					Class.forName("android.view.View")).invoke(result,view);
		}
		
	 	Method methodCreate = Class.forName("android.app.AlertDialog$Builder").getDeclaredMethod("create");
		result = methodCreate.invoke(result);
		
		// The second argument is true only when no custom view was supplied.
		AndroidBuilder.actions.manageButtonImpl(result, view == null);
		
		// The background color comes from AndroidBuilder.views.getColor applied to a
		// comma-separated channel string and is wrapped in a ColorDrawable for the dialog's
		// window.
		Object colorBackground = Class.forName("android.graphics.drawable.ColorDrawable").getDeclaredConstructor(Integer.TYPE).newInstance(AndroidBuilder.views.getColor("255,255,255,255"));
		
		Object window = Class.forName("android.app.AlertDialog").getMethod("getWindow").invoke(result);
		Class.forName("android.view.Window").getDeclaredMethod("setBackgroundDrawable", 
				Class.forName("android.graphics.drawable.Drawable")).invoke(window, colorBackground);
		
		return result;
	}
	
	/**
	 * dialog must be the AlertDialog returned by getDialog, or invoke throws
	 * IllegalArgumentException.
	 */
	public void showDialog(Object dialog) throws ClassNotFoundException, InvocationTargetException, NoSuchMethodException, IllegalAccessException {
		Method methodShow = Class.forName("android.app.AlertDialog").getMethod("show");
		methodShow.invoke(dialog);
	}
	
	public void dismissDialog(Object dialog) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Method methodDismiss = Class.forName("android.app.AlertDialog").getMethod("dismiss");
		methodDismiss.invoke(dialog);
	}
	
	/**
	 * Before display, each literal &sep becomes a comma and each backslash followed by n becomes a
	 * real line break, so a&sepb shows as a,b. A null title throws NullPointerException before
	 * anything is set; a null text throws only after the title is applied.
	 */
	public void setQuestionInfo(Object dialog, String title,String text) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Method setTitle = Class.forName("android.app.AlertDialog").getDeclaredMethod("setTitle", Class.forName("java.lang.CharSequence"));
		setTitle.invoke(dialog, title.replaceAll("&sep", ",").replaceAll("\\\\n", "\n"));
		
		Method setMessage = Class.forName("android.app.AlertDialog").getDeclaredMethod("setMessage", Class.forName("java.lang.CharSequence"));
		setMessage.invoke(dialog, text.replaceAll("&sep", ",").replaceAll("\\\\n", "\n"));
	}
	
	/**
	 * -2 is the value of DialogInterface.BUTTON_NEGATIVE, the slot filled by setNegativeButton in
	 * getDialog. This overload ignores invertButtonOrder, always adds the 10 px right margin and
	 * always sizes with 20; INVISIBLE keeps the button's space, so the other button does not
	 * shift.
	 */
	public void setCancelButton(Object dialog,boolean visible) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
		Object button = AndroidBuilder.widgets.getButton(dialog, -2);
		
		// 0 = View.VISIBLE, 4 = View.INVISIBLE
		Method setVisibility = Class.forName("android.widget.Button").getMethod("setVisibility", Integer.TYPE);
		// setRightMargin replaces the button's layout params, discarding any size set on them
		// earlier.
		AndroidBuilder.layouts.setRightMargin(button, 10);
		
		if (visible) {
			setVisibility.invoke(button, 0);
		}
		else {
			setVisibility.invoke(button, 4);
		}
		AndroidBuilder.views.applyDefaultStyle(button, "0,0,0,30", "0,0,0,255");
		AndroidBuilder.widgets.adjustButtonSize(button,20);
	}
	
	/**
	 * -1 is the value of DialogInterface.BUTTON_POSITIVE; the label chosen in getDialog is
	 * overwritten with text, even under invertButtonOrder, where that button first received
	 * cancelLabel.
	 */
	public void setValidationButton(Object dialog,String text,boolean visible) throws ClassNotFoundException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, InstantiationException {
		Object button = AndroidBuilder.widgets.getButton(dialog, -1);
		
		Method setText = Class.forName("android.widget.Button").getMethod("setText", Class.forName("java.lang.CharSequence"));
		setText.invoke(button, text);
		
		AndroidBuilder.views.applyDefaultStyle(button, "0,0,0,30", "0,0,0,255");
		AndroidBuilder.widgets.adjustButtonSize(button,20);
	}
	
	/**
	 * A null visibility skips the margin and the visibility change and keeps size 20; otherwise
	 * the size depends on screen width.
	 */
	public void setCancelButton(Object dialog,DialogVisibility visibility) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
		Object button = AndroidBuilder.widgets.getButton(dialog, -2);
		
		// 0 = View.VISIBLE, 4 = View.INVISIBLE
		Method setVisibility = Class.forName("android.widget.Button").getMethod("setVisibility", Integer.TYPE);
		if (visibility != null) {
			AndroidBuilder.layouts.setRightMargin(button, 10);
			// Under invertButtonOrder the negative button carries the validation label, so its
			// visibility follows isValidVisible; otherwise it follows isCancelVisible.
			if (AndroidBuilder.invertButtonOrder) {
				if (visibility.isValidVisible()) {
					setVisibility.invoke(button, 0);
				}
				else {
					setVisibility.invoke(button, 4);
				}
			}
			else {
				if (visibility.isCancelVisible()) {
					setVisibility.invoke(button, 0);
				}
				else {
					setVisibility.invoke(button, 4);
				}
			}
		}
		AndroidBuilder.views.applyDefaultStyle(button, "0,0,0,30", "0,0,0,255");
		
		if (visibility == null) {
			AndroidBuilder.widgets.adjustButtonSize(button,20);
		}
		else {
			// The test is strict: 800 dp gives size 15, while exactly 750 dp gives 25.
			if (new AndroidSize().getWidthInDp() > 750) {
				AndroidBuilder.widgets.adjustButtonSize(button,15);
			}
			else {
				AndroidBuilder.widgets.adjustButtonSize(button,25);
			}
		}
	}
	
	/**
	 * Mirror of the negative-button overload: under inversion this button carries cancelLabel, so
	 * it follows isCancelVisible. No right margin is added.
	 */
	public void setValidationButton(Object dialog,DialogVisibility visibility) throws ClassNotFoundException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, InstantiationException {
		Object button = AndroidBuilder.widgets.getButton(dialog, -1);
		
		// 0 = View.VISIBLE, 4 = View.INVISIBLE
		Method setVisibility = Class.forName("android.widget.Button").getMethod("setVisibility", Integer.TYPE);
		if (visibility != null) {
			if (AndroidBuilder.invertButtonOrder) {
				if (visibility.isCancelVisible()) {
					setVisibility.invoke(button, 0);
				}
				else {
					setVisibility.invoke(button, 4);
				}
			}
			else {
				if (visibility.isValidVisible()) {
					setVisibility.invoke(button, 0);
				}
				else {
					setVisibility.invoke(button, 4);
				}
			}
		}
		
		AndroidBuilder.views.applyDefaultStyle(button, "0,0,0,30", "0,0,0,255");
		
		if (visibility == null) {
			AndroidBuilder.widgets.adjustButtonSize(button,20);
		}
		else {
			if (new AndroidSize().getWidthInDp() > 750) {
				AndroidBuilder.widgets.adjustButtonSize(button,15);
			}
			else {
				AndroidBuilder.widgets.adjustButtonSize(button,25);
			}
		}
	}
	
	/**
	 * Same visibility and margin logic as the two-argument overload, but the caller's size is
	 * always applied, with no screen-width check, even when visibility is null.
	 */
	public void setCancelButton(Object dialog,DialogVisibility visibility,int size) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
		Object button = AndroidBuilder.widgets.getButton(dialog, -2);
		
		// 0 = View.VISIBLE, 4 = View.INVISIBLE
		Method setVisibility = Class.forName("android.widget.Button").getMethod("setVisibility", Integer.TYPE);
		if (visibility != null) {
			AndroidBuilder.layouts.setRightMargin(button, 10);
			if (AndroidBuilder.invertButtonOrder) {
				if (visibility.isValidVisible()) {
					setVisibility.invoke(button, 0);
				}
				else {
					setVisibility.invoke(button, 4);
				}
			}
			else {
				if (visibility.isCancelVisible()) {
					setVisibility.invoke(button, 0);
				}
				else {
					setVisibility.invoke(button, 4);
				}
			}
		}
		AndroidBuilder.views.applyDefaultStyle(button, "0,0,0,30", "0,0,0,255");
		
		AndroidBuilder.widgets.adjustButtonSize(button,size);
	}
	
	public void setValidationButton(Object dialog,DialogVisibility visibility,int size) throws ClassNotFoundException, InvocationTargetException, IllegalAccessException, NoSuchMethodException, InstantiationException {
		Object button = AndroidBuilder.widgets.getButton(dialog, -1);
		
		// 0 = View.VISIBLE, 4 = View.INVISIBLE
		Method setVisibility = Class.forName("android.widget.Button").getMethod("setVisibility", Integer.TYPE);
		if (visibility != null) {
			if (AndroidBuilder.invertButtonOrder) {
				if (visibility.isCancelVisible()) {
					setVisibility.invoke(button, 0);
				}
				else {
					setVisibility.invoke(button, 4);
				}
			}
			else {
				if (visibility.isValidVisible()) {
					setVisibility.invoke(button, 0);
				}
				else {
					setVisibility.invoke(button, 4);
				}
			}
		}
		
		AndroidBuilder.views.applyDefaultStyle(button, "0,0,0,30", "0,0,0,255");
		
		AndroidBuilder.widgets.adjustButtonSize(button,size);
	}
	
	/**
	 * Window.setLayout takes pixels or the negative MATCH_PARENT and WRAP_CONTENT constants;
	 * unlike Layouts.adjustSize, no dp conversion happens here.
	 */
	public void adjustSize(Object dialog,int width,int height) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
		Object window = Class.forName("android.app.AlertDialog").getMethod("getWindow").invoke(dialog);
		Class.forName("android.view.Window").getDeclaredMethod("setLayout", 
				Integer.TYPE,Integer.TYPE).invoke(window,width,height);
	}
	
	/**
	 * Measures the decor view of the activity's window in pixels; any reflection failure falls
	 * back to 0, the same width a decor view reports before layout.
	 */
	public int getDialogWidth(Object dialog) {
		int result = 0;
		
		try {
			Object window = Class.forName("android.app.Activity").getDeclaredMethod("getWindow").invoke(AndroidBuilder.getActivity());
			Object decorView = Class.forName("android.view.Window").getDeclaredMethod("getDecorView").invoke(window);
			result = (Integer) Class.forName("android.view.View").getDeclaredMethod("getWidth").invoke(decorView);
		}
		catch (Exception e) {}
		
		return result;
	}
	
	/**
	 * Failures are logged and swallowed, so callers never get an exception from this method.
	 */
	public void clearFlags(Object dialog,int flag) {
		try {
			Object window = Class.forName("android.app.AlertDialog").getMethod("getWindow").invoke(dialog);
			Class.forName("android.view.Window").getDeclaredMethod("clearFlags", 
					Integer.TYPE).invoke(window,flag);
		}
		catch (Exception e) {
			Log.error(" EXCEPTION ON REMOVING FLAGS FOR DIALOG : " + e.getMessage(),e);
		}
	}
}
