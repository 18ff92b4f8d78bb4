package fr.renvovex.core.serializer;

public class SerializationFactory {
	
	/**
	 * return a serializer depending of the {@link SerializerMode} selected, initialized for the chosen {@link SerializerMode},
	 * but don't set file name, directory name because this information is just for instantiate the {@link Serializer} so we can use 
	 * the same {@link Serializer} for many objects
	 * 
	 * @param mode the serialization mode
	 * @return the serializer for the mode
	 */
	public static Serializer getSerializer(SerializerMode mode) {
		// The returned instance has no file or directory yet. Callers must call setParams before
		// serialize or deserialize.
		AbstractFileSerializer serializer;
		// A null mode makes this switch throw NullPointerException.
		switch(mode){
		case JSON : 
			serializer = new JsonSerializer();
			break;
		case OBJECT : 
			serializer = new ObjectSerializer();
			break;
		// Every mode other than JSON and OBJECT, which is XML, gets an XmlSerializer.
		default : //XML
			serializer = new XmlSerializer();
		}
		return serializer;
	}
}
