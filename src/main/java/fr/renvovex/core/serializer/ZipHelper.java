/*
 * Unpacks a zip archive on the classpath into a directory on disk. It first ensures a folder named
 * after the resource exists. Then it walks the entries, creating directories and copying file
 * bytes through a 2048-byte buffer.
 */
package fr.renvovex.core.serializer;

import fr.renvovex.core.logs.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ZipHelper {
	
	public static void extractZip(String destinationDirectory, String name) throws IOException {
	    byte[] buffer = new byte[2048];
	    Path destinationDirectoryPath = Paths.get(destinationDirectory);
	    
	    createRootDirectory(destinationDirectory,name);
	    
	    ZipInputStream zipStream = new ZipInputStream(ZipHelper.class.getResourceAsStream(name));
	    ZipEntry nextEntry;
	    while ((nextEntry = zipStream.getNextEntry()) != null) {
	      Path destinationPath = destinationDirectoryPath.resolve(nextEntry.getName());
	      
	      if (nextEntry.isDirectory()) {
	    	  // mkdir makes only the last path level and returns false if it already exists;
	    	  // either case only logs a warning.
	    	  boolean result = destinationPath.toFile().mkdir();
	    	  if(!result) Log.warn("Unable to create : " + destinationPath.toString());
	      } else {
	    	  try (FileOutputStream fileOutputStream = new FileOutputStream(destinationPath.toFile());
	    			  BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, buffer.length)) {
	    		  int isRead = 0;
	    		  // read stops with -1 at the end of the current entry, so each file gets only its
	    		  // own bytes.
	    		  while ((isRead = zipStream.read(buffer)) > 0) {
	    			  bufferedOutputStream.write(buffer, 0, isRead);
	    		  }
	    	  }
	      }
	    }
	}
	
	/**
	 * extract the name of the resource and create a directory
	 * if not created
	 * @param directory
	 * @param name
	 */
	private static void createRootDirectory(String directory, String name) {
		// This drops the first character and the last four: "/data.zip" becomes "data". Names
		// shorter than five characters make substring throw.
		String rootDirectoryName = name.substring(1, name.length() - 4);
		// The strings are joined with no separator, so "/tmp/" plus "data" gives "/tmp/data".
		File rootDir = new File(directory + rootDirectoryName);
		if(!rootDir.exists()) {
			//we create the root directory
			boolean result = rootDir.mkdir();
			if(!result) Log.warn("Unable to create directory : " + rootDir.toString()); 
		}
	}

	private static boolean isZipDirectory(String fileName) {
		String realName = extractName(fileName);
		// The last path segment counts as a directory if it has no dot or starts with one: "a/b"
		// is true, "a/b.txt" false.
		return realName.startsWith(".") || !realName.contains(".");
	}
	
	private static String extractName(String name) {
		String[] splitWithLinuxPath = name.split("/");
		if(splitWithLinuxPath.length > 1) {
			return splitWithLinuxPath[splitWithLinuxPath.length -1];
		}
		String[] splitWithWinPath = name.split("\\\\");
		if(splitWithWinPath.length > 1) {
			return splitWithWinPath[splitWithWinPath.length - 1];
		}
		return name;
	}

}
