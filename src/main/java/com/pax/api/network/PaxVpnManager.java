/*
 * Forwards VPN connect, disconnect and status requests to the system service registered as
 * "PaxVpnService". Each request returns -1 when its arguments are invalid, the service is absent
 * or the remote call throws. getInstance hands out an object only while that service is
 * registered.
 */
package com.pax.api.network;

import android.os.IBinder;
import android.os.ServiceManager;
import android.text.TextUtils;

import com.pax.networkmanager.aidl.IPaxVpnService;

public class PaxVpnManager {
	public static final int TYPE_PPTP 			= 0;
	public static final int TYPE_L2TP_IPSEC_PSK = 1;
	public static final int TYPE_L2TP_IPSEC_RSA = 2;
	public static final int TYPE_IPSEC_XAUTH_PSK = 3;
	public static final int TYPE_IPSEC_XAUTH_RSA = 4;
	public static final int TYPE_IPSEC_HYBRID_RSA = 5;

	private static PaxVpnManager uniqueInstance = null;

	/**
	 * If the service is missing, the new object is discarded and null is returned; uniqueInstance
	 * stays null, so a later call tries again.
	 */
	public static PaxVpnManager getInstance() {
		if (uniqueInstance == null) {
			uniqueInstance = new PaxVpnManager();
			IPaxVpnService svr = uniqueInstance.getVpnService();
			if (svr == null) {
				uniqueInstance = null;
			}
		}
		return uniqueInstance;
	}

	private PaxVpnManager() {
	}

	private IPaxVpnService getVpnService() {
		IBinder binder = ServiceManager
				.getService("PaxVpnService");
		if (binder == null) {
			return null;
		}
		return IPaxVpnService.Stub.asInterface(binder);
	}

	public synchronized int connectVpn(String user, String pwd, String server, int vpnType) {
		int ret = -1;
		if (user == null || user.equals("") || pwd == null || pwd.equals("")
				|| server == null || server.equals("")) {
			return -1;
		}

		// The accepted range 0 to 5 matches the TYPE_ constants above; for example, 6 returns -1
		// without a service lookup.
		if (vpnType < 0 || vpnType > 5) {
			return -1;
		}

		IPaxVpnService svr = getVpnService();
		if (svr != null) {
			try {
				ret = svr.connectVpn(user, pwd, server, vpnType);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public synchronized int disconnectVpn() {
		int ret = -1;
		IPaxVpnService svr = getVpnService();
		if (svr != null) {
			try {
				ret = svr.disconnectVpn();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public synchronized int getVpnStatus()
	{
		int ret = -1;
		IPaxVpnService svr = getVpnService();
		if (svr != null) {
			try {
				ret = svr.getVpnStatus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

	public synchronized int connectPPTP(String username, String password, String domain, boolean useMppe) {
		// TextUtils.isEmpty treats null and zero-length strings alike, giving the same string
		// checks as connectVpn; no VPN type is taken here.
		if(TextUtils.isEmpty(username) || TextUtils.isEmpty(password) || TextUtils.isEmpty(domain)) {
			return -1;
		} else {
			int ret = -1;
			IPaxVpnService svr = getVpnService();
			if (svr != null) {
				try {
					ret = svr.connectPPTP(username, password, domain, useMppe);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return ret;
		}
	}
}
