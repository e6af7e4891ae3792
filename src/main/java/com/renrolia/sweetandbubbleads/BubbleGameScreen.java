/*
 * Runs several screens of a bubble game from one set of static fields: a shop where coins buy
 * three items, score tallies that turn points into coins, a lose screen, an ending screen, a
 * reward screen, three reel menus, a walking witch, a character sprite state machine, floating
 * score popups and a dark fade overlay. Most screens come as an update method and a draw method
 * that read the same fields, chiefly scrollOffset, transition, nextAction and the tally counters.
 * Many updates follow one pattern: ease scrollOffset to zero, slide the transition button in, read
 * taps and keys into nextAction, then request that state once the button has slid out. The draw
 * code indexes ImageManager.images directly, so the matching preload methods must have requested
 * those images first.
 */
package com.renrolia.sweetandbubbleads;

import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.renrolia.sweetandbubbleads.ui.BannerBase;
import com.renrolia.sweetandbubbleads.banner.GlowPanel;
import com.renrolia.sweetandbubbleads.level.Actor;
import com.renrolia.sweetandbubbleads.media.MediaLayer;
import com.renrolia.sweetandbubbleads.level.LevelScreen;
import com.renrolia.sweetandbubbleads.scene.MovingSprite;

import java.io.IOException;

import javax.microedition.ActivityMain;

/**
 * Every member is static, so all screens share these fields; a value set on one screen stays in
 * place for the next until an init, start or reset method overwrites it.
 */
public final class BubbleGameScreen extends BubbleGameScreen2 {
   /**
    * Coin prices of the three shop slots, indexed like slotX, slotFade, slotFadeState and
    * itemCounts; both updateGame and draw compare coins against these to decide whether a slot can
    * be bought and whether it is drawn faded.
    */
   static final int[] slotCosts = new int[]{40, 60, 30};
   /**
    * Witch walking speed in pixels per second; updateWitch multiplies it by the frame delta in
    * milliseconds divided by 1000.
    */
   static float witchSpeed;
   static float witchX;
   /**
    * previousWitchState is saved by setWitchState so a jump can return to whichever walk or turn
    * it interrupted.
    */
   static WitchState witchState;
   static WitchState previousWitchState;
   /**
    * zoomPhase steps through the hovered icon's pulse in updateGame, and draw reads zoomScale as
    * the icon's scale.
    */
   private static ZoomPhase zoomPhase;
   private static float zoomScale;
   /**
    * Scaled by framesPerStep in the static block, so an update that stands for more frames moves
    * the pulse further.
    */
   private static final float zoomStep;
   /**
    * Points added to roundScore per update by accumulateScore; beginRound sets it from
    * currentScore.
    */
   private static int scoreRate;
   private static int menuAction;
   private static int buttonWidth;
   private static int buttonHeight;
   private static int rewardAlpha;
   static MovingSprite transition;
   /**
    * The two actors played in turn by updateBurst and drawn by drawOverlayList; created once in
    * startRoundFade.
    */
   private static Actor[] transitions;
   /**
    * Panel alpha for drawResults, recomputed each update by updateBonusRound from the dialog
    * state.
    */
   static int fadeAlpha;
   /**
    * Vertical stretch added to 1.0 when drawLoseScreen draws images[86]; updateRewardState eases
    * it upward.
    */
   static float loseStretch;
   /**
    * Horizontal offset of the ending glow; updateEnding shrinks it and drawBackdrop subtracts it
    * from the glow centre and radius.
    */
   static float endGlowOffset;
   /**
    * elapsedTime and resetPlayerInput time the one-second hint in handleBonusInput;
    * showPowerUpDialog clears both.
    */
   static long elapsedTime;
   static boolean resetPlayerInput;
   /**
    * transitionIndex picks which of the two transitions actors is active; transitionX is actor 0's
    * leftward offset from its home.
    */
   private static int transitionIndex;
   private static float transitionX;
   /**
    * fadeDuration is the time in milliseconds for fadeLevel to cross its 0..120 range; fadeMode 0
    * means off, 1 rising, 2 falling.
    */
   private static int fadeDuration;
   private static int fadeMode;
   /**
    * 0 selects the character images starting at 186 (and 82, 89/90), any other value those
    * starting at 192 (and 83, 91/92).
    */
   private static int characterKind;
   /**
    * Character state machine: pendingState is the requested state, and applyCharacterState adopts
    * it only in an update where stateChanged is true.
    */
   private static int prevState;
   private static int pendingState;
   private static boolean stateChanged;
   /**
    * Number of sprite loops to wait in state 0 before swapping between sprite slots 0 and 1.
    */
   private static int randomDelay;
   private static Animation2[] characterSprites;
   /**
    * idleCounter and idleDone drive the frame 2/3 toggle in state 1 of updateCharacter;
    * resetIdleCounters clears both.
    */
   private static int idleCounter;
   private static boolean idleDone;
   /**
    * Latches for updateChoice and updateChoiceAlt: choiceLocked marks that the switch was made,
    * choiceResult that the choice animation is done; setCharacter clears both.
    */
   private static boolean choiceLocked;
   private static boolean choiceResult;
   static int slotWidth;
   static int slotHeight;
   public static int score;
   /**
    * Horizontal centres of the three shop slots; hit testing in updateGame and drawing in draw
    * both use them.
    */
   static int[] slotX = new int[3];
   static int slotBaseY;
   static int popupY;
   static int slotGap;
   static int slotMargin;
   static int popupWidth;
   static int popupHeight;
   static int topY;
   /**
    * hoveredSlot is 0..2 for a shop slot or 3 for the corner button; pressedSlot holds the slot
    * whose press may commit on release, or -1.
    */
   static int hoveredSlot;
   static int pressedSlot;
   /**
    * Starts at -1 so the first updateGame run always sees a hover change and shows the slot
    * description.
    */
   static int lastHoveredSlot = -1;
   static int slotCount;
   /**
    * Per-slot purchase pulse: state 0 idle, 1 start requested, 2 decaying; slotFade starts at 160
    * and draw turns it into a zoom of 1 + slotFade / 256.
    */
   static int[] slotFade = new int[3];
   static int[] slotFadeState = new int[3];
   /**
    * Same three-state pulse as slotFade but for five entries, advanced by updateBonusShot.
    */
   static int[] fragmentFade = new int[5];
   static int[] fragmentState = new int[5];
   /**
    * roundScore counts up to the target during a tally, bonusSeconds adds one per 1000 points, and
    * tickAccumulator holds the points since the last one.
    */
   static int roundScore;
   static int bonusSeconds;
   static int tickAccumulator;
   static boolean roundFinished;
   /**
    * rewardIndex cycles 0..2 over rewardImages; rewardTimer counts milliseconds toward the next
    * step.
    */
   static int rewardIndex;
   static int rewardTimer;
   /**
    * Horizontal offset of the reward image, eased to 0 in phase 0 and grown toward screenWidth in
    * phase 2.
    */
   static float slideX;
   static int rewardPhase;
   static int rewardLabelWidth;
   static int rewardLabelHeight;
   static int rewardY;
   static int rewardLabelY;
   /**
    * Horizontal offset subtracted from nearly every x in the screen draws; each update eases it
    * down to 0 before the screen accepts input.
    */
   static float scrollOffset;
   /**
    * Screen state to request once the transition has slid out, or -1 when none is pending.
    */
   static int nextAction;
   static int currentState;
   /**
    * Index into characterSprites: state 0 alternates slots 0 and 1, and states 1 to 4 map to slots
    * 2 to 5.
    */
   public static int activeSlot;
   /**
    * Slots 0..3 follow WitchState.getStateId for the walk and turn states; slot 4 holds the jump.
    */
   static Animation2[] witchAnimations = new Animation2[5];
   /**
    * Icon rows handed to ReelPicker.init; openPauseMenu keeps four of menuIcons, or all five when
    * canVibrate is set.
    */
   private static final byte[][] menuIcons = {{20}, {41}, {11, 10}, {16, 15}, {21}};
   private static final byte[][] pauseIcons = {{7}, {8}};
   /**
    * pulseAmount swings between 0 and sixteenthWidth, and pulseUp gives the direction; drawHud
    * moves the arms and hands outward by it.
    */
   static boolean pulseUp = true;
   static float pulseAmount = 0.0F;
   static boolean pulseHeld = false;
   /**
    * Phase in 0..512 used to index SinTable.values for the rotating glow rays.
    */
   static float waveTime = 0.0F;
   static boolean[] dialogShown = new boolean[2];
   /**
    * slotClaimed is indexed by a value's position in slotKinds, as found by indexOfRow; for
    * example 6 maps to index 2.
    */
   static boolean[] slotClaimed = new boolean[5];
   static final byte[] slotKinds = {2, 4, 6, 8, 10};
   static javax.microedition.graphics.Image[] rewardImages = new javax.microedition.graphics.Image[3];
   /**
    * Jitter offsets set by updateSway, flipped in sign each call while pendingAnim is set.
    */
   static int swayX = 0;
   static int swayY = 0;
   public static final int bottomPanelHeight = ImageManager.growForAspect(ScreenMetrics.eighthHeight - ScreenMetrics.twentyFourthHeight);
   public static final int topPanelHeight;
   /**
    * Eight popup rows of nine floats: phase (0 free, 1 grow, 2 shrink, 3 fade), kind, x, y, scale,
    * alpha, grow divisor, fade divisor and the delay argument, which updateEffects uses as rising
    * speed.
    */
   private static final float[][] popups = new float[8][9];
   private static int fadeLevel = 0;
   /**
    * One row per character sprite slot with each frame's time in milliseconds; the row length is
    * the frame count, and drawCharacter divides an image width by row 0's length of 6.
    */
   private static final int[][] frameDurations = new int[][]{{100, 100, 100, 100, 100, 100}, {100, 100, 100, 1200}, {100, 100, 100, 100, 100, 100},
         {80, 80, 80, 80, 80, 80}, {100, 100, 1200}, {80, 80, 80, 80, 80, 80}};

   static {
      // With framesPerStep 1 the step is 0.18, with 2 it is 0.36, so the pulse takes half as many
      // updates.
      zoomStep = 0.18F * (float)ScreenMetrics.framesPerStep;
      topPanelHeight = ImageManager.growForAspect(ScreenMetrics.eighthHeight);
   }

   /**
    * Requests a fixed set of images used by the draw methods here and elsewhere; draws index
    * ImageManager.images directly, so these must be requested before the first draw that uses
    * them.
    */
   public static void preloadBaseImages() {
      ImageManager.requestImage(75);
      ImageManager.requestImage(7);
      ImageManager.requestImage(10);
      ImageManager.requestImage(23);
      ImageManager.requestImage(24);
      ImageManager.requestImage(25);
      ImageManager.requestImage(29);
      ImageManager.requestImage(30);
      ImageManager.requestImage(31);
      ImageManager.requestImage(26);
      ImageManager.requestImage(27);
      ImageManager.requestImage(28);
      ImageManager.requestImage(136);
      ImageManager.requestImage(35);
      ImageManager.requestImage(36);
      ImageManager.requestImage(19);
      ImageManager.requestImage(16);
      ImageManager.requestImage(33);
      ImageManager.requestImage(34);
      ImageManager.requestImage(37);
      ImageManager.requestImage(38);
      ImageManager.requestImage(39);
      ImageManager.requestImage(40);
      ImageManager.requestImage(41);
      ImageManager.requestImage(72);
      ImageManager.requestImage(93);
      ImageManager.requestImage(4);
      ImageManager.requestImage(94);
      ImageManager.requestImage(95);
      ImageManager.requestImage(96);
      ImageManager.requestImage(97);
      ImageManager.requestImage(98);
      ImageManager.requestImage(99);
      ImageManager.requestImage(137);
      ImageManager.requestImage(138);
      ImageManager.requestImage(32);
      ImageManager.requestImage(139);
      ImageManager.requestImage(141);
      ImageManager.requestImage(142);
      ImageManager.requestImage(143);
      ImageManager.requestImage(208);
      ImageManager.requestImage(209);
   }

   /**
    * Must request the same variants that the draw code picks: 76 + currentWorld, 82 or 83 by
    * characterKind, and 80 or 81 by englishImages (drawHud reads 80 + hudOffset).
    */
   public static void preloadWitchImages() {
      ImageManager.requestImage(76 + LevelScreen.currentWorld);
      if(characterKind == 0) {
         ImageManager.requestImage(82);
      } else {
         ImageManager.requestImage(83);
      }

      if(ScreenMetrics.englishImages) {
         ImageManager.requestImage(80);
      } else {
         ImageManager.requestImage(81);
      }

      ImageManager.requestImage(84);
      ImageManager.requestImage(85);
      ImageManager.requestImage(20);
      ImageManager.requestImage(74);
      ImageManager.requestImage(87);
      ImageManager.requestImage(10);
   }

   /**
    * Picks one of 89..92 by englishImages and characterKind, matching the choice drawLoseScreen
    * makes.
    */
   public static void preloadPanelImages() {
      if(ScreenMetrics.englishImages) {
         if(characterKind == 0) {
            ImageManager.requestImage(89);
         } else {
            ImageManager.requestImage(91);
         }
      } else if(characterKind == 0) {
         ImageManager.requestImage(90);
      } else {
         ImageManager.requestImage(92);
      }

      ImageManager.requestImage(11);
      ImageManager.requestImage(18);
      ImageManager.requestImage(87);
      ImageManager.requestImage(86);
   }

   /**
    * Records the best score for the current world's current level and then opens the store named
    * PLYDATA.
    */
   private static void saveLevelResult() {
      // The level slot is levelProgress of the current world; it is overwritten only when
      // currentScore is higher, so a weaker replay keeps the old best.
      if(currentScore > LevelScreen.levelScores[LevelScreen.currentWorld][LevelScreen.levelProgress[LevelScreen.currentWorld]]) {
         LevelScreen.levelScores[LevelScreen.currentWorld][LevelScreen.levelProgress[LevelScreen.currentWorld]] = currentScore;
      }

      DataStore.open("PLYDATA", 0);
   }

   /**
    * Hit test for images[179], centred horizontally at the top of the screen, true only in state
    * 106 while touch 0 is in state 1 or 2; checkWitchTap uses the same box for a release.
    */
   private static boolean isTouchingWitch() {
      return BubbleGame.state == 106 && (BubbleGame.touchState[0] == 1 || BubbleGame.touchState[0] == 2) && BubbleGame.touchX[0] > ScreenMetrics.halfWidth - (ImageManager.images[179].getWidth() >> 1) && BubbleGame.touchX[0] < ScreenMetrics.halfWidth + (ImageManager.images[179].getWidth() >> 1) && BubbleGame.touchY[0] < ImageManager.images[179].getHeight();
   }

   private static void resetIdleCounters() {
      idleCounter = 0;
      idleDone = false;
   }

