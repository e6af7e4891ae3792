/*
 * Base for screens shown through Display, holding a list of commands kept in priority order.
 * setDisplay adds default Resume and Exit commands and a MenuCommandListener the first time a
 * display is attached. populateMenu then adds one host menu item per command, each with a
 * MenuItemClickListener that forwards clicks to commandListener.
 */
package javax.microedition.graphics;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import java.util.ArrayList;

import javax.microedition.host.HostActivity;

public abstract class Displayable 
{
	private int commandIndex;
	protected CommandListener commandListener;
	private ArrayList commands = new ArrayList();
	Display display;

	public abstract View getView();
	public abstract void show(HostActivity host);
	public void onShow(){}
	public void onHide(){}
	
	public final void setDisplay(Display display)
	{		
		this.display = display;
		commandIndex = 0;
		
		// The isEmpty check stops the defaults from being added again on later calls, but any
		// command added before the first call also suppresses them and the listener.
		if(this.display != null && commands.isEmpty()) //only run this ONCE
		{							
			Command commandResume = new Command("Resume", 1);
			Command commandExit = new Command("Exit", 3);
			addCommand(commandResume);		
			addCommand(commandExit);	
			
			commandListener = new MenuCommandListener(this);	
		}
	}
	
	public final void addCommand(Command command)
	{
		boolean added = false;
		
		// Inserts before the first command with a strictly higher priority, so equal priorities
		// keep insertion order; for example, priorities 1, 3 plus a new 2 become 1, 2, 3.
		for(int i = 0; i < commands.size(); i++)
		{		
			if(((Command)commands.get(i)).getPriority() > command.getPriority())
			{
				added = true;
				commands.add(i, command);
				break;
			}	
		}
		
		if(!added)
			commands.add(command);
	}
	
	public final void populateMenu(Display display)
	{
		commandIndex = 0;
		
		// Item ids run from 0 in list order and the priority becomes the menu order; when the host
		// has no menu, nothing is added.
		for(final Command command : (ArrayList<Command>) commands)
		{
			Menu menu = display.getHost().getMenu();
			
			if(menu != null)
			{
				MenuItem item = menu.add(Menu.NONE, commandIndex++, command.getPriority(), command.getLabel());
				item.setOnMenuItemClickListener(new MenuItemClickListener(this, command));					
				command.setMenuItem(item);
			}
		}
	}
	
	public final ArrayList getCommands()
	{
		return commands;
	}
	
	public final Command getExitCommand()
	{
		Command exitCommand = null;
		
		for(int i = 0; i < commands.size(); i++)
		{
			// Type 3 is the type MenuCommandListener treats as exit; the first such command in
			// priority order is returned, or null when there is none.
			if(((Command)commands.get(i)).getCommandType() == 3)
			{
				exitCommand = ((Command)commands.get(i));
				break;
			}
		}
		
		return exitCommand;
	}
	
	public final boolean hasExitCommand()
	{
		boolean hasExitCommand = false;
		
		for(int i = 0; i < commands.size(); i++)
		{
			if(((Command)commands.get(i)).getCommandType() == 3)
			{
				hasExitCommand = true;
				break;
			}
		}		
		
		return hasExitCommand;
	}
}
