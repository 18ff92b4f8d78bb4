/*
 * Writes and reads one object as XML with the java.beans encoder and decoder, always using the
 * file given by getFile(). The constructor points the default root directory at "/xml".
 */
package fr.renvovex.core.serializer;

import fr.renvovex.core.logs.Log;

import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class XmlSerializer extends AbstractFileSerializer{
	
	public XmlSerializer() {
		DEFAULT_ROOT_DIRECTORY = "/xml";
	}

	@Override
	public boolean serialize(Object obj) {
		XMLEncoder encoder = null;
		try{
	        encoder=new XMLEncoder(new BufferedOutputStream(new FileOutputStream(getFile())));
	     }catch(FileNotFoundException fileNotFound){
	    	Log.error("FileNotFoundException on serialize file " + getFile() + " " + fileNotFound.getMessage());
	    	return false;
	    }
		// This line is reached only after the stream opened, so encoder is non-null here. Closing
		// it flushes the XML into the file.
		encoder.writeObject(obj);
	    encoder.close();
		return true;
	}

	@Override
	public Object deserialize() {		
		XMLDecoder decoder = null;
		Object object= null;
		try {
			decoder = new XMLDecoder(new BufferedInputStream(new FileInputStream(getFile())));
			// A missing file or a ClassCastException leaves object null, so callers get null
			// instead of an exception.
			object= decoder.readObject();
		} catch (FileNotFoundException e) {
		} catch (ClassCastException e){
		} finally {
			// Closing in finally releases the file even when reading fails.
			if (decoder != null) decoder.close();
		}
		return object;
	}
}
