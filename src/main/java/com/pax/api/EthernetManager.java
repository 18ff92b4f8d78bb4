/*
 * Wraps Ethernet control and configuration for two kinds of device, choosing a path on each call.
 * Every public method first checks isSupportEthernet(). When PaxUtil.isD800() is true, it then
 * works through the platform "ethernet" system service and the system Settings and properties.
 * Otherwise it forwards to an IPaxEthernetManager service looked up by name. The getters report
 * failures as status codes, ethGet and openDhcp return null or false, and ethOpen, ethClose and
 * ethSet throw EthernetException codes. On the settings path, ethSet and openDhcp write the
 * static-IP flag that ethGet later reads to choose between static and DHCP values.
 */
package com.pax.api;

import android.content.ContentResolver;
import android.content.Context;
import android.net.NetworkUtils;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.text.TextUtils;

import com.pax.api.model.DEVICE_INFO;
import com.pax.api.model.ETHERNET_PARA;
import com.brimenix.os.ETH_PARA;
import com.brimenix.os.IPaxEthernetManager;

import java.net.Inet4Address;

import pax.util.DevUtils;
import pax.util.PaxUtil;

/**
 * class provide Ethernet interface
 *
 */
public class EthernetManager {
	/**
	 * Settings keys for static addressing, in the order ip, gateway, netmask, dns1, dns2. ethSet
	 * pairs them by index with its values array, so reordering either list would store addresses
	 * under the wrong keys.
	 */
	private String[] mSettingNames = {
			"ethernet_static_ip",
			"ethernet_static_gateway",
			"ethernet_static_netmask",
			"ethernet_static_dns1",
			"ethernet_static_dns2",
	};
	
	/**
     * Disconnected state
     */
    public static final int ETHER_STATE_DISCONNECTED = 0;
    /**
     * Connecting state
     */
    public static final int ETHER_STATE_CONNECTING   = 1;
    /**
     * Connected state
     */
    public static final int ETHER_STATE_CONNECTED    = 2;

    /**
     * Interface down
     */
    public static final int ETHER_IFACE_STATE_DOWN = 0;
    /**
     * Interface up
     */
    public static final int ETHER_IFACE_STATE_UP   = 1;
	
    /**
     * Broadcast Action: The state of Ethernet is changed.
     * This intent indicates that Ethernet has been connected.
     * Contains the name {@link #EXTRA_ETHERNET_STATE} to indicate
     * Ethernet state
     */
    public static final String ETHERNET_STATE_CHANGED_ACTION = "android.net.ethernet.ETHERNET_STATE_CHANGED";
    
    /**
     * Broadcast Action: The state of Ethernet interface is changed.
     * This intent indicates that such interface has been changed.
     * Contains the name {@link #EXTRA_ETHERNET_IFACE_STATE} to indicate
     * Ethernet interface state
     */
    public static final String ETHERNET_IFACE_STATE_CHANGED_ACTION = "android.net.ethernet.ETHERNET_IFACE_STATE_CHANGED";

    /**
     * The lookup key for the new Ethernet connection state.  Retrieve it with
     * {@link android.content.Intent#getIntExtra(String,int)}.
     */
    public static final String EXTRA_ETHERNET_STATE = "ethernet_state";

    /**
     * The lookup key for the new Ethernet connection interface state.  Retrieve it with
     * {@link android.content.Intent#getIntExtra(String,int)}.
     */
    public static final String EXTRA_ETHERNET_IFACE_STATE = "ethernet_iface_state";
    
	/**
	 * Context passed to the first getInstance call, used to reach the system service and the
	 * content resolver.
	 */
	private Context mContext;

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	private static EthernetManager uniqueInstance = null;
	
	/**
	 * Placeholder used for each address field that has no value, such as when Ethernet is
	 * disconnected or a DHCP property is empty.
	 */
	private static final String nullIpInfo = "0.0.0.0";

    private EthernetManager(Context context) {
    	mContext = context;
    }
    
	/**
	 * Looks the service up by name on every call instead of caching it, so a service registered
	 * later is still found. Returns null when nothing is registered under that name, and callers
	 * turn that null into code 100, null or false.
	 */
	private static IPaxEthernetManager getEthBinder() {
		IBinder b = ServiceManager.getService("PaxEthManagerService");
		if (b == null) {
			return null;
		}
		IPaxEthernetManager service = IPaxEthernetManager.Stub.asInterface(b);
		return service;
	}
    