   /**
    * Does nothing unless stateChanged is set, so callers raise that flag when they want
    * pendingState adopted. It records prevState, maps the state to a sprite slot and restarts that
    * sprite; for example pendingState 1 clears the idle counters and selects slot 2.
    */
   private static void applyCharacterState() {
      if(stateChanged) {
         prevState = currentState;
         // Entering state 0 draws a fresh loop count from BubbleGame.randomInt(1, 4) for the slot
         // 0/1 swap in updateCharacter.
         if((currentState = pendingState) == 0) {
            randomDelay = BubbleGame.randomInt(1, 4);
         }

         switch(pendingState) {
         case 0:
            activeSlot = 0;
            break;
         case 1:
            resetIdleCounters();
            activeSlot = 2;
            break;
         case 2:
            activeSlot = 3;
            break;
         case 3:
            activeSlot = 4;
            break;
         case 4:
            activeSlot = 5;
         }

         // State 3 is made non-looping so its sprite can report finished, which updateChoiceAlt
         // waits for.
         if(currentState == 3) {
            characterSprites[activeSlot].disableLooping();
         }

         // Reset on every change so the new slot starts from its first frame rather than where it
         // was left.
         characterSprites[activeSlot].reset();
      }

   }

   /**
    * Restarts the hovered icon's pulse from full size; updateGame steps it each update.
    */
   protected static void startZoomPulse() {
      zoomPhase = ZoomPhase.ST_ZOOM_OUT;
      zoomScale = 1.0F;
   }

   /**
    * Takes the first free row (phase 0) and starts it in the grow phase at scale 0 and full alpha;
    * if all eight rows are busy, the popup is dropped without notice.
    */
   static void addPopup(int kind, int x, int y, int delay) {
      for(int i = 0; i < popups.length; ++i) {
         if(popups[i][0] == 0.0F) {
            popups[i][0] = 1.0F;
            popups[i][1] = (float)kind;
            popups[i][2] = (float)x;
            popups[i][3] = (float)y;
            popups[i][4] = 0.0F;
            popups[i][5] = 255.0F;
            popups[i][6] = 180.0F;
            popups[i][7] = 1800.0F;
            popups[i][8] = (float)delay;
            break;
         }
      }

   }

   /**
    * Without force, a pulse that is already running is left alone; with force it restarts from the
    * top on the next updateSlotPulses call.
    */
   static void resetFade(int slot, boolean force) {
      if(force || slotFadeState[slot] == 0) {
         slotFade[slot] = 0;
         slotFadeState[slot] = 1;
      }

   }

   /**
    * Update for the shop screen drawn by draw: slides the screen in, counts the shown score toward
    * coins, runs the zoom pulse, and turns taps and keys into hovers, purchases or a next state.
    */
   static void updateGame(long delta) {
      if(scrollOffset > 0.0F) {
         // Eases by an eighth of the remaining offset per frame plus 0.5 so it reaches zero in
         // finite steps; for example 80 becomes 69.5 after one update at framesPerStep 1.
         scrollOffset -= scrollOffset / 8.0F * (float)ScreenMetrics.framesPerStep + 0.5F;
         if(scrollOffset <= 0.0F) {
            scrollOffset = 0.0F;
            // Once the slide ends, hover returns to slot 0 and touches are cleared so a touch held
            // over from the previous screen does not act here, then the button slides in over 400
            // ms.
            hoveredSlot = 0;
            BubbleGame.resetTouchArrays();
            transition.visible = true;
            transition.startSlideIn(400L);
         }
      } else {
         transition.updateWithTouch(delta, BubbleGame.touchX[0], BubbleGame.touchY[0]);
         // The shown score counts down by framesPerStep per update when above coins, after a
         // purchase for instance, but jumps straight up when below.
         if(score > coins) {
            score -= 1 * ScreenMetrics.framesPerStep;
            if(score < coins) {
               score = coins;
            }
         } else if(score < coins) {
            score = coins;
         }

         // coinsDisplayTarget moves one step toward coins per update.
         if(coinsDisplayTarget > coins) {
            --coinsDisplayTarget;
         } else if(coinsDisplayTarget < coins) {
            ++coinsDisplayTarget;
         }

         updateSlotPulses();
         // Zoom pulse for the hovered icon: from 1.0 down to 0, up to 1.5, then back to 1.0 at
         // half the step. It then stays in ST_COMPLETED until startZoomPulse restarts it. With a step
         // of 0.18 that is 6 + 9 + 6 calls.
         switch(zoomPhase) {
         case ST_ZOOM_OUT:
            zoomScale -= zoomStep;
            if(zoomScale <= 0.0F) {
               zoomScale = 0.0F;
               zoomPhase = ZoomPhase.ST_ZOOM_IN;
            }
            break;
         case ST_ZOOM_IN:
            zoomScale += zoomStep;
            if(zoomScale >= 1.5F) {
               zoomScale = 1.5F;
               zoomPhase = ZoomPhase.ST_ZOOM_OUT_2;
            }
            break;
         case ST_ZOOM_OUT_2:
            zoomScale -= zoomStep / 2.0F;
            if(zoomScale <= 1.0F) {
               zoomScale = 1.0F;
               zoomPhase = ZoomPhase.ST_COMPLETED;
            }
            break;
         default:
            break;
         }

         // With the description popup closed and an action pending, the state is requested;
         // actions 50 and 3 go at once, others wait until the transition button has slid out.
         if(BubbleGame.effectManager.getState() == 0 && nextAction != -1) {
            if(!transition.visible || nextAction == 50 || nextAction == 3) {
               BubbleGame.requestState(nextAction);
            }
         } else if(transition.released) {
            BubbleGame.resetTouchArrays();
            nextAction = 101;
            BubbleGame.effectManager.hide();
            transition.startSlideOut(200L);
         } else if(nextAction == -1 && (BubbleGame.checkKeyBit((byte)5, true) || BubbleGame.consumeSwipe(0) || BubbleGame.checkKeyBit((byte)6, true))) {
            nextAction = 50;
            LevelScreen.saveState = 1;
            BubbleGame.effectManager.hide();
            SoundManager.playSfx(27, false);
         } else {
            boolean placementCommit = false;
            int x = BubbleGame.touchX[0];
            int y = BubbleGame.touchY[0];
            // Corner button hit box near the top-right, skipped when counter is 2.
            if(BubbleGame.counter != 2 && x > ScreenMetrics.screenWidth - ImageManager.images[22].getWidth() - BubbleGame.margin && x < ScreenMetrics.screenWidth + ImageManager.images[22].getWidth() + BubbleGame.margin && y > BubbleGame.margin && y < BubbleGame.margin + ImageManager.images[42].getHeight()) {
               // On press the button arms only if it was already hovered, so the first tap just
               // moves the hover; a release with it armed queues state 3.
               if(BubbleGame.touchState[0] == 1) {
                  if(hoveredSlot != 3) {
                     pressedSlot = -1;
                  } else {
                     pressedSlot = hoveredSlot;
                  }

                  BubbleGame.resetTouchArrays();
               } else if(BubbleGame.touchState[0] == 0 && pressedSlot == 3) {
                  nextAction = 3;
                  BubbleGame.effectManager.hide();
               }

               hoveredSlot = 3;
               placementCommit = false;
            } else {
               for(int i = 0; i < 3; ++i) {
                  // The middle slot sits lower than the outer two by half of images[48].getHeight(), or
                  // three quarters of it when javax.microedition.AppState.getPlatform() is 2 or more. draw uses
                  // the same formula, and the two must stay equal for taps to hit what is shown.
                  int slotY = i == 1?(javax.microedition.AppState.getPlatform() >= 2?slotBaseY + (ImageManager.images[48].getHeight() >> 1) + (ImageManager.images[48].getHeight() >> 2):slotBaseY + (ImageManager.images[48].getHeight() >> 1)):slotBaseY;
                  // Each slot's hit box is slotWidth by slotHeight around its centre at the same y
                  // draw uses.
                  if(x > slotX[i] - (slotWidth >> 1) && x < slotX[i] + (slotWidth >> 1) && y > slotY - (slotHeight >> 1) && y < slotY + (slotHeight >> 1)) {
                     // An unaffordable slot still takes the hover so its description shows, but it
                     // can never be armed.
                     if(coins >= slotCosts[i]) {
                        // The same two-step tap as the corner button: with slot 0 hovered, a tap
                        // on slot 1 only hovers it, a second tap arms it, and the release sets
                        // placementCommit.
                        if(BubbleGame.checkTapPressed(true, false)) {
                           if(hoveredSlot == i && coins >= slotCosts[hoveredSlot]) {
                              pressedSlot = hoveredSlot;
                           } else {
                              pressedSlot = -1;
                           }

                           BubbleGame.resetTouchArrays();
                        } else if(BubbleGame.touchState[0] == 0 && pressedSlot == i) {
                           placementCommit = true;
                           BubbleGame.resetTouchArrays();
                        }
                     } else {
                        pressedSlot = -1;
                        BubbleGame.resetTouchArrays();
                     }

                     hoveredSlot = i;
                  }
               }
            }

            // A hover change restarts the zoom pulse, opens strings[hoveredSlot + 50] in the
            // description popup and plays sound 0; the corner button (3) therefore uses
            // strings[53].
            if(lastHoveredSlot != hoveredSlot) {
               startZoomPulse();
               BubbleGame.effectManager.showSimple(LanguageLoader.strings[hoveredSlot + 50], -1, ScreenMetrics.halfWidth, popupY, popupWidth, popupHeight);
               BubbleGame.effectManager.show();
               BubbleGame.effectManager.dismiss();
               lastHoveredSlot = hoveredSlot;
               SoundManager.playSfx(0, false);
            }

            // The popup receives the frame's keys and touch every update, whether or not anything
            // was tapped.
            BubbleGame.effectManager.update(BubbleGame.frameDelta, BubbleGame.checkKeyBit((byte)0, false) || BubbleGame.checkKeyBit((byte)12, false), BubbleGame.checkKeyBit((byte)1, false) || BubbleGame.checkKeyBit((byte)18, false), BubbleGame.touchX[0], BubbleGame.touchY[0], BubbleGame.touchState[0] == 1, BubbleGame.touchState[0] == 2, BubbleGame.touchState[0] == 0);
            if(placementCommit) {
               // Without counter 2 the last slot index acts as a button that queues state 3
               // instead of a purchase.
               if(hoveredSlot != slotCount - 1 || BubbleGame.counter == 2) {
                  boolean bought = false;
                  // Coins are checked again at commit time, so a price that became unaffordable
                  // between press and release buys nothing.
                  if(coins >= slotCosts[hoveredSlot]) {
                     coins -= slotCosts[hoveredSlot];
                     bought = true;
                  }

                  if(bought) {
                     itemCounts[hoveredSlot] += 1;
                     // The purchase is stored at once, the coins spent with it. A forced resetFade
                     // restarts the slot pulse even if one is already running.
                     DataStore.open("SYSDATA", 0);
                     DataStore.open("PLYDATA", 0);
                     resetFade(hoveredSlot, true);
                     SoundManager.playSfx(2, false);
                  }
               } else {
                  nextAction = 3;
                  BubbleGame.effectManager.hide();
               }
            }
         }

      }
   }

   /**
    * Keeps the state being left so ST_WITCH_JUMPING can return to it.
    */
   private static void setWitchState(WitchState state) {
      previousWitchState = witchState;
      witchState = state;
   }

   /**
    * Uses the same row layout as addPopup, but with a negative kind that selects a praise image, a
    * slower grow (220) and a longer fade (3800). A 150 ms vibration runs only when BubbleGame.vibrationOn is
    * set.
    */
   static void addPraise(String label, int x, int y, int delay) {
      for(int i = 0; i < popups.length; ++i) {
         if(popups[i][0] == 0.0F) {
            popups[i][0] = 1.0F;
            popups[i][1] = label == "NICE"?-1.0F:(label == "AWESOME"?-2.0F:-3.0F);
            popups[i][2] = (float)x;
            popups[i][3] = (float)y;
            popups[i][4] = 0.0F;
            popups[i][5] = 255.0F;
            popups[i][6] = 220.0F;
            popups[i][7] = 3800.0F;
            popups[i][8] = (float)delay;
            if(popups[i][1] < 0.0F && BubbleGame.vibrationOn) {
               BubbleGame.vibrate(150);
            }
            break;
         }
      }

   }

