/*
 * An actor that passes both constructor ints to Actor unchanged, hides itself when deactivated and
 * does nothing when activated.
 */
package com.renrolia.sweetandbubbleads;

import com.renrolia.sweetandbubbleads.level.Actor;

final class TimerStepOne extends Actor {

    TimerStepOne(final int n, final int n2) {
        super(n, n2);
    }

    @Override
    public final void onDeactivate() {
        visible = false;
    }

    @Override
    public final void onActivate() {
    }
}
