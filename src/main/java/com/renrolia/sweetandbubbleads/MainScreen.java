/*
 * Runs the game's front-end screens as a state machine on BubbleGame.state: enterMode prepares
 * images, sprites and positions for the current state, updateMode reads keys and touches and
 * advances timers with BubbleGame.frameDelta, and paintMode draws that same state. All three share
 * static fields, chiefly the six panel sprites, fadeAlpha, the eight-slot name buffer, the volume
 * slider positions and two five-row score tables. Screens leave through BubbleGame.requestState,
 * several only after their sprites have slid out. Scores go from enterMode's insert and sort,
 * through the fetch in showSubmitDialog and the check in validateTable, into drawScoreTable's
 * cached images.
 */
package com.renrolia.sweetandbubbleads;

import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.Log;

import com.renrolia.sweetandbubbleads.screens.IntroScreen;
import com.renrolia.sweetandbubbleads.loader.LoaderFacade;
import com.renrolia.sweetandbubbleads.scene.BubbleScene;
import com.renrolia.sweetandbubbleads.scene.MovingSprite;
import com.renrolia.sweetandbubbleads.scene.PulseScreen;
import com.renrolia.sweetandbubbleads.level.Actor;
import com.renrolia.sweetandbubbleads.ui.BannerBase;
import com.renrolia.sweetandbubbleads.ui.SnapScroller;
import com.renrolia.sweetandbubbleads.banner.GlowPanel;

import java.text.SimpleDateFormat;
import java.util.Date;

import javax.microedition.ActivityMain;
import javax.microedition.AppState;
import javax.microedition.graphics.CanvasPainter;
import javax.microedition.graphics.Image;

// ============================================================
// MODO JUEGO Y MENU
// ============================================================
public final class MainScreen {

    // ------------------------------------------------------------------
    // Fields - credits scroll
    // ------------------------------------------------------------------
    public static int scrollOffset;
    /**
     * End point of the credits scroll, set on the sixteenth corner tap to panelHeight plus
     * screenHeight. The draw y of the text is screenHeight + panelHeight/2 - scrollOffset, so with
     * screenHeight 1280 and panelHeight 1200 it starts at 1880 and ends at -600.
     */
    public static int scrollTarget;
    /**
     * Height of the credits block: creditScrollRange rows of one and a half font-0 heights.
     */
    public static int panelHeight;
    /**
     * Used as the alpha of the dimmed snapshot behind the credits; it rises to about 180, holds
     * while the text scrolls and falls back to 0.
     */
    public static int spinAngle;
    /**
     * Credits step: 0 raises spinAngle, 1 scrolls, 2 lowers spinAngle and ends the credits.
     */
    public static int spinPhase;

    // ------------------------------------------------------------------
    // Fields - Object references
    // ------------------------------------------------------------------
    private static GameScreen menuView;
    /**
     * Confirm button of the name screen, created on the first touch-device entry to state 4 and
     * reused; its visible flag and tween mode decide when a confirm or typing is taken.
     */
    private static MovingSprite inputPanel;
    /**
     * Three offscreen page images for the info screen (state 10), filled with text on the first
     * paint after entry.
     */
    private static Image[] orbImages;
    /**
     * Two offscreen images holding the rendered score tables of state 12.
     */
    private static Image[] tableImages;
    /**
     * Shared by states 10 and 12: false means the offscreen pages must be rendered on the next
     * paint that shows them. Each entry to those states sets it false after allocating new images.
     */
    private static boolean imagesLoaded;

    // ------------------------------------------------------------------
    // Fields - int. Vars
    // ------------------------------------------------------------------
    private static int nextMode;
    /**
     * Table index being fetched in state 11: 0 first, then 1 once table 0 was handled without
     * error. It is also the index handed to validateTable.
     */
    private static int dialogStep;
    /**
     * True from a successful fetch request until the loader is idle again; while set, state 11
     * waits for the reply and state 12 does not draw the tables.
     */
    private static boolean waitingForServer;
    /**
     * Time state 1 was entered; the splash fade and the splash exit timing are both measured from
     * it against BubbleGame.frameStartTime.
     */
    private static long modeStartTime;
    /**
     * Target state chosen before a timed exit: 4, 5 or 6 after the splash, 5 or 6 once the name
     * screen has slid away, and 4, 6 or 100 when the menu finishes.
     */
    private static int nextGameMode;
    /**
     * Y of the first about line in state 9; later lines are placed below it in rowSpacing steps.
     */
    private static int menuY;
    /**
     * Year and month parsed from today's date each time state 9 is entered.
     */
    private static int dateYear;
    private static int dateMonth;
    /**
     * On-screen keyboard for name entry; only created on touch devices whose inputMode is not 2,
     * which is also the only case where updateNameInput reads it.
     */
    private static VirtualKeyboard nameKeyboard;
    /**
     * Horizontal offset of the whole name screen. enterMode starts it at screenWidth,
     * updateNameInput moves it toward 0, and after confirmation updateMode increases it until it
     * exceeds screenHeight and the state changes.
     */
    private static int nameScroll;
    /**
     * Number of used slots in nameChars, kept between 0 and 8; slots from nameLength on hold
     * spaces.
     */
    private static int nameLength;
    private static long lastTypeTime;
    /**
     * Paging scroller: three pages for the info screen and tableCount pages for the score screen;
     * getItemOffset gives each page's x shift and getSelected the page highlighted in the dot row.
     */
    public static SnapScroller particles;
    private static long elapsedMs;
    /**
     * Set once the name is accepted; from then the name screen only slides out.
     */
    private static boolean nameConfirmed;
    /**
     * True when at least one used slot holds a non-space character; the confirm panel only slides
     * in while it is true.
     */
    private static boolean nameValid;
    /**
     * These three hold y positions in the options screen: the centre of the effects row, the
     * centre of the music row and the centre of the language button drawn from image 207.
     */
    private static int leftBubbleX;
    private static int rightBubbleX;
    private static int centerBubbleX;
    /**
     * leftKnobY and rightKnobY are the y of the two volume bars and their knobs; leftKnobX and
     * rightKnobX, also y values, place each row's label half a font height above the row centre.
     */
    private static int leftKnobY;
    private static int rightKnobY;
    private static int leftKnobX;
    private static int rightKnobX;
    /**
     * Screen x of the effects and music knobs, kept within the bar, which is sliderLength wide and
     * centred on halfWidth.
     */
    private static int sliderLeftX;
    private static int sliderRightX;
    /**
     * Width of bar image 206, the full travel of both volume sliders.
     */
    private static float sliderLength;
    /**
     * Taps counted in the bottom-left corner of the about screen; the sixteenth toggles the cheat
     * and resets the count.
     */
    private static int holdCounter;
    /**
     * Screen-sized image drawn dimmed behind the credits; created on first use and kept.
     */
    private static Image pauseSnapshot;
    /**
     * Taps counted in the top-right corner of the about screen toward starting the credits.
     */
    private static int pauseTicks;
    /**
     * True while the credits run; state 9 then skips its normal input and sprite updates and runs
     * the spinPhase steps instead.
     */
    private static boolean pauseActive;
    /**
     * Set when the credits start scrolling; the next state 9 paint passes it to drawLines once and
     * clears it.
     */
    private static boolean pauseSoundPending;
    /**
     * Alpha, 0 to 255, at which paintFadeOverlay draws the background over the scene; stepFade
     * moves it.
     */
    public static int fadeAlpha;
    public static Image backgroundImage;
    /**
     * Result of the ranking exchange: enterMode sets 0 for state 12, validateTable sets 2 on
     * unusable data or 3 on success, and state 11 sets 2 when the loader reports load state 2. A
     * value of 2 opens the error panel.
     */
    public static int menuState;
    /**
     * Player's score for table 0, written into tableA's last row on entry to state 12; scoreB
     * plays the same part for tableB.
     */
    public static int scoreA;
    static int frameCounter;
    public static int cheatBlinkTimer;

    // ------------------------------------------------------------------
    // Fields - static non-final
    // ------------------------------------------------------------------
    private static final int FADE_STEP = ScreenMetrics.framesPerStep * 8;
    public static float pulseScale = 1.0F + ImageManager.scaleFloat( 0.08F );
    /**
     * Six shared panel sprites, created once in state 6: 0 the board (image 5), 1 the image 7
     * panel, 2 the image 167 title, 3 the inner panel (image 6), 4 the image 180 header and 5 the
     * image 185 sprite. States 7, 9, 10 and 12 position and slide them, and their updates touch
     * all six.
     */
    private static Actor[] sprites = new Actor[6];
    /**
     * Empty until a name is confirmed; after state 4 confirms it, it is exactly eight characters
     * with spaces padding the end. Several state choices test it for emptiness.
     */
    public static String playerName = "";
    /**
     * Set with the name to appendTimeSuffix("2"); drawScoreTable finds the player's row by
     * matching it against column 2.
     */
    public static String playerPassword = "";
    /**
     * Score table chosen in state 12: 0, 1, or -1 for none, in which case selecting does nothing.
     */
    public static int selectedTable = -1;
    /**
     * Per table: tableSubmitted set means the received copy passed validation and the player's row
     * is highlighted; enterMode inserts the local score only while both this and tableAccepted are
     * false.
     */
    public static boolean[] tableSubmitted = new boolean[2];
    public static boolean[] tableAccepted = new boolean[2];
    /**
     * Set when the menu finishes in mode 1 after a run from 992 or 993, for the table that run
     * used.
     */
    public static boolean[] tableUnlocked = new boolean[2];
    /**
     * Number of score tables; it sizes the paging scroller and tableBackup's columns and bounds
     * the table loops of state 12.
     */
    public static int tableCount = 2;
    /**
     * Default rows of name, score and password. Scores must parse as ints for sortScores and
     * insertScore. Row 4, the lowest after sorting, is where enterMode puts the player's entry.
     */
    public static String[][] tableA = { { "ABC_Z", "5000", "pass" }, { "NMS_Z", "1000", "pass" }, { "GHI_Z", "3000", "pass" },
            { "JKM_Z", "2000", "pass" }, { "DEF_Z", "4000", "pass" } };
    public static String[][] tableB = { { "DEF_E", "4000", "pass" }, { "ABC_E", "5000", "pass" }, { "GHI_E", "3000", "pass" },
            { "NMS_E", "1000", "pass" }, { "JKM_E", "2000", "pass" } };
    /**
     * Five rows by tableCount columns; validateTable stores each row's name and score in columns 0
     * and 1, so it relies on tableCount being at least 2.
     */
    public static String[][] tableBackup = new String[5][tableCount];
    public static int scoreB = 0;

    // ------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------
    static final byte[][] digitGlyphs = {
        {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}
    };
    static final byte[] sentinelBytes = {
        ( byte ) 0xff, ( byte ) 0xff, ( byte ) 0xff
    };
    static final int layoutTop = ScreenMetrics.sixteenthHeight;
    static final int layoutGap = ScreenMetrics.thirtySecondHeight;
    /**
     * Line pitch of font 1, used both to centre the about lines in enterMode and to space them in
     * paintMode.
     */
    private static final int rowSpacing = FontManager.getHeight( 1 );

    private static final String[] letterGroups = { "ABC", "DEF", "GHI", "JKL", "MNO", "PQRS", "TUV", "WXYZ" };

    /**
     * Eight-slot name buffer; slots past nameLength hold spaces, which lets the confirm step build
     * a padded name from all eight.
     */
    public static char[] nameChars = new char[] { ' ', ' ', ' ', ' ', ' ', ' ', ' ', ' ' };

    // index of the slider currently dragged in the options screen, -1 for none
    private static int focusedChoice = -1;

    /**
     * Text of the credits roll drawn by drawLines in state 9; the "\n" entries are passed through
     * as separate lines.
     */
    public static final String[] creditLines = new String[] {
            // SUBTITULO
            "BRIGHTLEAF PRESENTS", "\n",
            // TITULO DEL JUEGO
            "S W E E T  &  B U B B L E", "\n", "\n", "\n",
            // PROJECT MANAGER
            "PROJECT MANAGER", "Adrian Holt", "\n", "\n",
            // GAME DESIGNER
            "GAME DESIGNER",
            "Bruno Castell",
            "\n", "\n",
            // PROGRAMANDO
            "DEVELOPED BY",
            "Carlos Denby",
            "Dario K. Ellis",
            "Emil Faro",
            "Felix Garland",
            "Gabriel Hanner",
            "\n", "\n",
            // ARTE GRAFICO
            "GRAPHIC ART",
            "Hector Ivars",
            "Ignacio Jarvis",
            "Joan Keller",
            "Lena Marsh",
            "Marco Nyland",
            "Nico R. Oster",
            "Oscar Pell",
            "Pablo Quint",
            "Rafael Sorn",
            "\n", "\n",
            // QUALITY ASSURANCE
            "TESTING",
            "Samuel Trent",
            "Tomas Ulver",
            "Vera Wynn",
            "Yusuf Zarin",
            "Zaid Zarin" };