   /**
    * Draws the shop: background, header, blinking highlight, title, three slots with counts and
    * prices, the coin box, the description popup, the transition button and overlay icons, all
    * shifted left by scrollOffset.
    */
   static void draw(javax.microedition.graphics.CanvasPainter painter) {
      painter.drawImage(ImageManager.images[76 + LevelScreen.currentWorld], ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 3);
      painter.drawImage(ImageManager.images[5], ScreenMetrics.halfWidth - (int)scrollOffset, topY, 3);
      int slotY;
      // The highlight behind the hovered target is drawn only while BubbleGame.isPulsePhase(50) is
      // true, so it blinks.
      if(BubbleGame.isPulsePhase(50)) {
         // Item slots are those below slotCount - 1 (all of slotCount when counter is 2). Any
         // higher hoveredSlot is the corner button, which is highlighted there at 0.85 or 0.75
         // depending on javax.microedition.AppState.densityIndex.
         if(hoveredSlot < (BubbleGame.counter != 2?slotCount - 1:slotCount)) {
            int shrink1 = ImageManager.scaleAndShrink(1);
            slotY = hoveredSlot == 1?(javax.microedition.AppState.getPlatform() >= 2?slotBaseY + (ImageManager.images[48].getHeight() >> 1) + (ImageManager.images[48].getHeight() >> 2):slotBaseY + (ImageManager.images[48].getHeight() >> 1)):slotBaseY;
            painter.drawImage(ImageManager.images[42], slotX[hoveredSlot] - (int)scrollOffset - shrink1, slotY - shrink1, 3);
         } else {
            if(javax.microedition.AppState.densityIndex == 1) {
               painter.setScale(0.85F, 0.85F);
            } else {
               painter.setScale(0.75F, 0.75F);
            }

            painter.drawImage(ImageManager.images[42], ScreenMetrics.screenWidth - (ImageManager.images[22].getWidth() >> 1) - BubbleGame.margin - (int)scrollOffset, (ImageManager.images[22].getWidth() >> 1) + BubbleGame.margin, 3);
            painter.setScale(1.0F, 1.0F);
         }
      }

      painter.drawImage(ImageManager.images[201], ScreenMetrics.halfWidth - (int)scrollOffset, topY - (ImageManager.images[5].getHeight() >> 1), 3);
      int shrink = ImageManager.scaleAndShrink(2);
      FontManager.drawString(painter, 0, LanguageLoader.strings[82], (ScreenMetrics.screenWidth >> 1) - (int)scrollOffset, topY - (ImageManager.images[5].getHeight() >> 1) + shrink, 3, -1);

      // Each slot draws its body, the images[200] badge with itemCounts[i] at its top edge, its
      // icon, and the images[74] tag with slotCosts[i] at its bottom edge; the clip is reset first
      // because drawNumber leaves a clip of its own.
      for(int i = 0; i < 3; ++i) {
         painter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
         slotY = i == 1?(javax.microedition.AppState.getPlatform() >= 2?slotBaseY + (ImageManager.images[48].getHeight() >> 1) + (ImageManager.images[48].getHeight() >> 2):slotBaseY + (ImageManager.images[48].getHeight() >> 1)):slotBaseY;
         // Unaffordable slots use images[202] and images[i + 63] wrapped in painter.setAlpha(120), but
         // not while a pulse runs. A slot just bought therefore keeps its normal look during the
         // pulse even if coins fell below its price.
         if(coins < slotCosts[i] && slotFadeState[i] == 0) {
            painter.setAlpha(120);
            painter.drawImage(ImageManager.images[202], slotX[i] - (int)scrollOffset, slotY, 3);
            painter.setAlpha(255);
         } else {
            painter.drawImage(ImageManager.images[48], slotX[i] - (int)scrollOffset, slotY, 3);
         }

         painter.drawImage(ImageManager.images[200], slotX[i] - (int)scrollOffset, slotY - (ImageManager.images[48].getHeight() >> 1), 3);
         drawNumber(painter, ImageManager.images[32], itemCounts[i], slotX[i] - (int)scrollOffset, slotY - (ImageManager.images[48].getHeight() >> 1));
         if(coins < slotCosts[i] && slotFadeState[i] == 0) {
            painter.setAlpha(120);
            painter.drawImage(ImageManager.images[i + 63], slotX[i] - (int)scrollOffset, slotY, 3);
            painter.setAlpha(255);
         } else if(hoveredSlot == i && coins >= slotCosts[i]) {
            // A running purchase pulse overrides the hover pulse: slotFade 160 gives a scale of
            // 1.625, shrinking to 1.0 as the pulse decays.
            float zoomFactor;
            if(slotFade[i] > 0) {
               zoomFactor = (float)slotFade[i] / 256.0F + 1.0F;
            } else {
               zoomFactor = zoomScale;
            }

            javax.microedition.graphics.Image icon = ImageManager.images[i + 60];
            int iconX = slotX[i] - (int)scrollOffset;
            painter.setScale(zoomFactor, zoomFactor);
            // The plain icon shows only in the shrink phase of the hover pulse; the grow, settle
            // and finished phases draw images[212] instead.
            if(zoomPhase == ZoomPhase.ST_ZOOM_OUT) {
               painter.drawImage(icon, iconX, slotY, 3);
            } else {
               painter.drawImage(ImageManager.images[212], iconX, slotY, 3);
            }

            painter.setScale(1.0F, 1.0F);
            painter.setScale(1.0F, 1.0F);
         } else {
            painter.drawImage(ImageManager.images[i + 60], slotX[i] - (int)scrollOffset, slotY, 3);
         }

         painter.setFixedScale(256, 256);
         painter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
         painter.drawImage(ImageManager.images[74], slotX[i] - (int)scrollOffset, (ImageManager.images[48].getHeight() >> 1) + slotY, 3);
         // The price sits on the tag at the slot's bottom edge, lowered by a full tag height and
         // raised by half a digit height.
         drawNumber(painter, ImageManager.images[32], slotCosts[i], slotX[i] - (int)scrollOffset, slotY + (ImageManager.images[48].getHeight() >> 1) + (ImageManager.images[74].getHeight() >> 1) + (ImageManager.images[74].getHeight() >> 1) - (ImageManager.images[32].getHeight() >> 1));
      }

      int w;
      int h;
      // With counter 2 the corner button is gone, so the coin box is narrower by one
      // images[22].getWidth() and images[74] takes the button's place.
      if(BubbleGame.counter != 2) {
         // The box fits the score text plus two images[22] widths and the margin, so a longer
         // score widens it to the left.
         w = FontManager.stringWidth(0, "" + score) + (ImageManager.images[22].getWidth() << 1) + BubbleGame.margin;
         h = ImageManager.images[22].getHeight() - ImageManager.scaleAndShrink(12);
         painter.setColor(1426063360);
         painter.fillRoundRect(ScreenMetrics.screenWidth - w - (ImageManager.images[22].getHeight() >> 1) - BubbleGame.margin, (ImageManager.images[22].getHeight() >> 1) + BubbleGame.margin - (h >> 1), w, h, ScreenMetrics.averageSize / 32, ScreenMetrics.averageSize / 32);
         painter.setColor(-1);
         painter.drawImage(ImageManager.images[22], ScreenMetrics.screenWidth - (ImageManager.images[22].getWidth() >> 1) - BubbleGame.margin, (ImageManager.images[22].getHeight() >> 1) + BubbleGame.margin, 3);
         painter.drawImage(ImageManager.images[74], ScreenMetrics.screenWidth - ImageManager.images[22].getWidth() - (ImageManager.images[74].getWidth() >> 1) - BubbleGame.margin, (ImageManager.images[22].getHeight() >> 1) + BubbleGame.margin, 3);
         FontManager.drawString(painter, 0, "" + score, ScreenMetrics.screenWidth - (ImageManager.images[22].getWidth() << 1) - BubbleGame.margin - (FontManager.stringWidth(0, "" + score) >> 1), (ImageManager.images[22].getHeight() >> 1) + BubbleGame.margin - ImageManager.scaleAndShrink(2), 3, -1);
      } else {
         w = FontManager.stringWidth(0, "" + score) + ImageManager.images[22].getWidth() + BubbleGame.margin;
         h = ImageManager.images[22].getHeight() - ImageManager.scaleAndShrink(12);
         painter.setColor(1426063360);
         painter.fillRoundRect(ScreenMetrics.screenWidth - w - (ImageManager.images[22].getHeight() >> 1) - BubbleGame.margin, (ImageManager.images[22].getHeight() >> 1) + BubbleGame.margin - (h >> 1), w, h, ScreenMetrics.averageSize / 32, ScreenMetrics.averageSize / 32);
         painter.setColor(-1);
         painter.drawImage(ImageManager.images[74], ScreenMetrics.screenWidth - (ImageManager.images[22].getWidth() >> 1) - BubbleGame.margin, (ImageManager.images[22].getHeight() >> 1) + BubbleGame.margin, 3);
         FontManager.drawString(painter, 0, "" + score, ScreenMetrics.screenWidth - ImageManager.images[22].getWidth() - BubbleGame.margin - (FontManager.stringWidth(0, "" + score) >> 1), (ImageManager.images[22].getHeight() >> 1) + BubbleGame.margin - ImageManager.scaleAndShrink(2), 3, -1);
      }

      BubbleGame.effectManager.paint(painter);
      painter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      transition.drawAt(painter, ImageManager.images[ScreenMetrics.englishImages?14:15]);
      BubbleGame.drawOverlayIcons(painter, 18, -1);
   }

   /**
    * Draws the witch anchored at panelTop, except in playMode 1; the jump uses animation 4 on
    * images[104], and the other states use animation and image getStateId and getStateId + 100.
    */
   static void drawWitch(javax.microedition.graphics.CanvasPainter painter, int panelTop) {
      if(BubbleGameScreen2.playMode != 1) {
         switch(witchState) {
         case ST_WITCH_JUMPING:
            witchAnimations[4].draw(painter, ImageManager.images[104], (int)witchX, panelTop, 36);
            break;
         case ST_WITCH_WALK_LEFT:
         case ST_WITCH_WALK_RIGHT:
         case ST_WITCH_TURN_LEFT:
         case ST_WITCH_TURN_RIGHT:
            witchAnimations[witchState.getStateId() + 0].draw(painter, ImageManager.images[witchState.getStateId() + 100], (int)witchX, panelTop, 36);
            break;
         default:
            break;
         }
      }

   }

   /**
    * Draws a number from a strip of ten equal digit cells: each digit gets a clip one cell wide,
    * and the strip is shifted left by digit × cell width so that digit lands in the clip. With
    * cell width 12, "40" is 24 wide and starts 12 left of cx; number must not be negative, as
    * Integer.parseInt of "-" throws NumberFormatException.
    */
   private static void drawNumber(javax.microedition.graphics.CanvasPainter painter, javax.microedition.graphics.Image fontImage, int number, int cx, int cy) {
      int charW = fontImage.getWidth() / 10;
      int charH = fontImage.getHeight();
      String numStr = String.valueOf(number);
      int halfH = charH >> 1;
      // Multiplication binds tighter than the shift, so this is half the total string width.
      int halfW = numStr.length() * charW >> 1;

      for(int i = 0; i < numStr.length(); ++i) {
         String digitStr = "" + numStr.charAt(i);
         int digit = Integer.parseInt(digitStr);
         painter.clipRect(charW * i + cx - halfW, cy - halfH, charW, charH);
         painter.drawImage(fontImage, charW * i + cx - digit * charW - halfW, cy - halfH, 0);
      }

      // Leaves the full-screen clip in place because every digit narrowed it.
      painter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
   }

   /**
    * Same digit-strip method as drawNumber with the cell size and offsets scaled; the clip is set
    * in unscaled screen units from the scaled cell size, and alpha and scale are reset at the end.
    */
   public static void drawScaledNumber(javax.microedition.graphics.CanvasPainter painter, javax.microedition.graphics.Image fontImage, int number, int anchorX, int anchorY, float scaleX, float scaleY) {
      float charW = (float)(fontImage.getWidth() / 10);
      float charH = (float)fontImage.getHeight();
      float scaledCharW = scaleX * charW;
      float scaledCharH = charH * scaleY;
      String numStr = String.valueOf(number);
      int halfH = (int)(scaledCharH / 2.0F);
      int halfW = (int)((float)numStr.length() * scaledCharW / 2.0F);

      for (int i = 0; i < numStr.length(); ++i) {
         String digitStr = "" + numStr.charAt(i);
         float digit = (float)Integer.parseInt(digitStr);
         painter.clipRect((int) (i * scaledCharW) + anchorX - halfW, anchorY - halfH, (int) scaledCharW, (int) scaledCharH);
         painter.setScale(scaleX, scaleY);
         painter.drawImage(fontImage, (int) (i * scaledCharW) + anchorX - (int) (digit * scaledCharW) - halfW, anchorY - halfH, 0);
      }

      painter.setAlpha(255);
      painter.setScale(1.0F, 1.0F);
      painter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
   }

   /**
    * Starts a tally: with currentScore 0 the round counts as finished at once. Otherwise scoreRate
    * is currentScore / 64 clamped to 1..16 and multiplied by framesPerStep, so 640 points give 10
    * per update and 5000 give 16.
    */
   private static void beginRound(boolean isNewGame) {
      if(currentScore == 0) {
         roundFinished = true;
      } else {
         // Only updateRoundState passes true; updateBonusRound passes false and gives no coins
         // here.
         if(isNewGame) {
            coins += 10;
         }

         tickAccumulator = 0;
         bonusSeconds = 0;
         roundScore = 0;
         roundFinished = false;
         scoreRate = currentScore / 64;
         if(scoreRate <= 0) {
            scoreRate = 1;
         } else if(scoreRate > 16) {
            scoreRate = 16;
         }

         scoreRate *= ScreenMetrics.framesPerStep;
         SoundManager.playSfx(26, true);
      }

   }

   /**
    * True when slot is one of slotKinds and its entry in slotClaimed is still false; indexOfRow is
    * called twice with the same result.
    */
   static boolean isUnlocked(int slot) {
      return indexOfRow(slot) != -1 && !slotClaimed[indexOfRow(slot)];
   }

   /**
    * Stops all three purchase pulses at once; allFadesIdle then returns true.
    */
   static void stopSlotPulses() {
      for(int i = 0; i < slotFade.length; ++i) {
         slotFade[i] = 0;
         slotFadeState[i] = 0;
      }

   }

   /**
    * Opens the power-up dialog for a slotKinds value: its index i picks strings[i + 85] as title,
    * strings[i + 90] as text and "/pw_up" + (i + 1) + "_big.png" as icon, so value 6 gives index 2
    * and pw_up3_big.png.
    */
   static void showPowerUpDialog(int powerUpSlot) {
      try {
         GlowPanel panel = BubbleGame.objectLayer;
         String title = LanguageLoader.strings[indexOfRow(powerUpSlot) + 85];
         String text = LanguageLoader.strings[indexOfRow(powerUpSlot) + 90];
         javax.microedition.graphics.Image icon = javax.microedition.graphics.Image.loadImage("/pw_up" + (indexOfRow(powerUpSlot) + 1) + "_big.png");
         int buttonOffset = ImageManager.images[10].getHeight() / 4;
         javax.microedition.graphics.Image[] buttons = new javax.microedition.graphics.Image[3];
         buttons[1] = ImageManager.images[10];
         panel.show(title, text, icon, buttonOffset, buttons, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, ImageManager.images[7], bonusImage, true);
         // Restarts the one-second hint timer that handleBonusInput runs while this dialog is
         // open.
         elapsedTime = 0L;
         resetPlayerInput = false;
      } catch (IOException e) {
         e.printStackTrace();
      }

   }

   /**
    * Moves the witch back and forth across the panel width, but only outside playMode 1 and while
    * the dialog layer is fully transparent. pendingAnim interrupts any walk or turn with a jump,
    * and the jump returns to the previous state once pendingAnim is clear and the jump has
    * finished.
    */
   static void updateWitch(long delta) {
      if(BubbleGameScreen2.playMode != 1 && BubbleGame.objectLayer.getAlpha() == 0) {
         switch(witchState) {
         case ST_WITCH_WALK_LEFT:
         case ST_WITCH_WALK_RIGHT:
            if(pendingAnim) {
               setWitchState(WitchState.ST_WITCH_JUMPING);
               witchAnimations[4].reset();
            } else if(witchState == WitchState.ST_WITCH_WALK_LEFT) {
               // Walks left until witchX reaches the panel's left edge, halfWidth - panelWidth /
               // 2, then turns right; with witchSpeed 20 and delta 50 each update moves 1 pixel.
               if(witchX > (float)(ScreenMetrics.halfWidth - (panelWidth >> 1))) {
                  witchX -= witchSpeed * (float)delta / 1000.0F;
               } else {
                  setWitchState(WitchState.ST_WITCH_TURN_RIGHT);
               }
            } else if(witchX + (float)witchAnimations[1].getWidth() < (float)(ScreenMetrics.halfWidth + (panelWidth >> 1))) {
               witchX += witchSpeed * (float)delta / 1000.0F;
            } else {
               setWitchState(WitchState.ST_WITCH_TURN_LEFT);
            }
            break;
         case ST_WITCH_TURN_LEFT:
         case ST_WITCH_TURN_RIGHT:
            if(pendingAnim) {
               setWitchState(WitchState.ST_WITCH_JUMPING);
               witchAnimations[4].reset();
            } else if(witchState == WitchState.ST_WITCH_TURN_LEFT) {
               // A turn lasts until its animation finishes, then the walk in that direction starts
               // from frame 0.
               if(witchAnimations[WitchState.ST_WITCH_TURN_LEFT.getStateId()].isFinished()) {
                  setWitchState(WitchState.ST_WITCH_WALK_LEFT);
                  witchAnimations[WitchState.ST_WITCH_WALK_LEFT.getStateId()].reset();
               }
            } else if(witchAnimations[WitchState.ST_WITCH_TURN_RIGHT.getStateId()].isFinished()) {
               setWitchState(WitchState.ST_WITCH_WALK_RIGHT);
               witchAnimations[WitchState.ST_WITCH_WALK_RIGHT.getStateId()].reset();
            }
            break;
         case ST_WITCH_JUMPING:
            if(!pendingAnim && witchAnimations[4].isFinished()) {
               setWitchState(previousWitchState);
               witchAnimations[4].reset();
            }
            break;
         default:
            break;
         }

         // Advances the animation of whatever state remains after the transitions above.
         witchAnimations[witchState.getStateId()].update(delta);
      }

   }

