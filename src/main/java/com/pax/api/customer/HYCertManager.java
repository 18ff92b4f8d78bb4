/*
 * Sends a certificate to the "DeviceManagerService" system binder service, and reads the current
 * certificate back as an X509Certificate. upgradeCert checks the size of the data, then calls
 * updateCertificate and turns each binder failure into a CustomException code. getCurrentCert asks
 * the service for the certificate bytes. If the service interface lacks that method, it reads a
 * certificate file from one of two fixed paths instead. Each call looks the service up again, and
 * nothing is cached between calls.
 */
package com.pax.api.customer;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.brimenix.os.IPaxDeviceManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class HYCertManager {
    private static String TAG = "HYCertManager";

    /**
     * Sizes the buffer from available(), which for a newly opened FileInputStream is the number of
     * bytes left in the file, and fills it with one read; any IOException gives null.
     */
    private static byte[] getFile( String fileName ) {
        InputStream istream = null;
        int length = 0;
        byte[] buff = null;
        try {
            istream = new FileInputStream(fileName);
            length = istream.available( );
            buff = new byte[length];
            istream.read(buff);
            istream.close( );
        } catch (IOException e) {
            e.printStackTrace( );
            return null;
        }
        return buff;
    }

    /**
     * Returns null when no service is registered under that name; upgradeCert turns this into code
     * 1, and getCurrentCert into a null certificate.
     */
    private static IPaxDeviceManager getPDMBinder() {
        IBinder binder = ServiceManager.getService("DeviceManagerService");
        if (binder == null)
            return null;
        IPaxDeviceManager mDeviceMangagerBinder = IPaxDeviceManager.Stub.asInterface(binder);
        return mDeviceMangagerBinder;
    }

    /**
     * cert update
     *
     * @param certData 证书数据
     *
     */
    public static boolean upgradeCert(byte[] certData) throws CustomException {
        int status = -5;
        IPaxDeviceManager mDeviceMangagerBinder =  getPDMBinder();

        // Checked after the service lookup but before any remote call; a 4096-byte array passes,
        // while a 4097-byte array or null throws code 98.
        if ((certData == null)||(certData.length > 4096)) {
            throw new CustomException( (byte) 98 );
        }
        if (mDeviceMangagerBinder == null) {
            throw  new CustomException( (byte) 1 );
        } else {
            try {
                status = mDeviceMangagerBinder.updateCertificate( certData );
            } catch (RemoteException e) {
                e.printStackTrace( );
                throw new CustomException( e.getMessage());
            } catch (NoSuchMethodError e) {
                e.printStackTrace( );
                throw new CustomException( (byte) 100 );
            } catch (IllegalStateException  e) {
                e.printStackTrace( );
                throw new CustomException( e.getMessage());
            }
        }

        // Only status 0 counts as success; any other value the service returns gives false rather
        // than an exception.
        if (status != 0){
            return false;
        }else{
            return true;
        }
    }



    private static byte[] getCertData(){
    	// The cache path is tried first, then the system path; if neither file exists the caller
    	// gets null.
    	File certFile = new File("/cache/data/etc/huiyi.crt");
    	if (!certFile.exists()) {
			certFile = new File("/system/brimenix/cert/huiyi-00000003453_HUIYIRCRT.crt");
		}
    	if (!certFile.exists()) {
			return null;
		}
    	return getFile(certFile.getAbsolutePath());
    }

    /**
     * 获取证书
     */
    public static X509Certificate getCurrentCert(){

        IPaxDeviceManager devMgrBinder = getPDMBinder();
        byte[] certData = null;
        try {
            // A missing service leaves certData null, so null is returned.
            certData = (devMgrBinder == null) ? null : devMgrBinder.getCurrentCertificate();
        } catch (RemoteException e) {
            // The remote failure is only logged, so certData stays null and the method returns
            // null.
            e.printStackTrace( );
        } catch (NoSuchMethodError e) {
            e.printStackTrace( );
            // Used only when the service lacks getCurrentCertificate; reads the certificate from a
            // local file instead.
            certData = getCertData( );
        }

        if (certData == null){
            Log.e( TAG, "certData is null" );
            return null;
        }

        // Any parse failure, such as bytes that are not a DER or PEM X.509 certificate, is logged
        // and gives null.
        try {
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            X509Certificate cert = (X509Certificate)cf.generateCertificate(new ByteArrayInputStream(certData));
            return cert;
        } catch (Exception e) {
            e.printStackTrace( );
        }

        return null;
    }
}