    /**
     * Row count used to size the credits panel: 40 rows of one and a half font-0 heights, so a
     * font height of 20 gives 40 × 30 = 1200.
     */
    public static final int creditScrollRange = 40;

    // ------------------------------------------------------------------
    // <init> - constructor
    // ------------------------------------------------------------------
    public MainScreen() { }

    // ------------------------------------------------------------------
    // enterMode
    // ------------------------------------------------------------------
    public static void enterMode() {

        // Every state except the splash (state 1) requests this shared set before its own case
        // runs.
        if( BubbleGame.state != 1 ) {

            ImageManager.resetMasks();
            ImageManager.requestImage( 5 );
            ImageManager.requestImage( 7 );
            ImageManager.requestImage( 9 );
            ImageManager.requestImage( 76 );
            ImageManager.requestImage( 18 );
            ImageManager.requestImage( 21 );
            ImageManager.requestImage( 16 );
            ImageManager.requestImage( 17 );
            ImageManager.requestImage( 18 );
            ImageManager.requestImage( 21 );
            ImageManager.requestImage( 20 );
            ImageManager.requestImage( 215 );
            ImageManager.requestImage( 10 );
            ImageManager.requestImage( 12 );
            ImageManager.requestImage( 13 );
            ImageManager.requestImage( 120 );
            ImageManager.requestImage( 1 );
        }

        switch( BubbleGame.state ) {
            case 1:
                // The splash loads the image table first, clears earlier requests and asks only
                // for images 0 and 4; modeStartTime starts the timed fade used by both paint and
                // update.
                ImageManager.loadImageTable();
                ImageManager.resetMasks();
                ImageManager.requestImage( 0 );
                ImageManager.requestImage( 4 );
                ImageManager.updateCache( false );
                BubbleGame.stateFrames = 0;
                modeStartTime = System.currentTimeMillis();
            break;

            case 2:
                ImageManager.requestImage( 4 );
                ImageManager.requestImage( 144 );
                ImageManager.requestImage( 159 );
                ImageManager.requestImage( 152 );
                ImageManager.requestImage( 145 );
                ImageManager.updateCache( false );
                // The language picker draws over the blurred background, so buildBackground runs
                // after the four layer images it uses have gone through updateCache.
                buildBackground();
                // ReelPicker gets the language names and digit rows and is centred on the screen;
                // with cycleOnSelect off, updateMode reads the pick through isSelected and
                // getCurrentIndex.
                ReelPicker.init( LanguageLoader.languageNames, digitGlyphs, -1, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 0, LanguageLoader.languageNames.length, ScreenMetrics.eighthHeight );
                ReelPicker.cycleOnSelect = false;
            break;

            case 3:
                // Arrival from 992 or 993 gives the menu another item set, image 3 instead of
                // images 2, 128, 129, 210 and 73, and setupLevel arguments 2 and true; updateMode
                // then returns to the score screen with that table selected.
                if( BubbleGame.prevState != 992 && BubbleGame.prevState != 993 ) {
                    ImageManager.requestImage( 2 );
                    ImageManager.requestImage( 128 );
                    ImageManager.requestImage( 129 );
                    ImageManager.requestImage( 210 );
                    ImageManager.requestImage( 73 );
                } else {
                    ImageManager.requestImage( 3 );
                }
                ImageManager.requestImage( 144 );
                ImageManager.requestImage( 159 );
                ImageManager.requestImage( 152 );
                ImageManager.requestImage( 145 );
                // updateCache gets true here, unlike the other states that pass a constant.
                ImageManager.updateCache( true );
                menuView = GameScreen.getInstance();

                if( BubbleGame.prevState != 992 && BubbleGame.prevState != 993 ) {
                    String[] items = new String[] {
                        LanguageLoader.strings[ 56 ],
                        LanguageLoader.strings[ 63 ],
                        LanguageLoader.strings[ 57 ],
                        LanguageLoader.strings[ 58 ],
                        LanguageLoader.strings[ 59 ],
                        LanguageLoader.strings[ 60 ],
                        LanguageLoader.strings[ 62 ],
                    };
                    ImageManager.images[ 16 ].getWidth();
                    ImageManager.images[ 16 ].getHeight();
                    menuView.setupLevel( items, ImageManager.images[ 7 ], ImageManager.images[ 2 ], ImageManager.images[ 120 ], 1, false );
                } else {
                    String[] items = new String[] {
                        LanguageLoader.strings[ 75 ],
                        LanguageLoader.strings[ 63 ],
                        LanguageLoader.strings[ 57 ],
                        LanguageLoader.strings[ 58 ],
                        LanguageLoader.strings[ 59 ],
                        LanguageLoader.strings[ 60 ],
                        LanguageLoader.strings[ 78 ],
                    };
                    ImageManager.images[ 16 ].getWidth();
                    ImageManager.images[ 16 ].getHeight();
                    menuView.setupLevel( items, ImageManager.images[ 7 ], ImageManager.images[ 3 ], ImageManager.images[ 120 ], 2, true );
                }

                buildBackground();
            break;

            case 4:
                ImageManager.requestImage( 144 );
                ImageManager.requestImage( 159 );
                ImageManager.requestImage( 152 );
                ImageManager.requestImage( 145 );
                ImageManager.updateCache( false );

                // A stored name is copied back into the buffer so it can be edited; playerName
                // must be at most eight characters or the copy overruns nameChars, which confirmed
                // names satisfy.
                if( !playerName.equals( "" ) ) {
                    for( int n = 0; n < playerName.length(); n++ ) {
                        nameChars[ n ] = playerName.charAt( n );
                    }
                    playerName.length();
                    nameLength = playerName.length();
                }

                // lastChar is cleared so a key pressed before entry is not typed, and nameScroll
                // starts one screen width to the right so updateNameInput slides the screen in.
                BubbleGame.lastChar = '\0';
                nameScroll = ScreenMetrics.screenWidth;
                nameConfirmed = false;
                nameValid = false;

                if( BubbleGame.hasTouch ) {
                    // The keyboard's y offset is an eighth of the height, reduced by 1/128 of the
                    // height in layoutMode 0.
                    int nKbdOffsetY = AppState.layoutMode == 0 ? ScreenMetrics.eighthHeight - ScreenMetrics.screenHeight / 128 : ( int ) ScreenMetrics.eighthHeight;
                    if( AppState.inputMode != 2 ) {
                        // Total keyboard height: an eighth of the screen height per row plus a
                        // scaled 6-pixel gap between rows, so 4 rows, eighthHeight 100 and a gap
                        // of 6 give 418. The keyboard is placed that far above an area of one and
                        // a quarter image 16 heights plus the margin.
                        int nKeyHeight = ScreenMetrics.eighthHeight * VirtualKeyboard.keyRows.length + ImageManager.scaleInt( 6 ) * ( VirtualKeyboard.keyRows.length - 1 );
                        nameKeyboard = new VirtualKeyboard( ScreenMetrics.screenHeight - nKeyHeight - ImageManager.images[ 16 ].getHeight() - ImageManager.images[ 16 ].getHeight() / 4 - BubbleGame.margin, ScreenMetrics.twelfthWidth, nKbdOffsetY,
                                ImageManager.scaleInt( 2 ), ImageManager.scaleInt( 6 ) );
                    }
                    if( inputPanel == null ) {
                        inputPanel = new IdleBaseTask();
                    }
                    // The confirm panel starts hidden at the bottom centre, half a margin above
                    // the edge, sized to image 10; updateMode shows it once the name holds a
                    // non-space character.
                    inputPanel.visible = false;
                    inputPanel.homeX = ScreenMetrics.halfWidth;
                    inputPanel.homeY = ScreenMetrics.screenHeight - ImageManager.images[ 10 ].getHeight() / 2 - BubbleGame.margin / 2;
                    inputPanel.setWidth( ImageManager.images[ 10 ].getWidth() );
                    inputPanel.setHeight( ImageManager.images[ 10 ].getHeight() );
                    buildBackground();
                }
            break;

            case 5:
                IntroScreen.setupScreen();
            break;

            case 6:
                BubbleScene.start();
                // Track 0 is restarted only if another track is playing, so coming back here while
                // it plays leaves it running.
                if( SoundManager.currentMusic != 0 ) {
                    SoundManager.stopMusic();
                    SoundManager.playMusic( 0, true );
                }
                // The sprites are built only on the first entry; later entries keep their
                // positions and tween states. Each is centred horizontally and given kind 9.
                if( sprites[ 0 ] == null ) {
                    for( int i = 0; i < ( sprites.length ); i++ ) {
                        if( i == 0 ) {
                            sprites[ i ] = new TimerStepOne( ImageManager.images[ 5 ].getWidth(), ImageManager.images[ 5 ].getHeight() );
                            sprites[ i ].homeX = ScreenMetrics.halfWidth;
                            sprites[ i ].kind = 9;
                        } else if( i == 1 ) {
                            sprites[ i ] = new TimerStepTwo( ImageManager.images[ 7 ].getWidth(), ImageManager.images[ 7 ].getHeight() );
                            sprites[ i ].homeX = ScreenMetrics.halfWidth;
                            sprites[ i ].homeY = ScreenMetrics.halfHeight;
                            sprites[ i ].kind = 9;
                        } else if( i == 3 ) {
                            sprites[ i ] = new ResetFlagTask( ImageManager.images[ 6 ].getWidth(), ImageManager.images[ 6 ].getHeight() );
                            sprites[ i ].homeX = ScreenMetrics.halfWidth;
                            sprites[ i ].kind = 9;
                        } else if( i == 4 ) {
                            sprites[ i ] = new TimedRetryTask( ImageManager.images[ 180 ].getWidth(), ImageManager.images[ 180 ].getHeight() );
                            sprites[ i ].homeX = ScreenMetrics.halfWidth;
                            sprites[ i ].kind = 9;
                        } else if( i == 2 ) {
                            sprites[ i ] = new TimedRetryTaskAlt( ImageManager.images[ 167 ].getWidth(), ImageManager.images[ 167 ].getHeight() );
                            sprites[ i ].homeX = ScreenMetrics.halfWidth;
                            // The title sprite alone is shrunk on x and given setY 220.
                            sprites[ i ].shrinkX();
                            sprites[ i ].setY( 220 );
                            sprites[ i ].kind = 9;
                        } else if( i == 5 ) {
                            sprites[ i ] = new NoOpTimedTask( ImageManager.images[ 185 ].getWidth(), ImageManager.images[ 185 ].getHeight() );
                            sprites[ i ].homeX = ScreenMetrics.halfWidth;
                            sprites[ i ].kind = 9;
                        }
                    }
                }

                PulseScreen.setPulseLevel( 0 );

                // Only arrivals from states below 6 call buildBackground, which itself does
                // nothing once backgroundImage exists.
                if( BubbleGame.prevState < 6 ) {
                    buildBackground();
                }
            break;

            case 7: {
                focusedChoice = -1;
                short centerY = ScreenMetrics.halfHeight;
                sprites[ 0 ].setY( 240 );
                // boardHeight is image 5's height scaled by getFixedY()/256; a 400-pixel image at 240 gives
                // 375.
                int boardHeight = sprites[ 0 ].getFixedY() * ImageManager.images[ 5 ].getHeight() / 256;
                // The inner panel uses setY 290 and the same scaling; its top is placed
                // widthDifference/2 below the board top, so its top margin equals each side
                // margin.
                sprites[ 3 ].setY( 290 );
                int innerHeight = sprites[ 3 ].getFixedY() * ImageManager.images[ 6 ].getHeight() / 256;
                sprites[ 0 ].homeY = centerY;

                int widthDifference = ( ImageManager.images[ 5 ].getWidth() - ImageManager.images[ 6 ].getWidth() );
                float fTop = sprites[ 0 ].homeY - boardHeight / 2;
                sprites[ 3 ].homeY = innerHeight / 2 + fTop + widthDifference / 2;
                // The title sprite's home is the board's top edge.
                sprites[ 2 ].homeY = sprites[ 0 ].homeY - boardHeight / 2;

                sprites[ 0 ].visible = true;
                sprites[ 3 ].visible = true;
                sprites[ 2 ].visible = true;

                // All three slide in over 420 ms; controls are drawn and handled only after sprite
                // 0's tween reaches 0.
                sprites[ 0 ].startSlideIn( 420L );
                sprites[ 3 ].startSlideIn( 420L );
                sprites[ 2 ].startSlideIn( 420L );

                int usableHeight = ( boardHeight - ScreenMetrics.twentyFourthHeight );
                int rowHeight = ( FontManager.getHeight( 0 ) + ImageManager.images[ 204 ].getHeight() );
                // gap splits the height left over after two label-and-bar rows and image 207 into
                // four gaps. With usableHeight 600, rowHeight 100 and image 207 100 high, it is (600 - 300) / 4 =
                // 75.
                int gap = ( usableHeight - ( rowHeight * 2 + ImageManager.images[ 207 ].getHeight() ) ) / 4;

                // Rows are stacked down from the top of usableHeight centred on centerY: effects
                // row, music row half a gap lower, then the language button. With centerY 640,
                // usableHeight 600, gap 75, rowHeight 100 and image 207 100 high they land at 465,
                // 602 and 789 (gap / 2 is 37).
                leftBubbleX = centerY - usableHeight / 2 + gap + rowHeight / 2;
                rightBubbleX = leftBubbleX + gap / 2 + rowHeight;
                centerBubbleX = rightBubbleX + gap / 2 + rowHeight / 2 + ImageManager.images[ 207 ].getHeight();
                leftKnobX = leftBubbleX - FontManager.getHeight( 0 ) / 2;
                leftKnobY = leftBubbleX + ImageManager.images[ 204 ].getHeight() / 2;
                rightKnobX = rightBubbleX - FontManager.getHeight( 0 ) / 2;
                rightKnobY = rightBubbleX + ImageManager.images[ 204 ].getHeight() / 2;
                sliderLength = ImageManager.images[ 206 ].getWidth();
                // Knobs start at the stored volume as a fraction of the bar: halfWidth 360, bar
                // 400 and volume 0.25 give 360 - 200 + 100 = 260.
                sliderLeftX = ( int ) ( ScreenMetrics.halfWidth - sliderLength / 2.0F + SoundManager.getSfxVolume() * sliderLength );
                sliderRightX = ( int ) ( ScreenMetrics.halfWidth - sliderLength / 2.0F + SoundManager.getMusicVolume() * sliderLength );
            break;
            }

            case 9: {
                fadeAlpha = 0;
                // Centres the about lines around halfHeight, then shifts them down by an eighth of
                // image 167's height.
                menuY = ScreenMetrics.halfHeight - ( ScreenMetrics.aboutLines.length - 1 ) * rowSpacing / 2 + ImageManager.images[ 167 ].getHeight() / 8;
                sprites[ 2 ].homeY = ScreenMetrics.halfHeight - ImageManager.images[ 7 ].getHeight() / 2;
                sprites[ 1 ].visible = true;
                sprites[ 2 ].visible = true;
                sprites[ 1 ].startSlideIn( 420L );
                sprites[ 2 ].startSlideIn( 420L );
                // Both tap counters restart, so the sixteen corner taps must all come within one
                // visit.
                holdCounter = 0;
                pauseTicks = 0;
                // Today's date is formatted as year/month/day and split on the slashes; only year
                // and month are kept.
                long lDate = System.currentTimeMillis();
                SimpleDateFormat sdf = new SimpleDateFormat( "yyyy/MM/d" );
                Date currentDate = new Date( lDate );
                String dateString = sdf.format( currentDate );
                String[] dateParts = dateString.split( "/" );
                dateYear = Integer.parseInt( dateParts[ 0 ] );
                dateMonth = Integer.parseInt( dateParts[ 1 ] );
                Log.i( "info", dateString );
            break;
            }

            case 10: {
                imagesLoaded = false;
                // The three page images are recreated on each entry so text drawn on a previous
                // visit is gone; imagesLoaded false makes the next paint draw it again.
                if( orbImages == null ) {
                    orbImages = new Image[ 3 ];
                }
                for( int i = 0; i < orbImages.length; i++ ) {
                    orbImages[ i ] = Image.create( ImageManager.images[ 6 ].getWidth(), ImageManager.images[ 6 ].getHeight() );
                }
                BubbleGame.pausedTime = BubbleGame.frameStartTime;
                // Three pages, each one screen width apart.
                particles = new SnapScroller( 3, ScreenMetrics.screenWidth );
                sprites[ 0 ].setY( 256 );
                sprites[ 0 ].homeY = ScreenMetrics.halfHeight + ImageManager.images[ 167 ].getHeight() / 4;
                sprites[ 3 ].setY( 256 );
                // The inner panel's top is placed half the width margin below the board top, as in
                // the options screen; sprite 5 sits on the board's bottom edge, inset by
                // scaleAndShrink(4).
                int widthDifference = ImageManager.images[ 5 ].getWidth() - ImageManager.images[ 6 ].getWidth();
                float fTop = sprites[ 0 ].homeY - ImageManager.images[ 5 ].getHeight() / 2 + ImageManager.images[ 6 ].getHeight() / 2;
                sprites[ 3 ].homeY = widthDifference / 2 + fTop;
                sprites[ 2 ].homeY = sprites[ 0 ].homeY - ImageManager.images[ 5 ].getHeight() / 2;
                sprites[ 5 ].homeY = sprites[ 0 ].homeY + ImageManager.images[ 5 ].getHeight() / 2 - ImageManager.images[ 185 ].getHeight() / 2 - ImageManager.scaleAndShrink( 4 );
                sprites[ 0 ].visible = true;
                sprites[ 3 ].visible = true;
                sprites[ 2 ].visible = true;
                sprites[ 5 ].visible = true;
                sprites[ 0 ].startSlideIn( 420L );
                sprites[ 2 ].startSlideIn( 420L );
                sprites[ 3 ].startSlideIn( 420L );
                sprites[ 5 ].startSlideIn( 420L );
            break;
            }

            case 11:
                // The fetch for table 0 starts here; updateMode asks for table 1 after that reply
                // is handled.
                dialogStep = 0;
                showSubmitDialog( 0, LanguageLoader.strings[ 100 ] );
                selectedTable = -1;
            break;

            case 12:
                menuState = 0;
                // The ranking store and images are reloaded for every arrival except from state
                // 11; updateCache gets true when coming from the menu.
                if( BubbleGame.prevState != 11 ) {
                    DataStore.open( "RNKDATA", 1 );
                    ImageManager.requestImage( 180 );
                    if( ScreenMetrics.englishImages ) {
                        ImageManager.requestImage( 181 );
                    } else {
                        ImageManager.requestImage( 182 );
                    }
                    ImageManager.requestImage( 183 );
                    ImageManager.requestImage( 184 );
                    ImageManager.requestImage( 6 );
                    ImageManager.updateCache( BubbleGame.prevState == 3 );
                }
                imagesLoaded = false;

                if( tableImages == null ) {
                    tableImages = new Image[ 2 ];
                }
                for( int i = 0; i < tableImages.length; i++ ) {
                    tableImages[ i ] = Image.create( ImageManager.images[ 6 ].getWidth(), ImageManager.images[ 6 ].getHeight() );
                }

                // While neither flag is set, the player's name and score replace row 4 and the
                // table is re-sorted. From the default tableA and a scoreA of 3500, the 4000 row
                // is replaced and the scores become 5000, 3500, 3000, 2000, 1000.
                if( !tableSubmitted[ 0 ] && !tableAccepted[ 0 ] ) {
                    tableA[ 4 ][ 0 ] = playerName;
                    tableA[ 4 ][ 1 ] = Integer.toString( scoreA );
                    sortScores( tableA );
                }
                if( !tableSubmitted[ 1 ] && !tableAccepted[ 1 ] ) {
                    tableB[ 4 ][ 0 ] = playerName;
                    tableB[ 4 ][ 1 ] = Integer.toString( scoreB );
                    sortScores( tableB );
                }

                // Arrival from 992 or a prior choice of 0 gives table 0, 993 or a prior 1 gives
                // table 1, arrival from 11 gives 0; otherwise the value stays, -1 included.
                if( BubbleGame.prevState == 992 || selectedTable == 0 ) {
                    selectedTable = 0;
                } else if( BubbleGame.prevState == 993 || selectedTable == 1 ) {
                    selectedTable = 1;
                } else if( BubbleGame.prevState == 11 ) {
                    selectedTable = 0;
                }

                // A new scroller on each entry resets paging to its start; waitingForServer false
                // lets paint show the tables.
                particles = new SnapScroller( tableCount, ScreenMetrics.screenWidth );
                waitingForServer = false;

                sprites[ 0 ].setY( 256 );
                sprites[ 0 ].homeY = ScreenMetrics.halfHeight + ImageManager.images[ 180 ].getHeight() / 4;
                sprites[ 3 ].setY( 256 );
                sprites[ 3 ].homeY = sprites[ 0 ].homeY + ImageManager.images[ 180 ].getHeight() / 4;
                // The header sprite sits near the board's top edge, an eighth of image 180's
                // height below it.
                sprites[ 4 ].homeY = sprites[ 0 ].homeY - ImageManager.images[ 5 ].getHeight() / 2 + ImageManager.images[ 180 ].getHeight() / 8;
                sprites[ 0 ].visible = true;
                sprites[ 3 ].visible = true;
                sprites[ 4 ].visible = true;
                sprites[ 0 ].startSlideIn( 420L );
                sprites[ 3 ].startSlideIn( 420L );
                sprites[ 4 ].startSlideIn( 420L );
            break;

            case 13:
                // Lays out the game screen for the current size, platform and frame-rate index.
                BubbleGame.gameScreen.layout( ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, AppState.getPlatform(), ScreenMetrics.getFpsIndex(), 1 );
            break;

            default:
                ImageManager.updateCache( false );
            break;
        }
    }