   /**
    * Draws in layer order: witch, background animation, dark fade and the reel menu; the witch and
    * background both move down by panelTargetY - panelY as the menu panel moves.
    */
   static void drawBackground(javax.microedition.graphics.CanvasPainter painter) {
      drawWitch(painter, MediaLayer.ceilingY() + panelTargetY - panelY);
      painter.drawImage(backgroundAnim, 0, panelTargetY - panelY, 0);
      drawFade(painter);
      ReelPicker.render(painter);
   }

   /**
    * Advances each slot's purchase pulse: state 1 sets 160, then state 2 subtracts 6 ×
    * framesPerStep per update, so at framesPerStep 1 it ends after 27 updates.
    */
   static void updateSlotPulses() {
      for(int i = 0; i < 3; ++i) {
         switch(slotFadeState[i]) {
         case 1:
            slotFade[i] = 160;
            slotFadeState[i] = 2;
            break;
         case 2:
            if(slotFade[i] > 0) {
               slotFade[i] -= ScreenMetrics.framesPerStep * 6;
               if(slotFade[i] <= 0) {
                  slotFade[i] = 0;
                  slotFadeState[i] = 0;
               }
            }
            break;
         default:
            break;
         }
      }

   }

   /**
    * While the dialog is open, its second button closes it once it is in state 2, and in playMode
    * 0 the hint strings[97] appears once after a second. After it closes, the next state is
    * requested: 104 or 105 in playMode 0, otherwise 103 the first time and 105 after.
    */
   static void handleBonusInput(int slot) {
      if(BubbleGame.objectLayer.getState() != 0) {
         if(BubbleGame.objectLayer.clickButton(BannerBase.SECOND_BUTTON) && BubbleGame.objectLayer.getState() == 2) {
            BubbleGame.objectLayer.dismiss();
         }

         BubbleGame.objectLayer.update(BubbleGame.frameDelta, BubbleGame.checkKeyBit((byte)12, false) || BubbleGame.checkKeyBit((byte)0, false), BubbleGame.checkKeyBit((byte)18, false) || BubbleGame.checkKeyBit((byte)1, false), BubbleGame.touchX[0], BubbleGame.touchY[0], BubbleGame.touchState[0] == 1, BubbleGame.touchState[0] == 2, BubbleGame.touchState[0] == 0);
         if(playMode == 0) {
            if(elapsedTime > 1000L && !resetPlayerInput) {
               resetPlayerInput = true;
               BubbleGame.backgroundLayer.show(LanguageLoader.strings[97], ScreenMetrics.screenWidth - ScreenMetrics.sixteenthWidth);
            } else {
               elapsedTime += BubbleGame.frameDelta;
            }
         }
      } else if(playMode == 0) {
         // Value 2 leads to state 104 only while unclaimed; it is marked claimed only when
         // hintShown is false.
         if(!slotClaimed[indexOfRow(slot)] && slot == 2) {
            BubbleGame.requestState(104);
            if(!BubbleGameScreen2.hintShown) {
               slotClaimed[indexOfRow(slot)] = true;
               DataStore.open("SYSDATA", 0);
            }
         } else {
            BubbleGame.requestState(105);
            if(!BubbleGameScreen2.hintShown) {
               slotClaimed[indexOfRow(slot)] = true;
               DataStore.open("SYSDATA", 0);
            }
         }
      } else if(!BubbleGameScreen2.introShown) {
         introShown = true;
         DataStore.open("SYSDATA", 0);
         BubbleGame.requestState(103);
      } else {
         BubbleGame.requestState(105);
      }

   }

   /**
    * Tally screen after a level: beginRound(true) starts once the slide ends, a tap, touch or key
    * 4 or 15 finishes the count at once, and after that a release or key queues the next state.
    */
   static void updateRoundState(long delta) {
      if(scrollOffset > 0.0F) {
         scrollOffset -= scrollOffset / 8.0F * (float)ScreenMetrics.framesPerStep + 0.5F;
         if(scrollOffset <= 0.0F) {
            scrollOffset = 0.0F;
            BubbleGame.resetTouchArrays();
            // The transition button is shown here only when the round finished at once (score 0);
            // otherwise finishRound shows it when the count ends.
            beginRound(true);
            if(roundFinished) {
               transition.visible = true;
               transition.startSlideIn(400L);
            }
         }
      } else {
         transition.updateWithTouch(delta, BubbleGame.touchX[0], BubbleGame.touchY[0]);
         if(!roundFinished) {
            if(transition.released || BubbleGame.checkKeyBit((byte)4, true) || BubbleGame.checkKeyBit((byte)15, true) || BubbleGame.isTouchActive()) {
               finishRound(currentScore);
            }

            accumulateScore(currentScore);
         } else if(nextAction == -1) {
            if(transition.released || BubbleGame.checkKeyBit((byte)4, true) || BubbleGame.checkKeyBit((byte)15, true)) {
               transition.startSlideOut(200L);
               // Replaying the furthest level reached (levelProgress equals levelStars) raises
               // levelStars and sets saveState 2, or at levelProgress 19 sets saveState 3 and
               // queues 111 without an ad; any other level sets saveState 1.
               if(LevelScreen.levelProgress[LevelScreen.currentWorld] == LevelScreen.levelStars[LevelScreen.currentWorld]) {
                  if(LevelScreen.levelProgress[LevelScreen.currentWorld] == 19) {
                     saveLevelResult();
                     LevelScreen.saveState = 3;
                     nextAction = 111;
                  } else {
                     ++LevelScreen.levelStars[LevelScreen.currentWorld];
                     LevelScreen.saveState = 2;
                     saveLevelResult();
                     // ActivityMain.instance.displayInterstitialAd() runs only on an odd adCounter and when ActivityMain.isInterstitialReady()
                     // is true.
                     if(adCounter % 2 != 0 && ActivityMain.isInterstitialReady()) {
                        ActivityMain.instance.displayInterstitialAd();
                     }

                     nextAction = 50;
                  }
               } else {
                  saveLevelResult();
                  LevelScreen.saveState = 1;
                  if(adCounter % 2 != 0 && ActivityMain.isInterstitialReady()) {
                     ActivityMain.instance.displayInterstitialAd();
                  }

                  nextAction = 50;
               }
            }
         } else if(!transition.visible) {
            BubbleGame.requestState(nextAction);
         }

         // pulseAmount moves sixteenthWidth per second; with sixteenthWidth 30 and frameDelta 33
         // it gains 0.99 per update and so reverses about once a second.
         if(pulseUp) {
            if(pulseAmount < (float)ScreenMetrics.sixteenthWidth) {
               pulseAmount += (float)ScreenMetrics.sixteenthWidth * (float)BubbleGame.frameDelta / 1000.0F;
               if(pulseAmount >= (float)ScreenMetrics.sixteenthWidth) {
                  pulseUp = !pulseUp;
               }
            }
         } else if(pulseAmount > 0.0F) {
            pulseAmount -= (float)ScreenMetrics.sixteenthWidth * (float)BubbleGame.frameDelta / 1000.0F;
            if(pulseAmount <= 0.0F) {
               pulseUp = !pulseUp;
            }
         }
      }

      // Adds delta × 512 / 10000 per update, a full 512-step cycle every 10 seconds; delta 50 adds
      // 2.56.
      waveTime = (waveTime + (float)(delta << 9) / 10000.0F) % 512.0F;
   }

   /**
    * Draws the tally panel: background, glow rays behind the head, arms and hands pushed outward
    * by pulseAmount, the body image, the label image, and the coin and score lines inside the
    * label.
    */
   static void drawHud(javax.microedition.graphics.CanvasPainter painter) {
      int hudOffset = ScreenMetrics.englishImages?0:1;
      painter.drawImage(ImageManager.images[76 + LevelScreen.currentWorld], ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 3);
      int bodyHeight;
      if(characterKind == 0) {
         bodyHeight = ImageManager.images[82].getHeight();
      } else {
         bodyHeight = ImageManager.images[83].getHeight();
      }

      int bodyWidth;
      if(characterKind == 0) {
         bodyWidth = ImageManager.images[82].getWidth();
      } else {
         bodyWidth = ImageManager.images[83].getWidth();
      }

      // The body's layout anchors: neck_y is a sixth of the body height below centre, head_y sits
      // above the label, and the arms sit a quarter body width either side of centre.
      int neck_y = ScreenMetrics.halfHeight + bodyHeight / 6;
      int head_y = neck_y - (ImageManager.images[80 + hudOffset].getHeight() >> 1) - (bodyHeight >> 2);
      int larm_x = ScreenMetrics.halfWidth + (bodyWidth >> 2) + (ImageManager.images[84].getWidth() >> 1);
      int rarm_x = ScreenMetrics.halfWidth - (bodyWidth >> 2) - (ImageManager.images[84].getWidth() >> 1);
      int arm_y = head_y - (ImageManager.images[84].getHeight() >> 2);
      int phase = (int)waveTime;
      int cx = ScreenMetrics.halfWidth - (int)scrollOffset;
      // Ray length is a third of the screen width scaled by how far the panel has slid in; width
      // 480 gives 160 at rest and 80 with scrollOffset 240.
      int maxRayLen = (int)(((float)ScreenMetrics.screenWidth - scrollOffset) * (float)ScreenMetrics.screenWidth / 3.0F / (float)ScreenMetrics.screenWidth);
      painter.setShader(new RadialGradient((float)ScreenMetrics.halfWidth, (float)head_y, (float)maxRayLen, -1, 16777215, Shader.TileMode.CLAMP));

      // Eight rays, one per 64 entries of the 512-entry table, each spanning 32 entries so rays
      // and gaps are the same width; the x index is offset by 127 from the y index and waveTime
      // turns the whole fan.
      for(int i = 0; i < 512; i += 64) {
         int ex = (SinTable.values[(i + phase + 127) % 512] * maxRayLen >> 16) + cx;
         int ey = head_y + (SinTable.values[(i + phase) % 512] * maxRayLen >> 16);
         int snx = (SinTable.values[(i + phase + 32 + 127) % 512] * maxRayLen >> 16) + cx;
         int sny = head_y + (SinTable.values[(i + phase + 32) % 512] * maxRayLen >> 16);
         painter.fillTriangle(cx, head_y, ex - (int)scrollOffset, ey, snx - (int)scrollOffset, sny);
      }

      // The shader is cleared so the gradient does not spread to the images drawn next.
      painter.setShader((Shader)null);
      painter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      painter.drawImage(ImageManager.images[84], (int)(pulseAmount / 2.0F) + larm_x - (int)scrollOffset, arm_y, 3);
      painter.drawImage(ImageManager.images[84], rarm_x - (int)(pulseAmount / 2.0F) - (int)scrollOffset, arm_y, 3);
      painter.drawImage(ImageManager.images[85], rarm_x - (int)pulseAmount - (int)scrollOffset, head_y, 3);
      painter.drawImage(ImageManager.images[85], (int)pulseAmount + larm_x - (int)scrollOffset, head_y, 3);
      painter.drawImage(ImageManager.images[characterKind == 0?82:83], ScreenMetrics.halfWidth - (int)scrollOffset, head_y, 3);
      painter.drawImage(ImageManager.images[80 + hudOffset], ScreenMetrics.halfWidth - (int)scrollOffset, neck_y, 3);
      String roundScoreStr = "" + roundScore;
      String bonusStr = "" + bonusSeconds;
      String roundScoreFontBlanks = "";
      String bonusFontBlanks = "";

      // Builds a string of zeros as long as each number; scoreWidth is measured on it, so the
      // centring follows the digit count of roundScore.
      for(int i = 0; i < roundScoreStr.length(); ++i) {
         roundScoreFontBlanks = new StringBuilder(String.valueOf(roundScoreFontBlanks)).append("0").toString();
      }

      for(int i = 0; i < bonusStr.length(); ++i) {
         bonusFontBlanks = new StringBuilder(String.valueOf(bonusFontBlanks)).append("0").toString();
      }

      int coinsWidth = ImageManager.images[74].getWidth() + FontManager.stringWidth(0, " " + (Integer.parseInt(bonusFontBlanks) + coins));
      int scoreWidth = ImageManager.images[87].getWidth() + FontManager.stringWidth(0, roundScoreFontBlanks);
      int c1 = ImageManager.scaleAndShrink(8);
      int coinsY = neck_y - (ImageManager.images[80 + hudOffset].getHeight() >> 1) + ImageManager.images[80 + hudOffset].getHeight() / 3 + c1;
      int scoreY = neck_y - (ImageManager.images[80 + hudOffset].getHeight() >> 1) + (ImageManager.images[80 + hudOffset].getHeight() / 3 << 1) + (c1 >> 1);
      // The coin line shows coins + bonusSeconds, so a tally looks the same before and after
      // finishRound moves the bonus into coins: with target 2500, two bonus seconds show coins +
      // 2, then coins grows by 2 and bonusSeconds drops to 0.
      painter.drawImage(ImageManager.images[74], ScreenMetrics.halfWidth - (coinsWidth >> 1) - (int)scrollOffset, coinsY, 6);
      FontManager.drawString(painter, 0, " " + (coins + bonusSeconds), ScreenMetrics.halfWidth - (coinsWidth >> 1) + ImageManager.images[74].getWidth() - (int)scrollOffset, coinsY, 6, -1);
      painter.drawImage(ImageManager.images[87], ScreenMetrics.halfWidth - (scoreWidth >> 1) - (int)scrollOffset, scoreY, 6);
      FontManager.drawString(painter, 0, " " + roundScore, ScreenMetrics.halfWidth - (scoreWidth >> 1) + ImageManager.images[87].getWidth() - (int)scrollOffset, scoreY, 6, -1);
      transition.drawAt(painter, ImageManager.images[10]);
   }

   /**
    * The fade length is fixed at 500 ms; type 1 darkens, 2 clears and then switches the fade off.
    */
   static void startFade(int type) {
      fadeMode = type;
      fadeDuration = 500;
   }

