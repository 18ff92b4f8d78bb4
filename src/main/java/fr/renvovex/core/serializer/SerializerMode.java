package fr.renvovex.core.serializer;

/**
 * The factory maps JSON and OBJECT explicitly and sends any other constant to XmlSerializer.
 */
public enum SerializerMode {
	
	/**
	 * serialize / deserialize using xml format
	 */
	XML,
	/**
	 * serialize / deserialize using json format
	 */
	JSON,
	/**
	 * serialize / deserialize using java object format
	 */
	OBJECT;

}