    /**
     * Replaces the five rows of table tableIndex with the rows the loader fetched. A tableIndex of 0
     * selects tableA; any other value selects tableB. From getEntry, field 1 goes to the name
     * column, field 0 to the score and field 2 to the password. Names and scores are saved first
     * so they can be put back if the received data is unusable.
     */
    public static void validateTable( int tableIndex ) {
        // The backup loop uses tableA's row count for either table; both have five rows.
        for( int row = 0; row < ( tableA.length ); row++ ) {
            if( tableIndex == 0 ) {
                tableBackup[ row ][ 0 ] = tableA[ row ][ 0 ];
                tableBackup[ row ][ 1 ] = tableA[ row ][ 1 ];
            } else {
                tableBackup[ row ][ 0 ] = tableB[ row ][ 0 ];
                tableBackup[ row ][ 1 ] = tableB[ row ][ 1 ];
            }
        }

        for( int row = 0; row < 5; row++ ) {
            if( tableIndex == 0 ) {
                tableA[ row ][ 0 ] = LoaderFacade.getEntry( 0, row, 1 );
                tableA[ row ][ 1 ] = LoaderFacade.getEntry( 0, row, 0 );
                tableA[ row ][ 2 ] = LoaderFacade.getEntry( 0, row, 2 );
                continue;
            } else {
                tableB[ row ][ 0 ] = LoaderFacade.getEntry( 1, row, 1 );
                tableB[ row ][ 1 ] = LoaderFacade.getEntry( 1, row, 0 );
                tableB[ row ][ 2 ] = LoaderFacade.getEntry( 1, row, 2 );
            }
        }

        boolean corrupted = false;
        for( int j = 0; j < 5; j++ ) {
            if( tableIndex == 0 ) {
                // A row without a name or score, or named "nobody", marks the whole reply
                // unusable; the password column is not checked.
                if( tableA[ j ][ 0 ] == null || tableA[ j ][ 1 ] == null || tableA[ j ][ 0 ].equals( "nobody" ) ) {
                    corrupted = true;
                    break;
                }
            } else {
                if( tableB[ j ][ 0 ] == null || tableB[ j ][ 1 ] == null || tableB[ j ][ 0 ].equals( "nobody" ) ) {
                    corrupted = true;
                    break;
                }
            }
        }

        if( corrupted ) {
            System.out.println( "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX" );
            System.out.println( "MODE MENU: DATOS CORRUPTOS, SE PROCEDE A RESTABLECER - TABLA: " + tableIndex );
            System.out.println( "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX" );
            // Only names and scores are restored; the password column keeps the received values.
            for( int j = 0; j < tableA.length; j++ ) {
                if( tableIndex == 0 ) {
                    tableA[ j ][ 0 ] = tableBackup[ j ][ 0 ];
                    tableA[ j ][ 1 ] = tableBackup[ j ][ 1 ];
                } else {
                    tableB[ j ][ 0 ] = tableBackup[ j ][ 0 ];
                    tableB[ j ][ 1 ] = tableBackup[ j ][ 1 ];
                }
            }
            // menuState 2 makes state 11 open the error panel, and tableSubmitted false keeps the
            // table drawn without a highlight.
            menuState = 2;
            tableSubmitted[ tableIndex ] = false;
        } else {
            System.out.println( "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX" );
            System.out.println( "MODE MENU: DATOS RECIBIDOS OK - DATOS VALIDADOS OK - TABLA: " + tableIndex );
            System.out.println( "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX" );
            // With both flags set, enterMode no longer inserts the local score for this table. The
            // local score goes into the last row, unsorted, unless it is zero or the same name and
            // password are already listed.
            tableSubmitted[ tableIndex ] = true;
            tableAccepted[ tableIndex ] = true;
            menuState = 3;
            insertScore( tableIndex == 0 ? tableA : tableB, "" + ( tableIndex == 0 ? scoreA : scoreB ), playerName, playerPassword );
            DataStore.open( "RNKDATA", 0 );
        }
    }