   /**
    * fadeAlpha follows the panel. It is 255 when the panel is in neither state 1 nor 2, scaled by
    * getPosition / GlowPanel.getTargetPosition in those states, and 0 in state 3 or while an exit is
    * pending.
    */
   static void updateBonusRound(long delta) {
      // Result tally for the modes that use states 990, 992 and 993: it counts the score, may show
      // a rank dialog that records currentScore in MainScreen, and routes to a replay, state 12 or
      // state 3.
      if(BubbleGame.objectLayer.getState() != 3 && !pendingExit) {
         if(BubbleGame.objectLayer.getState() != 1 && BubbleGame.objectLayer.getState() != 2) {
            fadeAlpha = 255;
         } else {
            // For example a position of half the target position gives fadeAlpha 127.
            float tmpAlpha = BubbleGame.objectLayer.getPosition() * 255.0F;
            fadeAlpha = (int)(tmpAlpha / GlowPanel.getTargetPosition());
         }
      } else {
         fadeAlpha = 0;
      }

      waveTime = (waveTime + (float)(delta << 9) / 10000.0F) % 512.0F;
      if(scrollOffset > 0.0F) {
         scrollOffset -= scrollOffset / 8.0F * (float)ScreenMetrics.framesPerStep + 0.5F;
         if(scrollOffset <= 0.0F) {
            scrollOffset = 0.0F;
            BubbleGame.resetTouchArrays();
            beginRound(false);
            if(roundFinished) {
               transition.visible = true;
               transition.startSlideIn(400L);
            }
         }
      } else {
         // The tally and its inputs run only while the dialog layer is in state 0; a closed dialog
         // with pendingExit set goes to state 3 and skips the rest of the update.
         if(BubbleGame.objectLayer.getState() == 0) {
            if(pendingExit) {
               pendingExit = false;
               BubbleGame.requestState(3);
               return;
            }

            transition.updateWithTouch(delta, BubbleGame.touchX[0], BubbleGame.touchY[0]);
            if(!roundFinished) {
               if(transition.released || BubbleGame.checkKeyBit((byte)4, true) || BubbleGame.checkKeyBit((byte)15, true) || BubbleGame.isTouchActive()) {
                  finishRound(currentScore);
               }

               accumulateScore(currentScore);
            } else {
               // Only the first finished update with a rank flag set opens the dialog, because
               // both flags are cleared right after the score is copied.
               if(pendingRankA || pendingRankB) {
                  SoundManager.playMusic(3, false);
                  GlowPanel panel = BubbleGame.objectLayer;
                  String title = LanguageLoader.strings[76];
                  String text = LanguageLoader.strings[77];
                  javax.microedition.graphics.Image icon = ImageManager.images[211];
                  int buttonOffset = ImageManager.images[10].getHeight() / 4;
                  javax.microedition.graphics.Image[] buttons = new javax.microedition.graphics.Image[3];
                  buttons[1] = ImageManager.images[10];
                  panel.show(title, text, icon, buttonOffset, buttons, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, ImageManager.images[7], null, true);
                  if(pendingRankA) {
                     MainScreen.scoreA = currentScore;
                  } else if(pendingRankB) {
                     MainScreen.scoreB = currentScore;
                  }

                  pendingRankA = false;
                  pendingRankB = false;
                  DataStore.open("RNKDATA", 0);
               }

               if(nextAction == -1) {
                  if(!transition.released && !BubbleGame.checkKeyBit((byte)4, true) && !BubbleGame.checkKeyBit((byte)15, true)) {
                     // Key 5 or swipe 0 queue state 12 with selectedTable 1 for state 992 or 2 for
                     // 993; other states leave selectedTable unchanged.
                     if(BubbleGame.checkKeyBit((byte)5, true) || BubbleGame.consumeSwipe(0)) {
                        if(BubbleGame.state == 992) {
                           MainScreen.selectedTable = 1;
                        } else if(BubbleGame.state == 993) {
                           MainScreen.selectedTable = 2;
                        }

                        MainScreen.frameCounter = 0;
                        nextAction = 12;
                        transition.startSlideOut(200L);
                     }
                  } else {
                     // A release or key 4 or 15 replays: playMode becomes 1 from state 992 and 2
                     // otherwise, and 101 is queued.
                     BubbleGameScreen2.playMode = BubbleGame.state == 992?1:2;
                     nextAction = 101;
                     transition.startSlideOut(200L);
                  }
               } else if(!transition.visible) {
                  BubbleGame.requestState(nextAction);
               }
            }
         } else if(BubbleGame.objectLayer.clickButton(BannerBase.SECOND_BUTTON) || BubbleGame.checkKeyBit((byte)6, true) || BubbleGame.consumeSwipe(1) || BubbleGame.checkKeyBit((byte)4, true) || BubbleGame.checkKeyBit((byte)15, true)) {
            BubbleGame.objectLayer.dismiss();
            pendingExit = true;
         }

         BubbleGame.objectLayer.update(BubbleGame.frameDelta, BubbleGame.checkKeyBit((byte)12, false) || BubbleGame.checkKeyBit((byte)0, false), BubbleGame.checkKeyBit((byte)18, false) || BubbleGame.checkKeyBit((byte)1, false), BubbleGame.touchX[0], BubbleGame.touchY[0], BubbleGame.touchState[0] == 1, BubbleGame.touchState[0] == 2, BubbleGame.touchState[0] == 0);
      }

   }

   /**
    * Draws the result panel at fadeAlpha: background 77 in playMode 1 or 78 otherwise, panel
    * images[7], glow rays behind its top edge, a header image by state, and rows at one, two and
    * three quarters of the panel height.
    */
   static void drawResults(javax.microedition.graphics.CanvasPainter painter) {
      painter.drawImage(ImageManager.images[playMode == 1?77:78], ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 3);
      painter.setAlpha(fadeAlpha);
      buttonWidth = ImageManager.images[7].getWidth();
      buttonHeight = ImageManager.images[7].getHeight();
      painter.drawImage(ImageManager.images[7], ScreenMetrics.halfWidth - (int)scrollOffset, ScreenMetrics.halfHeight, 3);
      int glowY = ScreenMetrics.halfHeight - (ImageManager.images[7].getHeight() >> 1);
      // Radius and alpha both scale with the slide; at scrollOffset 0 the radius is
      // GlowPanel.glowRadius and alpha equals fadeAlpha.
      int radius = (int)(((float)ScreenMetrics.screenWidth - scrollOffset) * GlowPanel.glowRadius / (float)ScreenMetrics.screenWidth);
      int alpha = (int)(((float)ScreenMetrics.screenWidth - scrollOffset) * (float)fadeAlpha / (float)ScreenMetrics.screenWidth);
      // The rays are skipped once the panel has faded out or the radius collapsed; the alpha is
      // restored to fadeAlpha afterwards for the text.
      if(radius > 0 && alpha > 0 && alpha < 256) {
         painter.setAlpha(alpha);
         int phase = (int)waveTime;
         int cx = ScreenMetrics.halfWidth - (int)scrollOffset;
         painter.setShader(new RadialGradient((float)cx, (float)glowY, (float)radius, -1, 16777215, Shader.TileMode.CLAMP));

         for(int i = 0; i < 512; i += 64) {
            int ex = cx + (SinTable.values[(i + phase + 127) % 512] * radius >> 16);
            int ey = glowY + (SinTable.values[(i + phase) % 512] * radius >> 16);
            int snx = ScreenMetrics.halfWidth - (int)scrollOffset + (SinTable.values[(i + phase + 32 + 127) % 512] * radius >> 16);
            int sny = glowY + (SinTable.values[(i + phase + 32) % 512] * radius >> 16);
            painter.fillTriangle(ScreenMetrics.halfWidth - (int)scrollOffset, glowY, ex, ey, snx, sny);
         }

         painter.setShader((Shader)null);
         painter.setAlpha(fadeAlpha);
      }

      String playAgainStr;
      if(BubbleGame.state == 992) {
         playAgainStr = LanguageLoader.strings[73];
         painter.drawImage(ImageManager.images[130], ScreenMetrics.halfWidth - (int)scrollOffset, ScreenMetrics.halfHeight - (buttonHeight >> 1) + (ImageManager.images[130].getHeight() >> 1), 33);
      } else {
         playAgainStr = LanguageLoader.strings[74];
         painter.drawImage(ImageManager.images[131], ScreenMetrics.halfWidth - (int)scrollOffset, ScreenMetrics.halfHeight - (buttonHeight >> 1) + (ImageManager.images[131].getHeight() >> 1), 33);
      }

      String roundScoreStr = "" + roundScore;
      String bonusStr = "" + bonusSeconds;
      String roundScoreFontBlanks = "";
      String bonusFontBlanks = "";

      for(int i = 0; i < roundScoreStr.length(); ++i) {
         roundScoreFontBlanks = new StringBuilder(String.valueOf(roundScoreFontBlanks)).append("0").toString();
      }

      for(int i = 0; i < bonusStr.length(); ++i) {
         bonusFontBlanks = new StringBuilder(String.valueOf(bonusFontBlanks)).append("0").toString();
      }

      int coinsWidth = ImageManager.images[74].getWidth() + FontManager.stringWidth(0, " " + (Integer.parseInt(bonusFontBlanks) + coins));
      int scoreWidth = ImageManager.images[87].getWidth() + FontManager.stringWidth(0, roundScoreFontBlanks);
      int rowHeight = buttonHeight / 4;
      int top = ScreenMetrics.halfHeight - (buttonHeight >> 1);
      if(fadeAlpha > 0) {
         // The title uses font 1 when the locale is "ru" and font 0 otherwise.
         FontManager.drawString(painter, LanguageLoader.locale.equals("ru")?1:0, playAgainStr, ScreenMetrics.halfWidth - (int)scrollOffset, top + rowHeight, 3, -1);
         painter.drawImage(ImageManager.images[74], ScreenMetrics.halfWidth - (coinsWidth >> 1) - (int)scrollOffset, top + rowHeight * 2, 6);
         FontManager.drawString(painter, 0, " " + (coins + bonusSeconds), ScreenMetrics.halfWidth - (coinsWidth >> 1) + ImageManager.images[74].getWidth() - (int)scrollOffset, rowHeight * 2 + top, 6, -1);
         painter.drawImage(ImageManager.images[87], ScreenMetrics.halfWidth - (scoreWidth >> 1) - (int)scrollOffset, top + rowHeight * 3 - (ImageManager.images[11].getHeight() >> 2), 6);
         FontManager.drawString(painter, 0, " " + roundScore, ScreenMetrics.halfWidth - (scoreWidth >> 1) + ImageManager.images[87].getWidth() - (int)scrollOffset, top + rowHeight * 3 - (ImageManager.images[11].getHeight() >> 2), 6, -1);
      }

      transition.drawAt(painter, ImageManager.images[11]);
      painter.setAlpha(255);
      // Overlay icons are left out while a rank dialog is still pending; during the count the
      // first argument is -1, after it 18.
      if(!pendingRankA && !pendingRankB) {
         BubbleGame.drawOverlayIcons(painter, !roundFinished?-1:18, -1);
      }

   }

   /**
    * True when no purchase pulse is running in any of the three slots.
    */
   static boolean allFadesIdle() {
      for(int i = 0; i < slotFadeState.length; ++i) {
         if(slotFadeState[i] != 0) {
            return false;
         }
      }

      return true;
   }

   /**
    * Starts the pulse of fragment entry 0 only; updateBonusShot advances it.
    */
   static void resetBallFade() {
      fragmentFade[0] = 0;
      fragmentState[0] = 1;
   }

   /**
    * Rebuilds the six sprites only on the first call or when type changes, sizing them from images
    * 186..191 for type 0 or 192..197 otherwise with frameDurations rows 0..5. Every call resets
    * the state machine to state 0 on slot 0; applyCharacterState then acts only if stateChanged
    * was left true.
    */
   public static void setCharacter(int type) {
      if(characterSprites == null || type != characterKind) {
         characterSprites = new Animation2[6];
         characterKind = type;

         for(int i = 0; i < 6; ++i) {
            characterSprites[i + 0] = new Animation2(ImageManager.images[(characterKind == 0?186:192) + i].getWidth(), ImageManager.images[(characterKind == 0?186:192) + i].getHeight(), frameDurations[i], frameDurations[i].length);
         }
      }

      choiceLocked = false;
      choiceResult = false;
      currentState = 0;
      pendingState = 0;
      prevState = 0;
      activeSlot = 0;
      characterSprites[activeSlot].reset();
      applyCharacterState();
   }

   /**
    * Advances loseStretch for drawLoseScreen and handles the exit: a release or key 4 or 15 queues
    * 101, and key 5 or swipe 0 queue 50; if both happen in one update, 50 wins because it is set
    * last.
    */
   static void updateRewardState(long delta) {
      transition.updateWithTouch(delta, BubbleGame.touchX[0], BubbleGame.touchY[0]);
      if(nextAction == -1) {
         if(scrollOffset > 0.0F) {
            scrollOffset -= scrollOffset / 8.0F * (float)ScreenMetrics.framesPerStep + 0.5F;
            if(scrollOffset <= 0.0F) {
               scrollOffset = 0.0F;
               transition.visible = true;
               transition.startSlideIn(400L);
               BubbleGame.resetTouchArrays();
            }
         } else {
            if(transition.released || BubbleGame.checkKeyBit((byte)4, true) || BubbleGame.checkKeyBit((byte)15, true)) {
               nextAction = 101;
               transition.startSlideOut(200L);
            }

            if(BubbleGame.checkKeyBit((byte)5, true) || BubbleGame.consumeSwipe(0)) {
               nextAction = 50;
               transition.startSlideOut(200L);
            }
         }

         if(loseStretch < 2.0F) {
            // Closes 1.2 % × framesPerStep of the gap to 1.5 per update; from 0 the first update
            // gives 0.018.
            loseStretch = (float)((double)loseStretch + (double)(1.5F - loseStretch) * (0.012D * (double)ScreenMetrics.framesPerStep) / 1.0D);
         }
      } else if(nextAction != -1 && !transition.visible) {
         // Both exits store the best score and may run ActivityMain.instance.displayInterstitialAd(). Exit 50 also sets
         // saveState 1.
         if(nextAction == 50) {
            LevelScreen.saveState = 1;
            saveLevelResult();
            if(adCounter % 2 != 0 && ActivityMain.isInterstitialReady()) {
               ActivityMain.instance.displayInterstitialAd();
            }

            // The way to the map passes the video offer (994), which closes to the map.
            BubbleGame.requestState(994);
         } else {
            saveLevelResult();
            if(adCounter % 2 != 0 && ActivityMain.isInterstitialReady()) {
               ActivityMain.instance.displayInterstitialAd();
            }

            BubbleGame.requestState(101);
         }
      }

   }

