/*
 * Builds a form screen as a view tree: a root frame that stacks a scrolling column of items under
 * a title bar and, on SDK versions below 11, a bottom bar with an exit label and a Menu label.
 * show must run before getView, which returns the root that show builds. When building the bottom
 * bar, show reads the commands of the display's current screen. Item views are built in list order
 * with a faded separator between items, and consecutive ItemGroup items are merged into the first
 * of their run instead of getting their own view.
 */
package javax.microedition.graphics;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.microedition.AppState;
import javax.microedition.host.HostActivity;

public final class FormScreen extends Screen
{
	/**
	 * Items in display order; MenuItemClickListener reads this live list through getItems to match
	 * item commands.
	 */
	private List items = new java.util.ArrayList();
	private FrameLayout root;
	private ScrollView scroll;
	private LinearLayout menuContainer;
	TextView leftCommandLabel, menuLabel;
	private LinearLayout titleBar, bottomBar;
	private GradientDrawable titleBackground, scrollBackground, separator;
	/**
	 * Shared with ExitKeyListener and MenuKeyListener, which swap these backgrounds on touch down
	 * and up.
	 */
	GradientDrawable normalBackground, pressedBackground;
	private String title;
	private HostActivity host;

	@Override
	public final void show(HostActivity host)
	{		
		this.host = host;
		
		//setup colors
		titleBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF616261, 0xFF131313});
		scrollBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFEEEEEE, 0xFFCCCCCC});
		// The separator fades from clear to grey and back, so each dividing line is strongest in
		// the middle.
		separator = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, new int[]{0x00AAAAAA, 0xFFAAAAAA, 0x00AAAAAA});		
		
		// normalBackground repeats the title gradient so idle labels match the bars, and
		// pressedBackground is shown while a label is held.
		normalBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFF616261, 0xFF131313});
		pressedBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xFFFF9933, 0xFF996633});
		
		titleBackground.setCornerRadius(0);
		scrollBackground.setCornerRadius(0);		

		//setup root
		root = new FrameLayout(HostActivity.ms_Activity);
		LayoutParams lp = new LinearLayout.LayoutParams( LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		root.setLayoutParams(lp);

		//setup titlebar
		titleBar  = new LinearLayout(HostActivity.ms_Activity);
		titleBar.setOrientation(LinearLayout.HORIZONTAL);

		Drawable icon = null;

		try	
		{		
			// If the app icon cannot be loaded, the failure is logged and the title bar starts
			// directly with the title text.
			icon =  HostActivity.ms_Activity.getPackageManager().getApplicationIcon(HostActivity.ms_Activity.getPackageName());
		}
		catch (Exception e) 
		{
			Logger.getLogger(FormScreen.class.getName()).log(Level.SEVERE, null, e);
		}

		if(icon != null)
		{
			ImageView iconView = new ImageView(HostActivity.ms_Activity); 
			iconView.setImageDrawable(icon);
			// The icon sits centered in a square frame barHeight wide, painted with the title
			// gradient.
			iconView.setLayoutParams( new FrameLayout.LayoutParams(Item.iconSize, Item.iconSize, Gravity.CENTER));

			FrameLayout frame = new FrameLayout(HostActivity.ms_Activity);
			frame.setLayoutParams( new FrameLayout.LayoutParams(Item.barHeight, Item.barHeight));
			frame.setBackgroundDrawable(titleBackground);
			frame.addView(iconView);

			titleBar.addView(frame);
		}

		// An EditText that is neither focusable nor enabled serves as a read-only title label.
		EditText t = new EditText(HostActivity.ms_Activity);	
		t.setLayoutParams( new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Item.barHeight));
		t.setText(title);
		t.setTypeface(Typeface.DEFAULT_BOLD);
		t.setTextColor(Color.WHITE);
		t.setTextSize(14);
		t.setPadding(5, 0, 0, 0);
		t.setFocusable(false);
		t.setEnabled(false);
		t.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		t.setBackgroundDrawable(titleBackground);

		titleBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Item.barHeight, 51f));
		titleBar.addView(t);
		
		// From SDK 11 on, the bottom bar and bottom spacer are skipped; only older versions get
		// the on-screen exit and Menu labels.
		if(AppState.sdkVersion < 11)
		{
			//create the bottombar
			bottomBar = new LinearLayout(HostActivity.ms_Activity);
			bottomBar.setOrientation(LinearLayout.HORIZONTAL);


			// Commands come from the display's current screen, which is this form when show runs
			// from DisplayMessageHandler.
			if(Display.getDisplay(host).getCurrent().hasExitCommand())
			{
				leftCommandLabel = new TextView(HostActivity.ms_Activity);
				leftCommandLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Item.barHeight, 19f));
				leftCommandLabel.setText("  " + Display.getDisplay(host).getCurrent().getExitCommand().getLabel());
				leftCommandLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT );
				leftCommandLabel.setTypeface(Typeface.DEFAULT_BOLD);
				leftCommandLabel.setTextColor(Color.WHITE);	
				leftCommandLabel.setBackgroundDrawable(normalBackground);
				leftCommandLabel.setOnTouchListener(new ExitKeyListener(this));
				
				bottomBar.addView(leftCommandLabel);
			}

			// In effect, the Menu label appears whenever the current screen has any command; with
			// the default Resume and Exit, both labels show.
			if((Display.getDisplay(host).getCurrent().getCommands().size() == 1 && !Display.getDisplay(host).getCurrent().hasExitCommand()) || !Display.getDisplay(host).getCurrent().getCommands().isEmpty())
			{
				menuLabel = new TextView(HostActivity.ms_Activity);
				menuLabel.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Item.barHeight, 21f));
				menuLabel.setText("Menu  ");
				menuLabel.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT );
				menuLabel.setTypeface(Typeface.DEFAULT_BOLD);
				menuLabel.setTextColor(Color.WHITE);

				menuLabel.setBackgroundDrawable(normalBackground);
				menuLabel.setOnTouchListener(new MenuKeyListener(this));

				bottomBar.addView(menuLabel);
			}


			// Bottom gravity pins the bar to the bottom edge of the root frame.
			bottomBar.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, Item.barHeight, Gravity.LEFT | Gravity.BOTTOM));
			bottomBar.setBackgroundDrawable(titleBackground);
		}


		//setup menu container
		LinearLayout.LayoutParams menulp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// Top and bottom margins of barHeight keep the scroll area clear of both bars, and the
		// same params object serves both menuContainer and scroll.
		menulp.setMargins(0, Item.barHeight, 0, Item.barHeight);
		menuContainer =  new LinearLayout(HostActivity.ms_Activity);
		menuContainer.setOrientation(LinearLayout.VERTICAL);
		menuContainer.setLayoutParams(menulp);

		//setup scroller
		scroll = new ScrollView(HostActivity.ms_Activity);
		scroll.setLayoutParams(menulp);
		scroll.setBackgroundDrawable(scrollBackground);
		scroll.setVerticalScrollBarEnabled(false);


		//add top menu padding
		TextView tv = new TextView(HostActivity.ms_Activity);		
		// A blank view barHeight tall pads the top of the item column.
		tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Item.barHeight));
		menuContainer.addView(tv);

		//menu items
		LinearLayout.LayoutParams iparams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Each item gets the full itemMargin at the sides and half of it above and below; for
		// example, itemMargin 10 gives 10 and 5.
		iparams.setMargins(Item.itemMargin, Item.itemMargin >> 1, Item.itemMargin, Item.itemMargin >> 1);

		Item lastItem = null;

		for(int i = 0; i < items.size(); i++)
		{
			// A separator is added before every item after the first, including ItemGroups that
			// are then merged into an earlier group.
			if(i > 0)
			{
				ImageView s = new ImageView(HostActivity.ms_Activity);
				s.setBackgroundDrawable(separator);
				// iparams.width is MATCH_PARENT, so the separator spans the full width and is one
				// pixel tall.
				s.setLayoutParams(new LinearLayout.LayoutParams(iparams.width, 1));
				menuContainer.addView(s);
			}


			// A later ItemGroup in a run is passed to merge on the first group of the run and is
			// not built or added as its own view.
			if(lastItem != null && lastItem instanceof ItemGroup && items.get(i) instanceof ItemGroup)
			{
				((ItemGroup) lastItem).merge(((ItemGroup)items.get(i)));
			}
			else
			{
				// Each item that gets its own view is built before its view is fetched.
				lastItem = (Item) items.get(i);
				lastItem.build();
				View v = lastItem.getView();
				// These params are replaced by iparams when the view is added below.
				v.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

				menuContainer.addView(v, iparams);
			}
		}

		
		// The bottom spacer matches the bottom bar's height, so the last item can scroll above the
		// bar.
		if(AppState.sdkVersion < 11)
		{
			//add bottom menu padding
			tv = new TextView(HostActivity.ms_Activity);		
			tv.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, Item.barHeight));
			menuContainer.addView(tv);
		}
		
		//add menu container to scroll
		scroll.addView(menuContainer);

		//build finished layout and add
		root.addView(scroll);		
		root.addView(titleBar);		
		
		// The frame draws children in the order added, so the title and bottom bars draw over the
		// scroll view.
		if(AppState.sdkVersion < 11)
		{
			root.addView(bottomBar);
		}
	}

	@Override
	public final View getView()
	{
		return root;
	}

	final List getItems()
	{
		return items;
	}
}