    /**
     * Shows the waiting dialog with text message and asks the loader for table tableIndex, the same
     * index validateTable later receives. Nothing happens while the loader is busy, and
     * waitingForServer then keeps its previous value.
     */
    private static void showSubmitDialog( int tableIndex, String message ) {
        if( BubbleGame.resourceLoader.isIdle() ) {
            waitingForServer = true;
            // The waiting dialog shows image 120 with the message, centred, and then the loader is
            // asked for the rankings.
            BubbleGame.tileLayer.show( ImageManager.images[ 120 ], message, ScreenMetrics.halfWidth );
            LoaderFacade loader = BubbleGame.resourceLoader;
            Midlet midlet = BubbleGame.midlet;
            LoaderFacade.fetchRankings( tableCount, tableIndex );
        }
    }

    // ------------------------------------------------------------------
    // paintMode
    // ------------------------------------------------------------------
    public static void paintMode( CanvasPainter g ) {
        // Colour passed to drawOverlayIcons after the switch; only states 7, 10 and 12 reach that
        // call, the last two only once their panel content is drawn, and every other path returns
        // first.
        int overlayColor;

        switch( BubbleGame.state ) {
            case 1: {
                int nAlpha = 255;
                // Clamped at 0 so a frame time before modeStartTime counts as the start.
                long nElapsed = Math.max( 0L, BubbleGame.frameStartTime - modeStartTime );
                // The screen fades from black to white over the first 750 ms: nFade is elapsed ×
                // 256 / 750, so 375 ms gives 128.
                if( nElapsed < 750L ) {
                    int nFade = ( int ) ( ( nElapsed << 8 ) / 750L );
                    g.setColor( CanvasPainter.blendColor( 0xff000000, 0xffffffff, nFade ) );
                } else {
                    g.setColor( 0xffffffff );
                }

                g.clipRect( 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight );
                g.fillRect( 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight );

                // The logo fades in from 1.5 s to 2.5 s, stays opaque to 4.5 s and fades out by
                // 5.5 s. At 2000 ms alpha is 255 × 500 / 1000 = 127; at 5000 ms it is 255 - 127 =
                // 128.
                if( nElapsed > 1500L && nElapsed < 2500L ) {
                    nAlpha = ( int ) ( 255L * ( nElapsed - 1500L ) ) / 1000;
                }
                if( nElapsed > 4500L && nElapsed < 5500L ) {
                    nAlpha = ( int ) ( 255L - 255L * ( nElapsed - 4500L ) / 1000L );
                }

                if( nElapsed > 1500L && nElapsed < 5500L ) {
                    g.setAlpha( nAlpha );
                    g.drawImage( ImageManager.images[ 0 ], ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 3 );
                    g.setAlpha( 255 );
                }
                return;
            }

            case 2:
                g.drawImage( backgroundImage, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 3 );
                ReelPicker.render( g );
                return;

            case 3:
                g.drawImage( backgroundImage, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 3 );
                menuView.render( g );
                return;

            case 4: {
                g.drawImage( backgroundImage, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 3 );
                // nOffY is the y of the name box and nFontH the y of the title above it; in
                // inputMode 2 both move below the centre, with the title an eighth of the height
                // above the box.
                int nOffY = FontManager.getHeight( 0 ) + ScreenMetrics.eighthHeight;
                int nFontH = FontManager.getHeight( 0 );
                if( AppState.inputMode == 2 ) {
                    nOffY = ScreenMetrics.halfHeight + ScreenMetrics.sixteenthHeight;
                    nFontH = nOffY - ScreenMetrics.eighthHeight;
                }
                FontManager.drawString( g, 0, LanguageLoader.strings[ 31 ], ScreenMetrics.halfWidth - nameScroll, nFontH, 65, -1 );
                // Eight cells, each a twelfth of the width, centred on the screen, with nPosX at
                // the middle of the first. Width 720 gives cells of 60 and centres at 150, 210, up
                // to 570.
                int nCellW = ScreenMetrics.screenWidth / 12;
                int nPosX = ( ScreenMetrics.halfWidth - ( nCellW << 2 ) ) + ( nCellW >> 1 );
                int nW = nCellW * 8;
                // The coloured rounded rectangle is one border width larger on each side than the
                // white box drawn over it, which leaves a frame.
                g.setColor( 0xffce1f9a );
                int nBorderW = ImageManager.scaleInt( 2 );
                g.fillRoundRect( nPosX - ScreenMetrics.sixteenthWidth - nameScroll - nBorderW, nOffY - ScreenMetrics.sixteenthHeight - nBorderW, ScreenMetrics.sixteenthWidth + nW + ( nBorderW << 1 ), ScreenMetrics.eighthHeight + ( nBorderW << 1 ), ScreenMetrics.thirtySecondWidth, ScreenMetrics.thirtySecondWidth );
                g.setColor( 0xffffffff );
                g.fillRoundRect( nPosX - ScreenMetrics.sixteenthWidth - nameScroll, nOffY - ScreenMetrics.sixteenthHeight, nW + ScreenMetrics.sixteenthWidth, ScreenMetrics.eighthHeight, ScreenMetrics.thirtySecondWidth, ScreenMetrics.thirtySecondWidth );
                g.setColor( 0xff000000 );
                for( int n = 0; n < nameLength; n++ ) {
                    FontManager.drawString( g, 0, "" + nameChars[ n ], nPosX - nameScroll, nOffY, 3, -1 );
                    nPosX += nCellW;
                }

                // While slots remain, an underscore cursor after the last character shows for 10
                // of every 20 frames.
                if( nameLength < 8 && ( BubbleGame.frameCounter % 20 ) < 10 ) {
                    FontManager.drawString( g, 0, "_", nPosX - nameScroll, nOffY, 3, -1 );
                }

                if( BubbleGame.hasTouch && nameKeyboard != null ) {
                    // The keyboard and all text shift left by nameScroll, so the whole screen
                    // slides together.
                    nameKeyboard.draw( g, -nameScroll );
                }

                inputPanel.drawAt( g, ImageManager.images[ 10 ] );
                return;
            }

            case 5:
                IntroScreen.paintBackground( g );
                return;

            case 6:
                BubbleScene.paint( g );
                paintFadeOverlay( g );
                return;

            case 7: {
                paintFadeOverlay( g );
                sprites[ 0 ].drawAt( g, ImageManager.images[ 5 ] );
                // Panel offset: half the scaled image 6 height times getTweenFixedY over
                // getFixedY, of which a quarter is subtracted. With fixed Y 256, image height 400
                // and tween 128 the offset is 200 × 128 / 256 = 100, so the panel is drawn 25
                // pixels higher; at tween 0 it sits at home.
                int panelSlide = ( sprites[ 3 ].getFixedY() * ImageManager.images[ 6 ].getHeight() / 256 >> 1 ) * sprites[ 3 ].getTweenFixedY() / sprites[ 3 ].getFixedY();
                sprites[ 3 ].drawCentered( g, ImageManager.images[ 6 ], ( int ) sprites[ 3 ].homeX, ( int ) sprites[ 3 ].homeY - ( panelSlide >> 2 ), true );

                int titleSlide = ( sprites[ 0 ].getFixedY() * ImageManager.images[ 5 ].getHeight() / 256 >> 1 ) * sprites[ 2 ].getTweenFixedY() / sprites[ 2 ].getFixedY();
                sprites[ 2 ].drawCentered( g, ImageManager.images[ 167 ], ( int ) sprites[ 2 ].homeX, ( int ) sprites[ 2 ].homeY - titleSlide, true );

                // Labels and sliders appear only after sprite 0's tween is 0 on either axis, the
                // same test updateMode uses before taking touches.
                if( sprites[ 0 ].visible && ( sprites[ 0 ].getTweenFixedX() == 0 || sprites[ 0 ].getTweenFixedY() == 0 ) ) {
                    FontManager.drawString( g, 0, LanguageLoader.strings[ 38 ], ScreenMetrics.halfWidth - ( ImageManager.images[ 206 ].getWidth() >> 1 ), leftKnobX, 6, -1 );
                    g.drawImage( ImageManager.images[ 205 ], ScreenMetrics.halfWidth, leftKnobY, 3 );
                    // For each bar, image 205 is the track; the clip then limits image 206 to the
                    // part left of the knob, so the filled length shows the volume. Bar left 160
                    // and knob 260 give a 100-pixel fill.
                    int sfxBarLeft = ScreenMetrics.halfWidth - ( int ) sliderLength / 2;
                    g.clipRect( ScreenMetrics.halfWidth - ( int ) sliderLength / 2, 0, sliderLeftX - sfxBarLeft, ScreenMetrics.screenHeight );
                    g.drawImage( ImageManager.images[ 206 ], ScreenMetrics.halfWidth, leftKnobY, 3 );
                    g.clipRect( 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight );
                    g.drawImage( ImageManager.images[ 204 ], sliderLeftX, leftKnobY, 3 );
                    FontManager.drawString( g, 0, LanguageLoader.strings[ 98 ], ScreenMetrics.halfWidth - ( ImageManager.images[ 206 ].getWidth() >> 1 ), rightKnobX, 6, -1 );
                    g.drawImage( ImageManager.images[ 205 ], ScreenMetrics.halfWidth, rightKnobY, 3 );
                    int musicBarLeft = ScreenMetrics.halfWidth - ( int ) sliderLength / 2;
                    g.clipRect( ScreenMetrics.halfWidth - ( int ) sliderLength / 2, 0, sliderRightX - musicBarLeft, ScreenMetrics.screenHeight );
                    g.drawImage( ImageManager.images[ 206 ], ScreenMetrics.halfWidth, rightKnobY, 3 );
                    g.clipRect( 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight );
                    g.drawImage( ImageManager.images[ 204 ], sliderRightX, rightKnobY, 3 );
                    // The language button, image 207, carries string 17 centred on it.
                    g.drawImage( ImageManager.images[ 207 ], ScreenMetrics.halfWidth, centerBubbleX, 3 );
                    FontManager.drawString( g, 0, LanguageLoader.strings[ 17 ], ScreenMetrics.halfWidth, centerBubbleX, 3, -1 );
                }
                overlayColor = -1;
                break;
            }

            case 9: {
                paintFadeOverlay( g );
                sprites[ 1 ].drawAt( g, ImageManager.images[ 7 ] );

                // The title slides by half image 7's height scaled by its own tween ratio.
                int yDiv = sprites[ 2 ].getTweenFixedY() * ( ImageManager.images[ 7 ].getHeight() >> 1 ) / sprites[ 2 ].getFixedY();
                sprites[ 2 ].drawCentered( g, ImageManager.images[ 167 ], ( int ) sprites[ 2 ].homeX, ( int ) sprites[ 2 ].homeY - yDiv, true );

                if( sprites[ 1 ].visible && ( sprites[ 1 ].getTweenFixedX() == 0 || sprites[ 1 ].getTweenFixedY() == 0 ) ) {
                    // Font 0 for the first line, font 1 for the rest.
                    for( int n = 0; n < ( ScreenMetrics.aboutLines.length ); n++ ) {
                        int fontId = ( n == 0 ) ? 0 : 1;
                        String line = ScreenMetrics.aboutLines[ n ];
                        short x = ScreenMetrics.halfWidth;
                        int y;
                        if( n == 1 ) {
                            y = ( rowSpacing << 1 ) * n + menuY;
                        } else {
                            y = rowSpacing * n + menuY;
                        }
                        FontManager.drawString( g, fontId, line, x, y, 3, -1 );
                    }

                    BubbleGame.drawOverlayIcons( g, 21, -1 );

                    // During the credits the snapshot is filled with translucent black and drawn
                    // with spinAngle as alpha, so it darkens the about screen as spinAngle rises
                    // and lightens it as it falls.
                    if( pauseActive ) {
                        pauseSnapshot.getCanvas().setColor( 0x88000000 );
                        pauseSnapshot.getCanvas().fillRect( 0, 0, pauseSnapshot.getWidth(), pauseSnapshot.getHeight() );
                        g.setAlpha( spinAngle );
                        g.drawImage( pauseSnapshot, 0, 0, 0 );
                        g.setAlpha( 255 );
                        String[] lines = creditLines;
                        short x = ScreenMetrics.halfWidth;
                        // The text block starts half a panel below the bottom edge and rises with
                        // scrollOffset. Its line pitch is one and a half font heights, the same
                        // pitch panelHeight was sized with.
                        int y = ScreenMetrics.screenHeight + ( panelHeight >> 1 ) - scrollOffset;
                        int width = ScreenMetrics.screenWidth;
                        int lineHeight = ( FontManager.getHeight( 0 ) >> 1 ) + FontManager.getHeight( 0 );
                        FontManager.drawLines( g, 0, lines, x, y, width, lineHeight, 1, 2, pauseSoundPending );
                        if( pauseSoundPending ) {
                            pauseSoundPending = false;
                            return;
                        }
                    }
                    return;
                }
                return;
            }

            case 10: {
                paintFadeOverlay( g );
                sprites[ 0 ].drawAt( g, ImageManager.images[ 5 ] );

                int xDivisor;
                // In orientation 1 at the largest display mode the inner panel is drawn a fixed
                // eighth of image 6's height below home and sprite 5 is not drawn.
                if( AppState.getOrientation() == 1 && AppState.displayMode == AppState.displayModeMax ) {
                    xDivisor = -( ImageManager.images[ 6 ].getHeight() >> 2 );
                } else {
                    xDivisor = sprites[ 3 ].getTweenFixedY() * ( ImageManager.images[ 6 ].getHeight() >> 1 ) / sprites[ 3 ].getFixedY();
                }

                sprites[ 3 ].drawCentered( g, ImageManager.images[ 6 ], ( int ) sprites[ 3 ].homeX, ( int ) sprites[ 3 ].homeY - ( xDivisor >> 1 ), true );

                xDivisor = sprites[ 2 ].getTweenFixedY() * ( ImageManager.images[ 5 ].getHeight() >> 1 ) / sprites[ 2 ].getFixedY();
                sprites[ 2 ].drawCentered( g, ImageManager.images[ 167 ], ( int ) sprites[ 2 ].homeX, ( int ) sprites[ 2 ].homeY - xDivisor, true );

                if( AppState.getOrientation() != 1 || AppState.displayMode != AppState.displayModeMax ) {
                    // Sprite 5 moves by its tween value over 256 times half the difference between
                    // the board and image 185 heights.
                    xDivisor = sprites[ 5 ].getTweenFixedY() * ( ( ImageManager.images[ 5 ].getHeight() >> 1 ) - ( ImageManager.images[ 185 ].getHeight() >> 1 ) ) / 256;
                    sprites[ 5 ].drawCentered( g, ImageManager.images[ 185 ], ( int ) sprites[ 5 ].homeX, ( int ) sprites[ 5 ].homeY + xDivisor, true );
                }

                if( sprites[ 0 ].visible && ( sprites[ 0 ].getTweenFixedX() == 0 || sprites[ 0 ].getTweenFixedY() == 0 ) ) {

                    g.clipRect( ScreenMetrics.halfWidth - ( ImageManager.images[ 6 ].getWidth() >> 1 ) + ImageManager.scaleAndShrink( 3 ), 0, ImageManager.images[ 6 ].getWidth() - ImageManager.scaleAndShrink( 6 ), ScreenMetrics.screenHeight );
                    // The first paint after entry renders each page's title and wrapped body into
                    // orbImages and draws no page; later paints blit the cached pages at the
                    // scroller's offsets inside the clip.
                    if( !imagesLoaded ) {
                        for( int b = 0; b < 3; b++ ) {
                            // Text may use the panel width less 1/32 of it: 640 gives 620.
                            int textWidth = ImageManager.images[ 6 ].getWidth() - ImageManager.images[ 6 ].getWidth() / 32;
                            int titleHeight = FontManager.getHeight( 0 ) + ( FontManager.getHeight( 1 ) >> 1 );
                            int bodyHeight = FontManager.wrapText( new String[] { LanguageLoader.strings[ b + 70 ] }, textWidth, 1 ) * FontManager.getHeight( 1 );
                            // titleY centres the title-plus-body block on seven eighths of image
                            // 6's baseline row; in orientation 1 at the largest display mode it
                            // moves one body line lower.
                            int titleY = ImageManager.images[ 6 ].getBaselineRow() - ( ImageManager.images[ 6 ].getBaselineRow() >> 3 ) - ( titleHeight + bodyHeight >> 1 ) + ( titleHeight >> 1 );
                            if( AppState.getOrientation() == 1 && AppState.displayMode == AppState.displayModeMax ) {
                                titleY += FontManager.getHeight( 1 );
                            }
                            FontManager.drawString( orbImages[ b ].getCanvas(), 0, LanguageLoader.strings[ b + 64 ], ImageManager.images[ 6 ].getWidth() / 2, titleY, 3, -1 );
                            FontManager.drawLines( orbImages[ b ].getCanvas(), 1, null, ImageManager.images[ 6 ].getWidth() / 2, titleY + titleHeight + ( bodyHeight >> 1 ), textWidth, FontManager.getHeight( 1 ), 3, 2, false );
                        }
                        imagesLoaded = true;
                    } else {
                        for( int b = 0; b < 3; b++ ) {
                            g.drawImage( orbImages[ b ], ScreenMetrics.halfWidth + particles.getItemOffset( b ), ( int ) sprites[ 3 ].homeY - ( xDivisor >> 1 ), 3 );
                        }
                    }
                    // The page dots sit halfway between the board's bottom edge and the screen
                    // bottom: screen 1280 and board bottom 1100 give 1190.
                    int dotsY = ScreenMetrics.screenHeight - ( ScreenMetrics.screenHeight - ( ( int ) sprites[ 0 ].homeY + ( ImageManager.images[ 5 ].getHeight() >> 1 ) ) >> 1 );
                    drawSpriteRow( g, ImageManager.images[ 183 ], ImageManager.images[ 184 ], particles.getSelected(), dotsY );
                    overlayColor = -1;
                    break;
                }
                return;
            }

            case 12: {
                // Arrival from state 11 keeps the fading background; other arrivals draw image 76
                // as a full backdrop.
                if( BubbleGame.prevState != 11 ) {
                    g.drawImage( ImageManager.images[ 76 ], ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 3 );
                } else {
                    paintFadeOverlay( g );
                }

                sprites[ 0 ].drawAt( g, ImageManager.images[ 5 ] );
                sprites[ 3 ].drawAt( g, ImageManager.images[ 6 ] );

                int xDivisor = sprites[ 4 ].getTweenFixedY() * ( ImageManager.images[ 5 ].getHeight() >> 1 ) / sprites[ 4 ].getFixedY();
                // Both table headers follow the scroller like the tables; table 1's header image
                // depends on englishImages.
                sprites[ 4 ].drawCentered( g, ImageManager.images[ 180 ], particles.getItemOffset( 0 ) + ScreenMetrics.halfWidth, ( int ) sprites[ 4 ].homeY - xDivisor, true );
                sprites[ 4 ].drawCentered( g, ScreenMetrics.englishImages ? ImageManager.images[ 181 ] : ImageManager.images[ 182 ], particles.getItemOffset( 1 ) + ScreenMetrics.halfWidth, ( int ) sprites[ 4 ].homeY - xDivisor, true );

                // Tables are drawn only once the fetch wait is over, and like the info pages they
                // are rendered into tableImages on the first such paint and blitted from then on.
                if( sprites[ 0 ].visible && ( sprites[ 0 ].getTweenFixedX() == 0 || sprites[ 0 ].getTweenFixedY() == 0 ) && !waitingForServer ) {

                    if( !imagesLoaded ) {
                        for( int a = 0; a < tableCount; a++ ) {
                            // Each table is rendered centred in a panel-sized image, spreading its
                            // five rows over the full image 6 height.
                            drawScoreTable( tableImages[ a ].getCanvas(), a == 0 ? tableA : tableB, ImageManager.images[ 6 ].getWidth() >> 1, ImageManager.images[ 6 ].getHeight() >> 1, ImageManager.images[ 6 ].getHeight(), a );
                        }
                        imagesLoaded = true;
                    } else {
                        int inset = ImageManager.scaleAndShrink( 2 );
                        g.clipRect( ScreenMetrics.halfWidth - ( ImageManager.images[ 6 ].getWidth() >> 1 ) + inset, 0, ImageManager.images[ 6 ].getWidth() - ( inset << 1 ), ScreenMetrics.screenHeight );

                        for( int a = 0; a < tableCount; a++ ) {
                            g.drawImage( tableImages[ a ], ScreenMetrics.halfWidth + particles.getItemOffset( a ), ( int ) sprites[ 3 ].homeY - ( xDivisor >> 1 ), 3 );
                        }
                    }
                    // Colour 20 for the overlay icons, except after a fetch from state 11.
                    overlayColor = BubbleGame.prevState == 11 ? -1 : 20;
                    break;
                }
                return;
            }

            case 13:
                BubbleGame.gameScreen.paint( g );
                return;

            default:
                return;
        }
        BubbleGame.drawOverlayIcons( g, 21, overlayColor );
    }

