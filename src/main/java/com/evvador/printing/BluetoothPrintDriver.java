/*
 * Sends raw bytes to a Bluetooth printer over an RFCOMM socket. OpenPrinter resolves the address,
 * and SPPOpen connects a socket on channel 1 and keeps its output and input streams in fields.
 * excute writes to that output stream, and close tears everything down through SPPClose. excute
 * returns false unless an open has succeeded first. Failures are reported through boolean results,
 * toasts and ErrorMessage.
 */
package com.evvador.printing;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.widget.Toast;

import com.evvador.utility.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;

public class BluetoothPrintDriver {

	public static final String ERROR_DEFAULT = "No_Error_Message";
	public static final String TAG = "BluetoothPrintDriver";

	private final Context context;
	/**
	 * Holds the text of the most recent failure. It starts as ERROR_DEFAULT and is not reset when
	 * a later open succeeds.
	 */
	private String ErrorMessage = ERROR_DEFAULT;
	private BluetoothAdapter myBluetoothAdapter;
	private OutputStream myOutStream = null;
	private InputStream myInStream = null;
	private BluetoothSocket mySocket = null;
	private BluetoothDevice myDevice;
	
	public static final int Code128_B          = 732;
		
	
	public BluetoothPrintDriver(Context currentCtx){		
		context = currentCtx;		
	}
	
	public boolean close(){
		return SPPClose();
	}
	
	/**
	 * Returns true only when SPPOpen succeeds. An empty address or a missing adapter shows a toast
	 * and falls through to false. A null address throws at isEmpty.
	 */
	public boolean OpenPrinter(String BluetoothAddress) {
		if (BluetoothAddress.isEmpty()) {
		    ErrorMessage = "There is no available printer";
			Toast.makeText(context.getApplicationContext(), ErrorMessage, Toast.LENGTH_SHORT).show();
			Debug.e(TAG, ErrorMessage);
		}else{			
			myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
			if(myBluetoothAdapter == null){
				ErrorMessage = "Bluetooth system error";
				Toast.makeText(context.getApplicationContext(), ErrorMessage, Toast.LENGTH_SHORT).show();
				Debug.e(TAG, ErrorMessage);
			}else{
				try{
					// getRemoteDevice throws IllegalArgumentException for a malformed address; the
					// catch below turns that into a toast and false.
					myDevice = myBluetoothAdapter.getRemoteDevice(BluetoothAddress);
					if(myDevice == null){
						ErrorMessage = "Read Bluetooth device error";
						Debug.e(TAG, "Read Bluetooth device error");
						Toast.makeText(context.getApplicationContext(), ErrorMessage, Toast.LENGTH_SHORT).show();
					}
					else 					  
						if(!SPPOpen(myBluetoothAdapter, myDevice)){
							Debug.e(TAG, "!SPPOpen");
							return false;
						}else{
							return true;
						}
				}catch(IllegalArgumentException e){
					Toast.makeText(context.getApplicationContext(), "IllegalArgumentException", Toast.LENGTH_SHORT).show();
					Debug.e(TAG, e.getMessage());
					return false;
				}
			}
		}
		return false;
	}
	
