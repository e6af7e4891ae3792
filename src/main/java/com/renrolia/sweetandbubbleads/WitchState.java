/*
 * Five witch states, each carrying a numeric id equal to its declaration position, 0 to 4.
 */
package com.renrolia.sweetandbubbleads;

enum WitchState {
    ST_WITCH_WALK_LEFT(0),
    ST_WITCH_WALK_RIGHT(1),
    ST_WITCH_TURN_LEFT(2),
    ST_WITCH_TURN_RIGHT(3),
    ST_WITCH_JUMPING(4);

    private WitchState(int state) {
        stateId = state;
    }

    private int stateId;

    public final int getStateId() {
        return stateId;
    }

}
