package fr.renvovex.widgets.model;

/**
 *	Specific enumeration used inside locker to determine which mode has been used during interaction 
 *	off the user through the physical lock.
 *
 */
public enum LockMode {
	/**
	 * NONE means the lock was not used for input or output.
	 */
	INPUT, OUTPUT, BOTH, NONE
}
