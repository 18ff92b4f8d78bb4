/*
 * Runs a background loop that sends a UDP connect request, encoded by a native method, to a
 * terminal on port 65004 every half second until quit() is called. A pass sends nothing while a
 * connection is flagged or the network is down. Otherwise it probes the current target. If the
 * target is unreachable, it switches to a listed terminal with the same MAC. If the target is
 * reachable but has stayed unconnected over several passes, it falls back to the Wi-Fi subnet
 * broadcast. Other threads steer the loop through quit() and setPclIsConnected().
 */
package com.alnolix.pclservice;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.util.Log;

import com.alnolix.pclutilities.PclLog;
import com.alnolix.pclutilities.PclUtilities;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.util.Enumeration;

class SendConnectIpTerminals extends AsyncTask<Void, Void, Boolean> {
	
	static final String TAG = "PCLSERVICELIB_2.16.01";
	Context context;
	/**
	 * Current destination of the requests; doInBackground replaces it with a same-MAC terminal's
	 * address or the subnet broadcast.
	 */
	InetAddress connectRequestAdress;
	private PclUtilities pclUtilities;
	String name;
	boolean isSSL = false;

	private boolean pclIsConnected = false;

	private boolean exitTask = false;
	/**
	 * Threshold for consecutive reachable passes without a connection before switching to
	 * broadcast.
	 */
	final static int TRIES_ON_REACHABLE_BEFORE_BROADCAST = 5;
	String macAddress;
	
	private static final int DISCOVER_SEND_PORT = 65004;

	public SendConnectIpTerminals(Context context, PclUtilities pclUtilities, String name, String ip, String mac, boolean ssl){
		this.context = context;
		this.pclUtilities = pclUtilities;
		this.name = name;
		this.connectRequestAdress = getInetAddress(context, ip);
		this.macAddress = mac;
		this.isSSL = ssl;
	}
	
	public void quit(){
		exitTask = true;
	}
	
	public void setPclIsConnected(boolean pclIsConnected) {
		this.pclIsConnected = pclIsConnected;
	}
		