   /**
    * Draws the lose panel: background, images[86] stretched vertically by 1 + loseStretch below
    * the panel, the panel chosen by characterKind and englishImages, and the final currentScore a
    * quarter of the panel height below its centre.
    */
   static void drawLoseScreen(javax.microedition.graphics.CanvasPainter painter) {
      int heightOffset = ScreenMetrics.englishImages?0:1;
      int panelHeight;
      if(characterKind == 0) {
         panelHeight = ImageManager.images[89 + heightOffset].getHeight();
      } else {
         panelHeight = ImageManager.images[91 + heightOffset].getHeight();
      }

      painter.drawImage(ImageManager.images[76 + LevelScreen.currentWorld], ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 3);
      int gameoverImgCY = ScreenMetrics.halfHeight - panelHeight / 3;
      painter.setScale(1.0F, loseStretch + 1.0F);
      painter.drawImage(ImageManager.images[86], ScreenMetrics.halfWidth - (int)scrollOffset, (panelHeight >> 1) + gameoverImgCY, 17);
      painter.setScale(1.0F, 1.0F);
      painter.drawImage(ImageManager.images[characterKind == 0?89 + heightOffset:91 + heightOffset], ScreenMetrics.halfWidth - (int)scrollOffset, gameoverImgCY, 3);
      int textWidth = ImageManager.images[87].getWidth() + FontManager.stringWidth(0, " " + currentScore);
      int fh = panelHeight / 4;
      painter.drawImage(ImageManager.images[87], ScreenMetrics.halfWidth - (textWidth >> 1) - (int)scrollOffset, gameoverImgCY + fh, 6);
      FontManager.drawString(painter, 0, " " + currentScore, ScreenMetrics.halfWidth - (textWidth >> 1) + ImageManager.images[87].getWidth() - (int)scrollOffset, gameoverImgCY + fh, 6, -1);
      transition.drawAt(painter, ImageManager.images[11]);
      BubbleGame.drawOverlayIcons(painter, 18, -1);
   }

   /**
    * Advances the five fragment pulses: state 1 sets 160, then state 2 subtracts 960 / fpsSetting
    * per update, so at 30 fps it ends after 5 updates.
    */
   static void updateBonusShot() {
      for(int i = 0; i < 5; ++i) {
         switch(fragmentState[i]) {
         case 1:
            fragmentFade[i] = 160;
            fragmentState[i] = 2;
            break;
         case 2:
            if(fragmentFade[i] > 0) {
               fragmentFade[i] -= 960 / ScreenMetrics.fpsSetting;
               if(fragmentFade[i] <= 0) {
                  fragmentFade[i] = 0;
                  fragmentState[i] = 0;
               }
            }
            break;
         default:
            break;
         }
      }

   }

   /**
    * Only requests the state; updateCharacter decides when the current animation allows the
    * switch.
    */
   public static void setPendingState(int state) {
      pendingState = state;
   }

   /**
    * Ending screen: after the slide, the glow offset shrinks each update, and any key, swipe or
    * touch resets MainScreen.frameCounter and requests state 50.
    */
   static void updateEnding(long delta) {
      if(scrollOffset > 0.0F) {
         scrollOffset -= scrollOffset / 8.0F * (float)ScreenMetrics.framesPerStep + 0.5F;
         if(scrollOffset <= 0.0F) {
            scrollOffset = 0.0F;
            transition.visible = true;
            transition.startSlideIn(400L);
            BubbleGame.resetTouchArrays();
         }
      } else {
         if(endGlowOffset > 0.0F) {
            // Subtracts a twelfth plus one pixel, so the offset reaches zero; the check stops
            // further shrinking once it is not above zero.
            endGlowOffset -= endGlowOffset / 12.0F + 1.0F;
         }

         if(BubbleGame.checkKeyBit((byte)5, true) || BubbleGame.consumeSwipe(0) || BubbleGame.checkKeyBit((byte)6, true) || BubbleGame.consumeSwipe(1) || BubbleGame.checkKeyBit((byte)15, true) || BubbleGame.checkKeyBit((byte)4, true) || BubbleGame.isTouchActive()) {
            MainScreen.frameCounter = 0;
            BubbleGame.requestState(50);
         }
      }

      transition.updateWithTouch(delta, BubbleGame.touchX[0], BubbleGame.touchY[0]);
      waveTime = (waveTime + (float)(delta << 9) / 10000.0F) % 512.0F;
   }

   /**
    * Draws the ending: background, a full-screen glow fan centred at mid-height whose radius grows
    * as endGlowOffset falls, the title image and the transition button.
    */
   static void drawBackdrop(javax.microedition.graphics.CanvasPainter painter) {
      painter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      painter.drawImage(ImageManager.images[76 + LevelScreen.currentWorld], ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 3);
      int titleHeight = ImageManager.images[88].getHeight() + FontManager.getHeight(1);
      int tpy = ScreenMetrics.screenHeight - titleHeight;
      int phase = (int)waveTime;
      int cx = ScreenMetrics.halfWidth - (int)endGlowOffset;
      // The fan appears only after the slide has finished and while the offset is below the screen
      // width, so its radius is positive.
      if(scrollOffset == 0.0F && (int)endGlowOffset < ScreenMetrics.screenWidth) {
         int radius = ScreenMetrics.screenWidth - (int)endGlowOffset;
         painter.setShader(new RadialGradient((float)cx, (float)ScreenMetrics.halfHeight, (float)radius, -1, 16777215, Shader.TileMode.CLAMP));

         for(int i = 0; i < 512; i += 64) {
            int ex = (SinTable.values[(i + phase + 127) % 512] * radius >> 16) + cx;
            int ey = ScreenMetrics.halfHeight + (SinTable.values[(i + phase) % 512] * radius >> 16);
            int snx = (SinTable.values[(i + phase + 32 + 127) % 512] * radius >> 16) + cx;
            int sny = ScreenMetrics.halfHeight + (SinTable.values[(i + phase + 32) % 512] * radius >> 16);
            painter.fillTriangle(cx, ScreenMetrics.halfHeight, ex - (int)scrollOffset, ey, snx - (int)scrollOffset, sny);
         }

         painter.setShader((Shader)null);
      }

      painter.drawImage(ImageManager.images[88], ScreenMetrics.halfWidth - (int)scrollOffset, (ImageManager.images[88].getHeight() >> 1) + tpy / 3, 3);
      transition.drawAt(painter, ScreenMetrics.englishImages?ImageManager.images[213]:ImageManager.images[214]);
   }

   /**
    * Creates the five witch animations, except in playMode 1: images 100 and 101 are split into
    * six 90 ms frames, 102 and 103 into three 60 ms frames, and 104 into five 80 ms frames; speed
    * is images[39] width / 6 per second.
    */
   static void initWitch() {
      if(BubbleGameScreen2.playMode != 1) {
         witchState = WitchState.ST_WITCH_WALK_LEFT;
         witchX = (float)ScreenMetrics.halfWidth;
         witchSpeed = (float)ImageManager.images[39].getWidth() / 6.0F;
         witchAnimations[0] = new Animation2(new int[]{ImageManager.images[100].getWidth() / 6}, new int[]{ImageManager.images[100].getHeight()}, new int[][]{{90, 90, 90, 90, 90, 90}});
         witchAnimations[1] = new Animation2(new int[]{ImageManager.images[101].getWidth() / 6}, new int[]{ImageManager.images[101].getHeight()}, new int[][]{{90, 90, 90, 90, 90, 90}});
         witchAnimations[2] = new Animation2(new int[]{ImageManager.images[102].getWidth() / 3}, new int[]{ImageManager.images[102].getHeight()}, new int[][]{{60, 60, 60}});
         witchAnimations[3] = new Animation2(new int[]{ImageManager.images[103].getWidth() / 3}, new int[]{ImageManager.images[103].getHeight()}, new int[][]{{60, 60, 60}});
         witchAnimations[4] = new Animation2(new int[]{ImageManager.images[104].getWidth() / 5}, new int[]{ImageManager.images[104].getHeight()}, new int[][]{{80, 80, 80, 80, 80}});
      }

   }

   /**
    * Counts roundScore up by scoreRate toward target, adding a bonus second per 1000 points
    * counted; on reaching target, bonusSeconds is raised to target / 1000 if short and the round
    * is finished. With target 2500 and rate 10 this takes 250 updates with seconds at 1000 and
    * 2000.
    */
   private static void accumulateScore(int target) {
      if(!roundFinished && roundScore < target) {
         roundScore += scoreRate;
         tickAccumulator += scoreRate;
         if(tickAccumulator >= 1000) {
            tickAccumulator = 0;
            ++bonusSeconds;
            SoundManager.playSfx(3, false);
         }

         if(roundScore >= target) {
            if(bonusSeconds < target / 1000) {
               bonusSeconds = target / 1000;
               SoundManager.playSfx(3, false);
            }

            finishRound(target);
         }
      } else {
         // Runs on every update after the count has stopped; in state 990, or 992 and 993 without
         // a pending rank, it starts the button's slide-in again.
         SoundManager.stopAllStreams();
         if(BubbleGame.state == 990 || (BubbleGame.state == 993 || BubbleGame.state == 992) && !pendingRankB && !pendingRankA) {
            transition.visible = true;
            transition.startSlideIn(400L);
         }
      }

   }

   /**
    * Reward sequence in three phases: slide the image in and open a label, cycle the three reward
    * images until the button is released, then slide the image out and request state 105.
    */
   static void updateReward(long delta) {
      switch(rewardPhase) {
      case 0:
         if(slideX > 0.0F) {
            slideX -= slideX / 8.0F * (float)ScreenMetrics.framesPerStep + 0.5F;
         } else {
            slideX = 0.0F;
            rewardPhase = 1;
            // The label is strings[99] in state 104 and strings[71] otherwise.
            String label = BubbleGame.state == 104?LanguageLoader.strings[99]:LanguageLoader.strings[71];
            int grow = FontManager.getHeight(1);
            int width = FontManager.getHeight(1) / 3 + grow;
            BubbleGame.effectManager.showSimple(label, width, ScreenMetrics.halfWidth, rewardLabelY, rewardLabelWidth, rewardLabelHeight);
            BubbleGame.effectManager.show();
            BubbleGame.effectManager.dismiss();
            transition.visible = true;
            transition.startSlideIn(400L);
         }
         break;
      case 1:
         transition.updateWithTouch(delta, BubbleGame.touchX[0], BubbleGame.touchY[0]);
         if(transition.visible) {
            rewardTimer = (int)((long)rewardTimer + delta);
            // Each image shows for 400 ms except index 2, which holds for 1600 ms, so a full cycle
            // takes 2400 ms.
            if((long)rewardTimer >= (rewardIndex == 2?1600L:400L)) {
               rewardTimer = 0;
               rewardIndex = (rewardIndex + 1) % 3;
            }

            if(transition.released) {
               BubbleGame.resetTouchArrays();
               transition.startSlideOut(200L);
            }
         } else {
            rewardPhase = 2;
            BubbleGame.effectManager.hide();
            // The exit slide starts at a sixteenth of the width and grows by a quarter per update;
            // with width 480 it starts at 30 and passes 480 after 13 updates.
            slideX = (float)(ScreenMetrics.screenWidth / 16);
         }
         break;
      case 2:
         if(slideX < (float)ScreenMetrics.screenWidth) {
            slideX += slideX / 4.0F * (float)ScreenMetrics.framesPerStep;
         } else {
            slideX = (float)ScreenMetrics.screenWidth;
            BubbleGame.requestState(105);
         }
         break;
      default:
         break;
      }

      if(bonusImage != null) {
         if(rewardPhase == 0) {
            // bonusImage fades in as slideX falls in phase 0 and out as it grows in phase 2; phase
            // 0 clamps below 0 and phase 2 above 255.
            rewardAlpha = (int)(((float)ScreenMetrics.screenWidth - slideX) * 255.0F / (float)ScreenMetrics.screenWidth);
            if(rewardAlpha < 0) {
               rewardAlpha = 0;
            }
         } else if(rewardPhase == 2) {
            rewardAlpha = (int)(((float)ScreenMetrics.screenWidth - slideX) * 255.0F / (float)ScreenMetrics.screenWidth);
            if(rewardAlpha > 255) {
               rewardAlpha = 255;
            }
         }
      }

      BubbleGame.effectManager.update(BubbleGame.frameDelta, BubbleGame.checkKeyBit((byte)0, false) || BubbleGame.checkKeyBit((byte)12, false), BubbleGame.checkKeyBit((byte)1, false) || BubbleGame.checkKeyBit((byte)18, false), BubbleGame.touchX[0], BubbleGame.touchY[0], BubbleGame.touchState[0] == 1, BubbleGame.touchState[0] == 2, BubbleGame.touchState[0] == 0);
   }

   static void drawOverlay(javax.microedition.graphics.CanvasPainter painter) {
      BubbleGame.bubbleField.paint(painter);
   }

   /**
    * Builds 4 reel entries, or 5 when canVibrate is set, with menuIcons[3] inserted before the
    * last; reelCount - 2 is then index 3. Option 2 starts at 0 only when both music and sfx are
    * off. A visible banner is hidden and marked pending. startFade(2) starts a 500 ms fade of
    * mode 2.
    */
   static void openPauseMenu() {
      if(SoundManager.soundEnabled) {
         SoundManager.pauseAll();
      }

      byte[][] levelIcons = new byte[BubbleGame.canVibrate?5:4][];
      int idx = 0;
      levelIcons[idx++] = menuIcons[0];
      levelIcons[idx++] = menuIcons[1];
      levelIcons[idx++] = menuIcons[2];
      if(BubbleGame.canVibrate) {
         levelIcons[idx++] = menuIcons[3];
      }

      levelIcons[idx++] = menuIcons[4];
      int reelCount = idx;
      ReelPicker.init(LanguageLoader.strings, levelIcons, 26, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 0, reelCount, ScreenMetrics.eighthHeight);
      ReelPicker.setOptionIndex(2, !SoundManager.musicOn && !SoundManager.sfxOn?0:1);
      if(BubbleGame.canVibrate) {
         ReelPicker.setOptionIndex(reelCount - 2, !BubbleGame.vibrationOn?0:1);
      }

      ReelPicker.cycleOnSelect = true;
      if(bannerShown) {
         bannerShown = false;
         bannerPending = true;
      }

      ReelPicker.canSelect = false;
      pauseChrono();
      resumeChrono();
      startFade(2);
   }

   /**
    * Runs once per round: a later call while roundFinished is true does nothing. The whole score
    * is set at once and finalScore / 1000 coins are added, so 2500 gives 2.
    */
   private static void finishRound(int finalScore) {
      if(!roundFinished) {
         roundScore = finalScore;
         coins += finalScore / 1000;
         bonusSeconds = 0;
         roundFinished = true;
         SoundManager.stopAllStreams();
         DataStore.open("SYSDATA", 0);
         if(BubbleGame.state == 990 || (BubbleGame.state == 993 || BubbleGame.state == 992) && !pendingRankB && !pendingRankA) {
            transition.visible = true;
            transition.startSlideIn(400L);
         }
      }

   }

