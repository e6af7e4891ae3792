/*
 * MessagePanel's single button sprite. Activation calls startWobble(8, 90L, 80), and deactivation
 * hides it, which MessagePanel takes as the cue to slide out.
 */
package com.renrolia.sweetandbubbleads.banner;

import com.renrolia.sweetandbubbleads.scene.MovingSprite;

final class PanelButton extends MovingSprite
{
  PanelButton(MessagePanel tweenable)
  {
    super(0, 0);this.owner = tweenable;
  }
  final MessagePanel owner;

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
