/*
 * Button sprite held by a BannerPanel: activating it starts a wobble of count 8, period 90 and
 * amplitude 80, and deactivating it hides it.
 */
package com.renrolia.sweetandbubbleads.banner;

import com.renrolia.sweetandbubbleads.scene.MovingSprite;

final class BannerButton extends MovingSprite {
  final BannerPanel holder;
  BannerButton(BannerPanel panel) {
    super(0, 0);
    holder = panel;
  }
  @Override
  public final void onTweenEnd() {}

  @Override
  public final void onDeactivate() {
    visible = false;
  }

  @Override
  public final void onActivate() {
    startWobble(8, 90L, 80);
  }
}
