package fr.selranor.api.model;

/**
 * Class use to extends params
 */
public class MessageParameter extends AbstractMessage {

}
