/*
 * Second of ChoicePanel's two button sprites, used in slot 1. It wobbles on activation, and it
 * hides itself on deactivation, which makes ChoicePanel slide out.
 */
package com.renrolia.sweetandbubbleads.banner;

import com.renrolia.sweetandbubbleads.scene.MovingSprite;

final class ChoiceRightButton extends MovingSprite
{
  ChoiceRightButton(ChoicePanel tweenable)
  {
    super(0, 0);this.owner = tweenable;
  }
  final ChoicePanel owner;

  @Override
  public final void onTweenEnd() {  }
  @Override
  public final void onDeactivate() { this.visible = false; }
  @Override
  public final void onActivate()
  {
    startWobble(8, 90L, 80);
  }
}
