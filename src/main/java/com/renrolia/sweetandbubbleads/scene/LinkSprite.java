/*
 * Sprite 0 of BubbleScene, the first to slide in: when activated it wobbles, then slides in and
 * shows sprite 1, continuing the entrance chain that start() begins.
 */
package com.renrolia.sweetandbubbleads.scene;

final class LinkSprite extends MovingSprite{
    LinkSprite(int width,int height){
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
        startWobble(8,66,26);
        BubbleScene.sprites[1].startSlideIn(400);
        BubbleScene.sprites[1].visible=true;
    }
}
