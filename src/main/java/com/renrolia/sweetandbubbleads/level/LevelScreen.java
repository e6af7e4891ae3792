/*
 * Runs the level select map as static state shared by load(), update() and paint(). load() resets
 * the progress arrays, queues and loads images, builds the house, lock, sign, label, button, board
 * and player actors, and picks the starting level from saveState. update() turns keys, touches and
 * swipes into level steps, world switches, world purchases or a level launch, then eases the
 * camera, scrolls the background and advances a five-step world transition. paint() draws that
 * state and returns early until load() has finished. Leaving to the menu nulls the actor
 * references, so load() has to run again before the next update().
 */
package com.renrolia.sweetandbubbleads.level;

import android.graphics.LinearGradient;
import android.graphics.Shader;

import com.renrolia.sweetandbubbleads.BubbleGame;
import com.renrolia.sweetandbubbleads.BubbleGameScreen;
import com.renrolia.sweetandbubbleads.BubbleGameScreen2;
import com.renrolia.sweetandbubbleads.DataStore;
import com.renrolia.sweetandbubbleads.FontManager;
import com.renrolia.sweetandbubbleads.ImageManager;
import com.renrolia.sweetandbubbleads.LanguageLoader;
import com.renrolia.sweetandbubbleads.ScreenMetrics;
import com.renrolia.sweetandbubbleads.SoundManager;
import com.renrolia.sweetandbubbleads.ui.BannerBase;

import javax.microedition.graphics.Font;
import javax.microedition.graphics.CanvasPainter;
import javax.microedition.graphics.Image;
import javax.microedition.AppState;

public final class LevelScreen 
{
    /**
     * The five pressed flags are recomputed near the start of each update() from keys and touches
     * and cleared at its end, so each holds for a single frame; all are false while transitioning
     * is true.
     */
    private static boolean levelDownPressed = false;
    private static boolean levelUpPressed = false;
    private static boolean prevWorldPressed = false;
    private static boolean nextWorldPressed = false;
    private static boolean confirmPressed = false;    
        
    /**
     * Set when a locked world is bought; update() clears it and slides the board glow out once the
     * popup has closed (objectLayer state 0) and the current world is open.
     */
    private static boolean justUnlocked = false;
    /**
     * World the player came from on the last switch; applyWorldColors() uses its colors as the
     * start of the background blend.
     */
    private static int previousWorld = 0;
    
    /**
     * Top edge of the locked-world price readout, computed in load() from the next-world button
     * position so the price sits just below that button.
     */
    private static int buttonY = 0;
    /**
     * paint() draws nothing unless both flags are true; load() clears initialized before
     * requesting images, sets it after the clouds are laid out, and sets loaded at its very end.
     */
    private static boolean loaded = false;
    private static boolean initialized = false;
    
    /**
     * Set when a touch on the current house reaches touchState 0; the next update() launches the
     * level once that house's offsets are back at zero.
     */
    private static boolean loadPending = false;
    
	
	/**
	 * Package visible; startWorldLoad() stores the world here before starting the loader thread,
	 * which is the only place this class keeps that number for it.
	 */
	static int pendingWorld = 0;
	/**
	 * Set by the camera step in update() each frame; scrollBubbles() moves the background layers
	 * only while one of them is true.
	 */
	private static boolean movingLeft = false;
	private static boolean movingRight = false;
	/**
	 * Last horizontal camera step in pixels, positive when the camera moves right; scrollBubbles()
	 * reuses it to move each layer at its own rate.
	 */
	private static float scrollStepX = 0;
	private static float scrollStepY = 0;
	/**
	 * Blend weight from 0 to 255 for the world color gradient; applyWorldColors() sets it to 0 and
	 * update() adds framesPerStep * 8 per frame, so with framesPerStep 1 it reaches the 255 cap
	 * after 32 updates (32 * 8 = 256, clamped).
	 */
	private static int fadeAlpha = 0;
	
	
	/**
	 * Step of the world switch: 0 waits for player frame 5, 1 scrolls the old world out, 2 waits
	 * until sceneHidden reads false, 3 scrolls the new world in and 4 finishes; startTransition()
	 * resets it to 0.
	 */
	private static int transitionState = 0;
	/**
	 * This class only reads it: transition step 2 waits while it is true, and background layer 0
	 * is skipped in paint() while it is true.
	 */
	static boolean sceneHidden = false;
	

	/**
	 * 0 for a move to the next world (the old scene scrolls up and the new one enters from below),
	 * 1 for the previous world (the reverse).
	 */
	private static int transitionDirection = 0;
	/**
	 * Vertical pixel shift added to all world content in paint(); it is 0 at rest and only the
	 * transition steps change it.
	 */
	private static int scrollOffset = 0;
	private static float scrollDelta = 0;
	
	/**
	 * Highlight alpha of the resting current house; it bounces between 20 and 255 and is reset to
	 * 0 when no house qualifies.
	 */
	private static int pulseAlpha = 0;
	private static boolean pulseUp = true;	
	
	/**
	 * Number of consecutive updates a press has stayed on the current house; the wobble starts
	 * only when it equals 1, and it returns to 0 once the touch leaves the house.
	 */
	private static int tapCount = 0;
	private static int enabledBubbleCount = 0;
	/**
	 * Ground reference computed per platform in load(); layoutBubbles() derives the layer Y
	 * positions from it, so it must be set first.
	 */
	private static int baseY = 0;	
	
	/**
	 *  Manager del nivel
	 */
	public static boolean transitioning = false, active = false;
	
    /**
     * The three layer offsets scale with screen height against a 320-row reference with integer
     * division: 480 rows give 138, 213 and 90, 320 rows give 92, 142 and 60.
     */
    private static final int bubbleOffset1 = (ScreenMetrics.screenHeight * 92/320);
    private static final int bubbleOffset2 = (ScreenMetrics.screenHeight * 142/320);
    private static final int bubbleOffset3 = (ScreenMetrics.screenHeight * 60/320);        

        
    /**
     * Scaled the same way, 112 at 320 rows and 168 at 480; the player stands half of it to the
     * left of the camera target, and locks sit half of it to the right of their house.
     */
    private static final int stepWidth = (ScreenMetrics.screenHeight * 112/320);
    
    // Coins needed to open each world.
	private static final int[] starThresholds = {0, 200, 275, 375};    

    
    /**
     *  Gestion de los recursos para pintar
     */

    static Image bubbleOne;
    static Image bubbleTwo;   
    static Image bubbleThree;
    
	/**
	 * Loaded per world in load() from names built with currentWorld + 1, so world 0 uses
	 * casa1.png, casa1_resp.png, cartel1.png and letrero1.png.
	 */
	public static Image houseImage, houseLitImage, signImage, boardImage;
	
	/**
	 * Actores e imagenes del nivel
	 */
	static final boolean[] bubbleEnabled = {true, true, true};
	/**
	 * Indexed as [layer][copy][0 = X, 1 = Y]; the three copies of a layer sit one screen width
	 * apart so the layer can tile horizontally while it scrolls.
	 */
	private static final float[][][] bubblePositions = new float[3][3][2];	
	
	/**
	 * Seguimiento de niveles y cambios de mundos
	 */
	public static byte[] levelStars;   
	/**
	 * Indexed [world][level], 4 by 20; paint() reads the entry for currentWorld and currentLevel
	 * for the score readout.
	 */
	public static int[][] levelScores;  
	/**
	 * load() opens world 0 every time; the other worlds open through a coin purchase in update()
	 * or through unlockAll.
	 */
	public static boolean[] worldOpened;
	public static Font overlay;
    /**
     * load() treats 0 and 3 as starting at the beginning of the world and turns 0 into 1 when any
     * world has stars; 1 resumes at the saved level, and 2 also plays the unlock of the current
     * house.
     */
    public static int saveState = 0;
    