    /**
     * Resets the clip, then draws three copies of dot spaced one and a half image widths apart,
     * using selectedDot at index selectedIndex. For an image width of 100 and halfWidth 360, the centres fall
     * at 185, 335 and 485.
     */
    private static void drawSpriteRow( CanvasPainter g, Image dot, Image selectedDot, int selectedIndex, int y ) {
        g.clipRect( 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight );
        int width = dot.getWidth();
        dot.getHeight();
        int gap = width >> 1;
        for( int i = 0; i < 3; i++ ) {
            Image image = selectedIndex == i ? selectedDot : dot;
            int x = ( width >> 1 ) + ( ScreenMetrics.halfWidth - ( width * 3 >> 1 ) - ( gap * 3 >> 1 ) + ( width + gap ) * i );
            g.drawImage( image, x, y, 3 );
        }
    }

    /**
     * The two columns run from the edges of a template string centred on centerX; layoutMode 0 uses
     * a template one character shorter. Rows are height/5 apart, and the first is centred in the
     * first fifth. With height 500 and centerY 250, the rows sit at 50, 150, up to 450.
     */
    private static void drawScoreTable( CanvasPainter g, String[][] table, int centerX, int centerY, int height, int tableIndex ) {
        int nameX = 0;
        int scoreX = 0;
        if( AppState.layoutMode == 0 ) {
            nameX = ( centerX - ( FontManager.stringWidth( 1, "1- MMMMMMM MMMMMMMM" ) >> 1 ) );
            scoreX = ( centerX + ( FontManager.stringWidth( 1, "1- MMMMMMM MMMMMMMM" ) >> 1 ) );
        } else {
            nameX = ( centerX - ( FontManager.stringWidth( 1, "1- MMMMMMMM MMMMMMMM" ) >> 1 ) );
            scoreX = ( centerX + ( FontManager.stringWidth( 1, "1- MMMMMMMM MMMMMMMM" ) >> 1 ) );
        }

        int rowHeight = height / 5;
        int firstRowY = ( centerY - ( height >> 1 ) ) + ( rowHeight >> 1 );
        int bandHeight = FontManager.getHeight( 1 ) + ImageManager.scaleAndShrink( 4 );
        // Until the received copy is validated, rows are drawn plainly; afterwards the row whose
        // password equals playerPassword gets a dark band across the screen.
        if( !tableSubmitted[ tableIndex ] ) {
            for( int row = 0; row < 5; row++ ) {
                FontManager.drawString( g, 1, ( "" + ( row + 1 ) ) + "- " + table[ row ][ 0 ], nameX, firstRowY + ( row * rowHeight ), 6, -1 );
                FontManager.drawString( g, 1, " " + table[ row ][ 1 ], scoreX, ( firstRowY + ( row * rowHeight ) ), 10, -1 );
            }
        } else {
            // The last row with a matching password wins; with no match it stays -1 and no band is
            // drawn.
            int playerRow = -1;
            for( int row = 0; row < table.length; row++ ) {
                playerRow = playerPassword.equals( table[ row ][ 2 ] ) ? row : playerRow;
            }

            for( int row = 0; row < 5; row++ ) {
                if( row != playerRow ) {
                    FontManager.drawString( g, 1, ( "" + ( row + 1 ) ) + "- " + table[ row ][ 0 ], nameX, ( firstRowY + ( row * rowHeight ) ), 6, -1 );
                    FontManager.drawString( g, 1, " " + table[ row ][ 1 ], scoreX, ( firstRowY + ( row * rowHeight ) ), 10, -1 );
                } else {
                    g.setColor( 0x55000000 );

                    // The band spans the whole screen width and is bandHeight tall (one font height plus
                    // scaleAndShrink(4)), centred on the row.
                    g.fillRect( 0, ( firstRowY + ( row * rowHeight ) ) - ( bandHeight >> 1 ), ScreenMetrics.screenWidth, bandHeight );
                    FontManager.drawString( g, 1, ( "" + ( row + 1 ) ) + "- " + table[ row ][ 0 ], nameX, ( firstRowY + ( row * rowHeight ) ), 6, -1 );
                    FontManager.drawString( g, 1, " " + table[ row ][ 1 ], scoreX, ( firstRowY + ( row * rowHeight ) ), 10, -1 );
                    // The colour goes back to white once the highlighted row is drawn.
                    g.setColor( 0xffffffff );
                }
            }
        }
        g.clipRect( 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight );
    }

    /**
     * Bubble sort of the rows by column 1 in descending numeric order, swapping whole row arrays,
     * so equal scores keep their order. Scores 1000, 3000, 2000 become 3000, 2000, 1000 in the
     * first pass. A score that is not a valid int throws NumberFormatException.
     */
    private static void sortScores( String[][] table ) {
        for( int p = 0; p < ( table.length - 1 ); p++ ) {
            for( int q = 0; q < ( ( table.length - p ) - 1 ); q++ ) {
                if( Integer.parseInt( table[ q + 1 ][ 1 ] ) > Integer.parseInt( table[ q ][ 1 ] ) ) {
                    String[] row = table[ q + 1 ];
                    table[ q + 1 ] = table[ q ];
                    table[ q ] = row;
                }
            }
        }
    }