	@Override
	protected Boolean doInBackground(Void... params) {
		DatagramSocket sock = null;
		
		boolean result = false;
		int reachableTries = 0;
		
		while (exitTask != true) {
			try {
				if (pclIsConnected || !NetworkUtils.isConnected(context)) {
					reachableTries = 0;
					// The continue still runs the finally block, so the 500 ms sleep also paces
					// this idle wait.
					continue;
				}
				sock = new DatagramSocket();
				long timeToSend = System.currentTimeMillis();
				if (!connectRequestAdress.isReachable(500))
				{
					PclLog.i(TAG, connectRequestAdress.getHostAddress() + " unreachable");
					// Takes the first listed terminal whose MAC matches and whose IP resolves,
					// then activates it. A failed lookup moves on to the next match.
					for (PclUtilities.IpTerminal t : pclUtilities.getIPTerminals()) {
						if(macAddress.equals(t.getMac())) {
							PclLog.d(TAG, "same mac address found: " + t);
							try {
								connectRequestAdress = InetAddress.getByName(t.getIp());
								t.activate();
								break;
							} catch (UnknownHostException e) {
								PclLog.w(TAG, Log.getStackTraceString(e));
							}
						} 
					}
					reachableTries = 0;
				}
				else {
					// compares the count before this attempt, then increments it
					if(reachableTries++ > TRIES_ON_REACHABLE_BEFORE_BROADCAST) {
						// Reached on the seventh consecutive reachable pass, when the count is 6
						// before the increment.
						PclLog.i(TAG, "reachable address does not connect. Trying broadcast");
						connectRequestAdress = getInetAddress(context, null);
						sock.setBroadcast(true);
						reachableTries = 0;
					}
				}

				Log.w(TAG, "isreachable " + (System.currentTimeMillis() - timeToSend));
				// The native encoder fills this buffer and writes the encoded length into tlv[0],
				// which becomes the packet length.
				byte[] data = new byte[200];
				int[] tlv = new int[1];
				long ipaddress = getIPAddress();
				byte[] mac = macStringToByteArray(macAddress);
				
				// The long from getIPAddress is narrowed to int, keeping the little-endian packing
				// of the four octets.
				result = encodeConnectRequestC((int)ipaddress, name.getBytes(), name.length(), mac, mac.length, isSSL?1:0, data, tlv);
				PclLog.d(TAG, "encodeConnectRequest:name="+name + " mac="+macAddress+ " to "+  connectRequestAdress.getHostAddress());
				
				if (!result)
					throw new Exception("Unable to encode TLV_Tree");
				DatagramPacket pack = new DatagramPacket(data, tlv[0], connectRequestAdress, DISCOVER_SEND_PORT);
				sock.send(pack);
			}
			catch (Exception e) {
				Log.e(TAG, Log.getStackTraceString(e));
			}
			finally {
				if (sock != null) {
					sock.close();
					sock = null;
				}
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Log.w(TAG, Log.getStackTraceString(e));
					
				}
			}
		}
		// Holds the outcome of the last encode attempt, or false if no pass got that far.
		return result;
	}
	
    /**
     * Each colon-separated part is parsed as hex, so "AA:0b:..." works in either case. Fewer than
     * six parts leave trailing zero bytes, and more than six overflow the array.
     */
    private static byte[] macStringToByteArray(String mac){
    	String[] mac1 = mac.toLowerCase().split(":");
    	byte[] res = new byte[6];
    	for (int i = 0; i < mac1.length; i++){
    		res[i] = Integer.valueOf(Integer.parseInt(mac1[i], 16)).byteValue();
    	}
    	return res;
    }

    /**
     * Returns the first non-loopback, site-local address whose text has no colon (an IPv4
     * address), or 0 if none is found or enumeration fails.
     */
    public long getIPAddress() {
        NetworkInterface intf;
        String host = "";
       
        try {
            for (Enumeration<NetworkInterface> enumIpAddr = NetworkInterface.getNetworkInterfaces(); enumIpAddr.hasMoreElements();) {
                intf = enumIpAddr.nextElement();
                for (Enumeration<InetAddress> enumIpAddr1 = intf.getInetAddresses(); enumIpAddr1.hasMoreElements();) {
                    InetAddress inetAddress = enumIpAddr1.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress.isSiteLocalAddress()) {
                        host=inetAddress.getHostAddress();
                        if(host.indexOf(':')<0) return ipToLong(host);
                    }
                }
            }
        } catch (Exception ex) {
            Log.d(getClass().getName(),"Error:"+ex);
        }
		return 0;
    }
    
    public long ipToLong(String ipAddress) {
        long result = 0;
        String[] atoms = ipAddress.split("\\.");

        // first atom is the least significant byte
        for (int i = 0; i < atoms.length; i++) {
            result = (long) (result + Integer.parseInt(atoms[i]) * Math.pow(256, i));
        }

        return result;
    }
    
	private InetAddress getInetAddress(Context context, String broadCastIP) {
		
		// A null argument, or an unresolvable one, falls through to computing the Wi-Fi broadcast
		// address.
		if(broadCastIP != null){
			try {
				return InetAddress.getByName(broadCastIP);
			} catch (UnknownHostException e) {
				PclLog.w(TAG, Log.getStackTraceString(e));
			}
		}
		
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		DhcpInfo dhcp = wifiManager.getDhcpInfo();
		int broadcast = (dhcp.ipAddress & dhcp.netmask) | ~dhcp.netmask;
		byte[] quads = new byte[4];
		for (int k = 0; k < 4; k++)
			quads[k] = (byte) ((broadcast >> k * 8) & 0xFF);
		try {
			return InetAddress.getByAddress(quads);
		} catch (UnknownHostException e) {
			Log.i(getClass().getName(), "Error"+e);
		}
		return null;
	}

    private native boolean encodeConnectRequestC(int adresseIP, byte[] name, int nameLen,byte[] macAddress, int AdressLen, int ssl, byte[] data,int[] tlv);

}
