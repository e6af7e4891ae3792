/*
 * Button sprite for GlowPanel's up to three slots. Activation calls startWobble(8, 90L, 80), and
 * deactivation hides it, letting GlowPanel begin closing.
 */
package com.renrolia.sweetandbubbleads.banner;

import com.renrolia.sweetandbubbleads.scene.MovingSprite;

final class GlowButton extends MovingSprite
{
  GlowButton(GlowPanel tweenable)
  {
    super(0, 0);this.owner = tweenable;
  }
  final GlowPanel owner;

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