    /**
     * Reads baseY, so load() must compute baseY first. Most offsets use bubbleTwo's height, even
     * for layers 0 and 2. For layer 2, AppState.getPlatform() values 0 and 1 use bubbleTwo, and any other value
     * uses bubbleThree.
     */
    private final static void layoutBubbles()
    {
        // Places three copies of every enabled background layer (left, center, right)
        // and sets their vertical position from the baseline and the screen size bucket.
        for (int i = 0; i < bubbleEnabled.length; i++)
        {
            if (bubbleEnabled[i])
            {
                // With a screen width of 480 the copies start at X -240, 240 and 720.
                bubblePositions[i][0][0] = (0 - ScreenMetrics.halfWidth);
                bubblePositions[i][1][0] = ScreenMetrics.halfWidth;
                bubblePositions[i][2][0] = (ScreenMetrics.screenWidth + ScreenMetrics.halfWidth);
                if (i == 0)
                {
                    if (AppState.getPlatform() == 3)
                    {
                        bubblePositions[i][0][1] = baseY + bubbleTwo.getHeight() / 4;
                        bubblePositions[i][1][1] = baseY + bubbleTwo.getHeight() / 4;
                        bubblePositions[i][2][1] = baseY + bubbleTwo.getHeight() / 4;
                    }
                    else
                    {
                        bubblePositions[i][0][1] = baseY;
                        bubblePositions[i][1][1] = baseY;
                        bubblePositions[i][2][1] = baseY;
                    }
                }
                if (i == 1)
                {
                    if (AppState.getPlatform() == 3)
                    {
                        bubblePositions[i][0][1] = baseY - bubbleTwo.getHeight() / 12;
                        bubblePositions[i][1][1] = baseY - bubbleTwo.getHeight() / 12;
                        bubblePositions[i][2][1] = baseY - bubbleTwo.getHeight() / 12;
                    }
                    else
                    {
                        // Each term is divided separately with integer division: a bubbleTwo
                        // height of 96 gives 48 + 12 + 8 = 68, so the layer sits at baseY - 68.
                        bubblePositions[i][0][1] = baseY - bubbleTwo.getHeight() / 2 - bubbleTwo.getHeight() / 8 - bubbleTwo.getHeight() / 12;
                        bubblePositions[i][1][1] = baseY - bubbleTwo.getHeight() / 2 - bubbleTwo.getHeight() / 8 - bubbleTwo.getHeight() / 12;
                        bubblePositions[i][2][1] = baseY - bubbleTwo.getHeight() / 2 - bubbleTwo.getHeight() / 8 - bubbleTwo.getHeight() / 12;
                    }
                }
                if (i == 2)
                {
                    if (AppState.getPlatform() == 0)
                    {
                        // With a bubbleTwo height of 96 this is -48 + 12 + 8 + 4 + 3 = -21, so the
                        // layer sits at baseY - 21.
                        bubblePositions[i][0][1] = baseY - bubbleTwo.getHeight() / 2 + bubbleTwo.getHeight() / 8 + bubbleTwo.getHeight() / 12 + bubbleTwo.getHeight() / 24 + bubbleTwo.getHeight() / 32;
                        bubblePositions[i][1][1] = baseY - bubbleTwo.getHeight() / 2 + bubbleTwo.getHeight() / 8 + bubbleTwo.getHeight() / 12 + bubbleTwo.getHeight() / 24 + bubbleTwo.getHeight() / 32;
                        bubblePositions[i][2][1] = baseY - bubbleTwo.getHeight() / 2 + bubbleTwo.getHeight() / 8 + bubbleTwo.getHeight() / 12 + bubbleTwo.getHeight() / 24 + bubbleTwo.getHeight() / 32;
                    }
                    else if (AppState.getPlatform() == 1)
                    {
                        bubblePositions[i][0][1] = baseY - bubbleTwo.getHeight() / 2 + bubbleTwo.getHeight() / 8 + bubbleTwo.getHeight() / 12 + bubbleTwo.getHeight() / 8 + bubbleTwo.getHeight() / 24;
                        bubblePositions[i][1][1] = baseY - bubbleTwo.getHeight() / 2 + bubbleTwo.getHeight() / 8 + bubbleTwo.getHeight() / 12 + bubbleTwo.getHeight() / 8 + bubbleTwo.getHeight() / 24;
                        bubblePositions[i][2][1] = baseY - bubbleTwo.getHeight() / 2 + bubbleTwo.getHeight() / 8 + bubbleTwo.getHeight() / 12 + bubbleTwo.getHeight() / 8 + bubbleTwo.getHeight() / 24;
                    }
                    else if (AppState.getPlatform() == 3)
                    {
                        // With a bubbleThree height of 80 this puts the layer at baseY + 20 + 10 =
                        // baseY + 30.
                        bubblePositions[i][0][1] = baseY + bubbleThree.getHeight() / 4 + bubbleThree.getHeight() / 8;
                        bubblePositions[i][1][1] = baseY + bubbleThree.getHeight() / 4 + bubbleThree.getHeight() / 8;
                        bubblePositions[i][2][1] = baseY + bubbleThree.getHeight() / 4 + bubbleThree.getHeight() / 8;
                    }
                    else
                    {
                        bubblePositions[i][0][1] = baseY - bubbleThree.getHeight() / 8;
                        bubblePositions[i][1][1] = baseY - bubbleThree.getHeight() / 8;
                        bubblePositions[i][2][1] = baseY - bubbleThree.getHeight() / 8;
                    }
                }
            }
        }
    }
    private static final float[][] cloudPositions = new float[3][3];
    public static int currentLevel = -1;
    public static int[] levelProgress = {-1, -1, -1, -1};

    public static float cameraX;
    public static float cameraY;

    public static int currentWorld = 0;
    
    private final static void layoutClouds()
    {
        // Each cloud row stores its X position, its Y position and its scroll speed.
        for (int i = 0; i < cloudPositions.length; i++)
        {
            // Starting X positions are 0, halfWidth and screenWidth for rows 0 to 2.
            cloudPositions[i][0] = ScreenMetrics.halfWidth * i;
            // Rows are stacked by image 117's height times the row index, plus half the row's own
            // image height and a quarter of the image at 119 - i, which pairs row 0 with 119, row
            // 1 with 118 and row 2 with 117.
            cloudPositions[i][1] = ((ImageManager.images[117].getHeight() * i) + (ImageManager.images[i + 117].getHeight() / 2) + (ImageManager.images[119 - i].getHeight() / 4));
            // Speed in pixels per second for scrollClouds(): an image 40 pixels high moves 20
            // px/s, so a 50 ms frame shifts it 1 pixel.
            cloudPositions[i][2] = ((ImageManager.images[i + 117].getHeight() / 2));
        }
    }
    /**
     * Chosen once at class initialisation, from the same AppState condition that selects the
     * alternative button layout.
     */
    private static int iconIndex = (AppState.getOrientation() == 1 && AppState.displayMode == AppState.displayModeMax) ? 7 : 9;
    private static int originX = ScreenMetrics.quarterWidth;
	private static final int[] currentColors = new int[2];
	private static final int[] targetColors = new int[2];
	
