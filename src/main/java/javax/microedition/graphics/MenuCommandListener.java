/*
 * Default listener installed by setDisplay. Type 3 commands end the app through notifyDestroyed,
 * and type 1 commands close the options menu both through the activity and through the host's
 * menu.
 */
package javax.microedition.graphics;

import javax.microedition.host.HostActivity;

final class MenuCommandListener implements CommandListener
{
	final Displayable owner;
	
	MenuCommandListener(Displayable owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void commandAction(Command c)
	{
		if(c.getCommandType() == 3)
			HostActivity.getInstance().notifyDestroyed();
			
		if(c.getCommandType() == 1)
		{		
			HostActivity.ms_Activity.closeOptionsMenu();
			owner.display.getHost().getMenu().close();
		}
	}
}
