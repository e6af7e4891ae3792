/*
 * Runs a menu scene built from ten sprites kept in the static sprites array, with all state shared
 * through static fields. start() loads the images, creates the sprites on the first call, places
 * them and begins sprite 0's slide-in; it must run before update() or paint(), which index the
 * array without null checks. update() drives two menus as small state machines, a central column
 * (state) and a side menu (phase), that open and close by sliding entries one after another.
 * Picking an entry fades everything out and stores a result, which phase 5 hands to
 * BubbleGame.requestState, while paint() draws every slot at its home position.
 */
package com.renrolia.sweetandbubbleads.scene;

import com.renrolia.sweetandbubbleads.BubbleGame;
import com.renrolia.sweetandbubbleads.DataStore;
import com.renrolia.sweetandbubbleads.ImageManager;
import com.renrolia.sweetandbubbleads.SoundManager;
import com.renrolia.sweetandbubbleads.LanguageLoader;
import com.renrolia.sweetandbubbleads.ScreenMetrics;
import com.renrolia.sweetandbubbleads.BubbleGameScreen2;
import com.renrolia.sweetandbubbleads.MainScreen;
import com.renrolia.sweetandbubbleads.level.LevelScreen;
import com.renrolia.sweetandbubbleads.ui.BannerBase;

import javax.microedition.graphics.CanvasPainter;
import javax.microedition.graphics.Image;
import javax.microedition.AppState;