   /**
    * Draws the bonus image at rewardAlpha behind the sliding reward image, the label popup and the
    * transition button.
    */
   static void drawReward(javax.microedition.graphics.CanvasPainter painter) {
      painter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      if(rewardAlpha > 0 && bonusImage != null) {
         painter.setAlpha(rewardAlpha);
         painter.drawImage(bonusImage, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 3);
         painter.setAlpha(255);
      }

      painter.drawImage(rewardImages[rewardIndex], ScreenMetrics.halfWidth - (int)slideX, rewardY, 17);
      BubbleGame.effectManager.paint(painter);
      transition.drawAt(painter, ImageManager.images[10]);
   }

   /**
    * Plays the two transition actors in turn. Actor 0 slides from transitionX to its home, easing
    * by a sixth plus 0.5 and snapping below 1; once it is hidden, actor 1 slides in over 200 ms
    * and the character is asked for state 2. Returns false only when actor 1 has gone hidden.
    */
   static boolean updateBurst(long delta) {
      switch(transitionIndex) {
      case 0:
         transitions[transitionIndex].update(delta);
         if(transitionX > 0.0F) {
            transitionX -= transitionX / 6.0F * (float)ScreenMetrics.framesPerStep + 0.5F;
            if(transitionX < 1.0F) {
               transitionX = 0.0F;
            }
         } else if(!transitions[0].visible) {
            ++transitionIndex;
            transitions[1].visible = true;
            transitions[1].startSlideIn(200L);
            SoundManager.playSfx(22, false);
            pendingState = 2;
         }
         break;
      case 1:
         transitions[1].update(delta);
         if(!transitions[1].visible) {
            return false;
         }
         break;
      default:
         break;
      }

      return true;
   }

   /**
    * Linear search of slotKinds; values not in it give -1.
    */
   private static int indexOfRow(int row) {
      for(int i = 0; i < slotKinds.length; ++i) {
         if(row == slotKinds[i]) {
            return i;
         }
      }

      return -1;
   }

   /**
    * Selections count only once panelY is fully up at -screenHeight; the panel rises at 2 ×
    * screenHeight per second. Index 2, and index 3 when canVibrate is set, are toggles advanced
    * in place. The last index leaves with 109.
    */
   static void updateMenu() {
      ReelPicker.update();
      if(!ReelPicker.isExiting()) {
         if(ReelPicker.isSelected() && panelY <= -ScreenMetrics.screenHeight) {
            // Index 0 leaves with 106 and index 1 with 108; ReelPicker.reset starts the menu's
            // exit.
            if(ReelPicker.currentIndex == 0) {
               menuAction = 106;
               ReelPicker.reset();
            } else if(ReelPicker.currentIndex == 1) {
               menuAction = 108;
               ReelPicker.reset();
            } else if(ReelPicker.currentIndex == 2) {
               ReelPicker.forceAdvance();
            } else if(BubbleGame.canVibrate && ReelPicker.currentIndex == 3) {
               ReelPicker.forceAdvance();
            } else if(ReelPicker.currentIndex == ReelPicker.reelCount - 1) {
               menuAction = 109;
               ReelPicker.reset();
            }
         } else if(ReelPicker.isValueChanged()) {
            if(ReelPicker.getCurrentIndex() == 2) {
               // Option 0 turns music and effects off; any other option turns both on at full
               // volume and starts music 2.
               boolean soundOn = ReelPicker.getSelectedOption() != 0;
               DataStore.open("SYSDATA", 0);
               if(soundOn) {
                  SoundManager.setMusicVolume(1.0F, 2);
                  SoundManager.setSfxVolume(1.0F);
                  SoundManager.playMusic(2, true);
               } else {
                  SoundManager.setMusicVolume(0.0F, 2);
                  SoundManager.setSfxVolume(0.0F);
               }
            }

            if(BubbleGame.canVibrate && ReelPicker.getCurrentIndex() == 3) {
               BubbleGame.vibrationOn = ReelPicker.reelIndices[3] != 0;
               if(BubbleGame.vibrationOn) {
                  BubbleGame.vibrate(150);
               }

               DataStore.open("SYSDATA", 0);
            }
         }

         // The panel rises 2 × screenHeight per second; screenHeight 800 with frameDelta 33 moves
         // 52 pixels per update.
         if(panelY > -ScreenMetrics.screenHeight) {
            panelY = (int)((long)panelY - BubbleGame.frameDelta * (long)(ScreenMetrics.screenHeight << 1) / 1000L);
            if(panelY < -ScreenMetrics.screenHeight) {
               panelY = -ScreenMetrics.screenHeight;
            }
         }
      } else {
         // While exiting, only action 106 brings the panel back down; any other action leaves it
         // up and proceeds as soon as the reel has finished.
         if(menuAction == 106 && panelY < panelTargetY) {
            panelY = (int)((long)panelY + BubbleGame.frameDelta * (long)(ScreenMetrics.screenHeight << 1) / 1000L);
         }

         if(panelY >= panelTargetY) {
            panelY = panelTargetY;
         }

         if(ReelPicker.isFinished()) {
            // A banner hidden by openPauseMenu returns only when play resumes through 106.
            if(bannerPending && menuAction == 106) {
               bannerShown = true;
               bannerPending = false;
            }

            if(panelY == panelTargetY || menuAction != 106) {
               BubbleGame.initState(menuAction);
            }
         }
      }

   }

   /**
    * fadeLevel moves between 0 and 120 over fadeDuration ms. Mode 1 rises and holds at 120; mode 2
    * falls and then returns to mode 0. fadeDuration must be nonzero in modes 1 and 2: resetTimers
    * sets it to 0, startFade to 500.
    */
   static void updateScreenFade(long delta) {
      if(fadeMode == 1) {
         if(fadeLevel < 120) {
            // With fadeDuration 500 and delta 50 the level moves 12 per update, crossing 0..120 in
            // 10 updates.
            fadeLevel = (int)((long)fadeLevel + 120L * delta / (long)fadeDuration);
            if(fadeLevel > 120) {
               fadeLevel = 120;
            }
         } else {
            fadeLevel = 120;
         }
      } else if(fadeMode == 2) {
         if(fadeLevel > 0) {
            fadeLevel = (int)((long)fadeLevel - 120L * delta / (long)fadeDuration);
            if(fadeLevel < 0) {
               fadeLevel = 0;
            }
         } else {
            fadeLevel = 0;
            fadeMode = 0;
         }
      } else {
         fadeLevel = 0;
      }

   }

   /**
    * Draws images[36] at the bottom of the screen right of centre, offset by half the widths of
    * images[33] and images[36], with getScore drawn on it.
    */
   static void drawTitle(javax.microedition.graphics.CanvasPainter painter) {
      painter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      int x = ScreenMetrics.halfWidth + (ImageManager.images[33].getWidth() >> 1) + (ImageManager.images[36].getWidth() >> 1);
      int y = ScreenMetrics.screenHeight - (ImageManager.images[36].getHeight() >> 1) - ImageManager.scaleAndShrink(2);
      painter.drawImage(ImageManager.images[36], x, y, 3);
      drawNumber(painter, ImageManager.images[32], getScore(), x, y);
   }

   /**
    * Two-entry reel of pauseIcons with text id 54, starting on the second entry; canSelect is
    * cleared as in the other menus.
    */
   static void buildRestartMenu() {
      int reelCount = pauseIcons.length;
      ReelPicker.init(LanguageLoader.strings, pauseIcons, 54, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 1, reelCount, ScreenMetrics.eighthHeight);
      ReelPicker.selectIndexOne();
      ReelPicker.canSelect = false;
   }

   /**
    * Steps the sprite, then checks whether pendingState may replace currentState. Looping states 2
    * and 4 must end their last loop first (2 loops for state 2, 3 for state 4), and state 0 swaps
    * slots 0 and 1 after randomDelay loops; the change is applied through applyCharacterState at
    * the end.
    */
   public static void updateCharacter(long delta) {
      if(currentState != 1) {
         characterSprites[activeSlot].update(delta);
      } else if(idleDone) {
         if(idleCounter < 1500) {
            // In state 1, after the sprite reaches frame 2, frames 2 and 3 alternate every 180 /
            // fpsSetting frames while idleCounter is below 1500; at 30 fps that is every 6 frames.
            if(BubbleGame.frameCounter % (180 / ScreenMetrics.fpsSetting) == 0) {
               characterSprites[activeSlot].setFrame(characterSprites[activeSlot].getFrame() == 2?3:2);
            }
         } else {
            resetIdleCounters();
            characterSprites[activeSlot].reset();
            characterSprites[activeSlot].setFrame(3);
         }
      } else {
         characterSprites[activeSlot].update(delta);
         if(characterSprites[activeSlot].getFrame() == 2) {
            idleDone = true;
         }
      }

      // Cleared each update, so a switch happens only in an update where one of the checks below
      // sets it.
      stateChanged = false;
      if(pendingState != currentState) {
         switch(pendingState) {
         case 0:
         case 1:
         case 3:
            if(currentState != 2 && currentState != 4) {
               stateChanged = true;
            } else if(characterSprites[activeSlot].isFinished() && characterSprites[activeSlot].getLoopCount() == (currentState != 2?3:2)) {
               stateChanged = true;
            }
            break;
         case 2:
            if(currentState == 4) {
               if(characterSprites[activeSlot].isFinished()) {
                  stateChanged = true;
               }
            } else {
               stateChanged = true;
            }
            break;
         case 4:
            if(currentState == 2) {
               if(characterSprites[activeSlot].isFinished()) {
                  stateChanged = true;
               }
            } else {
               stateChanged = true;
            }
            break;
         default:
            break;
         }
      } else if(currentState == 0) {
         // The swap waits for the last frame so the new slot does not cut a loop short; slot 1
         // then waits 2..6 loops and slot 0 waits 1..3, as given to BubbleGame.randomInt.
         if(characterSprites[activeSlot].getLoopCount() >= randomDelay && characterSprites[activeSlot].getFrame() == characterSprites[activeSlot].getFrameCount() - 1) {
            activeSlot = activeSlot == 0?1:0;
            if(activeSlot == 0) {
               randomDelay = BubbleGame.randomInt(1, 3);
            } else {
               randomDelay = BubbleGame.randomInt(2, 6);
            }

            characterSprites[activeSlot].resetLoopCount();
         }
      } else if((currentState == 2 || currentState == 4) && characterSprites[activeSlot].isFinished() && characterSprites[activeSlot].getLoopCount() == (currentState != 2?3:2)) {
         stateChanged = true;
         if(warningCount >= 6) {
            pendingState = 1;
         } else {
            pendingState = 0;
         }
      }

      applyCharacterState();
   }

   /**
    * Draws the coin icon near the top-left and a backed coin count under it; both rise by a
    * quarter of panelTargetY - panelY as the menu panel moves.
    */
   static void drawScore(javax.microedition.graphics.CanvasPainter painter) {
      painter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      int yOffset = panelTargetY - panelY >> 2;
      int shrink = ImageManager.scaleAndShrink(8);
      painter.drawImage(ImageManager.images[75], (bannerWidth >> 1) + shrink, ImageManager.images[75].getHeight() - yOffset, 3);
      // The backing is as wide as the coin digits in images[32] cells plus a small padding.
      int rectW = ImageManager.images[32].getWidth() / 10 * ("" + coins).length() + ImageManager.scaleAndShrink(4);
      int rectH = ImageManager.images[32].getHeight() + ImageManager.scaleAndShrink(4);
      painter.setColor(1426063360);
      painter.fillRoundRect((bannerWidth >> 1) + shrink - (rectW >> 1), ImageManager.images[75].getHeight() + rectH - (rectH >> 1) - yOffset, rectW, rectH, ScreenMetrics.averageSize / 32, ScreenMetrics.averageSize / 32);
      painter.setColor(-1);
      drawNumber(painter, ImageManager.images[32], coins, (bannerWidth >> 1) + shrink, ImageManager.images[75].getHeight() + rectH - yOffset);
   }

   /**
    * Two-entry menu: index 0 requests 101 once the reel has finished, and index 1 goes to
    * initState(107).
    */
   static void updateRestartMenu() {
      ReelPicker.update();
      if(!ReelPicker.isExiting()) {
         if(ReelPicker.isSelected()) {
            if(ReelPicker.currentIndex == 0) {
               menuAction = 101;
               ReelPicker.reset();
            } else if(ReelPicker.currentIndex == 1) {
               menuAction = 107;
               ReelPicker.reset();
            }
         }
      } else if(ReelPicker.isFinished()) {
         if(menuAction == 101) {
            BubbleGame.requestState(menuAction);
         } else {
            BubbleGame.initState(menuAction);
         }
      }

   }

