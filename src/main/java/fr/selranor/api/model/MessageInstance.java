package fr.selranor.api.model;

/**
 * Class use to extends instance for params
 */
public class MessageInstance extends AbstractMessage{
}
