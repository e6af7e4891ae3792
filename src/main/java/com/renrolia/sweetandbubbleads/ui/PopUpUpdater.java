/*
 * Background thread that keeps calling its PopUpBuffer's limitFrameRate until the shared state
 * returns to 0.
 */
package com.renrolia.sweetandbubbleads.ui;

final class PopUpUpdater
  extends Thread
{
  final PopUpBuffer owner;
  
  PopUpUpdater(PopUpBuffer owner)
  {
    this.owner = owner;
  }
  
  @Override
  public final void run()
  {
    while (PopUpBuffer.state != 0) {
      this.owner.limitFrameRate();
    }
  }
}
