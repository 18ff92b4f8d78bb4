/*
 * setParams supplies the file name and directory that serialize and deserialize then use.
 */
package fr.renvovex.core.serializer;

public interface Serializer {
	
	boolean serialize(Object o);
	Object deserialize();
	public void setParams( String[] params);
}