    /**
     * Writes name, score and password into the last row and does not re-sort. A score parsing to 0
     * is ignored, and so is an entry whose password and name both match an existing row. score
     * must parse as an int.
     */
    private static void insertScore( String[][] table, String score, String name, String password ) {
        if( Integer.parseInt( score ) != 0 ) {

            for( int a = 0; a < ( table.length ); a++ ) {
                if( password.equals( table[ a ][ 2 ] ) && name.equals( table[ a ][ 0 ] ) ) {
                    return;
                }
            }

            table[ table.length - 1 ][ 1 ] = score;
            table[ table.length - 1 ][ 0 ] = name;
            table[ table.length - 1 ][ 2 ] = password;
        }
    }

    // ------------------------------------------------------------------
    // updateMode
    // ------------------------------------------------------------------
    public static void updateMode() {

        switch( BubbleGame.state ) {
            case 1: {
                long elapsed = ( BubbleGame.frameStartTime - modeStartTime );
                // The splash ends at 5.8 s, or from 2.9 s on when key bit 5, 4 or 15 or swipe 0
                // arrives.
                if( elapsed >= 5800L || ( ( elapsed >= 2900L ) && ( BubbleGame.checkKeyBit( ( byte ) 5, true ) || BubbleGame.checkKeyBit( ( byte ) 4, true ) || BubbleGame.checkKeyBit( ( byte ) 15, true ) || BubbleGame.consumeSwipe( 0 ) ) ) ) {
                    // The ranking store is opened before playerName and playerPassword are tested.
                    DataStore.open( "RNKDATA", 1 );
                    LanguageLoader.loadLanguageTable();
                    if( playerName.equals( "" ) || playerPassword.equals( "" ) ) {
                        Log.i( "info", "No data found" );
                    } else {
                        Log.i( "info", "Player name: " + playerName );
                    }
                    BubbleGame.initVibration();
                    System.out.println( "TxtManager.ms_iLanguage: " + LanguageLoader.languageIndex );
                    // Without a detected locale and with no name, the language picker (state 2)
                    // opens with language 0. Otherwise strings load and a counter of 0 leads to
                    // the menu (3); any other counter leads to name entry (4) without a name, else
                    // to 5 when ActivityMain.datesReady is set and 6 when not.
                    if( !LanguageLoader.detectLocale() && playerName.equals( "" ) ) {
                        LanguageLoader.languageIndex = 0;
                        BubbleGame.requestState( 2 );
                    } else {
                        LanguageLoader.loadStrings( LanguageLoader.languagePaths[ LanguageLoader.languageIndex ], LanguageLoader.strings );
                        if( BubbleGame.counter == 0 ) {
                            BubbleGame.requestState( 3 );
                        } else {
                            if( !playerName.equals( "" ) ) {
                                if( ActivityMain.datesReady ) {
                                    nextGameMode = 5;
                                } else {
                                    nextGameMode = 6;
                                }
                            } else {
                                nextGameMode = 4;
                            }
                            BubbleGame.requestState( nextGameMode );
                        }
                    }
                }
            break;
            }

            case 2:
                ReelPicker.update();
                // Once a language is picked its strings load and SYSDATA is opened; two requests
                // follow, the second being state 3 when counter is 0 and otherwise the same 4-or-6
                // choice as the first.
                if( ReelPicker.isSelected() ) {
                    LanguageLoader.languageIndex = ReelPicker.getCurrentIndex();
                    LanguageLoader.loadStrings( LanguageLoader.languagePaths[ LanguageLoader.languageIndex ], LanguageLoader.strings );
                    DataStore.open( "SYSDATA", 0 );
                    BubbleGame.requestState( !playerName.equals( "" ) ? 6 : 4 );
                    if( BubbleGame.counter == 0 ) {
                        BubbleGame.requestState( 3 );
                    } else {
                        BubbleGame.requestState( playerName.equals( "" ) ? 4 : 6 );
                    }
                }
            break;

            case 3: {
                // Confirm comes from key bits 6, 4 or 15 or swipe 1, back from key bit 5 or swipe
                // 0; keyA and keyB read their bits with the second argument false.
                boolean buttonA = ( BubbleGame.checkKeyBit( ( byte ) 6, true ) || BubbleGame.consumeSwipe( 1 ) || BubbleGame.checkKeyBit( ( byte ) 4, true ) || BubbleGame.checkKeyBit( ( byte ) 15, true ) );
                boolean buttonB = ( BubbleGame.checkKeyBit( ( byte ) 5, true ) || BubbleGame.consumeSwipe( 0 ) );
                boolean keyA = ( BubbleGame.checkKeyBit( ( byte ) 12, false ) || BubbleGame.checkKeyBit( ( byte ) 0, false ) );
                boolean keyB = ( BubbleGame.checkKeyBit( ( byte ) 18, false ) || BubbleGame.checkKeyBit( ( byte ) 1, false ) );
                menuView.update( BubbleGame.frameDelta, buttonA, buttonB, keyA, keyB );
                // After a run from 992 or 993 the menu returns to the score screen with that table
                // selected, marking it unlocked in mode 1. Otherwise mode 1 sets counter to 2,
                // adding 100 coins only the first time, other modes set it to 1, and the next
                // state is 4 or 6 when arriving from below 3, else 100.
                if( menuView.isFinished() ) {
                    if( BubbleGame.prevState == 992 || BubbleGame.prevState == 993 ) {
                        selectedTable = BubbleGame.prevState == 992 ? 0 : 1;
                        if( GameScreen.getMode() == 1 ) {
                            tableUnlocked[ BubbleGame.prevState == 992 ? 0 : 1 ] = true;
                            DataStore.open( "RNKDATA", 0 );
                        }
                        BubbleGame.requestState( 12 );
                    } else {
                        if( GameScreen.getMode() == 1 ) {
                            if( BubbleGame.counter != 2 ) {
                                BubbleGame.counter = 2;
                                BubbleGameScreen2.coins += 100;
                            }
                        } else {
                            BubbleGame.counter = 1;
                        }
                        DataStore.open( "SYSDATA", 0 );
                        nextGameMode = BubbleGame.prevState < 3 ? ( playerName.equals( "" ) ? 4 : 6 ) : 100;
                        BubbleGame.requestState( nextGameMode );
                    }
                }
            break;
            }

            case 4:
                // After confirmation and once the panel is hidden, the screen leaves at two screen
                // widths per second: width 720 and a 16 ms frame give 23 pixels. The state changes
                // when nameScroll passes screenHeight.
                if( nameConfirmed && !inputPanel.visible ) {
                    nameScroll += ( ScreenMetrics.screenWidth << 1 ) * BubbleGame.frameDelta / 1000L;
                    if( nameScroll > ScreenMetrics.screenHeight ) {
                        BubbleGame.requestState( nextGameMode );
                    }
                } else {
                    // Key bit 9 deletes the last character.
                    if( BubbleGame.checkKeyBit( ( byte ) 9, true ) && nameLength > 0 ) {
                        nameChars[ nameLength - 1 ] = ' ';
                        if( nameLength > 0 ) {
                            nameLength--;
                        }
                    }

                    // Confirm comes from releasing the panel or key bit 4.
                    if( inputPanel.released || BubbleGame.checkKeyBit( ( byte ) 4, true ) ) {
                        // Leading blanks are counted up to the first non-blank, then the rest
                        // moves left by that count, so "  AB" at length 4 becomes "AB" at length
                        // 2. An all-blank name drops to length 0 and is not confirmed.
                        int lCount = 0;

                        // strip leading blanks
                        for( int k = 0; k < nameLength; k++ ) {
                            if( nameChars[ k ] == ' ' ) {
                                lCount++;
                            } else {
                                for( int l = 0; l < ( nameLength - lCount ); l++ ) {
                                    nameChars[ l ] = nameChars[ l + lCount ];
                                }
                                break;
                            }
                        }

                        nameLength -= lCount;
                        if( nameLength > 0 ) {
                            // Slots past the new length are blanked and playerName is built from
                            // all eight slots, so a confirmed name is always eight characters with
                            // trailing spaces.
                            for( int n = 0; n < nameChars.length; n++ ) {
                                if( n >= nameLength ) {
                                    nameChars[ n ] = ' ';
                                }
                            }
                            playerName = "";
                            for( int n = 0; n < nameChars.length; n++ ) {
                                playerName += ( "" + nameChars[ n ] );
                            }
                            // The password is appendTimeSuffix("2"), and SYSDATA is opened after
                            // both name and password are set.
                            playerPassword = BubbleGame.appendTimeSuffix( "2" );
                            DataStore.open( "SYSDATA", 0 );
                            nameConfirmed = true;
                            inputPanel.startSlideOut( 200L );
                            if( ActivityMain.datesReady ) {
                                nextGameMode = 5;
                            } else {
                                nextGameMode = 6;
                            }
                            BubbleGame.lastChar = '\0';
                        }

                    } else {
                        // Typing is read only while the panel's tweenMode is 0 or 1. The panel
                        // slides in when the name has a non-blank character and slides out when
                        // the name is emptied.
                        if( inputPanel.tweenMode == 0 || inputPanel.tweenMode == 1 ) {
                            updateNameInput();

                            if( nameLength > 0 ) {
                                if( !inputPanel.visible && nameValid ) {
                                    inputPanel.visible = true;
                                    inputPanel.startSlideIn( 400L );
                                }
                            } else if( inputPanel.visible && inputPanel.tweenMode == 0 ) {
                                inputPanel.startSlideOut( 200L );
                            }
                        }
                    }
                }

                elapsedMs = System.currentTimeMillis() - lastTypeTime;
                // The panel is updated on every call, including while it slides out after
                // confirmation.
                inputPanel.updateWithTouch( BubbleGame.frameDelta, BubbleGame.touchX[ 0 ], BubbleGame.touchY[ 0 ] );
            break;

            case 5: {
                long nDelta = BubbleGame.frameDelta;
                IntroScreen.updateMenu();
            break;
            }

            case 6:
                BubbleScene.update( BubbleGame.frameDelta );
                // The menu scene fades the overlay toward 0.
                stepFade( 0 );
            break;

            case 7:
                stepFade( 1 );
                // All six sprites are updated, which needs state 6 to have created them.
                for( int i = 0; i < ( sprites.length ); i++ ) {
                    sprites[ i ].update( BubbleGame.frameDelta );
                }

                // Controls respond only once sprite 0's tween is 0 on either axis; if sprite 0 is
                // then not visible, SYSDATA is opened and the state returns to 6.
                if( sprites[ 0 ].getTweenFixedX() == 0 || sprites[ 0 ].getTweenFixedY() == 0 ) {
                    if( sprites[ 0 ].visible ) {
                        // A press (touchState 2) within a knob's width beyond each bar end and a
                        // knob's height above or below a bar claims that slider if none is held.
                        if( focusedChoice == -1 && BubbleGame.touchY[ 0 ] > leftKnobY - ImageManager.images[ 204 ].getHeight() && BubbleGame.touchY[ 0 ] < leftKnobY + ImageManager.images[ 204 ].getHeight() && BubbleGame.touchX[ 0 ] > ( ScreenMetrics.halfWidth - ( int ) sliderLength / 2 - ImageManager.images[ 204 ].getWidth() ) && BubbleGame.touchX[ 0 ] < ( ScreenMetrics.halfWidth + ( int ) sliderLength / 2 + ImageManager.images[ 204 ].getWidth() ) && BubbleGame.touchState[ 0 ] == 2 ) {
                            focusedChoice = 0;
                        } else if( focusedChoice == -1 && BubbleGame.touchY[ 0 ] > rightKnobY - ImageManager.images[ 204 ].getHeight() && BubbleGame.touchY[ 0 ] < rightKnobY + ImageManager.images[ 204 ].getHeight() && BubbleGame.touchX[ 0 ] > ( ScreenMetrics.halfWidth - ( int ) sliderLength / 2 - ImageManager.images[ 204 ].getWidth() ) && BubbleGame.touchX[ 0 ] < ( ScreenMetrics.halfWidth + ( int ) sliderLength / 2 + ImageManager.images[ 204 ].getWidth() ) && BubbleGame.touchState[ 0 ] == 2 ) {
                            focusedChoice = 1;
                        } else if( BubbleGame.touchState[ 0 ] == 0 || BubbleGame.touchState[ 0 ] == -1 ) {
                            if( focusedChoice == 0 ) {
                                SoundManager.playSfx( 23, false );
                                BubbleGame.resetTouchArrays();
                            }
                            focusedChoice = -1;
                        }

                        if( focusedChoice == 0 ) {
                            // While dragging, touches in the outer half knob snap to the bar end,
                            // the knob is clamped to the bar and the volume is the touch's
                            // fraction along it: bar left 160, length 400 and touch 260 give 0.25.
                            if( BubbleGame.touchX[ 0 ] > ( ScreenMetrics.halfWidth - ( int ) sliderLength / 2 - ImageManager.images[ 204 ].getWidth() ) && BubbleGame.touchX[ 0 ] < ( ScreenMetrics.halfWidth + ( int ) sliderLength / 2 + ImageManager.images[ 204 ].getWidth() ) ) {
                                if( BubbleGame.touchX[ 0 ] < ( ScreenMetrics.halfWidth - ( int ) sliderLength / 2 - ImageManager.images[ 204 ].getWidth() / 2 ) ) {
                                    BubbleGame.touchX[ 0 ] = ScreenMetrics.halfWidth - ( int ) sliderLength / 2;
                                } else if( BubbleGame.touchX[ 0 ] > ( ScreenMetrics.halfWidth + ( int ) sliderLength / 2 + ImageManager.images[ 204 ].getWidth() / 2 ) ) {
                                    BubbleGame.touchX[ 0 ] = ScreenMetrics.halfWidth + ( int ) sliderLength / 2;
                                }
                                sliderLeftX = BubbleGame.touchX[ 0 ];
                                if( sliderLeftX > ( ScreenMetrics.halfWidth + sliderLength / 2.0F ) ) {
                                    sliderLeftX = ScreenMetrics.halfWidth + ( int ) sliderLength / 2;
                                } else if( sliderLeftX < ( ScreenMetrics.halfWidth - sliderLength / 2.0F ) ) {
                                    sliderLeftX = ScreenMetrics.halfWidth - ( int ) sliderLength / 2;
                                }
                                float f16 = ScreenMetrics.halfWidth - ( int ) sliderLength / 2;
                                SoundManager.setSfxVolume( ( BubbleGame.touchX[ 0 ] - f16 ) / sliderLength );
                            }
                        } else if( focusedChoice == 1 ) {
                            if( BubbleGame.touchX[ 0 ] > ( ScreenMetrics.halfWidth - ( int ) sliderLength / 2 - ImageManager.images[ 204 ].getWidth() ) && BubbleGame.touchX[ 0 ] < ( ScreenMetrics.halfWidth + ( int ) sliderLength / 2 + ImageManager.images[ 204 ].getWidth() ) ) {
                                if( BubbleGame.touchX[ 0 ] < ( ScreenMetrics.halfWidth - ( int ) sliderLength / 2 - ImageManager.images[ 204 ].getWidth() / 2 ) ) {
                                    BubbleGame.touchX[ 0 ] = ScreenMetrics.halfWidth - ( int ) sliderLength / 2;
                                } else if( BubbleGame.touchX[ 0 ] > ( ScreenMetrics.halfWidth + ( int ) sliderLength / 2 + ImageManager.images[ 204 ].getWidth() / 2 ) ) {
                                    BubbleGame.touchX[ 0 ] = ScreenMetrics.halfWidth + ( int ) sliderLength / 2;
                                }
                                sliderRightX = BubbleGame.touchX[ 0 ];
                                if( sliderRightX > ( ScreenMetrics.halfWidth + sliderLength / 2.0F ) ) {
                                    sliderRightX = ScreenMetrics.halfWidth + ( int ) sliderLength / 2;
                                } else if( sliderRightX < ( ScreenMetrics.halfWidth - sliderLength / 2.0F ) ) {
                                    sliderRightX = ScreenMetrics.halfWidth - ( int ) sliderLength / 2;
                                }
                                float f17 = ScreenMetrics.halfWidth - ( int ) sliderLength / 2;
                                SoundManager.setMusicVolume( ( BubbleGame.touchX[ 0 ] - f17 ) / sliderLength, 0 );
                            }
                        }
                        // A release on the language button advances languageIndex, wrapping by
                        // languageFonts.length, and reloads the strings; touches are cleared so
                        // the release is not reused.
                        if( BubbleGame.touchY[ 0 ] > centerBubbleX - ( ImageManager.images[ 207 ].getHeight() >> 1 ) && BubbleGame.touchY[ 0 ] < centerBubbleX + ( ImageManager.images[ 207 ].getHeight() >> 1 ) && BubbleGame.touchX[ 0 ] > ( ScreenMetrics.halfWidth - ( ImageManager.images[ 207 ].getWidth() >> 1 ) ) && BubbleGame.touchX[ 0 ] < ( ScreenMetrics.halfWidth + ( ImageManager.images[ 207 ].getWidth() >> 1 ) ) && BubbleGame.touchState[ 0 ] == 0 ) {
                            LanguageLoader.languageIndex = ( LanguageLoader.languageIndex + 1 ) % LanguageLoader.languageFonts.length;
                            LanguageLoader.loadStrings( LanguageLoader.languagePaths[ LanguageLoader.languageIndex ], LanguageLoader.strings );
                            BubbleGame.resetTouchArrays();
                        }

                        // Back (key bit 5 or 6, or swipe 0) plays effect 28 and starts the 420 ms
                        // slide-out of all sprites.
                        if( BubbleGame.checkKeyBit( ( byte ) 5, true ) || BubbleGame.consumeSwipe( 0 ) || BubbleGame.checkKeyBit( ( byte ) 6, true ) ) {
                            SoundManager.playSfx( 28, false );
                            for( int nIdx = 0; nIdx < ( sprites.length ); nIdx++ ) {
                                sprites[ nIdx ].startSlideOut( 420L );
                            }
                        }
                    } else {
                        DataStore.open( "SYSDATA", 0 );
                        BubbleGame.requestState( 6 );
                    }
                }
            break;

            case 9: {
                // Normal about-screen handling runs only while the credits are off.
                if( !pauseActive ) {
                    stepFade( 1 );
                    for( int i = 0; i < ( sprites.length ); i++ ) {
                        sprites[ i ].update( BubbleGame.frameDelta );
                    }
                    if( sprites[ 1 ].getTweenFixedX() == 0 || sprites[ 1 ].getTweenFixedY() == 0 ) {
                        if( sprites[ 1 ].visible ) {
                            if( BubbleGame.checkKeyBit( ( byte ) 5, true ) || BubbleGame.consumeSwipe( 0 ) || BubbleGame.checkKeyBit( ( byte ) 6, true ) ) {
                                SoundManager.playSfx( 28, false );
                                for( int nIdx = 0; nIdx < ( sprites.length ); nIdx++ ) {
                                    sprites[ nIdx ].startSlideOut( 420L );
                                }
                            }
                            // Counts taps in the bottom-left corner toward the cheat toggle.
                            handleCheatToggle();
                        } else {
                            BubbleGame.requestState( 6 );
                        }
                    }
                }
                long nDelta = BubbleGame.frameDelta;

                if( !pauseActive ) {
                    // Each tap in the top-right square, whose side is averageSize/12, counts in
                    // pauseTicks, and the sixteenth starts the credits.
                    if( ( BubbleGame.touchX[ 0 ] > ( ScreenMetrics.screenWidth - ScreenMetrics.averageSize / 12 ) ) && ( BubbleGame.touchY[ 0 ] < ( ScreenMetrics.averageSize / 12 ) ) && BubbleGame.touchState[ 0 ] == 0 ) {
                        pauseTicks++;
                        BubbleGame.resetTouchArrays();
                        if( pauseTicks == 16 ) {
                            panelHeight = ( creditScrollRange + 0 ) * ( FontManager.getHeight( 0 ) + FontManager.getHeight( 0 ) / 2 );
                            scrollTarget = panelHeight + ScreenMetrics.screenHeight;
                            scrollOffset = 0;
                            pauseActive = true;
                            pauseTicks = 0;
                            spinAngle = 0;
                            spinPhase = 0;
                            // The credits switch to track 2; phase 2 restores track 0 when they
                            // end.
                            SoundManager.stopMusic();
                            SoundManager.playMusic( 2, true );
                            if( pauseSnapshot == null ) {
                                pauseSnapshot = Image.create( ScreenMetrics.screenWidth, ScreenMetrics.screenHeight );
                            }
                        }
                    }
                } else {
                    // Phase 0 raises spinAngle by 4 × framesPerStep per call until it reaches 180
                    // (framesPerStep 2 takes 23 calls and ends at 184). Phase 1 scrolls by
                    // averageSize / 128, divided as ints first so 1000 gives 7, until
                    // scrollTarget. Phase 2 lowers spinAngle to 0 and then ends the credits.
                    switch( spinPhase ) {
                        case 0:
                            if( spinAngle < 180 ) {
                                spinAngle += ScreenMetrics.framesPerStep * 4;
                            } else {
                                spinPhase = 1;
                                pauseSoundPending = true;
                            }
                        break;

                        case 1:
                            float nCreditScrollSpeed = ScreenMetrics.averageSize / 128;
                            if( scrollOffset < scrollTarget ) {
                                scrollOffset += nCreditScrollSpeed;
                            } else {
                                spinPhase = 2;
                            }
                        break;

                        case 2:
                            if( spinAngle > 0 ) {
                                spinAngle -= ScreenMetrics.framesPerStep * 4;
                            } else {
                                BubbleGame.resetTouchArrays();
                                pauseActive = false;
                                SoundManager.stopMusic();
                                SoundManager.playMusic( 0, true );
                            }
                        break;

                        default:
                        break;
                    }
                }
            break;
            }

            case 10:
                // Info screen: fade in, then once sprite 0's tween is 0, a hidden sprite 0 leads
                // to state 6, back starts the slide-out, and otherwise touches drive the page
                // scroller.
                stepFade( 1 );
                for( int i = 0; i < ( sprites.length ); i++ ) {
                    sprites[ i ].update( BubbleGame.frameDelta );
                }
                if( sprites[ 0 ].getTweenFixedX() != 0 && sprites[ 0 ].getTweenFixedY() != 0 ) {
                    break;
                }
                if( !sprites[ 0 ].visible ) {
                    BubbleGame.requestState( 6 );
                } else if( BubbleGame.checkKeyBit( ( byte ) 5, true ) || BubbleGame.consumeSwipe( 0 ) || BubbleGame.checkKeyBit( ( byte ) 6, true ) ) {
                    SoundManager.playSfx( 28, false );
                    for( int nIdx = 0; nIdx < ( sprites.length ); nIdx++ ) {
                        sprites[ nIdx ].startSlideOut( 420L );
                    }
                } else {
                    particles.update( BubbleGame.touchX[ 0 ], BubbleGame.pressX[ 0 ], ScreenMetrics.framesPerStep, BubbleGame.touchState[ 0 ] != 0, BubbleGame.tapCount );
                }
            break;

            case 11:
                PulseScreen.setPulseLevel( 0 );
                // With objectLayer in state 0: while waiting, the reply is handled once the loader
                // is idle, load state 2 counting as an error and anything else going to
                // validateTable for dialogStep. When not waiting and both layers are in state 0,
                // table 1 is fetched after a good table 0; otherwise the state moves to 12.
                if( BubbleGame.objectLayer.getState() == 0 ) {
                    if( waitingForServer ) {
                        if( BubbleGame.resourceLoader.isIdle() ) {
                            waitingForServer = false;
                            BubbleGame.tileLayer.hide();
                            if( BubbleGame.resourceLoader.getLoadState() == 2 ) {
                                menuState = 2;
                                BubbleGame.tileLayer.hide();
                            } else {
                                validateTable( dialogStep );
                            }
                            // An error opens the panel with strings 49 and 84 and clears keys and
                            // touches so the input that closes it is new.
                            if( menuState == 2 ) {
                                GlowPanel panel = BubbleGame.objectLayer;
                                Image[] buttons = new Image[ 3 ];
                                buttons[ 1 ] = ImageManager.images[ 10 ];
                                panel.show( LanguageLoader.strings[ 49 ], LanguageLoader.strings[ 84 ], ImageManager.images[ 1 ], ImageManager.images[ 10 ].getHeight() / 4, buttons, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, ImageManager.images[ 9 ], null, false );
                                BubbleGame.clearKeyState();
                                BubbleGame.resetTouchArrays();
                            }
                        }
                    } else {
                        if( BubbleGame.tileLayer.getState() == 0 && BubbleGame.objectLayer.getState() == 0 ) {
                            if( dialogStep == 0 && menuState != 2 ) {
                                showSubmitDialog( ++dialogStep, LanguageLoader.strings[ 63 ] );
                            } else {
                                BubbleGame.requestState( 12 );
                            }
                        }
                    }
                } else if( BubbleGame.checkKeyBit( ( byte ) 6, true ) || BubbleGame.consumeSwipe( 1 ) || BubbleGame.checkKeyBit( ( byte ) 4, true ) || BubbleGame.checkKeyBit( ( byte ) 15, true ) || BubbleGame.objectLayer.clickButton( BannerBase.SECOND_BUTTON ) ) {
                    BubbleGame.objectLayer.dismiss();
                }
                BubbleGame.objectLayer.update( BubbleGame.frameDelta, BubbleGame.checkKeyBit( ( byte ) 12, false ) || BubbleGame.checkKeyBit( ( byte ) 0, false ), BubbleGame.checkKeyBit( ( byte ) 18, false ) || BubbleGame.checkKeyBit( ( byte ) 1, false ), BubbleGame.touchX[ 0 ], BubbleGame.touchY[ 0 ], BubbleGame.touchState[ 0 ] == 1, BubbleGame.touchState[ 0 ] == 2, BubbleGame.touchState[ 0 ] == 0 ? true : false );
            break;

            case 12:
                // Score screen works like the info screen but leaves to nextMode once sprite 0 is
                // hidden; back sets nextMode to 6 and selecting a table sets it to 101.
                stepFade( 1 );
                for( int i = 0; i < ( sprites.length ); i++ ) {
                    sprites[ i ].update( BubbleGame.frameDelta );
                }
                if( sprites[ 0 ].getTweenFixedX() != 0 && sprites[ 0 ].getTweenFixedY() != 0 ) {
                    break;
                }
                if( !sprites[ 0 ].visible ) {
                    BubbleGame.requestState( nextMode );
                } else {
                    if( BubbleGame.checkKeyBit( ( byte ) 5, true ) || BubbleGame.consumeSwipe( 0 ) || BubbleGame.checkKeyBit( ( byte ) 6, true ) ) {
                        SoundManager.playSfx( 28, false );
                        nextMode = 6;
                        for( int nIdx = 0; nIdx < ( sprites.length ); nIdx++ ) {
                            sprites[ nIdx ].startSlideOut( 420L );
                        }
                    }

                    // Selecting a table is ignored after a fetch from state 11.
                    if( BubbleGame.prevState != 11 ) {
                        if( BubbleGame.checkKeyBit( ( byte ) 6, true ) || BubbleGame.checkKeyBit( ( byte ) 4, true ) || BubbleGame.checkKeyBit( ( byte ) 15, true ) || BubbleGame.consumeSwipe( 1 ) ) {
                            // Select goes to 101, with playMode 1 or 2 for the chosen table.
                            // With selectedTable at -1, nothing happens.
                            if( selectedTable == 0 ) {
                                BubbleGameScreen2.playMode = 1;
                                nextMode = 101;
                                for( int nIdx = 0; nIdx < ( sprites.length ); nIdx++ ) {
                                    sprites[ nIdx ].startSlideOut( 420L );
                                }
                            } else if( selectedTable == 1 ) {
                                BubbleGameScreen2.playMode = 2;
                                nextMode = 101;
                                for( int nIdx = 0; nIdx < ( sprites.length ); nIdx++ ) {
                                    sprites[ nIdx ].startSlideOut( 420L );
                                }
                            }
                        }
                    }
                }
            break;

            case 13:
                BubbleGame.gameScreen.handlePointer( BubbleGame.touchX[ 0 ], BubbleGame.touchY[ 0 ], BubbleGame.touchState[ 0 ] == 0 ? true : false );
            break;

            default:
            break;
        }
    }

