/*
 * Asks the Gluon platform class, loaded once by name in the constructor, whether the program runs
 * on desktop, Android or iOS, with no compile-time reference to that library. Each query calls a
 * static boolean method by name and maps reflection failures to a GluonError inside a
 * GluonException.
 */
package fr.renvovex.android.libraries.gluon;

import fr.renvovex.android.libraries.exceptions.GluonError;
import fr.renvovex.android.libraries.exceptions.GluonException;

import java.lang.reflect.InvocationTargetException;

public class GluonHelper {
    private final String PLATFORM = "com.gluonhq.charm.down.Platform";
    private final String IS_DESKTOP = "isDesktop";
    private final String IS_ANDROID = "isAndroid";
    private final String IS_IOS = "isIOS";

    private Class platformClass;

    /**
     * A failed load throws GLUON_PLATFORM_IS_MISSING, so any constructed helper holds a non-null
     * platformClass.
     */
    public GluonHelper() throws GluonException {
        try {
            platformClass = Class.forName(PLATFORM);
        } catch (ClassNotFoundException e) {
            throw new GluonException(GluonError.GLUON_PLATFORM_IS_MISSING);
        }
    }

    public boolean isDesktop() throws GluonException {
        return invokeMethodForGluon(IS_DESKTOP);
    }

    public boolean isAndroid() throws GluonException {
        return invokeMethodForGluon(IS_ANDROID);
    }

    public boolean isIOS() throws GluonException {
        return invokeMethodForGluon(IS_IOS);
    }

    private boolean invokeMethodForGluon(String methodName) throws GluonException {
        try {
            // invoke(null) needs a static no-argument method; a null result would fail unboxing
            // with an uncaught NullPointerException.
            return (Boolean) platformClass.getMethod(methodName).invoke(null);
        } catch (NoSuchMethodException e) {
            throw new GluonException(GluonError.GLUON_PLATFORM_MISSING_METHOD);
        } catch (IllegalAccessException e) {
            throw new GluonException(GluonError.GLUON_PLATFORM_VIOLATION);
        } catch (InvocationTargetException e) {
            throw new GluonException(GluonError.GLUON_PLATFORM_INVOCATION_ERROR);
        }
    }
}
