package javax.microedition.d;

/**
 * Thrown when a record store is not found.
 */
public class RecordStoreException extends Exception
{
	public RecordStoreException(String message)
	{
		super(message);
	}
}
