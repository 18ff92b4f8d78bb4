/*
 * Wraps one Loggable entry and maps its runtime class to a HistoryType.
 */
package fr.selranor.api.delegates.history;

import fr.selranor.api.model.MessageRequest;
import fr.selranor.api.model.RequestStatus;
import fr.selranor.api.signal.MessageSignal;

public class HistoryElement
{
	private final Loggable loggableObject;

	/**
	 * Class des historique
	 */
	public HistoryElement(Loggable loggableObject)
	{
		this.loggableObject = loggableObject;
	}

	/**
	 * MessageRequest gives REQUEST, RequestStatus RESULT, MessageSignal SIGNAL; null or any other
	 * class throws IllegalArgumentException, so EXCEPTION and SOCKET never come from here.
	 */
	private HistoryType getType()
	{
		if (this.loggableObject == null)
		{
			throw new IllegalArgumentException("No object found");
		}
		else if (this.loggableObject instanceof MessageRequest)
		{
			return HistoryType.REQUEST;
		}
		else if (this.loggableObject instanceof RequestStatus)
		{
			return HistoryType.RESULT;
		}
		else if (this.loggableObject instanceof MessageSignal)
		{
			return HistoryType.SIGNAL;
		}
		else
		{
			throw new IllegalArgumentException("Not implemented");
		}
	}
}
