/*
 * Runnable that removes every child view from the main activity's root layout.
 */
package com.renrolia.sweetandbubbleads;

import javax.microedition.ActivityMain;

final class ClearViewsTask implements Runnable {
    @Override
    public final void run() {
        ActivityMain.instance.getRootLayout().removeAllViews();
    }
}