	private static final int[][] worldColors = {{0xFF012A4C, 0xFFFFFFFF}, {0xFF603101, 0xFFFFFFFF}, {0xFFAA0188, 0xFFFFFFFF}, {0xFF897402, 0xFFFFFFFF}};    
    private static int baseline = 0;    
    
    
    /**
     * With originX at halfWidth the camera X maps to screen center: worldX 2880, cameraX 2880 and
     * halfWidth 240 give screen X 240. The int cast truncates toward zero.
     */
    public static int toScreenX(float worldX)
    {
        // Converts a world X coordinate into a screen X coordinate using the camera.
        return (int)(worldX - cameraX + originX);
    }
    public static void load()
    {
        // Prepares the level select screen: loads saved progress, images and actors
        // and decides where the player starts.
        BubbleGame.resetTouchArrays();
        BubbleGame.saveTouchPositions();
        loadPending = false;
        tapCount = 0;
        // The displayed counter starts equal to the coin total, so update() has nothing to animate
        // on entry.
        BubbleGameScreen.score = BubbleGameScreen2.coins;
        loaded = false;
        // All progress arrays are rebuilt and zeroed on every load, so any entry not written
        // afterwards stays zero and only world 0 starts open.
        levelStars = new byte[4];
        levelStars[0] = 0;
        levelStars[1] = 0;
        levelStars[2] = 0;
        levelStars[3] = 0;
        levelScores = new int[4][20];
        worldOpened = new boolean[4];
        worldOpened[0] = true;
        for (int[] row : levelScores)
        {
            for (int i = 0; i < row.length; i++)
            {
                row[i] = 0;
            }
        }
        // Load the player save data for levels, scores and opened worlds.
        DataStore.open("PLYDATA", 1);
        // unlockBalls() runs before the unlockAll check, which then overrides the stars and open
        // flags of every world.
        BubbleGameScreen2.unlockBalls();
        if (BubbleGameScreen2.unlockAll)
        {
            for (int i = 0; i < levelStars.length; i++)
            {
                // 19 stars make unlockLevels() show houses 0 to 18 and let the player step forward
                // up to level 19.
                levelStars[i] = 19;
            }
            for (int i = 0; i < worldOpened.length; i++)
            {
                worldOpened[i] = true;
            }
        }
        // Stays true only if every world has zero stars after the save data step.
        boolean allEmpty = true;
        // Track whether every world has no stars yet, which indicates a fresh save state.
        for (int i = 0; i < 4; i++)
        {
            if (levelStars[i] > 0)
            {
                allEmpty = false;
                break;
            }
        }
        // Resuming with saved stars switches a fresh state to 1, so the next branch places the
        // camera at the saved level instead of the world start.
        if (saveState == 0 && allEmpty == false)
        {
            saveState = 1;
            System.out.println("No es standard, hay datos guardados");
        }
        // A world start puts progress at -1 and the camera at 0; otherwise the camera goes to
        // (progress + 1) * levelSpacing, e.g. progress 2 with levelSpacing 960 gives 2880, the X
        // of house 2.
        if (saveState == 0 || saveState == 3)
        {
            levelProgress[currentWorld] = -1;
            cameraX = (0 * levelSpacing);
            previousWorld = currentWorld;
        }
        else
        {
            cameraX = ((levelProgress[currentWorld] + 1) * levelSpacing);
            previousWorld = currentWorld;
        }
        // Rendering waits until all assets are loaded.
        initialized = false;
        // Masks are reset and level sprites loaded before the image requests below are queued.
        ImageManager.resetMasks();
        BubbleGameScreen.loadLevelSprites();
        ImageManager.requestImage(199);
        ImageManager.requestImage(140);
        ImageManager.requestImage(198);
        ImageManager.requestImage(iconIndex);
        ImageManager.requestImage(10);
        ImageManager.requestImage(21);
        ImageManager.requestImage(16);
        ImageManager.requestImage(120);
        ImageManager.requestImage(121);
        ImageManager.requestImage(122);
        ImageManager.requestImage(123);
        ImageManager.requestImage(124);
        ImageManager.requestImage(125);
        ImageManager.requestImage(126);
        ImageManager.requestImage(127);
        ImageManager.requestImage(128);
        ImageManager.requestImage(129);
        ImageManager.requestImage(73);
        ImageManager.requestImage(87);
        ImageManager.requestImage(1);
        for (int i = 0; i < bubbleEnabled.length; i++)
        {
            // Count how many background bubble layers are active.
            if (bubbleEnabled[i])
            {
                enabledBubbleCount++;
            }
        }
        // Cloud sprites.
        ImageManager.requestImage(117);
        ImageManager.requestImage(118);
        ImageManager.requestImage(119);
        // Flushes the queued requests; the actor setup further down reads ImageManager.images
        // entries for sizes, so it has to come after this call.
        ImageManager.updateCache(true);
        // Load the world-specific bitmaps used by the level map, the sign and the background layers.
        try
        {
            // Each per-world bitmap comes from a fixed base index plus currentWorld, e.g. world 2
            // reads paths 107, 111 and 115. If a load throws, the stack trace is printed and the
            // remaining loads in the block are skipped, leaving those fields with their earlier
            // values.
            if (bubbleEnabled[0])
            {
                bubbleOne = Image.loadImage(ImageManager.getImagePath(currentWorld + 105));
            }
            if (bubbleEnabled[1])
            {
                bubbleTwo = Image.loadImage(ImageManager.getImagePath(currentWorld + 109));
            }
            if (bubbleEnabled[2])
            {
                bubbleThree = Image.loadImage(ImageManager.getImagePath(currentWorld + 113));
            }
            houseImage = Image.loadImage("/casa" + (currentWorld + 1) + ".png");
            houseLitImage = Image.loadImage("/casa" + (currentWorld + 1) + "_resp.png");
            signImage = Image.loadImage("/cartel" + (currentWorld + 1) + ".png");
            boardImage = Image.loadImage("/letrero" + (currentWorld + 1) + ".png");
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Compute the position and scroll speed of the cloud layers.
        layoutClouds();
        // Clouds and core images are ready here, but loaded is still false, so paint() keeps
        // waiting until the end of load().
        initialized = true;

        overlay = Font.create(64, 0, 8);
        // Vertical camera starts at mid screen; update() eases it toward the player's Y.
        cameraY = ScreenMetrics.halfHeight;
        fadeAlpha = 255;
        // Background colors of the current world.
        currentColors[0] = worldColors[currentWorld][0];
        currentColors[1] = worldColors[currentWorld][1];
        // Making the target equal to the current colors means the gradient shows a single world
        // color whatever fadeAlpha is.
        targetColors[0] = currentColors[0];
        targetColors[1] = currentColors[1];
        // Ground baseline used by houses, the player actor and the signs,
        // depending on the screen size bucket.
        if (AppState.getPlatform() == 0)
        {
            // With 320 rows this gives 320 - 40 + 26 = 306; the baseline for houses, locks, signs
            // and the player is a scaled 60 above it.
            baseY = ScreenMetrics.screenHeight - ScreenMetrics.eighthHeight + (ScreenMetrics.screenHeight / 12);
            baseline = baseY - ImageManager.scaleAndShrink(60);
        }
        else if (AppState.getPlatform() == 1)
        {
            baseY = ScreenMetrics.screenHeight - ScreenMetrics.eighthHeight + (ScreenMetrics.screenHeight / 32);
            baseline = baseY - ImageManager.scaleAndShrink(21);
        }
        else if (AppState.getPlatform() == 2)
        {
            baseY = ScreenMetrics.screenHeight - ScreenMetrics.eighthHeight + (ScreenMetrics.screenHeight / 64);
            baseline = baseY + ImageManager.scaleAndShrink(1);
        }
        else
        {
            baseY = ScreenMetrics.screenHeight - ScreenMetrics.eighthHeight;
            baseline = baseY + ImageManager.scaleAndShrink(12);
        }        
        
        // Arrays are created only when null, which is the case after the menu exit in update()
        // sets them to null; otherwise the existing actors are reused.
        if (levelNodes == null)
        {
        	levelNodes = new Actor[20];
        }
        if (numberSprites == null)
        {
        	numberSprites = new Actor[20];
        }
        if (levelLocks == null)
        {
        	levelLocks = new Actor[20];
        }
        if (signSprites == null)
        {
        	signSprites = new Actor[40];
        }
        if (buttons == null)
        {
        	buttons = new Actor[4];
        }
                
        // Navigation buttons.
        int buttonStep = ImageManager.images[126].getHeight() / 6;
        // Each button gets one frame sized to image 126 and starts hidden; unlockButtons() shows
        // them later depending on progress and world.
        for (int i = 0; i < buttons.length; i++)
        {
            if (buttons[i] == null)
            {
                buttons[i] = new PopupActor();
            }
            buttons[i].addFrame(ImageManager.images[126].getWidth(), ImageManager.images[126].getHeight(), 100, 1);
            buttons[i].startBob(buttonStep, ImageManager.images[126].getHeight() / 6f);
            buttons[i].visible = false;
        }
        // One and a half heights of image 128, e.g. 60 for a 40-pixel image, used as the top
        // margin of the button column.
        int topMargin = ImageManager.images[128].getHeight() + (ImageManager.images[128].getHeight() / 2);
        // Previous and next level buttons at the left and right edges.
        buttonPositions[0][0][0] = ImageManager.images[126].getWidth() / 2 + ImageManager.images[126].getWidth() / 4;
        // With buttonStep 10, topMargin 60, image 128 height 40 and a board 80 high, the level
        // buttons sit at Y 30 + 60 + 40 + 40 = 170, level with the middle of the board.
        buttonPositions[0][0][1] = buttonStep * 3 + topMargin + ImageManager.images[128].getHeight() + boardImage.getHeight() / 2;
        buttonPositions[0][1][0] = ScreenMetrics.screenWidth - ImageManager.images[126].getWidth() / 2 - ImageManager.images[126].getWidth() / 4;
        buttonPositions[0][1][1] = buttonPositions[0][0][1];
        // Previous and next world buttons above and below the board.
        buttonPositions[0][2][0] = ScreenMetrics.halfWidth;
        // Same example: the previous-world button sits at 60 + 10 + 20 = 90, above the board.
        buttonPositions[0][2][1] = topMargin + buttonStep + ImageManager.images[128].getHeight() / 2;
        buttonPositions[0][3][0] = ScreenMetrics.halfWidth;
        // Same example with image 129 height 40: 60 + 50 + 40 + 80 + 20 = 250, below the board.
        buttonPositions[0][3][1] = topMargin + buttonStep * 5 + ImageManager.images[128].getHeight() + boardImage.getHeight() + ImageManager.images[129].getHeight() / 2;
        // Home positions come from row 0 first; unlockButtons() may switch to row 1 later.
        for (int i = 0; i < buttonPositions[0].length; i++)
        {
            buttons[i].homeX = buttonPositions[0][i][0];
            buttons[i].homeY = buttonPositions[0][i][1];
        }
        // Row 1 is filled only under this condition; unlockButtons() reads it only under the same
        // condition.
        if (AppState.getOrientation() == 1 && AppState.displayMode == AppState.displayModeMax)
        {
            // Alternative button layout for this device mode, with the Y values divided by 1.5.
            buttonPositions[1][0][0] = ScreenMetrics.eighthWidth;
            // Example: a row 0 Y of 170 becomes about 113.3 in the alternative layout.
            buttonPositions[1][0][1] = buttonPositions[0][0][1] / 1.5f;
            buttonPositions[1][1][0] = ScreenMetrics.screenWidth - ScreenMetrics.eighthWidth;
            buttonPositions[1][1][1] = buttonPositions[0][1][1] / 1.5f;
            buttonPositions[1][2][0] = ScreenMetrics.halfWidth;
            buttonPositions[1][2][1] = buttonPositions[0][2][1] / 1.5f;
            buttonPositions[1][3][0] = ScreenMetrics.halfWidth;
            buttonPositions[1][3][1] = buttonPositions[0][3][1] / 1.5f;
        }
        // Top of the world price readout.
        buttonY = (int)(buttons[3].homeY + ImageManager.images[129].getHeight() + buttonStep);
        marker = new HintActor();
        // The board is centered horizontally at the same Y as the level buttons, so those buttons
        // flank it on each side.
        marker.homeX = ScreenMetrics.halfWidth;
        marker.homeY = buttons[0].homeY;
        marker.addFrame(boardImage.getWidth(), boardImage.getHeight(), 100, 1);
        marker.startBob(buttonStep, (float)buttonStep);
        // The glow is created once and placed exactly over the board; update() copies the board's
        // bob offset into it each frame so both move together.
        if (markerGlow == null)
        {
            markerGlow = new WobbleActor();
        }
        markerGlow.homeX = marker.homeX;
        markerGlow.homeY = marker.homeY;
        markerGlow.addFrame(boardImage.getWidth(), boardImage.getHeight(), 100, 1);
        
        // The player is reused across loads and gets four frame sets; other code tests frameIndex
        // 0 for idle, waits for 5 during a transition, sets 4 at its end and sets -1 for saveState
        // 2.
        if (player == null)
        {
            player = new PlayerActor();
        }
        player.addFrame(ImageManager.images[121].getWidth(), ImageManager.images[121].getHeight(), 140, 6);
        player.addFrame(ImageManager.images[120].getWidth(), ImageManager.images[120].getHeight(), 100, 6);
        player.addFrame(ImageManager.images[122].getWidth(), ImageManager.images[122].getHeight(), 160, 4);
        player.addFrame(ImageManager.images[123].getWidth(), ImageManager.images[123].getHeight(), 100, 4);
        // Start the player at the camera X position, on the ground baseline.
        player.homeX = (cameraX - (stepWidth / 2));
        // Same formula as placeOnLevel(), so the player stands on the same ground after a world
        // switch.
        player.homeY = baseline + ImageManager.scaleAndShrink(5);
        player.speed = (ScreenMetrics.screenWidth + ScreenMetrics.eighthWidth);
        // paint() reads stars, open flags and the world label through player.world, so it has to
        // follow currentWorld.
        player.world = currentWorld;
        // Level houses of the current world.
        for (int i = 0; i < levelNodes.length; i++)
        {
            if (levelNodes[i] == null)
            {
                levelNodes[i] = new IntroActor();
            }
            levelNodes[i].addFrame(houseImage.getWidth(), houseImage.getHeight(), 100, 1);
            // House i sits at levelSpacing * (i + 1), so with levelSpacing 960 house 0 is at 960
            // and house 1 at 1920; the camera target for progress p lands on house p.
            levelNodes[i].homeX = (levelSpacing * (i + 1));
            // Center Y is half the house height above the baseline, so the house bottom rests on
            // it.
            levelNodes[i].homeY = (baseline - (houseImage.getHeight() >> 1));
        }
        
        // Level number labels.
        for (int i = 0; i < numberSprites.length; i++)
        {            
            if (numberSprites[i] == null)
            {
            	numberSprites[i] = new Actor(1, 1);
            	numberSprites[i].visible = true;  
            }  
            
            // Labels share the house X; their Y follows the board row, or the alternative button
            // row in the alternative layout.
            numberSprites[i].homeX = levelSpacing * (i + 1);
			numberSprites[i].homeY = marker.homeY;
			if (AppState.getOrientation() == 1 && AppState.displayMode == AppState.displayModeMax)
			{
			    numberSprites[i].homeY = buttonPositions[1][0][1];
			}
        }
        
        // Lock icons of the levels.
        for (int i = 0; i < levelLocks.length; i++)
        {
            if (levelLocks[i] == null)
            {
                levelLocks[i] = new RewardActor();
            }
            levelLocks[i].addFrame(ImageManager.images[124].getWidth(), ImageManager.images[124].getHeight(), 100, 1);
            // Locks sit half a step to the right of their house.
            levelLocks[i].homeX = (levelSpacing * (i + 1)) + (stepWidth / 2);
            levelLocks[i].homeY = (baseline - (ImageManager.images[124].getHeight() >> 1));
        }        
        
        
        // Decorative signs placed along the path, half a level spacing apart.
        for (int i = 0; i < signSprites.length; i++)
        {
            if (signSprites[i] == null)
            {
                signSprites[i] = new Actor(3, 1);
            }
            signSprites[i].addFrame(signImage.getWidth(), signImage.getHeight(), 100, 1);
            // With halfSpacing 480, halfWidth 240 and a sign 40 wide, sign 1 lands at 960 - 240 -
            // 20 = 700, i.e. a half screen plus half a sign left of house 0.
            signSprites[i].homeX = (halfSpacing * (i + 1)) - ScreenMetrics.halfWidth - (signImage.getWidth() / 2);
            signSprites[i].homeY = (baseline - (signImage.getHeight() >> 1));
            signSprites[i].visible = true;
        }
        
        // From here on camera X maps to screen center in toScreenX().
        originX = ScreenMetrics.halfWidth;        
        
        // Runs after baseY and the layer images are set, both of which layoutBubbles() reads.
        layoutBubbles();
        
        // With unlockAll and no progress in this world, the board slides in regardless of
        // saveState.
        if (BubbleGameScreen2.unlockAll && levelProgress[currentWorld] == -1)
        {
            marker.startSlideIn(400L);
            marker.visible = true;
        }
        else
        {
            switch (saveState)
            {
                case 0:
                case 3:
                    marker.startSlideIn(400L);
                    marker.visible = true;
                    break;
                // State 1 with saved progress shows the current house and its lock; without
                // progress it falls back to the board.
                case 1:
                    if (levelProgress[currentWorld] != -1)
                    {
                        levelNodes[levelProgress[currentWorld]].visible = true;
                        levelLocks[levelProgress[currentWorld]].visible = true;
                        break;
                    }
                    marker.startSlideIn(400L);
                    marker.visible = true;
                    break;
                case 2:
                    // The lock of the reached house slides away over 1800 ms with sound 18, and
                    // the player frame is set to -1.
                    levelNodes[levelProgress[currentWorld]].visible = true;
                    levelLocks[levelProgress[currentWorld]].visible = true;
                    levelLocks[levelProgress[currentWorld]].startSlideOut(1800L);
                    player.frameIndex = -1;                        
                    SoundManager.playSfx(18, false);
                    break;
                default:
                    break;
            }
        }
                
        // Any popup left from before is closed so objectLayer starts in state 0.
        BubbleGame.objectLayer.dismiss();             

        
        active = true;
        loaded = true;
        // currentLevel mirrors the saved progress and is -1 when the world has none.
        currentLevel = (levelProgress[currentWorld]);
        // Shows every house below the world's star count once the stars are known.
        unlockLevels(currentWorld);
        // Menu music restarts only when the previous state lies outside 50 to 100.
        if (BubbleGame.prevState < 50 || BubbleGame.prevState >= 101)
        {
            SoundManager.stopMusic();
            SoundManager.playMusic(1, true);
        }
    } 
    /**
     * Each call starts a new loader thread; pendingWorld has to be written before start() so the
     * thread sees the target world.
     */
    private static void startWorldLoad(int world)
    {
        // Stores the world to load and starts the background loader thread.
        pendingWorld = world;
        AssetLoader loader = new AssetLoader();
        loader.start();        
    }   
    /**
     * Level house actors, one per level index; the count of 20 matches the columns of levelScores.
     */
    static Actor[] levelNodes = new Actor[20];
    private static Actor[] levelLocks = new Actor[20];
    /**
     * Signs are spaced halfSpacing apart; paint() draws index 0 and the odd indices.
     */
    static Actor[] signSprites = new Actor[40];
    private static Actor[] numberSprites = new Actor[40];
    private static Actor[] buttons = new Actor[4];    
    /**
     * Indexed [layout][button][0 = X, 1 = Y]; layout 0 is the default and layout 1 the alternative
     * one.
     */
    private static float[][][] buttonPositions = new float[2][4][2];    
    static PlayerActor player;
    /**
     * The board that shows the locked-world price and the glow drawn over it.
     */
    static Actor marker, markerGlow;
    public static void update(long elapsedTime)
    {
        // Level map logic: level launch, input, world navigation, world unlocking,
        // actors, camera, world transition and coin counter.
        int levelPos = (int)((int)(player.homeX) / levelSpacing);
        // levelPos divides the player X by levelSpacing: X 2824 with spacing 960 gives house 2,
        // and X -56 at the world start gives 0 because int division truncates toward zero. The
        // launch waits until that house has no wobble offset.
        if (levelNodes[levelPos].offsetX == 0 && levelNodes[levelPos].offsetY == 0)
        {
            if (loadPending)
            {
                System.out.println("Se va a cargar el nivel: " + levelProgress[currentWorld] + " del mundo: " + currentWorld);
                // Progress is saved before the game state is switched to 100.
                DataStore.open("PLYDATA", 0);
                SoundManager.playSfx(27, false);
                BubbleGameScreen2.playMode = 0;
                BubbleGame.requestState(100);
            }
        }
        // The level-down touch area is wider than the button: two widths of image 126 on each side
        // and one height above and below, tested with touchState 0.
        levelDownPressed = !transitioning && (BubbleGame.checkKeyBit((byte)2, true) || BubbleGame.checkKeyBit((byte)14, true) || (BubbleGame.touchState[0] == 0 && (BubbleGame.touchX[0] > buttons[0].homeX - (ImageManager.images[126].getWidth() * 2) && BubbleGame.touchX[0] < buttons[0].homeX + (ImageManager.images[126].getWidth() * 2) && BubbleGame.touchY[0] > buttons[0].homeY - ImageManager.images[126].getHeight() && BubbleGame.touchY[0] < buttons[0].homeY + ImageManager.images[126].getHeight())));
        // The level-up area is one width and one height of image 127 around the right button.
        levelUpPressed = !transitioning && (BubbleGame.checkKeyBit((byte)3, true) || BubbleGame.checkKeyBit((byte)16, true) || (BubbleGame.touchState[0] == 0 && (BubbleGame.touchX[0] > buttons[1].homeX - ImageManager.images[127].getWidth() && BubbleGame.touchX[0] < buttons[1].homeX + ImageManager.images[127].getWidth() && BubbleGame.touchY[0] > buttons[1].homeY - ImageManager.images[127].getHeight() && BubbleGame.touchY[0] < buttons[1].homeY + ImageManager.images[127].getHeight())));
        // The world buttons use one width of image 128 or 129 horizontally and two heights
        // vertically.
        nextWorldPressed = !transitioning && (BubbleGame.checkKeyBit((byte)18, true) || BubbleGame.checkKeyBit((byte)1, true) || (BubbleGame.touchState[0] == 0 && (BubbleGame.touchX[0] > buttons[3].homeX - ImageManager.images[129].getWidth() && BubbleGame.touchX[0] < buttons[3].homeX + ImageManager.images[129].getWidth() && BubbleGame.touchY[0] > buttons[3].homeY - ImageManager.images[129].getHeight() * 2 && BubbleGame.touchY[0] < buttons[3].homeY + ImageManager.images[129].getHeight() * 2)));
        prevWorldPressed = !transitioning && (BubbleGame.checkKeyBit((byte)12, true) || BubbleGame.checkKeyBit((byte)0, true) || (BubbleGame.touchState[0] == 0 && (BubbleGame.touchX[0] > buttons[2].homeX - ImageManager.images[128].getWidth() && BubbleGame.touchX[0] < buttons[2].homeX + ImageManager.images[128].getWidth() && BubbleGame.touchY[0] > buttons[2].homeY - ImageManager.images[128].getHeight() * 2 && BubbleGame.touchY[0] < buttons[2].homeY + ImageManager.images[128].getHeight() * 2)));
        // Confirm has no touch area; taps on the board are tested separately in the locked-world
        // branch.
        confirmPressed = !transitioning && (BubbleGame.checkKeyBit((byte)4, true) || BubbleGame.checkKeyBit((byte)15, true));
        if (levelDownPressed || levelUpPressed || nextWorldPressed || prevWorldPressed) // Reset touch arrays as a navigation control has been pressed
        {
            BubbleGame.resetTouchArrays();    
        }  
        // Runs before the branches below, so the glow starts fading in the frame the popup reports
        // state 0.
        if (justUnlocked && BubbleGame.objectLayer.getState() == 0 && worldOpened[currentWorld] == true)
        {
            // Hide the glow once the unlock popup has been closed.
            markerGlow.startSlideOut(400L);
            justUnlocked = false;
        }
        
        // The exit needs an idle player, no popup and no transition; every actor and image
        // reference is nulled and the method returns at once, because the code below would use
        // them.
        if (player.frameIndex == 0 && BubbleGame.objectLayer.getState() == 0 && transitioning == false && BubbleGame.consumeSwipe(0))
        {
            // Leave to the menu and release the level resources.
        	SoundManager.playSfx(28, false);
        	if (bubbleOne != null)
        	{
        		bubbleOne = null;
        	}
        	if (bubbleTwo != null)
        	{
        		bubbleTwo = null;
        	}
        	if (bubbleThree != null)
        	{
        		bubbleThree = null;
        	}
        	if (boardImage != null)
        	{
        		boardImage = null;
        	}
        	if (signImage != null)
        	{
        		signImage = null;
        	}
        	if (marker != null)
        	{
        		marker = null;
        	}
        	if (markerGlow != null)
        	{
        		markerGlow = null;
        	}
        	if (houseImage != null)
        	{
        		houseImage = null;
        	}
        	if (player != null)
        	{
        		player = null;
        	}
        	if (levelNodes != null)
        	{
        		levelNodes = null;
        	}
        	if (numberSprites != null)
        	{
        		numberSprites = null;
        	}
        	if (levelLocks != null)
        	{
        		levelLocks = null;
        	}
        	if (signSprites != null)
        	{
        		signSprites = null;
        	}
        	if (buttons != null)
        	{
        		buttons = null;
        	}
        	        	
        	BubbleGame.requestState(6);
        	return;
        }
        else if (worldOpened[currentWorld] == true && BubbleGame.objectLayer.getState() == 0) // The world is already open
        {
        	if (marker.visible == false) // Walk on world map
            {
                for (Actor node : levelNodes)
                {
                    if (isOnScreen((int)node.homeX, houseImage.getWidth()) && node.tweenMode == 0) 
                    {
                        break;
                    }
                }                               
                
                // A rightward swipe longer than a third of the screen, e.g. 160 pixels at 480
                // wide, also steps back.
                if (levelDownPressed || (BubbleGame.swipeDx[0] > ScreenMetrics.screenWidth / 3)) // Go back
                {
                    // Stepping back needs progress of at least 1 and an idle player; the new
                    // progress is saved at once.
                    if ((levelProgress[currentWorld] + 1) > 1 && player.frameIndex == 0)
                    {
                        levelProgress[currentWorld]--;
                        currentLevel = (levelProgress[currentWorld]);
                        DataStore.open("PLYDATA", 0);
                    }
                }
                else if (levelUpPressed || (BubbleGame.swipeDx[0] < -ScreenMetrics.screenWidth/3)) // Go forward
                {
                    // Stepping forward needs progress + 1 within the world's stars and below 20:
                    // with 3 stars, progress 2 can move to 3, but progress 3 is blocked since 4 >
                    // 3.
                    if ((levelProgress[currentWorld] + 1) <= levelStars[currentWorld] && levelProgress[currentWorld] + 1 < 20 && player.frameIndex == 0)
                    {
                        levelProgress[currentWorld]++;
                        currentLevel = (levelProgress[currentWorld]);
                        DataStore.open("PLYDATA", 0);
                        // Sound 31 plays only when the new level index is even and frameCounter %
                        // 10 is below 5.
                        if (BubbleGame.isEven(levelProgress[currentWorld]) && BubbleGame.frameCounter % 10 < 5)
                        {                         
                            SoundManager.playSfx(31, false);
                        }
                        
                    }
                }
                else if (prevWorldPressed || (BubbleGame.swipeDy[0] > ScreenMetrics.quarterHeight)) // Go to previous world
                {
                    // World 0 has no previous world; the switch saves, calls player.onStart() and
                    // starts transition direction 1.
                    if (currentWorld > 0 && player.frameIndex == 0)
                    {
                        previousWorld = currentWorld;
                        currentWorld--;
                        DataStore.open("PLYDATA", 0);
                        player.onStart();
                        startTransition(1);                               
                    }
                }
                else if (nextWorldPressed || (BubbleGame.swipeDy[0] < -ScreenMetrics.quarterHeight)) // Go to next world
                {
                    // World 3 is the last one, so the next-world move stops there.
                    if (currentWorld < 3 && player.frameIndex == 0)
                    {
                        previousWorld = currentWorld;
                        currentWorld++;
                        DataStore.open("PLYDATA", 0);
                        player.onStart();
                        startTransition(0);                                            
                    }
                }                          
                // The tap area is a house-sized box centered on screen at the house Y; all houses
                // share one homeY, so node 0 gives it. It needs an idle player and progress of at
                // least 0.
                if (BubbleGame.isTouchInRect(ScreenMetrics.halfWidth - (houseImage.getWidth() >> 1), (int)levelNodes[0].homeY - (houseImage.getHeight() >> 1), ScreenMetrics.halfWidth + (houseImage.getWidth() >> 1), (int)levelNodes[0].homeY + (houseImage.getHeight() >> 1))
                        && player.frameIndex == 0 && (levelProgress[currentWorld] >= 0))
                {
                    if (BubbleGame.touchState[0] == 1 || BubbleGame.touchState[0] == 2) // Pressing the active level house
                    {
                        tapCount++;
                        int currentPos = (int)((int)(player.homeX) / levelSpacing);
                        // The wobble and sound run once per press, and only when the house is at
                        // rest.
                        if (levelNodes[currentPos].offsetX == 0 && levelNodes[currentPos].offsetY == 0 && tapCount == 1)
                        {
                            levelNodes[currentPos].startWobble(5, 50L, 20);
                            SoundManager.playSfx(5, false);
                        }
                    }      
                    else if (BubbleGame.touchState[0] == 0)
                    {
                        // The launch itself happens at the top of a later update(), after the
                        // house is still.
                        loadPending = true;
                    }
                }
                else 
                {
                    tapCount = 0;
                }
            }
            else
            {
                // Any control hides the board.
                if (levelDownPressed || levelUpPressed || nextWorldPressed || prevWorldPressed || confirmPressed || BubbleGame.checkTapInRegion(0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, true, false))
                {
                    // The board does not slide out while left is held, while it is already sliding
                    // out (tweenMode 2), or during player frames 2, 3 and 5.
                    if (BubbleGame.isLeftHeld() == false && marker.tweenMode != 2 && player.frameIndex != 2 && player.frameIndex != 3 && player.frameIndex != 5)
                    {
                        marker.startSlideOut(400L);                                                
                    }
                }   
            }
        }        
        else // World navigation and purchase of a locked world
        {
        	// This branch is also reached for an open world while a popup is up, since the
        	// open-world branch needs objectLayer state 0; the popup dismissal below depends on
        	// that.
        	if (marker.visible)
            {
                if (BubbleGame.objectLayer.getState() == 0)
                {
                    // Same world moves as in the open-world branch, with the touch positions saved
                    // before the switch.
                    if (player.frameIndex == 0 && (prevWorldPressed || (BubbleGame.swipeDy[0] > ScreenMetrics.quarterHeight))) // Go to previous world
                    {
                        if (currentWorld > 0 && player.frameIndex == 0)
                        {
                            BubbleGame.saveTouchPositions();       
                            previousWorld = currentWorld;
                            currentWorld--;
                            DataStore.open("PLYDATA", 0);
                            player.onStart();
                            startTransition(1);                    
                        }
                    }   
                    else if (player.frameIndex == 0 && (nextWorldPressed || (BubbleGame.swipeDy[0] < -ScreenMetrics.quarterHeight))) // Go to next world
                    {
                        if (currentWorld < 3 && player.frameIndex == 0)
                        {
                            BubbleGame.saveTouchPositions();
                            previousWorld = currentWorld;
                            currentWorld++;
                            DataStore.open("PLYDATA", 0);
                            player.onStart();
                            startTransition(0);                     
                        }
                    }
                    else if (confirmPressed || ((BubbleGame.touchX[0] > ((int)marker.homeX) - ((boardImage.getWidth()/2) - boardImage.getWidth()/16)
                    && BubbleGame.touchX[0] < ((int)marker.homeX) + ((boardImage.getWidth()/2) - boardImage.getWidth()/16)
                    && BubbleGame.touchY[0] > ((int)marker.homeY) - ((boardImage.getHeight()/2) - boardImage.getHeight()/16)
                    && BubbleGame.touchY[0] < ((int)marker.homeY) + ((boardImage.getHeight()/2) - boardImage.getHeight()/16))
                    && BubbleGame.touchState[0] == 0 && player.frameIndex == 0))                	    
                    {
                        // Touches are cleared first so the tap cannot also act on the next frame.
                        BubbleGame.resetTouchArrays();
                        // The cost comes from starThresholds: with 250 coins world 1 (200) opens
                        // and leaves 50, while world 2 (275) is refused.
                        if (BubbleGameScreen2.coins >= starThresholds[(currentWorld)])
                        {
                            SoundManager.playSfx(2, false);
                            BubbleGameScreen2.coins -= starThresholds[(currentWorld)];
                            worldOpened[currentWorld] = true;
                            justUnlocked = true;
                            // System data is saved along with player data, after the coins were
                            // deducted.
                            DataStore.open("SYSDATA", 0);
                            DataStore.open("PLYDATA", 0);       
                            BubbleGame.saveTouchPositions();
                            // Show the success popup centered on screen.
                            BubbleGame.objectLayer.show(LanguageLoader.strings[43], LanguageLoader.strings[48], ImageManager.images[1], ImageManager.images[10].getHeight() / 4, new Image[]{null, ImageManager.images[10], null}, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, ImageManager.images[iconIndex], null, false);
                        }
                        else
                        {
                            // Not enough coins.
                            SoundManager.playSfx(4, false);
                            BubbleGame.saveTouchPositions();
                            // The refusal popup uses strings 49 and 46 and the same layout as the
                            // success popup.
                            BubbleGame.objectLayer.show(LanguageLoader.strings[49], LanguageLoader.strings[46], ImageManager.images[1], ImageManager.images[10].getHeight() / 4, new Image[]{null, ImageManager.images[10], null}, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, ImageManager.images[iconIndex], null, false);
                        }
                    }            
                }
                else  
                {
                    // Only popup state 2 accepts the second button or confirm; dismissal then
                    // saves the touch positions.
                    if ((BubbleGame.objectLayer.clickButton(BannerBase.SECOND_BUTTON) || confirmPressed)  && BubbleGame.objectLayer.getState() == 2)
                    {
                        BubbleGame.objectLayer.dismiss();
                        BubbleGame.saveTouchPositions();
                    }    
                }
            }
        }
        // The popup receives this frame's touch position and three flags derived from touchState
        // 1, 2 and 0.
        BubbleGame.objectLayer.update(elapsedTime, false, false, BubbleGame.touchX[0], BubbleGame.touchY[0], BubbleGame.touchState[0] == 1, BubbleGame.touchState[0] == 2, BubbleGame.touchState[0] == 0);
        marker.update(elapsedTime);
        // The glow copies the board's bob before updating, so both stay aligned.
        markerGlow.setBobOffset(marker.getBobOffset());
        markerGlow.update(elapsedTime);
        // The X passed here uses the same formula as load() and placeOnLevel(), i.e. where the
        // player stands for the current progress.
        player.update(elapsedTime, ((levelProgress[currentWorld] + 1) * levelSpacing) - stepWidth / 2, levelNodes, signSprites);
        for (Actor node : levelNodes)
        {
            // Only houses on screen are updated and take part in the pulse.
            if (isOnScreen((int)node.homeX, houseImage.getWidth()))
            {
            	if (node.visible && node.wobbling == false && node.tweenMode == 0)
				{
					// Pulse the highlight of the visible level house.
					if (pulseUp)
					{
						// With framesPerStep 1 the alpha climbs from 20 to the 255 cap in 30
						// updates (20 + 240 = 260, clamped) and then falls back to 20.
						pulseAlpha += (ScreenMetrics.framesPerStep * 8);
						if (pulseAlpha >= 255)
						{
							pulseAlpha = 255;
							pulseUp = !pulseUp;
						}
					}
					else
					{
						pulseAlpha -= (ScreenMetrics.framesPerStep * 8);
						if (pulseAlpha <= 20)
						{
							pulseAlpha = 20;
							pulseUp = !pulseUp;
						}
					}
				}
				else
				{
					// Resetting to 0 and rising makes the pulse start dark when a house comes to
					// rest again.
					pulseAlpha = 0;
					pulseUp = true;
				}
				node.update(elapsedTime);
            }            
        }        
        // Locks update only when on screen; signs are updated every frame.
        for (Actor node : levelLocks)
        {
            if (isOnScreen((int)node.homeX, ImageManager.images[124].getWidth()))
            {
                node.update(elapsedTime);
            }            
        }

        for (Actor sign : signSprites)
        {            
            sign.update(elapsedTime);            
        }
                        
        // Buttons are handled before the camera moves, using this frame's player frame.
        unlockButtons(elapsedTime);

        // At rest this equals (progress + 1) * levelSpacing, the X of the current house.
        float targetX = player.homeX + (stepWidth / 2);
        float targetY = player.homeY;
        movingLeft = false;
        movingRight = false;
        float differenceX = Math.abs(targetX - cameraX);
        float differenceY = Math.abs(targetY - cameraY);
        if (targetX != cameraX)
        {
            if (cameraX < targetX)
            {
                movingRight = true;
                // Moving right covers a twelfth of the gap plus 1 per step, and moving left half
                // the gap plus 1: with a gap of 960 and framesPerStep 1 the steps are 81 and 481.
                // The clamps below prevent overshoot.
                scrollStepX = (((differenceX / 12f) * ScreenMetrics.framesPerStep) + 1);                
                cameraX += scrollStepX;
                if (cameraX > targetX)
                {
                    cameraX = targetX;
                }
            }
            else if (cameraX > targetX)
            {
                movingLeft = true;
                scrollStepX = -(((differenceX / 2f) * ScreenMetrics.framesPerStep) + 1);                
                cameraX += scrollStepX;
                if (cameraX < targetX)
                {
                    cameraX = targetX;
                }
            }
        }
        if (targetY != cameraY)
        {
            if (cameraY < targetY)
            {
                // Vertical easing covers a quarter of the gap plus 1 per step in both directions.
                scrollStepY = (((differenceY / 4f) * ScreenMetrics.framesPerStep) + 1);                
                cameraY += scrollStepY;
                if (cameraY > targetY)
                {
                    cameraY = targetY;
                }
            }
            else if (cameraY > targetY)
            {
                scrollStepY = -(((differenceY / 4f) * ScreenMetrics.framesPerStep) + 1);                
                cameraY += scrollStepY;
                if (cameraY < targetY)
                {
                    cameraY = targetY;
                }
            }
        }
        if (fadeAlpha < 255)
        {
            fadeAlpha += (ScreenMetrics.framesPerStep * 8);
        }
        if (fadeAlpha > 255)
        {
            fadeAlpha = 255;
        }
        // Called after the camera step, so the layers move with this frame's scrollStepX.
        scrollBubbles();
        scrollClouds(elapsedTime);

        if (transitioning)
        {
            switch (transitionState)
            {
                case 0:
                    // Step 0 waits for player frame 5, which the player reaches after
                    // player.onStart() at the switch.
                    if (player.frameIndex == 5)
                    {
                        transitionState = 1;
                        SoundManager.playSfx(19, false);
                    }
                    break; 
                case 1:
                    // Scroll the old world away, then load the new one.
                    if (transitionDirection == 0)
                    {
                        // For direction 0 the scene rises until the offset reaches -screenHeight +
                        // eighthHeight, -280 at 320 rows. The step is the distance to screenHeight
                        // over 16, plus 1, so it grows: 21 at offset 0, about 22.3 at -21. The int
                        // field truncates each result.
                        if (scrollOffset > -ScreenMetrics.screenHeight + ScreenMetrics.eighthHeight)
                        {
                            scrollDelta = ((Math.abs(ScreenMetrics.screenHeight - scrollOffset) / 16f) * ScreenMetrics.framesPerStep) + 1;                            
                            scrollOffset -= scrollDelta;
                        }
                        else
                        {
                            // The loader starts, colors begin blending from the old world, and the
                            // camera and player move to the new world's level, all while the scene
                            // is off screen.
                            startWorldLoad(currentWorld);
                            applyWorldColors();
                            transitionState = 2;
                            placeOnLevel();
                        }
                    }
                    else if (transitionDirection == 1)
                    {
                        // For direction 1 the scene sinks until the offset reaches seven eighths
                        // of the height, 280 at 320 rows; here the step shrinks as the offset
                        // nears screenHeight, 21 at 0 and 8.5 at 200.
                        if (scrollOffset < ScreenMetrics.halfHeight + ScreenMetrics.quarterHeight + ScreenMetrics.eighthHeight)
                        {
                            scrollDelta = ((Math.abs(ScreenMetrics.screenHeight - scrollOffset) / 16f) * ScreenMetrics.framesPerStep) + 1;                            
                            scrollOffset += scrollDelta;
                        }
                        else
                        {
                            startWorldLoad(currentWorld);
                            applyWorldColors();
                            transitionState = 2;
                            placeOnLevel();
                        }
                    }                            
            		break;
                case 2:
                    // Once sceneHidden reads false, the new scene is placed one screen away on the
                    // side opposite to where the old scene left.
                    if (sceneHidden == false)
                    {
                        if (transitionDirection == 0)
                        {
                            scrollOffset = ScreenMetrics.screenHeight;
                        }
                        else if (transitionDirection == 1)
                        {
                            scrollOffset = -ScreenMetrics.screenHeight;                            
                        }
                        transitionState = 3;                        
                    }
                    break;
              	case 3:
                    // Scroll the new world in.
                    if (transitionDirection == 0)
                    {
                        if (scrollOffset > 0)
                        {
                            // Direction 0 eases in by a 24th of the remaining offset plus 1, e.g.
                            // 320 / 24 + 1, about 14.3 for the first step; direction 1 uses a
                            // 16th.
                            scrollDelta = ((Math.abs(scrollOffset) / 24f) * ScreenMetrics.framesPerStep) + 1;                            
                            scrollOffset -= scrollDelta;
                        }
                        else
                        {
                            scrollOffset = 0;
                            transitionState = 4;
                        }
                    }
                    else if (transitionDirection == 1)
                    {
                        if (scrollOffset < 0)
                        {
                            scrollDelta = ((Math.abs(scrollOffset) / 16f) * ScreenMetrics.framesPerStep) + 1;                            
                            scrollOffset += scrollDelta;
                        }
                        else
                        {
                            scrollOffset = 0;
                            transitionState = 4;
                        }
                    }                            
            		break;
                case 4:
                    // A world with no progress shows its board again, with the glow hidden.
                    if (levelProgress[currentWorld] == -1)
                    {
                        marker.visible = true;
                        markerGlow.visible = false;
                        marker.startSlideIn(400L);
                    }
                    transitioning = false;
                    // The player ends the switch in frame 4, and touches are saved and cleared so
                    // the swipe that started the switch is not reused.
                    player.frameIndex = 4;
                    BubbleGame.saveTouchPositions();
                    BubbleGame.resetTouchArrays();
                    break;
                default:
                    break;
            }
        }

        // The counter falls by framesPerStep per frame, so from 300 down to 250 coins it takes 50
        // updates at framesPerStep 1; a rise is shown at once.
        if (BubbleGameScreen.score > BubbleGameScreen2.coins)
        {
            BubbleGameScreen.score -= (ScreenMetrics.framesPerStep * 1);
            if (BubbleGameScreen.score < BubbleGameScreen2.coins)
            {
                BubbleGameScreen.score = BubbleGameScreen2.coins;
            }
        }
        else if (BubbleGameScreen.score < BubbleGameScreen2.coins)
        {
            BubbleGameScreen.score = BubbleGameScreen2.coins;
        }
        // Clear the one-frame input flags.
        levelDownPressed = false;
        levelUpPressed = false;
        nextWorldPressed = false;
        prevWorldPressed = false;
        confirmPressed = false;
    }

	public static final int trackWidth = ScreenMetrics.screenWidth * 24;    
    public static final int screenHeight = ScreenMetrics.screenHeight;
    /**
     * Two screen widths per level: at 480 wide houses are 960 apart, and signs use half of that.
     */
    public static final int levelSpacing = ScreenMetrics.screenWidth * 2;
    public static final int halfSpacing = (levelSpacing / 2);
    
    public static void paint(CanvasPainter g)
    {
        // Draws the background layers, clouds, houses, locks, signs, level numbers,
        // the board and player, the level score, the buttons and the coin counter.
        // Nothing is drawn until load() has finished.
        if (initialized == false || loaded == false)
        {
            return;
        }
        g.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

        g.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        // Clear the viewport.
        g.setColor(0xFFFFFFFF);
        g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        // Layer 0 moves with the full scrollOffset and is skipped while sceneHidden is true.
        if (bubbleEnabled[0] && sceneHidden == false)
        {
            g.drawImage(bubbleOne, (int)bubblePositions[0][0][0], (int)bubblePositions[0][0][1] + bubbleOffset1 + scrollOffset, 33);
            g.drawImage(bubbleOne, (int)bubblePositions[0][1][0], (int)bubblePositions[0][1][1] + bubbleOffset1 + scrollOffset, 33);
            g.drawImage(bubbleOne, (int)bubblePositions[0][2][0], (int)bubblePositions[0][2][1] + bubbleOffset1 + scrollOffset, 33);
        }
        g.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        
        // Translucent gradient between the previous and the current world colors,
        // blended by fadeAlpha.
        g.setBlendedColor(targetColors[0], currentColors[0], fadeAlpha);
        // The blended color is read back from the painter's paint after each setBlendedColor call
        // to get the gradient end points.
        final int fromColor = g.paint.getColor();
        g.setBlendedColor(targetColors[1], currentColors[1], fadeAlpha);
        final int toColor = g.paint.getColor();
        // The gradient runs from the top-left to the bottom-right corner at alpha 130 over layer
        // 0; the shader and alpha are reset after the fill so later draws are unaffected.
        g.setShader(new LinearGradient(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, fromColor, toColor, Shader.TileMode.CLAMP));
        g.setAlpha(130);
        g.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        g.setShader((Shader) null);
        g.setAlpha(255);                               
        
        // Clouds are drawn at their stored screen positions, so they ignore the camera and
        // scrollOffset.
        paintClouds(g);
        // Draw the first house visible on screen; its index is used below for the score readout.
        int levelPos = -1;
        for (int i = 0; i < levelNodes.length; i++)
        {
            if (isOnScreen((int)levelNodes[i].homeX, houseImage.getWidth()))
            {
                levelPos = i;
                final int levelScreenX = toScreenX((int)levelNodes[i].homeX);
                // Foreground items shift by scrollOffset plus a quarter of it, 1.25 times: an
                // offset of -100 gives -125.
                final int levelScreenY = baseline - (houseImage.getHeight() >> 1) + scrollOffset + (scrollOffset / 4);	
                if (houseImage != null)
				{
					// The lit house is drawn under the house at pulseAlpha, under the same resting
					// condition update() uses for the pulse.
					if (levelNodes[i].visible && levelNodes[i].wobbling == false && levelNodes[i].tweenMode == 0)
					{
						g.setAlpha(pulseAlpha);
						g.drawImage(houseLitImage, levelScreenX, levelScreenY, 3);
						g.setAlpha(255);
					}
					levelNodes[i].drawCentered(g, houseImage, levelScreenX, levelScreenY, false);
				}
				// The loop stops at the first house on screen, so at most one house is drawn per
				// frame.
				break;
            }
        }
        
        // Locks of the levels that are not reached yet, or while a lock is sliding out.
        for (Actor node : levelLocks)
        {
            if (isOnScreen((int)node.homeX, ImageManager.images[124].getWidth()))
            {
                // The lock test divides the player's X plus one lock width and half a screen by
                // levelSpacing, then compares the result with levelStars for world player.world.
                // load() and placeOnLevel() set that field to currentWorld.
                if ((int)((player.homeX + (ImageManager.images[124].getWidth()) + ScreenMetrics.halfWidth) / levelSpacing) > levelStars[player.world] || node.tweenMode == 2)
                {
                    // Locks use their own homeY, not the baseline formula used for houses.
                    final int lockScreenX = toScreenX((int)node.homeX);
                    final int lockScreenY = (int)node.homeY + scrollOffset + (scrollOffset / 4);
                    // Only locks ahead of the player are drawn.
                    if (node.homeX > player.homeX)
                    {
                        node.drawCentered(g, ImageManager.images[124], lockScreenX, lockScreenY, false);
                    }
                }                
            }        
        }   
                
        // Decorative signs along the path.
        for (int i = 0; i < signSprites.length; i++)
        {
            // Odd signs land on house X positions shifted left: sign 2j + 1 sits at levelSpacing *
            // (j + 1) - halfWidth - half the sign width, i.e. left of house j. Sign 0 sits half a
            // spacing earlier.
            if (!BubbleGame.isEven(i) || i == 0)
            {            	
            	int y = (int)signSprites[i].homeY + scrollOffset + (scrollOffset / 4);
    			if (isOnScreen((int)signSprites[i].homeX, signImage.getWidth()))
    			{
    				final int signScreenX = toScreenX((int)signSprites[i].homeX); 				  
    				if (signImage != null)
    				{
    					signSprites[i].drawCentered(g, signImage, signScreenX, y, false);
    				}    			
    			}
            }                     
        }
        
        g.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        
        // Width of one digit.
        int tensWidth = ImageManager.images[140].getWidth() / 10;
        // Level numbers drawn as "world separator level".
        for (int i = 0; i < numberSprites.length; i++)
        {
            // The cull width is three digit widths plus the separator, the widest label.
            if (isOnScreen((int)numberSprites[i].homeX, ImageManager.images[140].getWidth() / 10 * 3 + ImageManager.images[198].getWidth()))
            {
                // One digit wide for levels 1 to 9 and two for 10 to 20.
                int unitsWidth = ((i + 1) < 10 ? ImageManager.images[140].getWidth() / 10 : ImageManager.images[140].getWidth() / 10 * 2);
    			final int signScreenX = toScreenX((int)numberSprites[i].homeX);
                final int signScreenY = (int)numberSprites[i].homeY + scrollOffset + (scrollOffset / 4);            
                // The first number is the world (player.world + 1) and the second is the level (i
                // + 1). Both are 1-based.
                BubbleGameScreen.drawScaledNumber(g, ImageManager.images[140], player.world + 1, signScreenX - (ImageManager.images[198].getWidth() >> 1) - (tensWidth >> 1) - ((i + 1) < 10 ? 0 : (ImageManager.images[140].getWidth() / 10 >> 1)), signScreenY, 1f, 1f);
    			// The separator is centered on the label X; for two-digit levels the whole label
    			// shifts left by half a digit so it stays centered.
    			g.drawImage(ImageManager.images[198], signScreenX - ((i + 1) < 10 ? 0 : (ImageManager.images[140].getWidth() / 10 >> 1)), signScreenY, 3);   			    
    			BubbleGameScreen.drawScaledNumber(g, ImageManager.images[140], i + 1, signScreenX + (ImageManager.images[198].getWidth() >> 1) + (unitsWidth >> 1) - ((i + 1) < 10 ? 0 : (ImageManager.images[140].getWidth() / 10 >> 1)), signScreenY, 1f, 1f);    		    
            }            
        }        
        
        // The board and the player are drawn here, or after the front layers
        // while the player is leaving during a world transition.
        boolean markerDrawnEarly = false;
        // In player frame 5 the board and player are drawn after the front layers, except for
        // direction 0 once the transition is past step 1.
        if (player.frameIndex != 5 || (transitionDirection == 0 && transitionState > 1))
        {
        	if (marker != null)
        	{
        		marker.drawCentered(g, boardImage, (int)marker.homeX, (int)marker.homeY + scrollOffset + (scrollOffset / 4), true);
        	}
        	if (markerGlow != null)
        	{
        		markerGlow.drawCentered(g, ImageManager.images[125], (int)markerGlow.homeX, (int)markerGlow.homeY + scrollOffset + (scrollOffset / 4), true);
        	}
        	player.drawCentered(g);
        	markerDrawnEarly = true;
        }
        g.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
        
        // Layer 1 moves 1.25 times scrollOffset and layer 2 1.5 times, ahead of the foreground.
        if (bubbleEnabled[1])
        {
            g.drawImage(bubbleTwo, (int)bubblePositions[1][0][0], (int)bubblePositions[1][0][1] + bubbleOffset2 + scrollOffset + (scrollOffset / 4), 33);
            g.drawImage(bubbleTwo, (int)bubblePositions[1][1][0], (int)bubblePositions[1][1][1] + bubbleOffset2 + scrollOffset + (scrollOffset / 4), 33);
            g.drawImage(bubbleTwo, (int)bubblePositions[1][2][0], (int)bubblePositions[1][2][1] + bubbleOffset2 + scrollOffset + (scrollOffset / 4), 33);
        }
        if (bubbleEnabled[2])
        {
            g.drawImage(bubbleThree, (int)bubblePositions[2][0][0], (int)bubblePositions[2][0][1] + bubbleOffset3 + scrollOffset + (scrollOffset / 2), 33);
            g.drawImage(bubbleThree, (int)bubblePositions[2][1][0], (int)bubblePositions[2][1][1] + bubbleOffset3 + scrollOffset + (scrollOffset / 2), 33);
            g.drawImage(bubbleThree, (int)bubblePositions[2][2][0], (int)bubblePositions[2][2][1] + bubbleOffset3 + scrollOffset + (scrollOffset / 2), 33);
        }
        // The score shows only when a house was drawn, it is visible and the player is not in
        // frame 1.
        if (levelPos != -1 && levelNodes[levelPos].visible && player.frameIndex != 1)
        {
            // Score of the current level at the bottom center.
            g.drawImage(ImageManager.images[199], ScreenMetrics.halfWidth - (ImageManager.images[199].getWidth() >> 1), ScreenMetrics.screenHeight - ImageManager.images[199].getHeight() + (ImageManager.images[199].getHeight() >> 2) + scrollOffset + (scrollOffset / 4), 6);
            // tensWidth is reused as the total width of the icon plus a space and the score, so
            // the pair can be centered.
            tensWidth = ImageManager.images[87].getWidth() + FontManager.stringWidth(0, " " + levelScores[currentWorld][currentLevel]);
            // The score text is lifted two scaled pixels.
            int contrast = ImageManager.scaleAndShrink(2);
            g.drawImage(ImageManager.images[87], ScreenMetrics.halfWidth - (tensWidth >> 1), ScreenMetrics.screenHeight - ImageManager.images[199].getHeight() + (ImageManager.images[199].getHeight() >> 2) + scrollOffset + (scrollOffset / 4), 6);      	
        	FontManager.drawString(g, 0, "" + levelScores[currentWorld][currentLevel], ImageManager.images[87].getWidth() + FontManager.stringWidth(0, " ") + (ScreenMetrics.halfWidth - (tensWidth >> 1)), (ScreenMetrics.screenHeight - ImageManager.images[199].getHeight()) + (ImageManager.images[199].getHeight() >> 2) + scrollOffset + (scrollOffset / 4) - contrast, 6, 0xFFFFFFFF);
        }
        
        if (!markerDrawnEarly)
        {
        	if (marker != null)
        	{
        		marker.drawCentered(g, boardImage, (int)marker.homeX, (int)marker.homeY + scrollOffset + (scrollOffset / 4), true);
        	}
        	if (markerGlow != null)
        	{
        		markerGlow.drawCentered(g, ImageManager.images[125], (int)markerGlow.homeX, (int)markerGlow.homeY + scrollOffset + (scrollOffset / 4), true);
        	}
            player.drawCentered(g);        
        }                
        
        // Buttons are drawn last among the map items, at screen coordinates without camera or
        // scrollOffset.
        paintButtons(g);   

        // The price shows for the world in player.world, only while no transition runs and the
        // player is idle.
        if (worldOpened[player.world] == false && transitioning == false && player.frameIndex == 0)
        {
            // Price of the locked world.
            tensWidth = ImageManager.images[73].getWidth() + FontManager.stringWidth(1, "" + starThresholds[currentWorld]);
            // The cost comes from starThresholds[currentWorld], e.g. 275 for world 2, centered
            // with its icon, with string 47 one icon height below.
            g.drawImage(ImageManager.images[73], ScreenMetrics.halfWidth - (tensWidth >> 1), buttonY, 20);    	
        	FontManager.drawString(g, 1, "" + starThresholds[currentWorld], ImageManager.images[73].getWidth() + (ScreenMetrics.halfWidth - (tensWidth >> 1)), (buttonY) + (ImageManager.images[73].getHeight() >> 1), 6, 0xFFFFFFFF);
            FontManager.drawString(g, 1, LanguageLoader.strings[47], ScreenMetrics.halfWidth, (buttonY + ImageManager.images[73].getHeight()) + (ImageManager.images[73].getHeight() >> 1), 3, 0xFFFFFFFF);
        }        
        
        // Overlay icons show only while the player is idle and no popup is up.
        if (player.frameIndex == 0 && BubbleGame.objectLayer.getState() == 0)
        {
            BubbleGame.drawOverlayIcons(g, 21, 0xFFFFFFFF);
        }        
        
        // Coin counter at the top right.
        tensWidth = ImageManager.images[22].getWidth();
        // The coin icon is centered half an image 22 width from the right edge plus the margin;
        // the score is centered one full width in from the same edge.
        g.drawImage(ImageManager.images[74], ScreenMetrics.screenWidth - (ImageManager.images[22].getWidth() >> 1) - BubbleGame.margin, (ImageManager.images[22].getHeight() >> 1) + BubbleGame.margin, 3);
        FontManager.drawString(g, 0, "" + BubbleGameScreen.score, ScreenMetrics.screenWidth - tensWidth - BubbleGame.margin - (FontManager.stringWidth(0, "" + BubbleGameScreen.score) >> 1), (ImageManager.images[22].getHeight() >> 1) + BubbleGame.margin - ImageManager.scaleAndShrink(2), 3, 0xFFFFFFFF);
        
    }

    /**
     * Example: width 100 at screen X -40 has its right edge at 10 and counts as visible; at -60
     * the right edge is -10 and it does not.
     */
    public static boolean isOnScreen(float x, int actorWidth)
    {
        // True when an item of the given width centered at x overlaps the screen horizontally.
        return toScreenX(x) + (actorWidth >> 1) > 0 && toScreenX(x) - (actorWidth >> 1) < ScreenMetrics.screenWidth;
    }
    /**
     * Sets the flags only; update() runs the steps, starting at 0, from the next frame.
     */
    private static void startTransition(int direction)
    {
        transitionDirection = direction;
        transitioning = true;
        transitionState = 0;
    }
    private static void scrollClouds(long elapsedTime)
    {
        // Moves each cloud to the left at its own speed and wraps it to the right
        // once it has left the screen.
        for (int i = 0; i < cloudPositions.length; i++)
        {
            // Moves each cloud left by its speed times elapsed milliseconds over 1000.
            cloudPositions[i][0] -= ((cloudPositions[i][2] * elapsedTime) / 1000f);
            if (cloudPositions[i][0] + ((ImageManager.images[i + 117].getWidth()) >> 1) < 0)
            {
                // Wrapping places the cloud half its width past the right edge, so it re-enters
                // from off screen.
                cloudPositions[i][0] = ScreenMetrics.screenWidth + ((ImageManager.images[i + 117].getWidth()) >> 1);
            }
        }
    }
    private static void paintClouds(CanvasPainter g)
    {
        for (int i = 0; i < cloudPositions.length; i++)
        {
            g.drawImage(ImageManager.images[i + 117], (int)cloudPositions[i][0], (int)(cloudPositions[i][1]) + 0, 3);
        }
    }

    
    /**
     * Shows houses 0 up to stars - 1 and resets their tween, e.g. 3 stars show 0, 1 and 2; it
     * hides nothing.
     */
    private static void unlockLevels(int _world)
    {
        // Makes every level house the player has reached in the given world visible.
        for (int i = 0; i < levelNodes.length; i++)
        {
            if (levelStars[_world] > i)
            {
                levelNodes[i].visible = true;
                levelNodes[i].tweenMode = 0;
            }
        }
    }
    
    /**
     * While idle each button slides in or out by progress and world; otherwise all slide out.
     * Every button is updated at the end either way.
     */
    private static void unlockButtons(long elapsedTime)
    {
        
        if (player.frameIndex == 0) // Idle            
        {
            if (AppState.getOrientation() == 1 && AppState.displayMode == AppState.displayModeMax)
            {
                // Row 0 of buttonPositions is the default layout. Row 1 is filled only under this
                // same AppState condition, and it is used while the board is hidden.
                final int pos = (marker.visible ? 0 : 1);
                for (int i = 0; i < buttonPositions[pos].length; i++)
                {
                    buttons[i].homeX = buttonPositions[pos][i][0];
                    buttons[i].homeY = buttonPositions[pos][i][1];
                }                                
            }            
            // Previous level button.
            if ((levelProgress[currentWorld] + 1) > 1 && buttons[0].visible == false)
            {            
                buttons[0].visible = true;
                buttons[0].startSlideIn(300L);                
            }
            // Next level button.
            if ((levelProgress[currentWorld] + 1) <= levelStars[currentWorld] && marker.visible == false && buttons[1].visible == false)
            {
                buttons[1].visible = true;
                buttons[1].startSlideIn(300L);
            }
            // Previous world button, only when there is a world before the current one.
            if (currentWorld > 0 && (marker.visible == false || markerGlow.visible == true))
            {
                if (buttons[2].visible == false)
                {
                    buttons[2].visible = true;
                    buttons[2].startSlideIn(300L);                    
                }
            }
            else
            {
                // The slide-out starts only for a visible button with getTweenFixedX() or
                // getTweenFixedY() at 0.
                if (buttons[2].visible && (buttons[2].getTweenFixedX() == 0 || buttons[2].getTweenFixedY() == 0))
                {
                    buttons[2].startSlideOut(300L);                    
                }
            }                
            // Next world button, only when there is a world after the current one.
            if (currentWorld < 3 && (marker.visible == false || markerGlow.visible == true))
            {
                if (buttons[3].visible == false)
                {
                    buttons[3].visible = true;
                    buttons[3].startSlideIn(300L);
                }
            }
            else
            {
                if (buttons[3].getTweenFixedX() == 0 || buttons[3].getTweenFixedY() == 0)
                {
                    buttons[3].startSlideOut(300L);
                }            
            }
        }        
        else
        {
            // Hide all navigation buttons while the player is not idle.
            for (Actor b : buttons)
            {
                // Checking tweenMode 2 keeps an already running slide-out from restarting every
                // frame.
                if (b.visible && b.tweenMode != 2)
                {
                    b.startSlideOut(300L);                    
                }
            }
        }
        // Hidden buttons are updated too, so their tweens keep running.
        for (Actor b : buttons)
        {            
            b.update(elapsedTime);
        }        
    }    
    
    private static void paintButtons(CanvasPainter g)
    {
        for (int i = 0; i < buttons.length; i++)
        {
            // Button i uses image 126 + i.
            buttons[i].drawCentered(g, ImageManager.images[i + 126], (int)buttons[i].homeX, (int)buttons[i].homeY, true);
        }
    }
    
    /**
     * With a camera step of 80, layer 0 moves 40, layer 1 80 and layer 2 120 pixels, opposite to
     * the camera.
     */
    private static void scrollBubbles()
    {        
        // Moves the background layers with the camera at different speeds and
        // recenters them when the middle copy leaves the recycle window.
        for (int i = 0; i < bubbleEnabled.length; i++)
        {
            if (bubbleEnabled[i])
            {
                if (movingLeft || movingRight)
                {
                    for (float[] pos : bubblePositions[i])
                    {
                        float fixedStep = scrollStepX;
                        if (i == 0)
                        {
                            fixedStep /= 2;
                        }
                        else if (i != 1)
                        {
                            fixedStep += fixedStep / 2;
                        }
                        pos[0] -= fixedStep;                            
                    }                                                                        
                }
                // When the middle copy leaves the band from -halfWidth to screenWidth + halfWidth,
                // all three copies are put back at their starting X.
                if (bubblePositions[i][1][0] > ScreenMetrics.screenWidth + ScreenMetrics.halfWidth || bubblePositions[i][1][0] < -ScreenMetrics.halfWidth)
                {
                    bubblePositions[i][0][0] = (0 - ScreenMetrics.halfWidth + 0);
                    bubblePositions[i][1][0] = (ScreenMetrics.halfWidth + 0);
                    bubblePositions[i][2][0] = (ScreenMetrics.screenWidth + ScreenMetrics.halfWidth + 0);
                }
            }
        }
    }
    
	/**
	 * The gradient fades from the previous world's colors to the current ones, and fadeAlpha 0
	 * restarts that fade.
	 */
	private static void applyWorldColors()
	{
		targetColors[0] = worldColors[previousWorld][0];
		targetColors[1] = worldColors[previousWorld][1];
		currentColors[0] = worldColors[currentWorld][0];
		currentColors[1] = worldColors[currentWorld][1];
		fadeAlpha = 0;
	}
	
    /**
     * Must run after currentWorld has changed; it resets the board and glow to hidden before
     * showing the houses of the new world.
     */
    private static void placeOnLevel()
    {
        // Moves the camera and the player to the current level of the new world
        // and updates the visibility of the level actors.
        cameraY = ScreenMetrics.halfHeight;
                
        player.homeY = baseline + ImageManager.scaleAndShrink(5);        
        player.world = currentWorld;
        
        marker.visible = false;
        markerGlow.visible = false;
        
        currentLevel = (levelProgress[currentWorld]);
        // Without progress the camera and player go to the world start and every house and lock is
        // hidden until unlockLevels() shows the reached houses again.
        if (LevelScreen.levelProgress[currentWorld] == -1)
        {            
            cameraX = (0 * levelSpacing);
            player.homeX = (cameraX - (stepWidth / 2));
            for (Actor actor : LevelScreen.levelNodes)
            {
                actor.visible = false;
            }
            for (Actor actor : LevelScreen.levelLocks)
            {
                actor.visible = false;
            }
        }
        else
        {
            // With progress the camera lands on the saved house, e.g. progress 2 at 2880 with
            // spacing 960, and that house and its lock are shown.
            cameraX = ((levelProgress[currentWorld] + 1) * levelSpacing);
            player.homeX = (cameraX - (stepWidth / 2));
            levelNodes[levelProgress[currentWorld]].visible = true;
            levelLocks[levelProgress[currentWorld]].visible = true;            
        }                                                         
        unlockLevels(currentWorld);                          
    }
}
