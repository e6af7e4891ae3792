package javax.microedition.graphics;

import android.view.MenuItem;

import java.util.List;

final class MenuItemClickListener implements MenuItem.OnMenuItemClickListener
{
	final Displayable owner;
	private Command command;
	
	public MenuItemClickListener(Displayable owner, Command command)
	{
		this.owner = owner;
		this.command = command;
	}
	
	/**
	 * A command owned by a form item is consumed and never reaches commandListener. Returns false only
	 * when setDisplay has not yet installed commandListener.
	 */
	@Override
	public final boolean onMenuItemClick(MenuItem item)
	{
		boolean handled = false;
		
		if(owner instanceof FormScreen)
		{
			FormScreen form = (FormScreen) owner;
			
			for(final Item i : (List<Item>) form.getItems())
			{
				// a command that belongs to a form item is consumed here
				if(this.command == i.command)
				{
					return true;
				}
			}
			
		}
		
		if(owner.commandListener != null)
		{
			owner.commandListener.commandAction(command);
			handled = true;
		}
		
		return handled;
	}

}
