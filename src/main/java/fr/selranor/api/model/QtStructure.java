package fr.selranor.api.model;

/**
 * Base class of the structures exchanged with the server; list elements are exported through their declared
 * toJson method.
 */
public abstract class QtStructure {
}