   /**
    * Draws the vertical timer bar while bannerShown is set: images[209] as the track, images[208]
    * clipped so only its bottom barFill pixels show, and images[93] at the bar's lower end. With
    * barHeight 100 and barFill 40 the clip starts 60 pixels below the bar's top.
    */
   static void drawBonusTimer(javax.microedition.graphics.CanvasPainter painter) {
      if(bannerShown) {
         painter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
         ImageManager.images[25].getWidth();
         int barHeight = ImageManager.images[209].getHeight();
         int x = ScreenMetrics.screenWidth - (ScreenMetrics.screenWidth - panelWidth >> 1) + (ImageManager.images[93].getWidth() >> 1);
         // barSlide pushes the bar to the right as it slides in and out.
         x = (int)barSlide + x;
         int y = ScreenMetrics.halfHeight - (ImageManager.images[characterKind == 0?186:192].getHeight() >> 2);
         painter.drawImage(ImageManager.images[209], x, y, 3);
         painter.clipRect(0, y - (barHeight >> 1) + (barHeight - barFill), ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
         painter.drawImage(ImageManager.images[208], x, y, 3);
         painter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
         painter.drawImage(ImageManager.images[93], x, y + (barHeight >> 1), 3);
      }

   }

   /**
    * Waits until the current animation finishes or the character is idle, then switches once to
    * state 4 with sound 32 (character 0) or 33. From the point state 4 has looped 5 times, it
    * returns true and keeps doing so.
    */
   public static boolean updateChoice(long delta) {
      if(!choiceLocked) {
         if(characterSprites[activeSlot].isFinished() || currentState == 0) {
            stateChanged = true;
            choiceLocked = true;
            pendingState = 4;
            if(BubbleGameScreen2.character == 0) {
               SoundManager.playSfx(32, false);
            } else {
               SoundManager.playSfx(33, false);
            }
         }

         // Called every update while waiting, so the switch to state 4 takes effect in the update
         // where the condition is met.
         applyCharacterState();
      } else if(characterSprites[activeSlot].getLoopCount() >= 5) {
         choiceResult = true;
      }

      characterSprites[activeSlot].update(delta);
      stateChanged = false;
      return choiceResult;
   }

   /**
    * Same two-entry reel as buildRestartMenu but with text id 21; it pairs with updateExitMenu.
    */
   static void buildExitMenu() {
      int reelCount = pauseIcons.length;
      ReelPicker.init(LanguageLoader.strings, pauseIcons, 21, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 1, reelCount, ScreenMetrics.eighthHeight);
      ReelPicker.selectIndexOne();
      ReelPicker.canSelect = false;
   }

   /**
    * Draws only the active actor, using images[137 + index]; transitionX shifts it left of its
    * home while actor 0 slides.
    */
   static void drawOverlayList(javax.microedition.graphics.CanvasPainter painter) {
      for(int i = 0; i < transitions.length; ++i) {
         if(i == transitionIndex) {
            transitions[i].drawCentered(painter, ImageManager.images[i + 137], (int)(transitions[i].homeX - transitionX), (int)transitions[i].homeY, true);
         }
      }

      painter.setAlpha(255);
      painter.setFixedScale(256, 256);
   }

   /**
    * Like updateChoice but switches to state 3 with sound 34; state 3 does not loop, so it returns
    * true once the sprite finishes its single run.
    */
   public static boolean updateChoiceAlt(long delta) {
      if(!choiceLocked) {
         if(characterSprites[activeSlot].isFinished() || currentState == 0) {
            stateChanged = true;
            choiceLocked = true;
            pendingState = 3;
            SoundManager.playSfx(34, false);
         }

         applyCharacterState();
      } else if(characterSprites[activeSlot].isFinished()) {
         choiceResult = true;
      }

      characterSprites[activeSlot].update(delta);
      stateChanged = false;
      return choiceResult;
   }

   /**
    * Index 0 leaves: playMode 0 sets saveState 1 and requests 50, other modes reset the main
    * screen's counter and table and request 6. Index 1 goes to initState(107).
    */
   static void updateExitMenu() {
      ReelPicker.update();
      if(!ReelPicker.isExiting()) {
         if(ReelPicker.isSelected()) {
            if(ReelPicker.currentIndex == 0) {
               if(playMode == 0) {
                  LevelScreen.saveState = 1;
                  menuAction = 50;
               } else {
                  MainScreen.frameCounter = 0;
                  MainScreen.selectedTable = -1;
                  menuAction = 6;
               }

               ReelPicker.reset();
            } else if(ReelPicker.currentIndex == 1) {
               menuAction = 107;
               ReelPicker.reset();
            }
         }
      } else if(ReelPicker.isFinished()) {
         if(menuAction == 107) {
            BubbleGame.initState(menuAction);
         } else {
            BubbleGame.requestState(menuAction);
         }
      }

   }

   public static void updateBoard(long delta) {
      BubbleGame.mediaLayer.update(delta);
   }

   /**
    * Draws each busy popup at its alpha and scale: kinds 0 and above as a scaled number from
    * images[139], negative kinds as images[141 - kind - 1], so -1, -2 and -3 give 141, 142 and
    * 143.
    */
   static void drawEffects(javax.microedition.graphics.CanvasPainter painter) {
      for(int i = 0; i < popups.length; ++i) {
         if(popups[i][0] != 0.0F) {
            painter.setAlpha((int)popups[i][5]);
            if(popups[i][1] > -1.0F) {
               drawScaledNumber(painter, ImageManager.images[139], (int)popups[i][1], (int)popups[i][2] + 0, (int)popups[i][3] + 0, popups[i][4], popups[i][4]);
            } else {
               painter.setScale(popups[i][4], popups[i][4]);
               painter.drawImage(ImageManager.images[(int)popups[i][1] * -1 - 1 + 141], (int)popups[i][2] + 0, (int)popups[i][3] + 0, 3);
            }
         }
      }

      painter.setAlpha(255);
      painter.setScale(1.0F, 1.0F);
   }

   static void showDialogA() {
      GlowPanel panel = BubbleGame.objectLayer;
      String title = LanguageLoader.strings[34];
      String text = LanguageLoader.strings[95];
      javax.microedition.graphics.Image icon = ImageManager.images[130];
      int buttonOffset = ImageManager.images[10].getHeight() / 4;
      javax.microedition.graphics.Image[] buttons = new javax.microedition.graphics.Image[3];
      buttons[1] = ImageManager.images[10];
      panel.show(title, text, icon, buttonOffset, buttons, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, ImageManager.images[7], bonusImage, false);
      dialogShown[0] = true;
   }

   /**
    * Covers the screen at alpha fadeLevel (0..120) while a fade mode is set; mode 0 draws nothing.
    */
   static void drawFade(javax.microedition.graphics.CanvasPainter painter) {
      if(fadeMode != 0) {
         painter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
         painter.setColor(-2013265920);
         painter.setAlpha(fadeLevel);
         painter.fillRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
         painter.setAlpha(255);
      }

   }

   static void showDialogB() {
      GlowPanel panel = BubbleGame.objectLayer;
      String title = LanguageLoader.strings[35];
      String text = LanguageLoader.strings[96];
      javax.microedition.graphics.Image icon = ImageManager.images[131];
      int buttonOffset = ImageManager.images[10].getHeight() / 4;
      javax.microedition.graphics.Image[] buttons = new javax.microedition.graphics.Image[3];
      buttons[1] = ImageManager.images[10];
      panel.show(title, text, icon, buttonOffset, buttons, ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, ImageManager.images[7], bonusImage, false);
      dialogShown[1] = true;
   }

   /**
    * images[179] is drawn at fixed scale 300 while isTouchingWitch holds and back at 256
    * afterwards; it rises with the menu panel by a quarter of its offset.
    */
   static void drawCountdown(javax.microedition.graphics.CanvasPainter painter) {
      if(isTouchingWitch()) {
         painter.setFixedScale(300, 300);
      }

      int yOffset = panelTargetY - panelY >> 2;
      painter.drawImage(ImageManager.images[179], ScreenMetrics.halfWidth, (ImageManager.images[179].getHeight() >> 1) - yOffset, 3);
      if(isTouchingWitch()) {
         painter.setFixedScale(256, 256);
      }

   }

   /**
    * While pendingAnim is set, each call flips the sign of both offsets with a size of at least 1;
    * with scalePercent 100, x is 1 or 2 and y is 1.
    */
   static void updateSway() {
      if(pendingAnim) {
         if(swayX > 0) {
            swayX = -Math.max(1, BubbleGame.randomIntBelow(ImageManager.scalePercent * 3) / 100);
         } else {
            swayX = Math.max(1, BubbleGame.randomIntBelow(ImageManager.scalePercent * 3) / 100);
         }

         if(swayY > 0) {
            swayY = -Math.max(1, BubbleGame.randomIntBelow(ImageManager.scalePercent * 2) / 100);
         } else {
            swayY = Math.max(1, BubbleGame.randomIntBelow(ImageManager.scalePercent * 2) / 100);
         }
      } else {
         swayX = 0;
         swayY = 0;
      }

   }

   /**
    * Draws the active sprite near the bottom-right: frame width is images[187] or [193] divided by
    * 6, and slot 1 moves left by a small scaled amount.
    */
   public static void drawCharacter(javax.microedition.graphics.CanvasPainter painter) {
      int offsetX = 0;
      int frameWidth = ImageManager.images[characterKind == 0?187:193].getWidth() / frameDurations[0].length;
      int drawX = ScreenMetrics.screenWidth - (frameWidth >> 1) - (frameWidth >> 1 >> 4);
      if(characterKind == 0) {
         offsetX = activeSlot == 1?ImageManager.scaleAndShrink(3):0;
      } else if(activeSlot == 1) {
         offsetX = ImageManager.scaleAndShrink(2);
      }

      int drawY = ScreenMetrics.screenHeight + ImageManager.images[characterKind == 0?186:192].getHeight() / 6;
      characterSprites[activeSlot].draw(painter, ImageManager.images[(characterKind != 0?192:186) + activeSlot], drawX - offsetX, drawY, 33);
   }

   /**
    * Runs the timer banner in three phases: slide in while the timer starts counting, drain
    * barFill with the timer, then slide out and reset to a 10000 ms timer and the starting offset.
    */
   static void updateBanner() {
      if(bannerShown) {
         switch(bannerPhase) {
         case 0:
            if(barSlide > 0.0F) {
               barSlide -= barSlide / 4.0F * (float)ScreenMetrics.framesPerStep + 0.8F;
            } else {
               barSlide = 0.0F;
               bannerPhase = 1;
            }

            bannerTimer -= BubbleGame.frameDelta;
            // During the slide-in the bar stays full.
            barFill = barWidth - barPadding - barMargin;
            break;
         case 1:
            int cutoff = barWidth - barPadding - barMargin;
            bannerTimer -= BubbleGame.frameDelta;
            if(bannerTimer > 0L) {
               // The fill is cutoff × timer / 10000, so it is full at 10000 ms left; cutoff 200
               // with 5000 ms left gives 100.
               barFill = (int)((long)cutoff * bannerTimer) / 10000;
            } else {
               bannerTimer = 0L;
               barSlide = 0.8F;
               bannerPhase = 2;
            }
            break;
         case 2:
            // The exit slide starts at 0.8 and grows by half per update until the bar is past the
            // right edge.
            if(barSlide < (float)(ScreenMetrics.screenWidth - (bannerWidth >> 1) + panelWidth)) {
               barSlide += barSlide / 2.0F * (float)ScreenMetrics.framesPerStep;
            } else {
               bannerShown = false;
               bannerTimer = 10000L;
               barSlide = (float)((ScreenMetrics.screenWidth - ((bannerWidth >> 1) + panelWidth)) / 2);
            }
            break;
         default:
            break;
         }
      }

   }

   public static void drawBoard(javax.microedition.graphics.CanvasPainter painter) {
      MediaLayer.paint(painter);
   }

   /**
    * The two actors are created once and reused. Each start hides actor 1, offsets actor 0 by
    * halfWidth plus images[137].getWidth(), and starts its wobble.
    */
   static void startRoundFade() {
      if(transitions == null) {
         transitions = new Actor[2];

         for(int i = 0; i < transitions.length; ++i) {
            transitions[i] = new FadeTransition();
            transitions[i].homeX = ScreenMetrics.halfWidth;
            transitions[i].homeY = ScreenMetrics.halfHeight;
         }
      }

      transitions[0].visible = true;
      transitions[1].visible = false;
      transitions[1].resetTweenX();
      transitionIndex = 0;
      transitionX = (float)(ScreenMetrics.halfWidth + ImageManager.images[137].getWidth());
      transitions[0].startWobble(8, 60L, 50);
      SoundManager.playSfx(21, false);
   }

   public static void drawBoardOverlay(javax.microedition.graphics.CanvasPainter painter) {
      MediaLayer.paintOverlay(painter);
   }

   /**
    * Marks all eight popup rows free; the -1 fillers are overwritten by the next addPopup or
    * addPraise.
    */
   static void clearEffects() {
      for(int i = 0; i < popups.length; ++i) {
         popups[i][0] = 0.0F;
         popups[i][1] = -1.0F;
         popups[i][2] = -1.0F;
         popups[i][3] = -1.0F;
         popups[i][4] = -1.0F;
         popups[i][5] = -1.0F;
         popups[i][6] = -1.0F;
         popups[i][7] = -1.0F;
         popups[i][8] = -1.0F;
      }

   }

   /**
    * Steps each busy popup: grow to 1.75, shrink to 1.0, then fade and rise. Growth per update is
    * 33 / divisor, so 180 gives 0.183, about 10 updates. Fading takes divisor / 33 updates, since
    * 8415 is 255 × 33, so 1800 means 1800 ms if each update is 33 ms.
    */
   static void updateEffects() {
      for(int i = 0; i < popups.length; ++i) {
         if(popups[i][0] != 0.0F) {
            switch((int)popups[i][0]) {
            case 1:
               // grow up to 1.75x
               popups[i][4] += 33.0F / popups[i][6];
               if(popups[i][4] >= 1.75F) {
                  popups[i][4] = 1.75F;
                  popups[i][0] = 2.0F;
               }
               break;
            case 2:
               // shrink back to 1.0x
               popups[i][4] -= 33.0F / popups[i][6];
               if(popups[i][4] <= 1.0F) {
                  popups[i][4] = 1.0F;
                  popups[i][0] = 3.0F;
               }
               break;
            case 3:
               // fade out while rising
               popups[i][5] -= 8415.0F / popups[i][7];
               // Moves up by the delay value × 33 / 1000 per update, so that value is pixels per
               // second at 33 ms per update.
               popups[i][3] -= popups[i][8] * 33.0F / 1000.0F;
               if(popups[i][5] <= 0.0F) {
                  popups[i][4] = 0.0F;
                  popups[i][0] = 0.0F;
               }
               break;
            default:
               break;
            }
         }
      }

   }

   /**
    * Turns the fade off at once; a later startFade sets fadeDuration again before modes 1 and 2
    * divide by it.
    */
   static void resetTimers() {
      fadeMode = 0;
      fadeLevel = 0;
      fadeDuration = 0;
   }

   /**
    * Same box as isTouchingWitch but for a release in state 106; touches are cleared so one tap
    * reports true once.
    */
   static boolean checkWitchTap() {
      boolean result = false;
      if(BubbleGame.state == 106 && BubbleGame.touchState[0] == 0 && BubbleGame.touchX[0] > ScreenMetrics.halfWidth - (ImageManager.images[179].getWidth() >> 1) && BubbleGame.touchX[0] < ScreenMetrics.halfWidth + (ImageManager.images[179].getWidth() >> 1) && BubbleGame.touchY[0] < ImageManager.images[179].getHeight()) {
         BubbleGame.resetTouchArrays();
         result = true;
      }

      return result;
   }

   public static void pauseMusic() {
      BubbleGame.mediaLayer.pause();
   }

   public static void resumeMusic() {
      BubbleGame.mediaLayer.resume();
   }

   public static void stopMusic() {
      BubbleGame.mediaLayer.stop();
   }

   /**
    * Covers the images the buy screen draws, including 60..62 and 63..65 for the three slots, and
    * 14 or 15 by englishImages.
    */
   public static void loadLevelSprites() {
      ImageManager.requestImage(74);
      ImageManager.requestImage(5);
      ImageManager.requestImage(42);
      ImageManager.requestImage(22);
      ImageManager.requestImage(18);
      ImageManager.requestImage(202);
      ImageManager.requestImage(48);
      ImageManager.requestImage(201);
      ImageManager.requestImage(32);
      ImageManager.requestImage(139);
      ImageManager.requestImage(200);
      ImageManager.requestImage(212);
      for (int i = 0; i < 3; i++) {
         ImageManager.requestImage(60 + i);
         ImageManager.requestImage(63 + i);
      }
      if (ScreenMetrics.englishImages) {
         ImageManager.requestImage(14);
      } else  {
         ImageManager.requestImage(15);
      }
   }
}
