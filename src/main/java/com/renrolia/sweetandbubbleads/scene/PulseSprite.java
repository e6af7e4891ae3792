/*
 * Sprite 9 of BubbleScene, the middle column entry: it hides itself on deactivation and wobbles on
 * activation; tween ends are ignored.
 */
package com.renrolia.sweetandbubbleads.scene;

final class PulseSprite extends MovingSprite{
    PulseSprite(int width,int height){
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
    }
}
