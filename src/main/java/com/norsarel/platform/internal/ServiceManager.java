package com.norsarel.platform.internal;

import android.os.IBinder;
import android.util.Log;

import java.lang.reflect.Method;

/**
 * Reflection wrapper around the hidden android.os.ServiceManager.
 */
@Hidden
public final class ServiceManager
{
    private final static String TAG = "ServiceManagerLocal";
    
	/**
	 * These stay null if the lookup in the static block fails. After that, getService hits a
	 * NullPointerException, which it catches, and it returns null.
	 */
	private static Class mServiceManagerCls = null;
    private static Method mGetServiceMethod = null;
    
    // Resolve android.os.ServiceManager.getService(String) once via reflection
    static {
        try {
            mServiceManagerCls = Class.forName("android.os.ServiceManager");
            mGetServiceMethod = mServiceManagerCls.getMethod("getService", String.class);
        } catch (ClassNotFoundException e) {
            Log.e(TAG, "ServiceManager is not available!");
		} catch (NoSuchMethodException e){
			Log.e(TAG, "ServiceManager methods are not available!");
		}
    }
    
    
    /**
     * Returns the IBinder of the system service registered under the given name,
     * or null if it cannot be obtained.
     */
    static IBinder getService(String filenameParam) {
		try {
			// Static method, so the receiver is null. Any reflective or invocation failure is
			// logged, and null is returned instead of being thrown.
			return (IBinder)mGetServiceMethod.invoke(null, new Object[] {filenameParam});
		} 
		catch (Exception e) {
			Log.e(TAG, "Error calling getService", e);
		}
		
		return null;
	}
}
