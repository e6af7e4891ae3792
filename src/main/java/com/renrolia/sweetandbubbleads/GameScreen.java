/*
 * Runs one result screen as a state machine that a caller drives by calling setupLevel once, then
 * update and render every frame until isFinished returns true. In screenState 0 a panel with two
 * buttons slides in. A tap on either button slides the panel out, and the screen then either ends
 * or opens a loading dialog (state 1) that submits scores or checks the connection. Loader results
 * lead to the result frame with a bonus tween or titled dialog (state 6), or to a message dialog
 * (states 2 to 5) that can retry or exit. Most of the shared progress lives in static fields such
 * as screenState, slideOffset and bubbleChoice, so the static dialog helpers and render read the
 * same values that update writes.
 */
package com.renrolia.sweetandbubbleads;

import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.renrolia.sweetandbubbleads.loader.LoaderFacade;
import com.renrolia.sweetandbubbleads.scene.MovingSprite;
import com.renrolia.sweetandbubbleads.ui.ActionMenu;
import com.renrolia.sweetandbubbleads.ui.BannerBase;
import com.renrolia.sweetandbubbleads.ui.Notification2;
import com.renrolia.sweetandbubbleads.banner.GlowPanel;

import javax.microedition.ActivityMain;
import javax.microedition.graphics.Image;
import javax.microedition.graphics.CanvasPainter;

/**
 * Screen controller singleton. Coordinates the Notification2 (stepper panel),
 * the ActionMenu (loading dialog), the object layer dialogs and the bonus tween.
 */

public final class GameScreen {
	/**
	 * Updates all drawables in this object
	 *
	 *
	 * @param delta elapsed time
	 *
	 */