	/**
	 * Only the first call's context is stored; later calls return the same object and ignore their
	 * argument.
	 */
	public static EthernetManager getInstance(Context context) {
		if (uniqueInstance == null) {
			uniqueInstance = new EthernetManager(context);
		}
		return uniqueInstance;
	}
	
	/**
	 * The firmware flag decides first: with isFWSupport equal to 1 the answer is just
	 * isEthernetSupport == 1, and PaxUtil.isD800() is consulted only when isFWSupport is not 1.
	 * For example, isFWSupport 1 with isEthernetSupport 0 gives false even where isD800() is true.
	 */
	private boolean isSupportEthernet() {
		DEVICE_INFO dev = DevUtils.getDeviceInfo();
		if(dev.isFWSupport==1) {
			if(dev.isEthernetSupport==1) {
				return true;
			}
		} else if(PaxUtil.isD800()) {
			return true;
		}
		return false;
	}
	
    /**
     * Get Ethernet state
     * @return {@link #ETHER_STATE_DISCONNECTED}, {@link #ETHER_STATE_CONNECTING}, {@link #ETHER_STATE_CONNECTED} or others.
     */
	public int getEthernetConnectState() {
		// Returns 100 both when Ethernet is unsupported and when the service is missing, and 99
		// when the remote call throws, so callers see these values alongside the ETHER_STATE
		// codes.
		if(!isSupportEthernet()) {
			return 100;
		}
		
		if(PaxUtil.isD800()) {
			android.net.ethernet.EthernetManager mEm =
	                (android.net.ethernet.EthernetManager) mContext.
	                        getSystemService("ethernet");
	        return mEm.getEthernetConnectState();
		}
		
		IPaxEthernetManager service = getEthBinder();
		if (service == null) {
			return 100;
		}
		try {
			return service.getEthernetConnectState();
		} catch (RemoteException e) {
			e.printStackTrace();
			return 99;
		}
	}

    /**
     * Get Ethernet interface state
     * @return {@link #ETHER_IFACE_STATE_DOWN}, {@link #ETHER_IFACE_STATE_UP} or others.
     */
	public int getEthernetIfaceState() {
		// Same return scheme as getEthernetConnectState: 100 when unsupported or when there is no
		// service, 99 for a failed remote call, and otherwise the interface state.
		if(!isSupportEthernet()) {
			return 100;
		}
		
		if(PaxUtil.isD800()) {
			android.net.ethernet.EthernetManager mEm =
	                (android.net.ethernet.EthernetManager) mContext.
	                        getSystemService("ethernet");
	        return mEm.getEthernetIfaceState();
		}
		IPaxEthernetManager service = getEthBinder();
		if (service == null) {
			return 100;
		}
		try {
			return service.getEthernetIfaceState();
		} catch (RemoteException e) {
			e.printStackTrace();
			return 99;
		}
	}

