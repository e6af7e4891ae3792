/*
 * Starts and runs the game as a host activity. On the first startApp call it records the app
 * version, two display values and the platform name, then creates the game, runs it on its own
 * thread and makes it the current display. Later startApp calls only resume the game, and pauseApp
 * pauses it. exitApp stops sound, clears the image cache and tells the host to destroy the app.
 */
package com.renrolia.sweetandbubbleads;

public class Midlet extends javax.microedition.host.HostActivity
{
    public static Midlet ms_vInstance        = null;
    public static BubbleGame ms_vMain      = null;
    public static String ms_zMIDletVersion   = "0.0.1";
    public static String ms_zMIDletName      = "Sweet Bubbles"; 
    public static javax.microedition.graphics.Display ms_vDisplay	   = null;
    public static Thread ms_vThread          = null;
    
    private static boolean shutDown = false;
    protected static void exitApp()
    {	
        // Any exception is swallowed; if a step throws before shutDown is set, a later call runs
        // the whole sequence again.
        try
        {
            // shutdown runs only once
            if (!shutDown)
            {
               DebugConsole.reset();
               SoundManager.stopMusic();
               SoundManager.stopAllStreams();
               SoundManager.release();
               ImageManager.clearCache();
               System.gc();
               shutDown = true;
               
               // Set before this call, so a re-entrant exitApp triggered by destruction does
               // nothing.
               Midlet.ms_vInstance.notifyDestroyed();          
               DebugConsole.reset();
               DebugConsole.reset();     	      
            }

        }
        catch (Exception e)
        {
            
        }
    }
	
	@Override
	public final void pauseApp(){
		// The game exists only after the first startApp, so a pause before that is ignored.
		if( Midlet.ms_vMain != null )
		{
			BubbleGame.pauseGame();
		}
	}


	public static boolean ms_bFirstBoot      = false;

    
    public void startApp() 
    {   	
        // The static flag keeps the game from being built twice when the host calls startApp again
        // after a pause.
        if(!ms_bFirstBoot)
        {
        	// If the property is missing, the version becomes "NoData" instead of the default.
        	if (getAppProperty("MIDlet-Version") != null)
        	{
        		ms_zMIDletVersion = getAppProperty("MIDlet-Version");
        	}
        	else
        	{
        		ms_zMIDletVersion = "NoData";
        	}
        	
            javax.microedition.graphics.Display.getDisplay(this);
            int fps = javax.microedition.graphics.Display.getFixedPointOne();
            ScreenMetrics.fpsIndexCopy = fps;
            javax.microedition.graphics.Display.getDisplay(this);
        	int znum = javax.microedition.graphics.Display.getByteRange();
            ScreenMetrics.fpsCopy = znum;
            
            String league = System.getProperty("microedition.platform");
            ScreenMetrics.title = league;
            
            ms_vInstance = this;
        	
			Midlet.ms_vMain = new BubbleGame(this);
			Midlet.ms_vThread = new Thread(Midlet.ms_vMain);



			// The game thread starts before the game becomes the current display.
			Midlet.ms_vThread.start();

			Midlet.ms_vDisplay = javax.microedition.graphics.Display.getDisplay(ms_vInstance);
			ms_vDisplay.setCurrent(Midlet.ms_vMain);
            
            ms_bFirstBoot = true;
           
        }
        else
        {
        	BubbleGame.resumeGame();
        }
        
    }
}
