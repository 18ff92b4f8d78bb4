/*
 * Declares a no-argument constructor and a main that does nothing.
 */
package fr.renvovex.core.version;

public class Tester {
	
	public Tester() {
		
	}

	public static void main(String[] args) {
	}

}
