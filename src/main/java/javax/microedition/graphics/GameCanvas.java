/*
 * Base for game screens drawn directly onto a CanvasSurface. Key and touch events from the surface
 * reach the overridable keyPressed, keyReleased and pointer methods. repaint locks the surface,
 * runs paint through a shared CanvasPainter and posts the frame. onShow and onHide flip shown once
 * in each direction, calling showNotify and hideNotify.
 */
package javax.microedition.graphics;

import android.graphics.Canvas;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import javax.microedition.ActivityMain;
import javax.microedition.host.HostActivity;

public class GameCanvas extends Displayable
{
	public boolean shown = false;
	/**
	 * Each GameCanvas creates its surface at construction, so HostActivity.ms_Activity must
	 * already be set.
	 */
	public CanvasSurface surface = new CanvasSurface(this);
	public static CanvasPainter graphics;
	/**
	 * Written by CanvasSurface.onKeyDown before keyPressed runs, so an override can read the
	 * lowercased character of the key.
	 */
	public static char lastKeyChar;
    /**
     * Set to 0 by CanvasSurface on every touch event.
     */
    static int pointerAction;
	
	/**
	 * Draws one frame through paint, only once surfaceCreated has set the holder and while shown
	 * is true, from onShow until onHide.
	 */
	public final void repaint()
	{	
		Canvas canvas = null;
		
		if(surface != null)
		{
			if(surface.holder != null && shown)
			{		
				try 
				{
					// Passing null locks the whole surface.
					canvas = surface.holder.lockCanvas(null);
	
					if(canvas != null)
					{
						// The painter is static, so every GameCanvas reuses it; it is built again
						// when the surface hands out another canvas.
						if(graphics == null || graphics.canvas != canvas)
							graphics = new CanvasPainter(canvas);
						
						paint(graphics);
					}
				}
				catch (Exception e) 
				{
					// Exceptions from paint are printed and swallowed, and the finally block still
					// posts a locked canvas so the surface is not left locked.
					e.printStackTrace();
				}
				finally
				{ 
					if (canvas != null)
					{
						surface.holder.unlockCanvasAndPost(canvas);
					} 
				}
			}
		}
	}
			
	protected void keyPressed(int keyCode) 
	{
		
	}

	@Override
	public final void show(HostActivity host) 
	{
		
	}
		
	protected void paint(CanvasPainter g) 
	{
		
	}
	
	protected void keyReleased(int keyCode) 
	{
		
	}

	@Override
	public final View getView()
	{	
		// Builds a new frame on each call, holding the surface with the shared controls view on
		// top of it, pinned to the bottom.
		FrameLayout layout = new FrameLayout(ActivityMain.instance);
		layout.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT ));
		
		layout.addView(surface);
		
		layout.addView(ActivityMain.instance.getControlsView());
		
		ActivityMain.instance.getControlsView().bringToFront();
		
		((FrameLayout.LayoutParams) ActivityMain.instance.getControlsView().getLayoutParams()).gravity = Gravity.BOTTOM;
		
		return layout;
	}
	
	protected void showNotify() 
	{
		
	}
	
	protected void hideNotify() 
	{
		
	}
	
	protected void pointerPressed(int x, int y)
	{
		
	}
	
	protected void pointerDragged(int x, int y)
	{
		
	}

	protected void pointerReleased(int x, int y)
	{
		
	}

	@Override
	public final void onShow() 
	{
		// The shown flag makes repeated calls harmless, so showNotify runs only on the
		// hidden-to-shown change.
		if(!shown)
		{
			showNotify();
			shown = true;
		}	
		
	}

	@Override
	public final void onHide() 
	{
		if(shown)
		{
			hideNotify();
			shown = false;
		}	
		
	}

}
