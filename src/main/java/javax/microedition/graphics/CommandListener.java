/*
 * Callback interface through which a chosen Command is handed to its handler.
 */
package javax.microedition.graphics;

public interface CommandListener
{
	void commandAction(Command c);
}
