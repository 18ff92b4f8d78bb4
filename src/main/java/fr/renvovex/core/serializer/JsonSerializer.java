/*
 * Provides a file serializer whose serialize always returns true and whose deserialize always
 * returns null.
 */
package fr.renvovex.core.serializer;

public class JsonSerializer  extends  AbstractFileSerializer{
	
	public JsonSerializer() {
		DEFAULT_ROOT_DIRECTORY = "/json";
	}

	@Override
	public Object deserialize() {
		return null;
	}

	@Override
	public boolean serialize(Object obj) {
		return true;
	}

}
