/*
 * Corner sprite 2 of BubbleScene: it hides itself when deactivated, starts a wobble when activated
 * and ignores the end of a tween.
 */
package com.renrolia.sweetandbubbleads.scene;

final class BounceSprite extends MovingSprite{
    BounceSprite(int width,int height){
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
