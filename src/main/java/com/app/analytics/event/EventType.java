/*
 * Constant names are sent as the Event parameter and stored offline, then restored with valueOf.
 */
package com.app.analytics.event;

public enum EventType {

    GAME_LAUNCHED, GAME_EXITED, PLAY_BEGAN, PLAY_ENDED
}
