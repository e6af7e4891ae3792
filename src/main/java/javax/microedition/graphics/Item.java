package javax.microedition.graphics;

import android.view.View;

/**
 * One entry of a FormScreen. build makes its view, which getView then returns.
 */
public abstract class Item
{
	/**
	 * Sizes in pixels of the form's title and bottom bars, the title icon and the item margins.
	 */
	public static int barHeight = 48;
	public static int iconSize = 32;
	public static int itemMargin = 10;

	/**
	 * The command this item owns, if any; its menu clicks are consumed by the form.
	 */
	public Command command;

	public abstract void build();

	public abstract View getView();
}