	public void update(long delta, boolean buttonA, boolean buttonB, boolean keyA, boolean keyB) {
		// Each timer counts consecutive updates with its button held and drops back to 0 on the
		// first update without it.
		if (buttonA) {
			bubbleTimer1++;
		} else {
			bubbleTimer1 = 0;
		}

		if (buttonB) {
			bubbleTimer2++;
		} else {
			bubbleTimer2 = 0;
		}

		// screenState 0 is the sliding panel, 1 the loading dialog, 2 to 5 the message dialogs and
		// 6 the result frame.
		switch (screenState) {
			case 0:
				// Within screenState 0, state 0 slides the panel in, state 1 waits for a button
				// and state 2 slides it out.
				switch (state) {
					case 0:
						if (slideOffset > 0) {
							// Eases toward 0 by removing an eighth of the remaining offset per
							// frame step plus a constant half pixel, so it lands on 0 instead of
							// approaching it forever; at framesPerStep 1 an offset of 480 becomes
							// 480 - 60.5 = 419.5.
							slideOffset -= (slideOffset / 8f) * ScreenMetrics.framesPerStep + .5f;

							// On arrival the offset is clamped, stale touches from the slide are
							// dropped, and only then is the panel shown and input accepted.
							if (slideOffset <= 0) {
								slideOffset = 0;
								BubbleGame.resetTouchArrays();
								playfield.show();
								state = 1;
							}
						}
					break;
					case 1:
						// A panel state of 0 means it was hidden by a button below; the slide out
						// starts at a sixteenth of the width because its step grows in proportion
						// to the offset.
						if (playfield.getState() == 0) {
							state = 2;
							slideOffset = ScreenMetrics.sixteenthWidth;
						} else if (playfield.isScrollFinished() || autoPlay) {
							int pos = 0;
							int minPos = 0;
							int x;
							int w, h;
							pos = BubbleGame.touchX[minPos];
							{
								minPos = 0;
								x = BubbleGame.touchY[minPos];
								w = ImageManager.images[16].getWidth();
								h = ImageManager.images[16].getHeight();
								// Hit box of the right button matches where render draws image 16
								// while slideOffset is 0: with halfWidth 240 and a width of 100, x
								// must lie strictly between 290 and 390, in a box one image high
								// below the panel.
								boolean ret = (BubbleGame.touchState[0] == 0) && ((pos > ScreenMetrics.halfWidth + (w >> 1)) && (pos < ScreenMetrics.halfWidth + (w >> 1) + w) && (x > ScreenMetrics.halfHeight + (baseHeight >> 1) + (h >> 1)) && (x < (ScreenMetrics.halfHeight + (baseHeight >> 1) + (h >> 1) + h)));
								if (ret) {
									playfield.hide();
									BubbleGame.resetTouchArrays();
									BubbleGame.clearKeyState();
									playfield.hide();
									SoundManager.playSfx(28, false);
									// Choice 1 sends the screen to the loading dialog when the
									// slide out ends.
									bubbleChoice = 1;
								}

								boolean bubbleButtonPressed = ret;

								// The left button is tested only when the right one missed, so one
								// release yields one choice.
								if (bubbleButtonPressed == false) {
									pos = BubbleGame.touchX[minPos];
									{
										minPos = 0;
										x = BubbleGame.touchY[minPos];
										int bubbleWidth = ImageManager.images[16].getWidth();
										int bubbleHeight = ImageManager.images[16].getHeight();
										// Left box mirrors the right one: with halfWidth 240 and
										// width 100, x must lie between 90 and 190, where render
										// places image 17.
										boolean ret2 = (BubbleGame.touchState[0] == 0) && ((pos > ScreenMetrics.halfWidth - (bubbleWidth >> 1) - (bubbleWidth)) && (pos < ScreenMetrics.halfWidth - (bubbleWidth >> 1)) && (x > ScreenMetrics.halfHeight + (baseHeight >> 1) + (bubbleHeight >> 1)) && (x < (ScreenMetrics.halfHeight + (baseHeight >> 1) + (bubbleHeight >> 1) + bubbleHeight)));
										if (ret2) {
											BubbleGame.resetTouchArrays();
											BubbleGame.clearKeyState();

											playfield.hide();

											SoundManager.playSfx(0, false);
											// Choice 0 ends the screen without loading once the
											// panel has left.
											bubbleChoice = 0;
										}
									}
								}
							}
						}
					break;
					case 2:
						if (slideOffset < ScreenMetrics.screenWidth) {
							// Accelerates away in proportion to the offset; at framesPerStep 1 an
							// offset of 30 becomes 30 + 3.75 + 0.5 = 34.25.
							slideOffset += (slideOffset / 8f) * ScreenMetrics.framesPerStep + .5f;

							if (slideOffset >= ScreenMetrics.screenWidth) {
								slideOffset = ScreenMetrics.screenWidth;
								BubbleGame.resetTouchArrays();

								// Choice 0 finishes with mode 2; otherwise an online device opens
								// the loading dialog and an offline one shows the message for
								// screenState 2 with mode 0.
								if (bubbleChoice == 0) {
									clearImages();
									finished = true;
									mode = 2;
								} else {
									if (ActivityMain.instance.isOnline()) {
										bubbleChoice = 1;
										bubblePrefs.show(bgImage2, strings[1], ScreenMetrics.halfWidth);
										playCurrentTrack();
										// bubbleChoice was just set to 1, so this moves to the
										// loading dialog state.
										screenState = bubbleChoice;
									} else {
										bubbleChoice = 2;
										screenState = 2;
										showLoseMessage();
										mode = 0;
									}
								}
							}
						}

					break;
				}

				// Advances the ray phase by delta * 512 / 10000 and wraps at the 512-entry sine
				// table; a delta of 16 adds 0.8192.
				bgOffset = (bgOffset + (delta << 9) / 10000f) % 512;

				// Maps offset 0 to alpha 255 and a full-width offset to 0; the clamps cover
				// offsets that overshoot either end during easing.
				fadeAlpha = (int) ((((ScreenMetrics.screenWidth - slideOffset) * 255f) / ScreenMetrics.screenWidth));

				if (fadeAlpha < 0) {
					fadeAlpha = 0;
				} else if (fadeAlpha > 255) {
					fadeAlpha = 255;
				}

				// The panel follows the slide and keeps receiving input on every frame of this
				// state, including during both slides.
				playfield.setPosition(slideOffset);
				playfield.update(delta, keyA, keyB, BubbleGame.touchX[0], BubbleGame.touchY[0], BubbleGame.touchState[0] == 1, BubbleGame.touchState[0] == 2, BubbleGame.touchState[0] == 0);
				break;
			case 1:
				// While the dialog is open, nothing happens until the loader is idle. Then a
				// completed score submit (subState 1) chains a rankings fetch as subState 2 and
				// keeps the dialog open; every other outcome closes it.
				if ((bubblePrefs.getState() != 3) && (bubblePrefs.getState() != 0)) {
					if (BubbleGame.resourceLoader.isIdle()) {
						if (subState != 1) {
							bubblePrefs.hide();
						} else if (BubbleGame.resourceLoader.getLoadState() == 3) {
							subState = 2;

							// Selects one of two tables by prevState, the same choice
							// validateTable receives later.
							int count = (BubbleGame.prevState == 992) ? 0 : 1;

							LoaderFacade.fetchRankings(MainScreen.tableCount, count);
						} else {
							bubblePrefs.hide();
						}
					}
				} else if (bubblePrefs.getState() == 0) {
					// Once the dialog has closed, the load state decides the outcome: 3 leads to
					// the result frame and 2 to a message dialog.
					BubbleGame.clearKeyState();

					if (BubbleGame.resourceLoader.getLoadState() == 3) {
						switch (subState) {
							// A successful connection check (subState 0) goes straight to the
							// result frame.
							case 0:
								mode = 1;
								screenState = 6;
								slideOffset = ScreenMetrics.screenWidth;
								// The animator starts at 1.4 and cycles up to 1.6 while state 6
								// runs.
								bonusTweenAnimator = 1.4f;

								// prevState 992 and 993 show a titled dialog instead of the bonus tween
								if ((BubbleGame.prevState != 992) && (BubbleGame.prevState != 993)) {
									initBonusTween();
								} else {
									showTitledMessage();
								}

								SoundManager.playSfx(2, false);
							break;
							case 2:
								// After the rankings arrive, a menuState of 3 leads to the result
								// frame; anything else plays a sound and shows message 5.
								MainScreen.validateTable((BubbleGame.prevState == 992) ? 0 : 1);

								if (MainScreen.menuState == 3) {
									mode = 1;
									screenState = 6;
									bonusTweenAnimator = 1.4f;
									slideOffset = ScreenMetrics.screenWidth;

									if ((BubbleGame.prevState != 992) && (BubbleGame.prevState != 993)) {
										initBonusTween();
									} else {
										showTitledMessage();
									}
								} else {
									SoundManager.playSfx(4, false);
									mode = 0;
									screenState = 5;
									bubbleChoice = -1;
									showLoseMessage();
								}

							break;
						}
					} else if (BubbleGame.resourceLoader.getLoadState() == 2) {
						// The failed step picks the message: check 2, submit 3, rankings 4.
						mode = 0;

						switch (subState) {
							case 0:
								screenState = 2;
							break;
							case 1:
								screenState = 3;
							break;
							case 2:
								screenState = 4;
							break;
						}

						bubbleChoice = -1;
						showLoseMessage();
					}
				}

			break;
			case 2:
			case 3:
			case 4:
			case 5:
				// A loading dialog still in state 2 is closed here because these states leave it
				// behind.
				if (bubblePrefs.getState() == 2) {
					bubblePrefs.hide();
				}

				// While the message dialog is open, its first button means leave and its third
				// means retry; both close the dialog, and the choice is acted on in a later
				// update, once its state is 0.
				if (BubbleGame.objectLayer.getState() != 0) {
					if (BubbleGame.objectLayer.clickButton(BannerBase.FIRST_BUTTON)) {
						BubbleGame.objectLayer.dismiss();
						bubbleChoice = -1;
					} else if (BubbleGame.objectLayer.clickButton(BannerBase.THIRD_BUTTON)) {
						BubbleGame.objectLayer.dismiss();
						bubbleChoice = 1;
					}
				} else {
					// Retry reopens the loading dialog when online, otherwise it shows the offline
					// message again.
					if (bubbleChoice == 1) {
						if (ActivityMain.instance.isOnline()) {
							bubblePrefs.show(bgImage2, strings[1], ScreenMetrics.halfWidth);
							playCurrentTrack();
							bubbleChoice = 1;
							screenState = 1;
						} else {
							bubbleChoice = 2;
							screenState = 2;
							showLoseMessage();
							mode = 0;
						}
					} else {
						// Any choice other than retry, including -1 from the first button, ends
						// the screen.
						SoundManager.playSfx(28, false);
						BubbleGame.resetTouchArrays();
						clearImages();
						finished = true;
					}
				}

				// The dialog gets input on every update of these states, after the button handling
				// above.
				boolean touched = BubbleGame.checkKeyBit((byte) 12, false) || BubbleGame.checkKeyBit((byte) 0, false);
				boolean pressed = BubbleGame.checkKeyBit((byte) 18, false) || BubbleGame.checkKeyBit((byte) 1, false);
				BubbleGame.objectLayer.update(BubbleGame.frameDelta, touched, pressed, BubbleGame.touchX[0], BubbleGame.touchY[0], BubbleGame.touchState[0] == 1, BubbleGame.touchState[0] == 2, BubbleGame.touchState[0] == 0);
				break;

			case 6:
				// Only the tween path slides the frame in; for prevState 992 and 993 the titled
				// dialog is handled at once and slideOffset is left as it is.
				if ((slideOffset > 0) && (BubbleGame.prevState != 992) && (BubbleGame.prevState != 993)) {
					slideOffset -= (slideOffset / 8f) * ScreenMetrics.framesPerStep + .5f;

					if (slideOffset <= 0) {
						slideOffset = 0;
						BubbleGame.resetTouchArrays();

						if ((BubbleGame.prevState != 992) && (BubbleGame.prevState != 993)) {
							// The tween becomes visible only after the frame is in place, then
							// slides in over 400 time units.
							bonusTween.visible = true;
							bonusTween.startSlideIn(400L);
						}
					}
				} else {
					if ((BubbleGame.prevState != 992) && (BubbleGame.prevState != 993)) {
						// Once the tween is released and idle (tweenMode 0), it slides out over
						// 200; BonusTween clears visible in onDeactivate, which ends the screen
						// below.
						if ((bonusTween.released) && (bonusTween.tweenMode == 0)) {
							bonusTween.startSlideOut(200L);
						}
					} else if (BubbleGame.objectLayer.clickButton(BannerBase.SECOND_BUTTON)) {
						BubbleGame.objectLayer.dismiss();
					}

					if ((BubbleGame.prevState != 992) && (BubbleGame.prevState != 993)) {
						if (!bonusTween.visible) {
							BubbleGame.resetTouchArrays();
							BubbleGame.clearKeyState();
							clearImages();

							finished = true;
						}
					} else if (BubbleGame.objectLayer.getState() == 0) {
						BubbleGame.resetTouchArrays();
						BubbleGame.clearKeyState();
						clearImages();

						finished = true;
					}
				}

				// Cycles the animator from 1.4 to 1.6 in steps of 0.006 per frame step; at
				// framesPerStep 1 the 34th step passes 1.6 and resets it.
				bonusTweenAnimator += .006f * ScreenMetrics.framesPerStep;

				if (bonusTweenAnimator > 1.6f) {
					bonusTweenAnimator = 1.4f;
				}

				// Input goes to the dialog or to the tween, whichever this path shows.
				if ((BubbleGame.prevState == 992) || (BubbleGame.prevState == 993)) {
					touched = BubbleGame.checkKeyBit((byte) 12, false) || BubbleGame.checkKeyBit((byte) 0, false);
					pressed = BubbleGame.checkKeyBit((byte) 18, false) || BubbleGame.checkKeyBit((byte) 1, false);
					BubbleGame.objectLayer.update(BubbleGame.frameDelta, touched, pressed, BubbleGame.touchX[0], BubbleGame.touchY[0], BubbleGame.touchState[0] == 1, BubbleGame.touchState[0] == 2, BubbleGame.touchState[0] == 0);
				} else {
					bonusTween.updateWithTouch(delta, BubbleGame.touchX[0], BubbleGame.touchY[0]);
				}

			break;
		}
	}

