/*
 * Runs the ActionMenu animation by calling limitFrameRate while ActionMenu.state is nonzero.
 */
package com.renrolia.sweetandbubbleads.ui;

final class ActionMenuThread extends Thread {
    final ActionMenu menu;

    ActionMenuThread(ActionMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void run() {
        while (ActionMenu.state != 0) {
            menu.limitFrameRate();
        }
    }
}
