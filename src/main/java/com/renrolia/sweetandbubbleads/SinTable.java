package com.renrolia.sweetandbubbleads;

/**
 * Sine of a full turn in 512 steps, in 16.16 fixed point: values[i] is sin(2*pi*i/512) * 65536,
 * so values[a] * r >> 16 gives r * sin(a) in pixels and values[(a + 128) % 512] the cosine. Also
 * the eased moves built on it.
 */
public final class SinTable {

    public static final int[] values = new int[512];

    static {
        for (int i = 0; i < 512; i++) {
            values[i] = (int) Math.round(Math.sin(i * Math.PI / 256) * 65536);
        }
    }

    /**
     * Ease-out over a quarter sine: 0 up to t = 0, range from t = duration on, rising faster at
     * the start than at the end.
     */
    public static int ease(int t, int duration, int range) {
        if (t <= 0) {
            return 0;
        }
        if (t >= duration) {
            return range;
        }
        return (int) ((long) range * values[t * 128 / duration] >> 16);
    }

    /**
     * Ease-in-out over half a cosine wave: 0 up to t = 0, range from t = duration on, slow at both
     * ends. range may be negative.
     */
    public static int tween(int t, int duration, int range) {
        if (t <= 0) {
            return 0;
        }
        if (t >= duration) {
            return range;
        }
        return (int) ((long) range * (65536 - values[t * 256 / duration + 128]) >> 17);
    }
}