	/**
	 * Renders all drawables in this object
	 *
	 *
	 */

	public void render(CanvasPainter g) {
		// Drawing errors are printed and ignored so a frame fails alone; the effect layer below
		// still paints unless a return leaves early.
		try {
			int index = 0;
			g.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

			switch (screenState) {
				case 0:

					int temp = 0;
					int dx = 0;
					int dy = 0;
					RadialGradient wave = null;
					Image img = null;

					// The panel is stretched vertically by pulseScale, which is why setupLevel
					// scales baseHeight by the same factor.
					g.setScale(1, MainScreen.pulseScale);
					g.drawImage(ImageManager.images[7], ScreenMetrics.halfWidth - (int) slideOffset, ScreenMetrics.halfHeight, 3);

					g.setScale(1, 1);

					if (bgImage != null) {
						// Radius and alpha shrink linearly as the panel slides out; alpha also
						// includes fadeAlpha, so at half width it is about a quarter of 255. Alpha
						// only decides whether the rays are drawn.
						int radius = (int) ((ScreenMetrics.screenWidth - slideOffset) * GlowPanel.glowRadius / ScreenMetrics.screenWidth);
						int alpha = (int) ((ScreenMetrics.screenWidth - slideOffset) * fadeAlpha / ScreenMetrics.screenWidth);

						if ((radius > 0) && (alpha > 0) && (alpha < 256)) {
							temp = (int) bgOffset;
							wave = new RadialGradient(ScreenMetrics.halfWidth, ScreenMetrics.halfHeight - (baseHeight >> 1), radius, 0xFFFFFFFF, 0x00FFFFFF, Shader.TileMode.CLAMP);
							g.setShader(wave);

							// Draws 8 rays, one every 64 table entries, each spanning 32 entries
							// so gaps alternate with rays. The 127-entry shift, close to a quarter
							// of 512, gives the x component, and >> 16 scales the table values to
							// the radius. bgOffset turns the whole fan.
							for (index = 0; index < 512; index += 64) {
								dx = SinTable.values[(index + temp + 127) % 512] * radius >> 16;
								dy = SinTable.values[(index + temp) % 512] * radius >> 16;
								int dx2 = SinTable.values[(index + temp + 32 + 127) % 512] * radius >> 16;
								int dy2 = SinTable.values[(index + temp + 32) % 512] * radius >> 16;
								g.fillTriangle(ScreenMetrics.halfWidth - (int) slideOffset, ScreenMetrics.halfHeight - (baseHeight >> 1), ScreenMetrics.halfWidth + dx - (int) slideOffset, ScreenMetrics.halfHeight - (baseHeight >> 1) + dy, ScreenMetrics.halfWidth + dx2 - (int) slideOffset, ScreenMetrics.halfHeight - (baseHeight >> 1) + dy2);
							}

							g.setShader((Shader) null);
						}

						img = bgImage;

						int x = ScreenMetrics.halfWidth - (int) slideOffset;
						// Places the image an eighth of its height above the top edge of the
						// panel.
						int y = ScreenMetrics.halfHeight - (baseHeight >> 1) - (bgImage.getHeight() >> 2) + (bgImage.getHeight() >> 3);

						dx = 0;
						dy = 0;

						// When flipped, the image shakes by up to averageSize/64 pixels during the
						// first 16 of every 32 frames. The sign alternates on odd frames.
						if (flipped) {
							if (BubbleGame.isEven(BubbleGame.frameCounter)) {
								if (BubbleGame.frameCounter % 32 < 16) {
									dx = BubbleGame.randomIntBelow(ScreenMetrics.averageSize / 64);
								}
							} else {
								if (BubbleGame.frameCounter % 32 < 16) {
									dx = BubbleGame.randomIntBelow(ScreenMetrics.averageSize / 64);
								}

								dx *= -1;
							}
						}

						if (flipped) {
							if (BubbleGame.isEven(BubbleGame.frameCounter)) {
								if (BubbleGame.frameCounter % 32 < 16) {
									dy = BubbleGame.randomIntBelow(ScreenMetrics.averageSize / 64);
								}
							} else {
								if (BubbleGame.frameCounter % 32 < 16) {
									dy = BubbleGame.randomIntBelow(ScreenMetrics.averageSize / 64);
								}

								dy *= -1;
							}
						}

						g.drawImage(img, x + dx, y + dy, 3);

						// The buttons appear under the same condition that enables their hit test,
						// and they move with +slideOffset while the panel moves with -slideOffset.
						if ((playfield.isScrollFinished()) || (autoPlay)) {
							g.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);

							x = ScreenMetrics.halfWidth - (ImageManager.images[16].getWidth() >> 1) - (ImageManager.images[16].getWidth());
							y = ScreenMetrics.halfHeight + (baseHeight >> 1) + (ImageManager.images[16].getHeight() >> 1);

							g.drawImage(ImageManager.images[17], x + (int) slideOffset, y, 0);

							x = ScreenMetrics.halfWidth + (ImageManager.images[16].getWidth() >> 1);
							y = ScreenMetrics.halfHeight + (baseHeight >> 1) + (ImageManager.images[16].getHeight() >> 1);

							g.drawImage(ImageManager.images[16], x + (int) slideOffset, y, 0);
						}
					} else {
						// without a background image the effect layer is not drawn either
						return;
					}

				break;
				case 2:
				case 3:
				case 4:
				case 5:
					g.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
				break;
				case 6:
					g.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
					int gameFrameX = ScreenMetrics.halfWidth;
					int gameFrameY = ScreenMetrics.halfHeight - (ImageManager.images[10].getHeight());
					gameFrameX = ScreenMetrics.halfWidth;
					gameFrameY = ScreenMetrics.halfHeight;

					// The result frame is drawn only once image 210 exists. Its text is
					// strings[6], wrapped to 7/12 of the frame width: a width of 240 gives 240 -
					// 60 - 40 = 140.
					if (ImageManager.images[210] != null) {
						g.drawImage(ImageManager.images[210], gameFrameX - (int) slideOffset, gameFrameY, 3);

						g.setScale(1, 1);
						g.drawImage(ImageManager.images[73], gameFrameX - (int) slideOffset, gameFrameY + (ImageManager.images[73].getHeight() >> 1), 3);
						g.setScale(1, 1);
						FontManager.drawLines(g, 1, new String[] {
							strings[screenState]
						}, gameFrameX - (int) slideOffset, gameFrameY + (ImageManager.images[73].getHeight()), ImageManager.images[210].getWidth() - (ImageManager.images[210].getWidth() / 4) - (ImageManager.images[210].getWidth() / 6), FontManager.getHeight(0), 1, 16, true);
						// The tween is drawn last so it sits above the frame and the text.
						bonusTween.drawAt(g, ImageManager.images[10]);
					}

				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Effects paint on top of every screen state.
		BubbleGame.effectManager.paint(g);
	}

	/**
	 * Retrieves the current mode of this screen
	 *
	 *
	 * @return The current mode value
	 *
	 */
	public static int getMode() {
		return mode;
	}

	/**
	 * Sets parameters necessary for the play screen to operate properly
	 *
	 *
	 * @param newStrings Texts for this screen, indexed by screen state
	 * @param bubbleImg An Image whose size lays out the stepper panel
	 * @param bgImg An Image drawn above the stepper panel
	 * @param bgImg2 An Image shown in the loading dialog
	 * @param compound Load mode used when the loading dialog opens
	 * @param autobubbles Whether the stepper buttons are active regardless of the panel state
	 *
	 */
	public void setupLevel(String[] newStrings, Image bubbleImg, Image bgImg, Image bgImg2, int compound, boolean autobubbles) {
		// bubbleImg and bgImg must be non-null because their sizes are read here. Knob width is w
		// - w/6 and knob height is h - w/4, so a 120 by 90 image gives 100 by 60.
		baseWidth = bubbleImg.getWidth();
		// Scaled by pulseScale to match the vertical scale applied when the panel is drawn.
		baseHeight = (int) (bubbleImg.getHeight() * MainScreen.pulseScale);
		knobWidth = bubbleImg.getWidth() - (bubbleImg.getWidth() / 6);
		knobHeight = bubbleImg.getHeight() - (bubbleImg.getWidth() / 4);
		knobY = ScreenMetrics.halfHeight + bgImg.getHeight() / 8;
		bgImage2 = bgImg2;
		bgImage = bgImg;
		strings = newStrings;

		playfield = Notification2.getInstance(ScreenMetrics.screenHeight, ScreenMetrics.fpsSetting);

		// newStrings needs at least 7 entries because strings[screenState] is read for every state
		// up to 6.
		playfield.setText(strings[0]);
		compoundState = compound;
		autoPlay = autobubbles;
		flipped = false;
		subState = -1;
		screenState = 0;
		finished = false;


		playfield = Notification2.getInstance(ScreenMetrics.screenHeight, ScreenMetrics.fpsSetting);

		Image[] nums = new Image[] {
			ImageManager.images[128], ImageManager.images[129]
		};

		// The panel opens with two button images at knobY, with a margin of averageSize/64.
		playfield.showWithButtons(strings[0], ScreenMetrics.halfWidth, knobY, knobWidth, knobHeight, ScreenMetrics.averageSize / 64, nums);

		bubblePrefs = ActionMenu.getInstance(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight, ScreenMetrics.fpsSetting);

		bubbleChoice = -1;
		// Starting at full width makes state 0 slide in from the right with the ray layer fully
		// faded.
		slideOffset = ScreenMetrics.screenWidth;
		fadeAlpha = 0;
		state = 0;

		SoundManager.playSfx(29, false);
	}

	/**
	 * Determines if this object has finished its actions
	 *
	 *
	 * @return A Boolean value indicating the finished state
	 *
	 */
	public boolean isFinished() {
		return finished;
	}
	
	public static int subState;

	private int bubbleTimer1;
	private int bubbleTimer2;

	public static int mode;
	public static int state;

	private boolean autoPlay;

	private float bgOffset;

	private static Notification2 playfield;
	private static ActionMenu bubblePrefs;
	private static String[] strings;
	private boolean finished;
	private boolean flipped;
	private int compoundState;
	private static int bubbleChoice;
	private int knobWidth;
	private int knobHeight;
	private int baseWidth;
	private int baseHeight;
	private int knobY;

	private Image bgImage;
	private Image bgImage2;
	public static boolean trayDisplayed = false;
	static float slideOffset;
	private static GameScreen instance;
	
	static float bonusTweenAnimator;
	private static int screenState;
	static int fadeAlpha;
	static MovingSprite bonusTween;

	/**
	 * Creates the single instance on the first call, without synchronization.
	 */
	public static GameScreen getInstance() {
		if (instance == null) {
			instance = new GameScreen();
		}

		return instance;
	}

	/**
	 * Dropping bgImage also makes render in state 0 return before drawing anything.
	 */
	private void clearImages() {
		bgImage = null;
		bgImage2 = null;
	}

	/**
	 * Connection check sets subState 0 and score submit sets subState 1; any other compoundState
	 * leaves subState unchanged.
	 */
	private void playCurrentTrack() {
		if (compoundState == 1) {
			LoaderFacade.checkConnection();
			compoundState = 1;
			subState = 0;
		} else if (compoundState == 2) {
			LoaderFacade.submitScores(MainScreen.tableCount, MainScreen.playerName, MainScreen.playerPassword, new int[] {
				MainScreen.scoreA, MainScreen.scoreB
			});
			compoundState = 2;
			subState = 1;
		}
	}

	/**
	 * The three button slots leave the middle empty, matching the first and third buttons tested
	 * in states 2 to 5.
	 */
	private static void showLoseMessage() {
		BubbleGame.objectLayer.show("", strings[screenState], ImageManager.images[1], ImageManager.images[13].getHeight() / 4, new Image[] {
			ImageManager.images[13], null, ImageManager.images[12]
		}, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, ImageManager.images[9], null, false);
	}

	/**
	 * Only the middle slot holds a button, matching the SECOND_BUTTON check in state 6.
	 */
	private static void showTitledMessage() {
		BubbleGame.objectLayer.show(LanguageLoader.strings[43], strings[screenState], ImageManager.images[3], ImageManager.images[10].getHeight() / 4, new Image[] {
			null, ImageManager.images[10], null
		}, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, ImageManager.images[7], null, true);
	}

	/**
	 * The tween is created once and reused across levels. Its home position is recomputed on each
	 * call, and it stays hidden until the frame finishes sliding in.
	 */
	private static void initBonusTween() {
		if (bonusTween == null) {
			bonusTween = new BonusTween();

			bonusTween.setWidth(ImageManager.images[10].getWidth());
			bonusTween.setHeight(ImageManager.images[10].getHeight());
		}

		bonusTween.homeX = ScreenMetrics.halfWidth;
		bonusTween.homeY = (ScreenMetrics.halfHeight + (ImageManager.images[210].getHeight() / 2)) - ImageManager.images[10].getHeight() + (ImageManager.images[10].getHeight() / 4);
		bonusTween.homeY = (ScreenMetrics.halfHeight + (ImageManager.images[210].getHeight() / 2) - (ImageManager.images[10].getHeight() / 4));
		bonusTween.visible = false;
	}
}