    /**
     * Direction 0 lowers fadeAlpha toward 0 and 1 raises it toward 255, each by FADE_STEP with
     * clamping; any other value does nothing.
     */
    private static void stepFade( int dir ) {
        if( dir == 0 ) {
            if( fadeAlpha > 0 ) {
                fadeAlpha -= FADE_STEP;
                if( fadeAlpha < 0 ) {
                    fadeAlpha = 0;
                }
            }
        } else if( dir == 1 && fadeAlpha < 255 ) {
            fadeAlpha += FADE_STEP;
            if( fadeAlpha > 255 ) {
                fadeAlpha = 255;
            }
        }
    }

    // ------------------------------------------------------------------
    // Public methods
    // ------------------------------------------------------------------
    public static void paintCheatHint( CanvasPainter g ) {
        // While the cheat is on, the timer counts calls and the text blinks twice every 90 counts.
        // With framesPerStep 2, the text shows when timer % 90 is 2 to 9 or 22 to 29.
        if( BubbleGameScreen2.cheatEnabled ) {
            cheatBlinkTimer++;
        }
        if( BubbleGameScreen2.cheatEnabled && ( ( ( ( cheatBlinkTimer % 90 ) / ScreenMetrics.framesPerStep ) > 0 && ( ( cheatBlinkTimer % 90 ) / ScreenMetrics.framesPerStep ) < ( 10 / ScreenMetrics.framesPerStep ) ) || ( ( ( cheatBlinkTimer % 90 ) / ScreenMetrics.framesPerStep ) > ( 20 / ScreenMetrics.framesPerStep ) && ( ( cheatBlinkTimer % 90 ) / ScreenMetrics.framesPerStep ) < ( 30 / ScreenMetrics.framesPerStep ) ) ) ) {
            g.clipRect( 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight );
            FontManager.drawString( g, 1, "CHEAT ON", ScreenMetrics.halfWidth, ScreenMetrics.screenHeight - FontManager.getHeight( 1 ), 17, -1 );
        }
    }

