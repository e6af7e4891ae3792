/*
 * Builds a vertical LinearLayout that holds the views of its items in list order, building each
 * item just before its view is added. merge appends another group's items, so it has to run before
 * build for them to appear.
 */
package javax.microedition.graphics;

import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

import javax.microedition.host.HostActivity;

/**
 * Items shown together in one vertical block. FormScreen merges consecutive groups into the first.
 */
public class ItemGroup extends Item
{
	protected final ArrayList items = new ArrayList();
	private LinearLayout layout;

	public final void merge(ItemGroup group)
	{
		items.addAll(group.items);
	}

	@Override
	public void build()
	{
		// Needs HostActivity.ms_Activity to be set; each call makes a new layout and builds every
		// item again.
		layout = new LinearLayout(HostActivity.ms_Activity);
		layout.setOrientation(LinearLayout.VERTICAL);

		for(int i = 0; i < items.size(); i++)
		{
			Item item = (Item) items.get(i);
			item.build();
			layout.addView(item.getView());
		}
	}

	@Override
	public View getView()
	{
		return layout;
	}
}
