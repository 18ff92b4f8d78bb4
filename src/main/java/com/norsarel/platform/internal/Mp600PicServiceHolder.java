/*
 * Caches the Mp600PicService binder proxy in a static field and returns it. It looks the service
 * up again by name through ServiceManager when nothing is cached or the cached binder fails a
 * ping, and throws RemoteException when the lookup finds nothing.
 */
package com.norsarel.platform.internal;

import android.os.IBinder;
import android.os.RemoteException;

import com.norsarel.mp600picservice.IMp600PicService;

class Mp600PicServiceHolder
{
	private final static String MP600_PIC_SERVICE = "com.norsarel.mp600picservice.Mp600PicService";
	private static IMp600PicService mp600PicServiceLocal = null;

	static IMp600PicService getMp600PicService()
		throws RemoteException
	{
		// Reconnect when there is no cached binder or it has died
		if (null == mp600PicServiceLocal || false == mp600PicServiceLocal.asBinder().pingBinder())
		{
			IBinder service = ServiceManager.getService(MP600_PIC_SERVICE);
			if (null == service)
			{
				throw new RemoteException("No connection to Mp600PicService!");
			}
			mp600PicServiceLocal = IMp600PicService.Stub.asInterface(service);
		}
		
		return mp600PicServiceLocal;
	}
}