    // ------------------------------------------------------------------
    // buildBackground
    // ------------------------------------------------------------------
    public static void buildBackground() {

        // Built only once and cached; it needs images 144, 159, 152 and 145, which states 2, 3 and
        // 4 request before calling.
        if( backgroundImage == null ) {

            Image bgLegacy = new Image( ScreenMetrics.screenWidth, ScreenMetrics.screenHeight );

            bgLegacy.getCanvas().clipRect( 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight );

            // The sky gradient covers the top 21/32 of the height (half plus an eighth plus a
            // thirty-second): 1280 gives 840.
            bgLegacy.getCanvas().setShader( new LinearGradient( 0.0F, 0.0F, 0.0F, ScreenMetrics.halfHeight + ScreenMetrics.eighthHeight + ScreenMetrics.thirtySecondHeight,
                    0xff03b9e6,
                    0xffe4f8fd,
                    Shader.TileMode.CLAMP ) );

            bgLegacy.getCanvas().fillRect( 0, 0, ScreenMetrics.screenWidth, ScreenMetrics.halfHeight + ScreenMetrics.eighthHeight + ScreenMetrics.thirtySecondHeight );

            bgLegacy.getCanvas().setShader( ( Shader ) null );

            // Image 144 sits at the bottom centre; 159 at the left and 152 at the right are lifted
            // by 36% and 25% of image 144's height; 145 sits at the bottom left.
            bgLegacy.getCanvas().drawImage( ImageManager.images[ 144 ], ScreenMetrics.halfWidth, ScreenMetrics.screenHeight, 33 );

            bgLegacy.getCanvas().drawImage( ImageManager.images[ 159 ], ( ImageManager.images[ 159 ].getWidth() >> 1 ), ScreenMetrics.screenHeight - ( ImageManager.images[ 159 ].getHeight() >> 1 ) - ImageManager.images[ 144 ].getHeight() * 360 / 1000, 3 );

            bgLegacy.getCanvas().drawImage( ImageManager.images[ 152 ], ( ScreenMetrics.screenWidth - ( ImageManager.images[ 152 ].getWidth() >> 1 ) ), ScreenMetrics.screenHeight - ( ImageManager.images[ 152 ].getHeight() >> 1 ) - ImageManager.images[ 144 ].getHeight() * 250 / 1000, 3 );

            bgLegacy.getCanvas().drawImage( ImageManager.images[ 145 ], ( ImageManager.images[ 145 ].getWidth() >> 1 ), ( ScreenMetrics.screenHeight - ( ImageManager.images[ 145 ].getHeight() >> 1 ) ), 3 );
            // The composed picture goes through blurImage and the result is cached as
            // backgroundImage.
            backgroundImage = ImageManager.blurImage( new Image[] { bgLegacy }, new int[] { ScreenMetrics.halfWidth },
                    new int[] { ScreenMetrics.halfHeight }, new int[] { 3 } );
        }
    }

    /**
     * Draws the cached background over the scene at fadeAlpha; it needs backgroundImage whenever
     * fadeAlpha is above 0.
     */
    private static void paintFadeOverlay( CanvasPainter g ) {
        if( fadeAlpha > 0 ) {
            g.setAlpha( fadeAlpha );
            g.drawImage( backgroundImage, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 3 );
            g.setAlpha( 255 );
        }
    }

    private static void handleCheatToggle() {

        // Only taps in a bottom-left square of side averageSize/12 count; each one clears touch
        // and key state so it triggers nothing else.
        if( ( BubbleGame.touchX[ 0 ] < ( ScreenMetrics.averageSize / 12 ) ) && ( BubbleGame.touchY[ 0 ] > ( ScreenMetrics.screenHeight - ( ScreenMetrics.averageSize / 12 ) ) ) && BubbleGame.touchState[ 0 ] == 0 ) {
            holdCounter++;
            BubbleGame.resetTouchArrays();
            BubbleGame.clearKeyState();

            if( holdCounter == 16 ) {
                // Turning on sets both flags, adds 1000 coins, clears every slotClaimed entry and
                // opens SYSDATA; turning off clears both flags. Either way a message shows and the
                // count restarts.
                if( !BubbleGameScreen2.cheatEnabled ) {
                    BubbleGameScreen2.cheatEnabled = true;
                    BubbleGameScreen2.unlockAll = true;
                    cheatBlinkTimer = 0;
                    BubbleGameScreen2.coins += 1000;
                    SoundManager.playSfx( 23, false );
                    if( BubbleGameScreen.slotClaimed != null ) {
                        for( int n = 0; n < ( BubbleGameScreen.slotClaimed.length ); n++ ) {
                            BubbleGameScreen.slotClaimed[ n ] = false;
                        }
                    }
                    DataStore.open( "SYSDATA", 0 );
                    BubbleGame.backgroundLayer.show( "YOR ARE VERY, VERY, VERY CHEATEEEER!!!", ( ScreenMetrics.screenWidth - ScreenMetrics.sixteenthWidth ) );
                } else {
                    BubbleGameScreen2.cheatEnabled = false;
                    BubbleGameScreen2.unlockAll = false;
                    SoundManager.playSfx( 28, false );
                    BubbleGame.backgroundLayer.show( "MODE HACK LOCKED", ( ScreenMetrics.screenWidth - ScreenMetrics.sixteenthWidth ) );
                }
                holdCounter = 0;
            }
        }
    }

    private static void updateNameInput() {

        // Slides the screen in: each call removes min(eighthWidth, nameScroll / 3 + 1) times
        // framesPerStep. With 720, eighthWidth 90 and framesPerStep 1, steps are 90 until the
        // offset drops below 267, then a third of it plus one.
        if( nameScroll > 0 && !nameConfirmed ) {
            nameScroll -= Math.min( ScreenMetrics.eighthWidth, nameScroll / 3 + 1 ) * ScreenMetrics.framesPerStep;
        }

        // In inputMode 2 typed characters come from BubbleGame.lastChar, uppercased. When all
        // eight slots are used, a new character overwrites the last one.
        if( AppState.inputMode == 2 ) {
            if( BubbleGame.lastChar > '\0' ) {
                if( nameLength < 8 ) {
                    nameLength++;
                }
                char typed = ( "" + BubbleGame.lastChar ).toUpperCase().charAt( 0 );
                nameChars[ nameLength - 1 ] = typed;
                nameValid = false;
                for( int n = 0; n < nameLength; n++ ) {
                    if( nameChars[ n ] != 32 ) {
                        nameValid = true;
                        break;
                    }
                }

                BubbleGame.lastChar = '\0';
                lastTypeTime = System.currentTimeMillis();
            }
        } else {
            // Otherwise the on-screen keyboard gets the press or release at the first touch point.
            if( BubbleGame.checkTapPressed( false, true ) ) {
                nameKeyboard.handlePress( BubbleGame.touchX[ 0 ], BubbleGame.touchY[ 0 ] );
            } else {
                nameKeyboard.handleRelease( BubbleGame.touchX[ 0 ], BubbleGame.touchY[ 0 ] );
            }

            if( nameKeyboard.hasChar() ) {
                char key = nameKeyboard.takeChar();
                // '<' deletes the last character.
                if( key == '<' ) {
                    if( nameLength > 0 ) {
                        nameChars[ nameLength - 1 ] = ' ';
                        if( nameLength > 0 ) {
                            nameLength--;
                        }
                    }
                } else {
                    // A space advances the length without writing, since unused slots already hold
                    // spaces, except at length 7, where it would fill the last slot. At length 8
                    // any other key overwrites the eighth slot.
                    boolean blankAtEnd = ( key == ' ' && nameLength == 7 ) ? true : false;
                    if( nameLength < 8 && !blankAtEnd ) {
                        nameLength++;
                    }
                    if( key != ' ' && nameLength <= 8 ) {
                        nameChars[ nameLength - 1 ] = key;
                        lastTypeTime = System.currentTimeMillis();
                    }
                }
                // A non-space character anywhere in the name makes it valid; an all-space name
                // leaves nameValid false.
                nameValid = false;
                for( int n = 0; n < nameLength; n++ ) {
                    if( nameChars[ n ] != 32 ) {
                        nameValid = true;
                        return;
                    }
                }
            }
        }
    }
}
