/*
 * Four phases: zoom out, zoom in, zoom out again, then completed.
 */
package com.renrolia.sweetandbubbleads;

enum ZoomPhase {
    ST_ZOOM_OUT,
    ST_ZOOM_IN,
    ST_ZOOM_OUT_2,
    ST_COMPLETED;
}