	/**
	 * Gets the socket through the hidden createRfcommSocket method with channel 1 fixed. Every
	 * reflective failure clears mySocket, sets "Bluetooth port error" and returns false.
	 */
	private boolean SPPOpen(BluetoothAdapter MyAdapter, BluetoothDevice MyDevice){
		Debug.d(TAG, "SPPOpen");
		myBluetoothAdapter = MyAdapter;
		myDevice = MyDevice;
		// Detect if bluetooth is on
		if (!myBluetoothAdapter.isEnabled()) {
			// A disabled adapter fails here without a toast; only ErrorMessage records it.
			ErrorMessage = "Bluetooth adapter is off";		
			Debug.d(TAG, "Bluetooth adapter is off");
			return false;
		}
		
		try {
		    // Open an RFCOMM socket on channel 1 through reflection
		    mySocket = (BluetoothSocket) this.myDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class}).invoke(this.myDevice, 1);
		}
		catch (SecurityException e){
			mySocket = null;
			ErrorMessage = "Bluetooth port error";
			Debug.d(TAG, "SecurityException");
			return false;
		}
		catch (NoSuchMethodException e){
			mySocket = null;
			ErrorMessage = "Bluetooth port error";
			Debug.d(TAG, "NoSuchMethodException");
			return false;
		} catch (IllegalArgumentException e) {
            mySocket = null;
            ErrorMessage = "Bluetooth port error";
            Debug.d(TAG, "IllegalArgumentException");
            return false;
        } catch (IllegalAccessException e) {
            mySocket = null;
            ErrorMessage = "Bluetooth port error";
            Debug.d(TAG, "IllegalAccessException");
            return false;
        } catch (InvocationTargetException e) {
            mySocket = null;
            ErrorMessage = "Bluetooth port error";
            Debug.d(TAG, "InvocationTargetException");
            return false;
        }
		
		try{
			// connect blocks until it connects or throws. On failure the socket field is cleared
			// and false is returned.
			mySocket.connect();
		}
		catch(IOException e){
			Debug.e(TAG, "IOException " + e.getMessage());
			ErrorMessage = e.getLocalizedMessage();
			mySocket = null;
			return false;
		}
		catch(NullPointerException e){
			Debug.e(TAG, "NullPointerException " + e.getMessage());
			ErrorMessage = e.getLocalizedMessage();
			mySocket = null;
			return false;
		}
		
		// Both streams are attempted even if the first fails. If either fails, SPPClose releases
		// whatever was opened.
		boolean failed = false;
		
		try{
			myOutStream = mySocket.getOutputStream();
		}
		catch(NullPointerException | IOException e){
			myOutStream = null;
			failed = true;
		}
		
		try{
			myInStream = mySocket.getInputStream();
		}
		catch(NullPointerException | IOException e){
			myInStream = null;
			failed = true;
		}
		
		
		if (failed){
			SPPClose();
			return false;
		}
		else
			return true;
	}
	
	/**
	 * Closes the output stream (after a flush), then the input stream, then the socket, nulling
	 * each one so repeated calls do nothing extra. The two sleeps block the caller about 2.2
	 * seconds in total, and interruptions are ignored. It returns true in every case.
	 */
	private boolean SPPClose(){
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
		}
		
		if(myOutStream != null){
			try{
				myOutStream.flush();
			}catch(IOException e){}
			
			try{
				myOutStream.close();
			}catch(IOException e){}
			
			myOutStream = null;
		}
        if(myInStream != null){
        	try{
        		myInStream.close();
			}catch(IOException e){}
			
			myInStream = null;
        }
        
		if(mySocket != null){
			try{
				mySocket.close();
			}catch(IOException e){}
			
			mySocket = null;
		}
		try {
			Thread.sleep(200);
		} catch (InterruptedException e) {
		}
		
		return true;
	}
	
	/**
	 * Writes the first dataLength bytes of data and flushes. A dataLength of 0 or less returns
	 * false without writing, and an unopened stream ends up as a caught NullPointerException and
	 * false. A dataLength larger than data.length makes write throw IndexOutOfBoundsException,
	 * which is not caught.
	 */
	public boolean excute(byte[] data, int dataLength){
		if(dataLength > 0){
			try{			
				myOutStream.write(data, 0, dataLength);
				myOutStream.flush();
				return true;
			}catch(IOException e){
				Debug.e(TAG, "IOException " + e.getMessage());
				return false;
			}catch(NullPointerException e){
				Debug.e(TAG, "NullPointerException " + e.getMessage());
				return false;
			}
		}		
		return false;
	}
		
	/**
	 * Has no effect.
	 */
	public void ClearData(){		
	}	
}
