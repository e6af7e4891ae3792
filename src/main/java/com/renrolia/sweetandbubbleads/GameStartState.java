/*
 * Options screen hooks. A resolution or FPS change resets touch input, and applying the options
 * rebuilds screen metrics and frame timing before requesting state 1.
 */
package com.renrolia.sweetandbubbleads;

import javax.microedition.AppState;

final class GameStartState extends OptionsMenu {
    final BubbleGame owner;

    GameStartState(BubbleGame owner, int screenWidth, int screenHeight, boolean[] enabled, int resolutionOption, int fpsOption) {
        super(screenWidth, screenHeight, enabled, resolutionOption, fpsOption);
        this.owner = owner;
    }

    @Override
    public final void onResolutionChanged() {
        BubbleGame.resetTouchArrays();
    }

    @Override
    public final void onFpsChanged() {
        ScreenMetrics.getFpsIndex();
        ScreenMetrics.setFpsFromIndex();
        BubbleGame.resetTouchArrays();
    }

    @Override
    public final void onApply() {
        // Scale factors are recomputed from the new display size before the metrics that depend on
        // them are updated.
        AppState.resolutionIndex = OptionsMenu.getValue(RESOLUTION_ITEM);
        AppState.scaleX = (float) AppState.getDisplayWidth() / AppState.baseWidth;
        AppState.scaleY = (float) AppState.getDisplayHeight() / AppState.baseHeight;
        ScreenMetrics.updateScreenMetrics();
        ScreenMetrics.updateSizes();

        // Options 0 to 3 map to 10, 15, 30 and 60; any other value keeps the previous setting.
        switch (OptionsMenu.getValue(FPS_ITEM)) {
        case 0:
            ScreenMetrics.fpsSetting = 10;
            break;
        case 1:
            ScreenMetrics.fpsSetting = 15;
            break;
        case 2:
            ScreenMetrics.fpsSetting = 30;
            break;
        case 3:
            ScreenMetrics.fpsSetting = 60;
            break;
        }

        // Integer division gives 33 ms at 30 fps and 16 ms at 60 fps.
        BubbleGame.frameMillis = 1000 / ScreenMetrics.fpsSetting;
        // Sounds and cached images are dropped before the state switch.
        SoundManager.stopAll();
        ImageManager.clearCache();
        BubbleGame.requestState(1);
        BubbleGame.resetTouchArrays();
    }

    @Override
    public final void onSave() {
        BubbleGame.requestState(7);
    }
}
