package javax.microedition.graphics;

import android.view.MenuItem;

/**
 * A labelled action; its type (1 Resume, 3 Exit) is also its priority in the command list and
 * the menu.
 */
public class Command
{
	private final String label;
	private final int commandType;
	private MenuItem menuItem;

	public Command(String label, int commandType)
	{
		this.label = label;
		this.commandType = commandType;
	}

	public final String getLabel()
	{
		return label;
	}

	public final int getCommandType()
	{
		return commandType;
	}

	public final int getPriority()
	{
		return commandType;
	}

	public final void setMenuItem(MenuItem menuItem)
	{
		this.menuItem = menuItem;
	}
}
