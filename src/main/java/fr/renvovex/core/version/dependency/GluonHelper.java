/*
 * Detects the running platform through Gluon Charm Down's Platform class, reached only by
 * reflection so the library is not referenced at compile time. The constructor loads the class
 * once and fails with GLUON_PLATFORM_IS_MISSING when it is absent. Each platform query then looks
 * up a no-argument method by name and invokes it, turning each reflection failure into a
 * VersionException carrying its own error.
 */
package fr.renvovex.core.version.dependency;

import fr.renvovex.core.version.exceptions.VersionError;
import fr.renvovex.core.version.exceptions.VersionException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class GluonHelper {
    private final String PLATFORM = "com.gluonhq.charm.down.Platform";
    private final String IS_DESKTOP = "isDesktop";
    private final String IS_ANDROID = "isAndroid";
    private final String IS_IOS = "isIOS";

    private Class platformClass;

    // CLASS CONSTRUCTOR
    public GluonHelper() throws VersionException {
        try {
            this.platformClass = Class.forName(PLATFORM);
        } catch (ClassNotFoundException ex) {
            throw new VersionException(VersionError.GLUON_PLATFORM_IS_MISSING);
        }
    }

    public boolean isDesktop() throws VersionException {
        return invokeMethodForGluon(IS_DESKTOP);
    }

    public boolean isAndroid() throws VersionException {
        return invokeMethodForGluon(IS_ANDROID);
    }

    public boolean isIOS() throws VersionException {
        return invokeMethodForGluon(IS_IOS);
    }

    /**
     * invoke receives null as its target, so the named method must be static; its Boolean result
     * is unboxed into the return value.
     */
    private boolean invokeMethodForGluon(String getCurrentVersionMethodName) throws VersionException {

        try {
            Method getCurrentVersionMethod = platformClass.getMethod(getCurrentVersionMethodName);
            return (boolean) getCurrentVersionMethod.invoke(null);
        } catch (NoSuchMethodException e) {
            throw new VersionException(VersionError.GLUON_PLATFORM_MISSING_METHOD);
        } catch (IllegalAccessException e) {
            throw new VersionException(VersionError.GLUON_PLATFORM_VIOLATION);
        } catch (InvocationTargetException e) {
            throw new VersionException(VersionError.GLUON_PLATFORM_INVOCATION_ERROR);
        }
    }
}
