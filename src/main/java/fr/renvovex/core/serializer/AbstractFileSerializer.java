package fr.renvovex.core.serializer;

import java.io.File;

public abstract class AbstractFileSerializer implements Serializer {
	
	/*
	 * minimal elements for a file serializer
	 * - a directory , for example temp when serialization have to be in temp root directory
	 * - a file name, for example roman when object to serialize is roman 
	 */
	
	private String directory; //the directory for serialization
	private String file; 	   // the file name
	protected String DEFAULT_ROOT_DIRECTORY; // the default root directory
	
	
	/**
	 * {@inheritDoc}
	 */
	public void setParams(String[] params) {
		// An empty array leaves file and directory untouched. Only the first two entries are read:
		// the file name, then the directory.
		if(params.length > 0) {
			setFile(params[0]);
			if(params.length > 1) {
				setDirectory(params[1]);
			}
		}
	}
	
	/**
	 * get the name of the file
	 */
	public String getFile() {
		return file;
	}
	
	/**
	 * set the name of the file
	 */
	public void setFile(String file) {
		this.file = file;
	}
	
	/**
	 * get the directory ending with File.separator, or an empty string if no directory is set
	 */
	public String getDirectory() {
		// default value is set to the root of the project
		if(directory==null) {
			directory = "";
		} 
		if(directory.isEmpty()) {
			return directory;
		}
		
		return directory + File.separator;
	}
	
	
	
	/**
	 * get directory without file.separator 
	 * @return the simple string directory without any modifications for example :
	 * hello => hello
	 */
	public String getDirectoryForCreate() {
		// default value is set to the root of the project
		if(directory==null) {
			directory = "";
		} 
		if(directory.isEmpty()) {
			directory = "";
		} else {
			directory += "";
		}
		return directory;
	}
	
	
	/**
	 * set the name of the directory
	 */
	public void setDirectory(String directory) {
		this.directory = directory;
	}
	
	
	/**
	 * When a directory is set and absent, it is created with its parents and the result of mkdirs
	 * is returned. Otherwise the answer comes from exists().
	 */
	protected boolean createDirectoryIfRequired() {
		File fileDirectory = new File(getDirectoryForCreate());
		// default value is set to the root of the project
		if(!getDirectory().isEmpty()) {
			//we try to create the dir
			if(!fileDirectory.exists()) {
				return createDirectory(fileDirectory);
			} else {
				if(!fileDirectory.isDirectory()) {
					return createDirectory(fileDirectory); //we use set this file as the directory
				} else {
					//the directory exists 
				}
			}
		} else {
			//we don't need to create root directory
		}
		return fileDirectory.exists();
	}
	
	
	/**
	 * build the directory 
	 * @param fileDirectory : the File with specified directory
	 * @return true if directory is created
	 */
	private boolean createDirectory(File fileDirectory) {
		// mkdirs also creates missing parent directories. It returns false when nothing was
		// created.
		return fileDirectory.mkdirs() ;
	}
	
}