	/**
	 * Open ethernet
	 * 
	 * @throws EthernetException
	 */
	public void ethOpen() throws EthernetException {
		// Unsupported and missing service both throw code 100, a refused enable throws -3, and a
		// RemoteException is rethrown as code 99.
		if(!isSupportEthernet()) {
			throw new EthernetException((byte) 100);
		}
		try {
			if(PaxUtil.isD800()) {
				android.net.ethernet.EthernetManager mEm =
		                (android.net.ethernet.EthernetManager) mContext.
		                        getSystemService("ethernet");
		        if (!mEm.setEthernetEnabled(true)) {
		            throw new EthernetException((byte) -3);
		        }
			} else {
				IPaxEthernetManager service = getEthBinder();
				if (service == null) {
					throw new EthernetException((byte) 100);
				}
				if(!service.ethOpen()) {
					throw new EthernetException((byte) -3);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new EthernetException((byte) 99);
		}
	}

	/**
	 * Close ethernet
	 * 
	 * @throws EthernetException
	 */
	public void ethClose() throws EthernetException {
		if(!isSupportEthernet()) {
			throw new EthernetException((byte) 100);
		}
		try {
			if(PaxUtil.isD800()) {
				android.net.ethernet.EthernetManager mEm =
		                (android.net.ethernet.EthernetManager) mContext.
		                        getSystemService("ethernet");
		        if (!mEm.setEthernetEnabled(false)) {
		            // On this path a refused disable throws -5, while the service path below
		            // reports a refused close as -3.
		            throw new EthernetException((byte) -5);
		        }
			} else {
				IPaxEthernetManager service = getEthBinder();
				if (service == null) {
					throw new EthernetException((byte) 100);
				}
				if(!service.ethClose()) {
					throw new EthernetException((byte) -3);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new EthernetException((byte) 99);
		}
	}

	/**
	 * Get ethernet parameters
	 * 
	 * @return parameters
	 */
	public ETHERNET_PARA ethGet() {
		if(!isSupportEthernet()) {
			return null;
		}
		if(PaxUtil.isD800()) {
			android.net.ethernet.EthernetManager mEm =
	                (android.net.ethernet.EthernetManager) mContext.
	                        getSystemService("ethernet");
			ETHERNET_PARA para;
			int ethConnectState = mEm.getEthernetConnectState();
			if (ethConnectState == 0) {
				para = new ETHERNET_PARA();
				para.host_ip = nullIpInfo;
	            para.host_mask = nullIpInfo;
	            para.gw_ip = nullIpInfo;
	            para.dns_ip1 = nullIpInfo;
	            para.dns_ip2 = nullIpInfo;
	            return para;
			} else {
				int netMode = Settings.System.getInt(mContext.getContentResolver(), "ethernet_use_static_ip", 0);
				if (netMode == 1) { // static
		            return getEthInfoFromCr();
		        } else {
		        	return getEthInfoFromDhcp();
		        }
			}
		}
		IPaxEthernetManager service = getEthBinder();
		if (service == null) {
			return null;
		}
		try {
			// The service's ETH_PARA is copied field by field into ETHERNET_PARA, whose
			// constructor takes state last. A null result or a RemoteException falls through to
			// return null.
			ETH_PARA ethPara = service.ethGet();
			if(ethPara!=null) {
				return new ETHERNET_PARA(
						ethPara.host_ip,
						ethPara.host_mask,
						ethPara.gw_ip,
						ethPara.dns_ip1,
						ethPara.dns_ip2,
						ethPara.state
						);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Set ethernet parameters
	 * 
	 * @param para
	 *            parameters
	 * @throws EthernetException
	 */
	public void ethSet(ETHERNET_PARA para) throws EthernetException {
		if(!isSupportEthernet()) {
			throw new EthernetException((byte) 100);
		}
		
		// Validation runs before either path, so incomplete or malformed addresses throw -8
		// without touching the settings or the service.
		if (!isIpDataInUiComplete(para)) {
            throw new EthernetException((byte) -8);
        }
		try {
			if(PaxUtil.isD800()) {
				ContentResolver resolver = mContext.getContentResolver();
				// use static ip
		        String[] values = new String[] {
		                para.host_ip, para.gw_ip, para.host_mask, para.dns_ip1, 
		                para.dns_ip2,
		        };
		        for (int i=0; i<mSettingNames.length; i++) {
		            // Empty values, such as a blank dns2, are stored as null rather than as empty
		            // strings.
		            if (TextUtils.isEmpty(values[i])) {
		                Settings.System.putString(resolver, mSettingNames[i], null);
		            } else {
		                Settings.System.putString(resolver, mSettingNames[i], values[i]);
		            }
		        }
		        // Setting the flag to 1 makes later ethGet calls read these static values instead
		        // of the DHCP properties.
		        Settings.System.putInt(resolver, "ethernet_use_static_ip", 1);
			} else {
				IPaxEthernetManager service = getEthBinder();
				if (service == null) {
					throw new EthernetException((byte) 100);
				}
				// Unlike the ETHERNET_PARA constructor used in ethGet, ETH_PARA takes state first.
				// A false result from the service throws -1.
				ETH_PARA ethPara = new ETH_PARA(
						para.state,
						para.host_ip,
						para.host_mask,
						para.gw_ip,
						para.dns_ip1,
						para.dns_ip2
						);
				if(!service.ethSet(ethPara)) {
					throw new EthernetException((byte) -1);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			throw new EthernetException((byte) 99);
		}
	}
	
	/**
	 * Requires non-empty, valid IPv4 text for ip, netmask, gateway and dns1. dns2 may be null, but
	 * any non-null dns2 must also pass isValidIpAddress.
	 */
	private boolean isIpDataInUiComplete(ETHERNET_PARA netData) {
        // check ip, netmask, gateway and dns1 address
        String[] requiredData = new String[] {
                netData.host_ip, netData.host_mask, netData.gw_ip, netData.dns_ip1,
        };
        for (int i=0; i < requiredData.length; i++) {
            String item = requiredData[i];
            if (item == null || TextUtils.isEmpty(item)) {
                return false;
            } else if (!isValidIpAddress(item)) {
                return false;
            }
        }
        // check dns2 address, if filled
        String dns2Data = netData.dns_ip2;
        if (dns2Data != null) {
            if (!isValidIpAddress(dns2Data)) {
                return false;
            }
        }
        return true;
    }

	/**
	 * Open dhcp
	 * 
	 * @return true/false
	 */
	public boolean openDhcp() {
		if(!isSupportEthernet()) {
			return false;
		}
		// Only sets the static-IP flag to 0 and reports true, so later ethGet calls read the DHCP
		// properties.
		if(PaxUtil.isD800()) {
			// Change Static IP -> DHCP
	        Settings.System.putInt(mContext.getContentResolver(), 
	                "ethernet_use_static_ip", 0);
	        return true;
		}
		IPaxEthernetManager service = getEthBinder();
		if (service == null) {
			return false;
		}
		try {
			return service.openDhcp();
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return false;
	}
	/**
	 * Address, netmask and gateway come from the static settings and are null if never stored. The
	 * DNS entries come from the net.dns1 and net.dns2 system properties instead. State is the
	 * carrier state narrowed to a byte.
	 */
	private ETHERNET_PARA getEthInfoFromCr() {
        ContentResolver resolver = mContext.getContentResolver();
        ETHERNET_PARA netData = new ETHERNET_PARA();
        netData.host_ip = Settings.System.getString(resolver,
                "ethernet_static_ip");
        netData.host_mask = Settings.System.getString(resolver,
                "ethernet_static_netmask");
        netData.gw_ip = Settings.System.getString(resolver,
                "ethernet_static_gateway");
        netData.dns_ip1 = SystemProperties.get("net.dns1");
        netData.dns_ip2 = SystemProperties.get("net.dns2");
        android.net.ethernet.EthernetManager mEm =
                (android.net.ethernet.EthernetManager) mContext.
                        getSystemService("ethernet");
        
        netData.state = (byte)mEm.getEthernetCarrierState();
        return netData;
    }
	private ETHERNET_PARA getEthInfoFromDhcp() {
		ETHERNET_PARA netData = new ETHERNET_PARA();
        android.net.ethernet.EthernetManager mEm =
                (android.net.ethernet.EthernetManager) mContext.
                        getSystemService("ethernet");
        String netCard = mEm.getEthernetIfaceName();
        String ip = SystemProperties.get("dhcp." + netCard + ".ipaddress");
        if (ip != null && !ip.equals("")) {
            netData.host_ip = ip;
        } else {
            netData.host_ip = nullIpInfo;
        }
        String host_mask = SystemProperties.get("dhcp." + netCard + ".mask");
        if (host_mask != null && !host_mask.equals("")) {
            netData.host_mask = host_mask;
        } else {
        	netData.host_mask = nullIpInfo;
        }
        String gw_ip = SystemProperties.get("dhcp." + netCard + ".gateway");
        if (gw_ip != null && !gw_ip.equals("")) {
            netData.gw_ip = gw_ip;
        } else {
        	netData.gw_ip = nullIpInfo;
        }
        String dns1 = SystemProperties.get("dhcp." + netCard + ".dns1");
        if (dns1 != null && !dns1.equals("")) {
            netData.dns_ip1 = dns1;
        } else {
        	netData.dns_ip1 = nullIpInfo;
        }
        String dns2 = SystemProperties.get("dhcp." + netCard + ".dns2");
        if (dns2 != null && !dns2.equals("")) {
            netData.dns_ip2 = dns2;
        } else {
        	netData.dns_ip2 = nullIpInfo;
        }
        netData.state = (byte)mEm.getEthernetCarrierState();
        return netData;
    }
	/**
	 * Accepts text only if NetworkUtils.numericToInetAddress parses it to an IPv4 address. An IPv6
	 * result gives false, and so does the IllegalArgumentException thrown when parsing fails.
	 */
	private boolean isValidIpAddress(String value) {
        try {
            if (!(NetworkUtils.numericToInetAddress(value) instanceof Inet4Address)) {
                return false;
            }
            // each dotted block may have at most three digits
            String[] blocks = value.split("\\.");
            // Even after parsing succeeds, any dotted block longer than three characters, such as
            // 0192 in 0192.168.1.1, makes the address invalid.
            for (int i = 0; i < blocks.length; i++) {
                if (blocks[i].length() > 3) {
                    return false;
                }
            }
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }
}