public final class BubbleScene {
    /**
     * Created and started only on the start() path that reloads assets with updateCache(true);
     * phase 5 stops it when the result is 50 or 101.
     */
    public static PulseScreen hud;
    /**
     * Vertical centre of sprite 0, also handed to PulseScreen.getInstance as its first argument.
     */
    public static int topY;
    /**
     * Step of the central column: 0 closed, 1 to 3 moving, 4 fully open; 5 has no case in
     * update(), so the column then stops responding.
     */
    private static int state;
    /**
     * Tells the column cases which way they are moving: a previousState one lower than state means
     * opening, anything else means closing.
     */
    private static int previousState;
    /**
     * 0 until an entry is picked; the nonzero value is what phase 5 passes to
     * BubbleGame.requestState.
     */
    private static int levelResult;
    /**
     * Step of the side menu, with the same 0 to 4 meaning as state, plus 5, which requests
     * levelResult on each update.
     */
    private static int phase;
    /**
     * Plays the same direction role for phase as previousState does for state.
     */
    private static int previousPhase;
    private static int padding;
    /**
     * First slideTo argument for the column entries; start() sets it to half the height of image
     * 168 plus half the height of the chosen 177/178 image plus padding.
     */
    private static float centerX;
    /**
     * First slideTo argument for the side menu entries; start() sets it to one and a half times
     * the height of image 170 plus padding.
     */
    private static float sideX;
    /**
     * Set by SoundHintSprite the first time it activates; start() does not clear it.
     */
    public static boolean sysDataSent=      false;
    public static boolean unusedFlag=       false;
    /**
     * Latched when the dialog's third button is clicked; from then on each update with no dialog
     * showing sets BubbleGame.exitRequested instead of running the menus.
     */
    public static boolean exitRequested=    false;
    /**
     * Slot i is drawn with image 167+i, except 8 and 9, which use the language-chosen 175/176 and
     * 177/178 images.
     */
    static MovingSprite[] sprites=          new MovingSprite[10];
    /**
     * Prepares the scene each time it is entered, with BubbleGame.prevState deciding how much to
     * reload.
     */
    public static void start(){
        // Previous states 6 to 49 count as returning within the game, except 12 with a selected
        // table; among those only 7 reloads assets, and with updateCache(false). Anything else,
        // such as 3, 50, or 12 with selectedTable 4, requests assets with updateCache(true).
        if(BubbleGame.prevState<50&&BubbleGame.prevState>=6&&(BubbleGame.prevState!=12||MainScreen.selectedTable==-1))
        {
            if(BubbleGame.prevState==7){
                requestAssets();
                ImageManager.updateCache(false);
            }
        }else{
            requestAssets();
            ImageManager.updateCache(true);
        }
        // This is 0 with English images and 1 with Spanish ones. It picks one image from each of the pairs
        // 175/176 and 177/178.
        int soundIndex=ScreenMetrics.englishImages?0:1;
        // Sprites are built only on the first start. Sprites 8 and 9 therefore keep the size read
        // from whichever image the language setting chose at that time.
        if(sprites[0]==null){
            sprites[0]=new LinkSprite(ImageManager.images[167].getWidth(),ImageManager.images[167].getHeight());
            sprites[1]=new LaunchSprite(ImageManager.images[168].getWidth(),ImageManager.images[168].getHeight());
            sprites[9]=new PulseSprite(ImageManager.images[177+soundIndex].getWidth(),ImageManager.images[177+soundIndex].getHeight());
            sprites[7]=new SoundHintSprite(ImageManager.images[174].getWidth(),ImageManager.images[174].getHeight());
            sprites[8]=new FlashSprite(ImageManager.images[175+soundIndex].getWidth(),ImageManager.images[175+soundIndex].getHeight());
            sprites[2]=new BounceSprite(ImageManager.images[169].getWidth(),ImageManager.images[169].getHeight());
            sprites[3]=new TriggerActor(ImageManager.images[170].getWidth(),ImageManager.images[170].getHeight());
            sprites[4]=new ShowActor(ImageManager.images[171].getWidth(),ImageManager.images[171].getHeight());
            sprites[5]=new HideActor(ImageManager.images[172].getWidth(),ImageManager.images[172].getHeight());
            sprites[6]=new SpinSprite(ImageManager.images[173].getWidth(),ImageManager.images[173].getHeight());
        }
        // Every slot gets onStart on each entry to the scene; the loop needs all ten slots filled,
        // which the first-start block does.
        int h=0;
        while(h<sprites.length){
            sprites[h].onStart();
            h+=1;
        }
        // Only sprite 0 begins visible; sprites 1 and 3 are shown later by the activation hooks of
        // sprites 0 and 1, and the rest by the menu state machines.
        sprites[0].visible=true;
        sprites[1].visible=false;
        sprites[9].visible=false;
        sprites[7].visible=false;
        sprites[8].visible=false;
        sprites[2].visible=false;
        sprites[3].visible=false;
        sprites[4].visible=false;
        sprites[5].visible=false;
        sprites[6].visible=false;
        sprites[0].tweenMode=0;
        sprites[1].tweenMode=0;
        sprites[9].tweenMode=0;
        sprites[7].tweenMode=0;
        sprites[8].tweenMode=0;
        sprites[2].tweenMode=0;
        sprites[4].tweenMode=0;
        sprites[5].tweenMode=0;
        sprites[6].tweenMode=0;
        // Integer division happens before the cast, so with averageSize 200 every entry here gets
        // slideTo(3, 3).
        sprites[1].slideTo((float)(ScreenMetrics.averageSize/64),(float)(ScreenMetrics.averageSize/64));
        sprites[9].slideTo((float)(ScreenMetrics.averageSize/64),(float)(ScreenMetrics.averageSize/64));
        sprites[7].slideTo((float)(ScreenMetrics.averageSize/64),(float)(ScreenMetrics.averageSize/64));
        sprites[8].slideTo((float)(ScreenMetrics.averageSize/64),(float)(ScreenMetrics.averageSize/64));
        sprites[2].slideTo((float)(ScreenMetrics.averageSize/64),(float)(ScreenMetrics.averageSize/64));
        sprites[4].slideTo((float)(ScreenMetrics.averageSize/64),(float)(ScreenMetrics.averageSize/64));
        sprites[5].slideTo((float)(ScreenMetrics.averageSize/64),(float)(ScreenMetrics.averageSize/64));
        sprites[6].slideTo((float)(ScreenMetrics.averageSize/64),(float)(ScreenMetrics.averageSize/64));
        // Extra space used both in the vertical layout and in centerX and sideX.
        padding=AppState.getPlatform()*6;
        // The screen height left after the three column images and padding is split in thirds; for
        // a 320 screen with images 60, 50 and 50 tall and padding 6, total is 166, gap is 51 and
        // topY is 30 + 51 = 81.
        int totalHeight=ImageManager.images[167].getHeight()+ImageManager.images[168].getHeight()+ImageManager.images[177+soundIndex].getHeight()+padding;
        int gap=(ScreenMetrics.screenHeight-totalHeight)/3;
        topY=(ImageManager.images[167].getHeight()>>1)+gap;
        sprites[0].homeY=topY;
        sprites[0].homeX=ScreenMetrics.halfWidth;
        // Sprites 1, 7, 8 and 9 share one home, half of image 167 plus a gap plus half of image
        // 168 below topY; the example above gives 81 + 30 + 51 + 25 = 187.
        sprites[1].homeY=topY+(ImageManager.images[167].getHeight()>>1)+gap+(ImageManager.images[168].getHeight()>>1);
        sprites[1].homeX=ScreenMetrics.halfWidth;
        sprites[8].homeY=topY+(ImageManager.images[167].getHeight()>>1)+gap+(ImageManager.images[168].getHeight()>>1);
        sprites[8].homeX=ScreenMetrics.halfWidth;
        sprites[9].homeY=topY+(ImageManager.images[167].getHeight()>>1)+gap+(ImageManager.images[168].getHeight()>>1);
        sprites[9].homeX=ScreenMetrics.halfWidth;
        sprites[7].homeY=(topY+(ImageManager.images[167].getHeight()>>1))+gap+(ImageManager.images[168].getHeight()>>1);
        sprites[7].homeX=ScreenMetrics.halfWidth;
        centerX=((ImageManager.images[168].getHeight()>>1)+(ImageManager.images[177+soundIndex].getHeight()>>1))+padding;
        // h is reused here as a corner margin of averageSize/32.
        h=ScreenMetrics.averageSize/32;
        // Sprite 2 sits in the bottom-left corner, inset by the margin on both axes.
        sprites[2].homeX=(ImageManager.images[169].getWidth()>>1)+h;
        sprites[2].homeY=(ScreenMetrics.screenHeight-(ImageManager.images[169].getHeight()>>1))-h;
        // When AppState.orientation is 1 and AppState.displayMode equals AppState.displayModeMax, sprite 2 sits at the top margin instead of the
        // bottom one.
        if(AppState.orientation==1&&AppState.displayMode==AppState.displayModeMax){
            sprites[2].homeY=(ImageManager.images[169].getHeight()>>1)+h;
        }
        // Sprite 3 sits at the top-right corner, pushed an eighth of its width past the right edge
        // and raised by the same amount; with a 64-wide image x is screenWidth - 32 + 8.
        sprites[3].homeX=(ScreenMetrics.screenWidth-(ImageManager.images[170].getWidth()>>1))+(ImageManager.images[170].getWidth()>>3);
        sprites[3].homeY=(ImageManager.images[170].getHeight()>>1)-(ImageManager.images[170].getWidth()>>3);
        // Sprites 4, 5 and 6 are all homed at the top-right corner point.
        sprites[4].homeX=(float)ScreenMetrics.screenWidth;
        sprites[4].homeY=0.0f;
        sprites[5].homeX=(float)ScreenMetrics.screenWidth;
        sprites[5].homeY=0.0f;
        sprites[6].homeX=(float)ScreenMetrics.screenWidth;
        sprites[6].homeY=0.0f;
        sideX=ImageManager.images[170].getHeight()+(ImageManager.images[170].getHeight()/2)+padding;
        // Only sprite 0 starts sliding; LinkSprite's activation then slides in sprite 1, and
        // LaunchSprite's slides in sprite 3.
        sprites[0].startSlideIn(400);
        // Both menus restart closed with nothing picked; previousState and previousPhase keep
        // their old values, which state 0 and phase 0 do not read.
        levelResult=0;
        state=0;
        phase=0;
        // Exact negation of the first test, so the hud is rebuilt only on the path that reloaded
        // assets with updateCache(true).
        if(BubbleGame.prevState>=50||BubbleGame.prevState<6||BubbleGame.prevState==12&&MainScreen.selectedTable!=-1){
            hud=PulseScreen.getInstance(topY,ScreenMetrics.hudOffset);
            hud.reset();
            hud.start();
        }
        BubbleGame.resetTouchArrays();
    }
    /**
     * Every state change goes through here so previousState holds the step just left.
     */
    private static void setState(int newState){
        previousState=state;
        state=newState;
    }
    /**
     * Advances the scene by one frame; the menus run only while objectLayer reports state 0,
     * otherwise only the dialog's first and third buttons are checked. The dialog update and the
     * pulse level run every frame either way.
     */
    public static void update(long deltaTime){
        if(BubbleGame.objectLayer.getState()==0){
            if(!exitRequested){
                // Sprite 0 and the corner sprite 2 are updated whatever either menu is doing.
                sprites[0].update(deltaTime);
                sprites[2].updateWithTouch(deltaTime,BubbleGame.touchX[0],BubbleGame.touchY[0]);
                // central button column: slides its entries in and out one after another
                switch(state){
                    case 0:
                        // Once sprite 0 has been hidden, as its onDeactivate does, the column
                        // parks in state 5.
                        if(sprites[0].visible){
                            sprites[1].updateWithTouch(deltaTime,BubbleGame.touchX[0],BubbleGame.touchY[0]);
                            // Releasing sprite 1 opens the column by sliding in sprite 8 and
                            // dimming sprite 1 to alpha 100. If the side menu is fully open it is
                            // closed at the same time: sprite 6 slides out, sprite 3 returns to
                            // alpha 255 and phase 3 is entered with previousPhase 4, which selects
                            // its closing branch, so only one menu is open at a time.
                            if(sprites[1].released){
                                sprites[8].visible=true;
                                sprites[8].slideTo(centerX,200.0f);
                                sprites[8].startSlideIn(220);
                                setState(1);
                                sprites[1].setTargetAlpha(100);
                                if(phase==4){
                                    sprites[6].slideTo(sideX,435.0f);
                                    sprites[6].startSlideOut(220);
                                    sprites[3].setTargetAlpha(255);
                                    setPhase(3);
                                }
                            }
                        }else{
                            setState(5);
                        }
                        break;
                    // Cases 1 to 3 wait for the newest entry to stop sliding. Opening runs 0, 1,
                    // 2, 3, 4, sliding in 8, then 9, then 7; closing runs 4, 3, 2, 1, 0, sliding
                    // out 7, then 9, then 8 and hiding each once it stops.
                    case 1:
                        sprites[1].update(deltaTime);
                        sprites[8].update(deltaTime);
                        sprites[9].update(deltaTime);
                        sprites[7].update(deltaTime);
                        if(previousState==0){
                            if(!sprites[8].sliding){
                                sprites[9].visible=true;
                                sprites[9].slideTo(centerX,270.0f);
                                sprites[9].startSlideIn(220);
                                setState(2);
                            }
                        }else if(!sprites[8].sliding){
                            sprites[8].visible=false;
                            setState(0);
                        }
                        break;
                    case 2:
                        sprites[1].update(deltaTime);
                        sprites[8].update(deltaTime);
                        sprites[9].update(deltaTime);
                        sprites[7].update(deltaTime);
                        if(previousState==1){
                            if(!sprites[9].sliding){
                                sprites[7].visible=true;
                                sprites[7].slideTo(centerX,340.0f);
                                sprites[7].startSlideIn(220);
                                setState(3);
                            }
                        }else if(!sprites[9].sliding){
                            sprites[9].visible=false;
                            sprites[8].slideTo(centerX,380.0f);
                            sprites[8].startSlideOut(220);
                            setState(1);
                        }
                        break;
                    case 3:
                        sprites[1].update(deltaTime);
                        sprites[8].update(deltaTime);
                        sprites[9].update(deltaTime);
                        sprites[7].update(deltaTime);
                        if(previousState==2){
                            if(!sprites[7].sliding){
                                setState(4);
                            }
                        }else if(!sprites[7].sliding){
                            sprites[7].visible=false;
                            sprites[9].slideTo(centerX,450.0f);
                            sprites[9].startSlideOut(220);
                            setState(2);
                        }
                        break;
                    // Fully open; the column closes only from the side menu's phase 0, which
                    // slides sprite 7 out when sprite 3 is released.
                    case 4:
                        if(sprites[0].visible){
                            sprites[1].updateWithTouch(deltaTime,BubbleGame.touchX[0],BubbleGame.touchY[0]);
                            sprites[8].updateWithTouch(deltaTime,BubbleGame.touchX[0],BubbleGame.touchY[0]);
                            sprites[9].updateWithTouch(deltaTime,BubbleGame.touchX[0],BubbleGame.touchY[0]);
                            sprites[7].updateWithTouch(deltaTime,BubbleGame.touchX[0],BubbleGame.touchY[0]);
                            // Only the first released entry in the order 8, 9, 7 is handled. Entry
                            // 8 shows a banner with string 103 and keeps the menu open; 9 and 7
                            // fade out the scene with results 50 and 101.
                            if(sprites[8].released){
                                if(BubbleGame.backgroundLayer.getState()==0){
                                    BubbleGame.backgroundLayer.show(LanguageLoader.strings[103],ScreenMetrics.screenWidth-ScreenMetrics.sixteenthWidth);
                                    SoundManager.playSfx(11,false);
                                }
                            }else if(sprites[9].released){
                                fadeOutAll();
                                levelResult=50;
                                LevelScreen.saveState=0;
                            }else if(sprites[7].released){
                                fadeOutAll();
                                levelResult=101;
                                BubbleGameScreen2.playMode=1;
                                DataStore.open("PLYDATA",1);
                            }
                        }
                        break;
                }
                // side menu: same slide sequence for the top corner entries
                switch(phase){
                    case 0:
                        // After a pick has faded everything out and sprite 3 is hidden, the side
                        // menu moves to phase 5; otherwise sprite 3 is polled for a release.
                        if(!sprites[3].visible&&levelResult!=0){
                            setPhase(5);
                        }else{
                            sprites[3].updateWithTouch(deltaTime,BubbleGame.touchX[0],BubbleGame.touchY[0]);
                            // Mirror of state 0: opening slides in sprite 4 and dims sprite 3, and
                            // a fully open column is closed by sliding sprite 7 out, restoring
                            // sprite 1 to alpha 255 and entering state 3 with previousState 4.
                            if(sprites[3].released){
                                sprites[4].visible=true;
                                sprites[4].slideTo(sideX,195.0f);
                                sprites[4].startSlideIn(220);
                                setPhase(1);
                                sprites[3].setTargetAlpha(100);
                                if(state==4){
                                    sprites[7].slideTo(centerX,520.0f);
                                    sprites[7].startSlideOut(220);
                                    sprites[1].setTargetAlpha(255);
                                    setState(3);
                                }
                            }
                        }
                        break;
                    // Phases 1 to 3 step through sprites 4, 5 and 6 just as states 1 to 3 do for
                    // 8, 9 and 7.
                    case 1:
                        sprites[3].update(deltaTime);
                        sprites[4].update(deltaTime);
                        sprites[5].update(deltaTime);
                        sprites[6].update(deltaTime);
                        if(previousPhase==0){
                            if(!sprites[4].sliding){
                                sprites[5].visible=true;
                                sprites[5].slideTo(sideX,225.0f);
                                sprites[5].startSlideIn(220);
                                setPhase(2);
                            }
                        }else if(!sprites[4].sliding){
                            sprites[4].visible=false;
                            setPhase(0);
                        }
                        break;
                    case 2:
                        sprites[3].update(deltaTime);
                        sprites[4].update(deltaTime);
                        sprites[5].update(deltaTime);
                        sprites[6].update(deltaTime);
                        if(previousPhase==1){
                            if(!sprites[5].sliding){
                                sprites[6].visible=true;
                                sprites[6].slideTo(sideX,255.0f);
                                sprites[6].startSlideIn(220);
                                setPhase(3);
                            }
                        }else if(!sprites[5].sliding){
                            sprites[5].visible=false;
                            sprites[4].slideTo(sideX,375.0f);
                            sprites[4].startSlideOut(220);
                            setPhase(1);
                        }
                        break;
                    case 3:
                        sprites[3].update(deltaTime);
                        sprites[4].update(deltaTime);
                        sprites[5].update(deltaTime);
                        sprites[6].update(deltaTime);
                        if(previousPhase==2){
                            if(!sprites[6].sliding){
                                setPhase(4);
                            }
                        }else if(!sprites[6].sliding){
                            sprites[6].visible=false;
                            sprites[5].slideTo(sideX,405.0f);
                            sprites[5].startSlideOut(220);
                            setPhase(2);
                        }
                        break;
                    // Picks map to results 7, 10 and 9 for sprites 4, 5 and 6, checked in that
                    // order; once sprite 3 is hidden the menu moves to phase 5.
                    case 4:
                        if(sprites[3].visible){
                            sprites[3].updateWithTouch(deltaTime,BubbleGame.touchX[0],BubbleGame.touchY[0]);
                            sprites[4].updateWithTouch(deltaTime,BubbleGame.touchX[0],BubbleGame.touchY[0]);
                            sprites[5].updateWithTouch(deltaTime,BubbleGame.touchX[0],BubbleGame.touchY[0]);
                            sprites[6].updateWithTouch(deltaTime,BubbleGame.touchX[0],BubbleGame.touchY[0]);
                            if(sprites[4].released){
                                fadeOutAll();
                                levelResult=7;
                            }else if(sprites[5].released){
                                fadeOutAll();
                                levelResult=10;
                            }else if(sprites[6].released){
                                fadeOutAll();
                                levelResult=9;
                            }
                        }else{
                            setPhase(5);
                        }
                        break;
                    // requestState is called with levelResult on every update that reaches this
                    // phase, and the hud is first stopped for the two results set from the column.
                    case 5:
                        if(levelResult==101||levelResult==50){
                            hud.stop();
                        }
                        BubbleGame.requestState(levelResult);
                        break;
                }
                // Checked after both menus, so in a frame where a menu entry is also released,
                // result 11 replaces that entry's result.
                if(sprites[2].released){
                    fadeOutAll();
                    MainScreen.selectedTable=-1;
                    levelResult=11;
                }
                // Key bit 6 opens the objectLayer dialog with string 6, with images 13 and 12 in
                // the first and third places of its image array, matching the FIRST_BUTTON and
                // THIRD_BUTTON checks below.
                if(BubbleGame.checkKeyBit((byte)6,true)){
                    BubbleGame.objectLayer.show("",LanguageLoader.strings[6],ImageManager.images[1],ImageManager.images[13].getHeight()/4,new Image[]{ImageManager.images[13],null,ImageManager.images[12]},ScreenMetrics.halfWidth,ScreenMetrics.halfHeight,ImageManager.images[9],MainScreen.backgroundImage,false);
                }
            }else{
                // Once exitRequested is latched, the menus stop and the exit is handed to
                // BubbleGame.
                BubbleGame.exitRequested=true;
            }
        }else if(BubbleGame.objectLayer.clickButton(BannerBase.FIRST_BUTTON)){
            BubbleGame.objectLayer.dismiss();
        }else if(BubbleGame.objectLayer.clickButton(BannerBase.THIRD_BUTTON)){
            exitRequested=true;
            BubbleGame.objectLayer.dismiss();
        }
        // The dialog is updated every frame with two key inputs, each met by either of two key
        // bits, plus the first touch point and whether its touch state is 1, 2 or 0.
        BubbleGame.objectLayer.update(BubbleGame.frameDelta,BubbleGame.checkKeyBit((byte)12,false)||BubbleGame.checkKeyBit((byte)0,false),BubbleGame.checkKeyBit((byte)18,false)||BubbleGame.checkKeyBit((byte)1,false),BubbleGame.touchX[0],BubbleGame.touchY[0],BubbleGame.touchState[0]==1,BubbleGame.touchState[0]==2,BubbleGame.touchState[0]==0);
        // The pulse level follows the sum of sprite 0's tween and fixed y values while it is
        // visible and falls to 0 once it is hidden.
        PulseScreen.setPulseLevel((sprites[0].visible)?(sprites[0].getTweenFixedY()+sprites[0].getFixedY()):0);
    }
    /**
     * All ten slots are drawn every frame. Images for 8 and 9 follow englishImages at paint time,
     * not the choice made in start().
     */
    public static void paint(CanvasPainter painter){
        int index=0;
        while(index<sprites.length){
            // sprites 8 and 9 use the image matching the language setting
            if(index==8){
                sprites[index].drawCentered(painter,ImageManager.images[175+(ScreenMetrics.englishImages?0:1)],(int)sprites[index].homeX,(int)sprites[index].homeY,true);
            }else if(index==8||index==9){
                sprites[index].drawCentered(painter,ImageManager.images[177+(ScreenMetrics.englishImages?0:1)],(int)sprites[index].homeX,(int)sprites[index].homeY,true);
            }else{
                // Other slots use image 167 + index, the same image whose size start() gave that
                // sprite; slot 7, for example, draws image 174.
                sprites[index].drawCentered(painter,ImageManager.images[index+167],(int)sprites[index].homeX,(int)sprites[index].homeY,true);
            }
            index+=1;
        }
        // Leaves the painter at full alpha for whatever draws after the scene.
        painter.setAlpha(255);
    }
    private static void setPhase(int newPhase){
        previousPhase=phase;
        phase=newPhase;
    }
    /**
     * Requests this scene's images, taking one of each language pair by englishImages, then
     * PulseScreen's resources. start() calls it before each cache update.
     */
    private static void requestAssets(){
        // Three language pairs are chosen by englishImages: 175/176, 177/178 and 181/182.
        if(ScreenMetrics.englishImages){
            ImageManager.requestImage(175);
        }else{
            ImageManager.requestImage(176);
        }
        if(ScreenMetrics.englishImages){
            ImageManager.requestImage(177);
        }else{
            ImageManager.requestImage(178);
        }
        // Indices 167 to 174 cover every sprite slot other than 8 and 9; the remaining requests
        // are for images that paint() does not draw.
        ImageManager.requestImage(21);
        ImageManager.requestImage(167);
        ImageManager.requestImage(168);
        ImageManager.requestImage(174);
        ImageManager.requestImage(169);
        ImageManager.requestImage(170);
        ImageManager.requestImage(171);
        ImageManager.requestImage(172);
        ImageManager.requestImage(173);
        ImageManager.requestImage(180);
        if(ScreenMetrics.englishImages){
            ImageManager.requestImage(181);
        }else{
            ImageManager.requestImage(182);
        }
        ImageManager.requestImage(183);
        ImageManager.requestImage(184);
        ImageManager.requestImage(6);
        ImageManager.requestImage(7);
        ImageManager.requestImage(185);
        ImageManager.requestImage(203);
        ImageManager.requestImage(204);
        ImageManager.requestImage(205);
        ImageManager.requestImage(206);
        ImageManager.requestImage(207);
        ImageManager.requestImage(10);
        PulseScreen.loadResources();
    }
    /**
     * Starts every slot sliding out, sprite 0 with 247 and the others with 220; the hiding of
     * sprite 0 is what moves the column to state 5 and the side menu on to phase 5, which requests
     * levelResult.
     */
    private static void fadeOutAll(){
        int index=0;
        while(index<sprites.length){
            if(index==0){
                sprites[index].startSlideOut(247);
            }else{
                sprites[index].startSlideOut(220);
            }
            index+=1;
        }
    }
}
