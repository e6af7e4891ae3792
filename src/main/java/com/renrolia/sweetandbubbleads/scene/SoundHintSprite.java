/*
 * Sprite 7 of BubbleScene, the last entry of the central column: it hides itself on deactivation
 * and wobbles on activation. The first activation also shows string 106 as a banner, plays sound
 * effect 11 and opens the SYSDATA store.
 */
package com.renrolia.sweetandbubbleads.scene;

import com.renrolia.sweetandbubbleads.BubbleGame;
import com.renrolia.sweetandbubbleads.DataStore;
import com.renrolia.sweetandbubbleads.SoundManager;
import com.renrolia.sweetandbubbleads.LanguageLoader;
import com.renrolia.sweetandbubbleads.ScreenMetrics;

final class SoundHintSprite extends MovingSprite{
    SoundHintSprite(int width,int height){
        super(width,height,true);
    }
    @Override
    public final void onTweenEnd(){
    }
    @Override
    public final void onDeactivate(){
        visible=false;
    }
    @Override
    public final void onActivate(){
        startWobble(8,90,80);
        // The flag is static and start() does not reset it, so re-entering the scene does not
        // repeat the banner, sound or store open.
        if(!BubbleScene.sysDataSent){
            BubbleScene.sysDataSent=true;
            BubbleGame.backgroundLayer.show(LanguageLoader.strings[106],ScreenMetrics.screenWidth-ScreenMetrics.sixteenthWidth);
            SoundManager.playSfx(11,false);
            DataStore.open("SYSDATA",0);
        }
    }
}
