/*
 * Sprite 1 of BubbleScene, the column toggle: when activated it wobbles, then slides in and shows
 * the side-menu toggle, sprite 3, so that toggle appears after this one.
 */
package com.renrolia.sweetandbubbleads.scene;

final class LaunchSprite extends MovingSprite{
    LaunchSprite(int width,int height){
        super(width,height);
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
        BubbleScene.sprites[3].startSlideIn(400);
        BubbleScene.sprites[3].visible=true;
    }
}
