/*
 * Hosts a GameCanvas on a SurfaceView. It fixes the drawing buffer to the AppState screen size,
 * remaps Android key codes before passing presses and releases to the canvas, and scales touch
 * coordinates into canvas space. surfaceCreated stores the holder that GameCanvas.repaint locks,
 * so drawing can only start once the surface exists.
 */
package javax.microedition.graphics;

import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.Locale;

import javax.microedition.AppState;
import javax.microedition.host.HostActivity;

public final class CanvasSurface extends SurfaceView implements SurfaceHolder.Callback
{
	/**
	 * Stays null until surfaceCreated; GameCanvas.repaint skips drawing while it is null.
	 */
	public SurfaceHolder holder;
	final GameCanvas canvas;
	
	public CanvasSurface(GameCanvas canvas)
	{
		super(HostActivity.ms_Activity);
		
		this.canvas = canvas;			
		final SurfaceHolder holder = getHolder();
		// The buffer keeps the AppState screen size whatever size the view is laid out at, and the
		// platform scales the buffer to the view.
		holder.setFixedSize(AppState.getScreenWidth(), AppState.getScreenHeight());			
		holder.addCallback(this);
	
		setFocusable(true);
		setFocusableInTouchMode(true);
			
		if(AppState.useRgba)
			getHolder().setFormat(PixelFormat.RGBA_8888);	
	}
	
	@Override
	public final void onConfigurationChanged(Configuration newConfig) 
	{
		// On a configuration change the view takes the AppState view width and height.
		getLayoutParams().width = AppState.viewWidth;
		getLayoutParams().height = AppState.viewHeight;
	
	}
	
	@Override
	public final boolean onKeyDown(int keyCode, final KeyEvent event) 
	{
		if(event != null)
		{
			// getUnicodeChar returns 0 for keys with no character, so lastKeyChar then holds the
			// NUL char.
			GameCanvas.lastKeyChar = String.valueOf((char) event.getUnicodeChar()).toLowerCase(Locale.ENGLISH).charAt(0);
		}
		
		// Backspace, and forward delete when displayMode is 1, reach the canvas as KEYCODE_CLEAR,
		// and Enter reaches it as DPAD_CENTER.
		if(keyCode == KeyEvent.KEYCODE_DEL)
			keyCode = KeyEvent.KEYCODE_CLEAR;
		
		if(keyCode == KeyEvent.KEYCODE_FORWARD_DEL && AppState.displayMode == 1)
			keyCode = KeyEvent.KEYCODE_CLEAR;
		
		if(keyCode == KeyEvent.KEYCODE_ENTER)
			keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
		
		// Back becomes 2 here, while onKeyUp maps it to 1, so the canvas sees different codes for
		// the press and the release.
		if(keyCode == KeyEvent.KEYCODE_BACK)
			keyCode = 2;

		// Returning false for these keys leaves them to the system instead of the canvas.
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_HOME: 
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return false;
		}
		
		canvas.keyPressed(keyCode);		
		
		return true;
	}
	
	
	@Override
	public final boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if(keyCode == KeyEvent.KEYCODE_DEL)
			keyCode = KeyEvent.KEYCODE_CLEAR;
		
		if(keyCode == KeyEvent.KEYCODE_FORWARD_DEL && AppState.displayMode == 1)
			keyCode = KeyEvent.KEYCODE_CLEAR;
			
		if(keyCode == KeyEvent.KEYCODE_ENTER)
			keyCode = KeyEvent.KEYCODE_DPAD_CENTER;
		
		if(keyCode == KeyEvent.KEYCODE_BACK)
			keyCode = 1;
		
		switch (keyCode) 
		{
			case KeyEvent.KEYCODE_MENU:
			case KeyEvent.KEYCODE_HOME: 
			case KeyEvent.KEYCODE_VOLUME_UP:
			case KeyEvent.KEYCODE_VOLUME_DOWN:
				return false;
		}
		
		canvas.keyReleased(keyCode);
		
		return true;
	
	}
	
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) 
    {   	
    	// In displayMode 1 the window keeps the new width but takes AppState.viewHeight as its
    	// height.
    	if(AppState.displayMode == 1)
    		HostActivity.ms_Activity.getWindow().setLayout(w, AppState.viewHeight);   	    		  	
    }
    
    @Override
	public final boolean onTouchEvent(MotionEvent event) 
	{
    	boolean handled = true;
		final int action = event.getAction();

		// pointerAction is reset on every touch event before dispatch.
		GameCanvas.pointerAction = 0;

		if(action == MotionEvent.ACTION_DOWN)
		{
			// Touch positions are in view pixels, and scaleX and scaleY map them onto the canvas;
			// for example, x 400 with scaleX 0.5 reaches the canvas as 200.
			canvas.pointerPressed((int)(event.getX() * AppState.scaleX),(int)(event.getY() * AppState.scaleY));
		}
		else if(action == MotionEvent.ACTION_MOVE)
		{
			canvas.pointerDragged((int)(event.getX() * AppState.scaleX),(int)(event.getY() * AppState.scaleY));
		}
		else if(action == MotionEvent.ACTION_UP)
		{
			canvas.pointerReleased((int)(event.getX() * AppState.scaleX),(int)(event.getY() * AppState.scaleY));
		}
		else
			handled = false;
		
		// Other actions, such as ACTION_CANCEL or extra-pointer events, return false and reach no
		// canvas callback.
		return handled;
	}
    
	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height)
	{
		
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder)
	{	
		this.holder = holder;	
		
		try 
		{	
			// The fixed size is applied again here, and an IllegalArgumentException from it is
			// swallowed so the holder stays stored.
			this.holder.setFixedSize(AppState.getScreenWidth(), AppState.getScreenHeight());	
		}
		catch (IllegalArgumentException e)
		{

		}
	
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder)
	{
		
	}
}
