/*
 * Sprite 8 of BubbleScene, the first column entry: it hides itself on deactivation, wobbles on
 * activation, and passes false as the extra constructor flag.
 */
package com.renrolia.sweetandbubbleads.scene;

final class FlashSprite extends MovingSprite{
    FlashSprite(int width,int height){
        super(width,height,false);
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
    }
}
