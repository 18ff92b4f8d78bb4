/*
 * Declares an empty entry point whose main ignores its arguments.
 */
package fr.renvovex.core.serializer;

public class CMjSerializerTester {

	public static void main(String[] args)  {
	}

}
