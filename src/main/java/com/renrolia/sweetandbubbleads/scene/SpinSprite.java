/*
 * Sprite 6 of BubbleScene, the last side-menu entry: it hides itself on deactivation and wobbles
 * on activation; tween ends are ignored.
 */
package com.renrolia.sweetandbubbleads.scene;

final class SpinSprite extends MovingSprite{
    SpinSprite(int width,int height){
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
