/*
 * Serializable holder for SSL settings. It takes either a file path and password or a package
 * name, resource name and password. All fields are plain values with getters and setters, and the
 * file form leaves the package and name null.
 */
package com.alnolix.pclutilities;

import java.io.File;
import java.io.Serializable;

/**
 * Container object holding the SSL data
 *
 */
public class SslObject implements Serializable{
	
	private static final long serialVersionUID = 1L;
    
	private String mPackageName = null;
	private String mName = null;
	private String mPassword = null;

	/**
	 * Set only from a File, by the constructor or setFile(); stays null for the resource form.
	 */
	private String mOldPath = null;
    
    /**
     * Constructor for params in file form
     * @param mFile
     * @param mPassword
     */
    public SslObject(File mFile, String mPassword) {
        // Only the path string is kept, not the File object.
        this.mOldPath = mFile.getPath();
        this.mPassword = mPassword;
    }
    
    
    /**
     * Constructor for params in Resource
     * @param mPackageName
     * @param mName
     * @param mPassword
     */
    public SslObject(String mPackageName, String mName, String mPassword) {
        this.mPackageName = mPackageName;
        this.mName = mName;
        this.mPassword = mPassword;
    }
    
    

	public String getPath() {
		return mOldPath;
		}

	
	public void setFile(File mFile) {
		this.mOldPath = mFile.getPath();
	}

	
	public String getName() {
		return mName;
	}

    
    public void setName(String mName) {
        this.mName = mName;
	}


	public String getPassword() {
		return mPassword;
	}

	
	public void setPassword(String mPassword) {
		this.mPassword = mPassword;
	}
	

	public String getPackage() {
		return mPackageName;
	}

	
	public void setPackage(String mPackageName) {
		this.mPackageName = mPackageName;
	}
	
	/**
	 * Intent action and extra key, shared constants for SSL state notifications.
	 */
	public static final String ACTION_SSL_NOTIFY = "com.alnolix.pclservice.intent.action.SSL_NOTIFY";
	public static final String EXTRA_SSL_STATE = "SSL_STATE";
	
}
