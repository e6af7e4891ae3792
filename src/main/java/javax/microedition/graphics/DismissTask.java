/*
 * Runs when the timeout posted by AlertScreen.show expires and closes that screen's dialog,
 * cancelling it before dismissing it.
 */
package javax.microedition.graphics;

final class DismissTask implements Runnable
{
	final AlertScreen owner;

	DismissTask(AlertScreen owner)
	{
		this.owner = owner;
	}

	@Override
	public final void run()
	{			
		owner.dialog.cancel();
		owner.dialog.dismiss();
	}
}
