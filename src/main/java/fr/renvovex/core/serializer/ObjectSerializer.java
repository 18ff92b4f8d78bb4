package fr.renvovex.core.serializer;

import fr.renvovex.core.logs.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

/**
 * implementation of serialization for all object
 * used java object 
 *
 */
public class ObjectSerializer extends AbstractFileSerializer {
	
	/**
	 * default extension of the serialized files
	 */
	private String EXTENSION = ".sjobj";

	@Override
	public boolean serialize(Object obj) {
		if(createDirectoryIfRequired()) {
			cleanExtensionIfRequired(); //by default use only pure extension to create the file  
			System.setProperty("file.encoding","UTF-8");
			try (OutputStream os = Files.newOutputStream(Paths.get(getDirectory() + getFile() + EXTENSION))){
				if(obj instanceof String) {
					os.write(((String)obj).getBytes(Charset.forName("UTF-8")));
				} else {
					os.write(convertToByteArray(obj));
				}
				Log.info("Object serialized in file " + getFile());
				return true;
			} catch (IOException e) {
				Log.fatal("IOException : " + getDirectory() + getFile() + e.getMessage());
			} catch (NullPointerException e) {
				Log.fatal("NullPointerException : " + getDirectory() + getFile() + e.getMessage());
				 // we try to create file
				  try {
					Files.write(Paths.get(getDirectory() + getFile() + EXTENSION), convertToByteArray(obj),StandardOpenOption.CREATE,StandardOpenOption.TRUNCATE_EXISTING);
				} catch (IOException e1) {
					Log.fatal("IOException create file : " + getDirectory() + getFile() + e1.getMessage());
				}
			}
		} else {
			Log.fatal("error with directory " + getDirectory());
		}
		return false;
	}

	@Override
	public Object deserialize() {
		cleanExtensionIfRequired(); //by default use only pure extension to create the file
		Object object = null;
		try {
			// serialize writes a String as its UTF-8 text, which never starts as an object stream does (0xACED)
			byte[] bytes = Files.readAllBytes(Paths.get(getDirectory() + getFile()+EXTENSION));
			if(bytes.length < 2 || (bytes[0] & 0xFF) != 0xAC || (bytes[1] & 0xFF) != 0xED) {
				return new String(bytes, Charset.forName("UTF-8"));
			}
			BufferedInputStream fileInputStream = new BufferedInputStream(new FileInputStream(Paths.get(getDirectory() + getFile()+EXTENSION).toString()));
			ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream);
			object = objectInputStream.readObject();
			objectInputStream.close();
			fileInputStream.close();
		} catch (IOException e) {
			Log.error("IOException on deserialize file "+Paths.get(getDirectory() + getFile() + EXTENSION).toString() + " " + e.getMessage());
			return null;
		} catch (NullPointerException e) {
			Log.error("NullPointerException on deserialize file "+Paths.get(getDirectory() + getFile() + EXTENSION).toString() + " " + e.getMessage());
			return null;
		} catch (ClassNotFoundException e) {
			Log.error("ClassNotFoundException on deserialize file "+Paths.get(getDirectory() + getFile() + EXTENSION).toString() + " " + e.getMessage());
			return null;
		}
		return object;
	}
	
	private byte[] convertToByteArray(Object obj) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream oos;
		try {
			oos = new ObjectOutputStream(baos);
			oos.writeObject(obj);
			oos.flush();
			return baos.toByteArray();
		} catch (IOException e) {
			Log.error("IOException convert to Byte[] "+e.getMessage());
		}
		return new byte[1024*8]; //array initialized
	}
	
	/*
	 * default behavior of this serializer: the extension, if present, is removed from the file name
	 * example if we have : result file.sjobj =>result file
	 */
	private void cleanExtensionIfRequired() {
		if(this.getFile().endsWith(EXTENSION)) {
			this.setFile(this.getFile().substring(0, this.getFile().length() - EXTENSION.length()));
		}
	}

	/**
	 * set the extension to the serializer
	 * @param extension
	 */
	public void setExtension(String extension) {
		this.EXTENSION = extension;
	}
}
