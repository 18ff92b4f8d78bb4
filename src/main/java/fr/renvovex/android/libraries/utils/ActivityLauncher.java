/*
 * Static reflective helpers around the current Android activity: fetching it from the FXActivity
 * singleton, testing whether an object is an Activity, and opening a URI through a view intent.
 */
package fr.renvovex.android.libraries.utils;

import java.lang.reflect.InvocationTargetException;

public class ActivityLauncher {

    public static Object getActivity() throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        return Class.forName("javafxports.android.FXActivity").getMethod("getInstance").invoke(null);
    }

    /**
     * Throws ClassNotFoundException rather than returning false where the Activity class can't be
     * loaded.
     */
    public static boolean isValidActivity(Object object) throws ClassNotFoundException {
        return Class.forName("android.app.Activity").isInstance(object);
    }

    public static void openPlayStore(String playStoreUri) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException, InstantiationException {
        Object uri = Class.forName("android.net.Uri").getMethod("parse",String.class).invoke(null, playStoreUri);
        // Builds an ACTION_VIEW Intent for the parsed Uri and starts it from the activity that
        // getActivity returns.
        Class.forName("android.app.Activity").getMethod("startActivity",Class.forName("android.content.Intent")).invoke(getActivity(),Class.forName("android.content.Intent").getConstructor(String.class,Class.forName("android.net.Uri")).newInstance("android.intent.action.VIEW",uri));

    }
}
