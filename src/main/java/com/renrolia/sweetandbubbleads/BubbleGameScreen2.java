/*
 * Runs the game states above 50 in three passes that BubbleGame calls: updateState once when a
 * state is entered, runState every frame, and renderState to draw. A round flows 101 (load images,
 * reset, start the board) to 102 (a first-time dialog or straight on), 105 (ready/go until the
 * burst ends), 106 (play), and when MediaLayer.result turns non-zero to 990/991 in adventure or
 * 992/993 in zen and endless. Pausing moves 106 to 107 and snapshots the board; coming back
 * resumes music and the chrono. The static fields are shared with BubbleGameScreen and MediaLayer,
 * which read and set many of them.
 */
package com.renrolia.sweetandbubbleads;

import com.renrolia.sweetandbubbleads.level.LevelScreen;
import com.renrolia.sweetandbubbleads.media.MediaLayer;
import com.renrolia.sweetandbubbleads.scene.MovingSprite;
import com.renrolia.sweetandbubbleads.screens.IntroScreen;

import javax.microedition.graphics.CanvasPainter;
import javax.microedition.graphics.Image;

/**
 * Game states above 50: the pre-level shop (100), a round (101 set-up, 102 intro dialog, 103/104
 * reward, 105 ready/go, 106 play), the pause menu (107-109), the world end (111) and the results
 * (990 won, 991 lost, 992 zen, 993 endless, 994/995 reward flows of IntroScreen). The pieces are
 * BubbleGameScreen's helpers; the bubble board itself is MediaLayer.
 */
public class BubbleGameScreen2 {
   /**
    * Candies ("grageas"): bought with in the shop and the world map, earned by rounds, rewards and
    * the cheat. Stored in SYSDATA.
    */
   public static int coins;
   /**
    * Set equal to coins when the shop (state 100) opens, alongside the shop's displayed score.
    */
   static int coinsDisplayTarget;
   /**
    * Score of the round that just ended.
    */
   public static int currentScore;
   /**
    * Owned count of each of the three shop items. Stored in PLYDATA.
    */
   public static int[] itemCounts = new int[3];
   /**
    * 0 adventure, 1 zen, 2 endless.
    */
   public static int playMode;
   static int panelY;
   static int panelTargetY;
   /**
    * Board width in pixels, MediaLayer.COLS times the width of image 66; set at round set-up and
    * used to size the side banner.
    */
   static int panelWidth;
   /**
    * The play screen as it was when the pause menu opened; the menu slides it away.
    */
   static Image backgroundAnim;
   /**
    * The witch is casting: she jumps and the screen shakes.
    */
   static boolean pendingAnim;
   /**
    * Cleared on entering the zen or endless results.
    */
   static boolean pendingExit;
   /**
    * Set when a zen round ends above MainScreen.scoreA; pendingRankB is the same for endless and
    * scoreB.
    */
   static boolean pendingRankA;
   static boolean pendingRankB;
   static boolean bannerShown;
   static boolean bannerPending;
   static int bannerPhase;
   /**
    * The witch's time bar. runPlay starts it only when it is exactly 10000 and casts only when
    * bannerPhase is 2 and it is exactly 0, then sets it to -1 so the cast fires once; the
    * hourglass sets it back to 10000.
    */
   static long bannerTimer = 10000L;
   static int bannerWidth;
   /**
    * Set at round set-up to half the space left beside the panel and half a banner; see
    * updateState 101.
    */
   static float barSlide;
   static int barFill;
   static int barWidth;
   static int barPadding;
   static int barMargin;
   static Image bonusImage;
   /**
    * The first zen or endless round has shown its intro. Stored in SYSDATA.
    */
   public static boolean introShown;
   public static boolean hintShown;
   /**
    * The character: 0 Gretel, 1 Hansel.
    */
   public static int character;
   /**
    * MediaLayer.lowestRow() of the latest play frame.
    */
   static int warningCount;
   /**
    * Counts entries into the won and lost results.
    */
   static int adCounter;
   public static int savedSystemExtraValue;
   public static int savedPlayerExtraValue;
   /**
    * Particle colour per ball colour, index colour + 1 (0 for none).
    */
   public static final int[] spriteIds = {0xffffffff, 0xffff3040, 0xffffd020, 0xff40d040, 0xff3080ff, 0xffc040ff, 0xffff8020};
   public static int bannerTop;
   public static int bannerBottom;
   /**
    * Set by the cheat: all worlds and levels open.
    */
   public static boolean unlockAll;
   public static boolean cheatEnabled;
   /**
    * Power-ups open so far: one per slotKinds level reached in adventure.
    */
   static int powerUps;
   /**
    * Play time summed from frame deltas while not paused; reset to 0 at round set-up and when the
    * witch starts a cast, so it then times the cast.
    */
   static long chrono;
   static boolean chronoPaused;
   /**
    * The item menu opened by tapping the witch; while open, touches pick items instead of aiming.
    */
   private static boolean itemsOpen;

   /**
    * Counts the power-ups the player has reached: power-up i opens at adventure level
    * slotKinds[i] of any world.
    */
   public static void unlockBalls() {
      // The last opened world wins, since each opened world overwrites it; a null worldOpened
      // leaves 0. Example: worlds 0 and 1 open with levelStars[1] = 4 gives 20 + 4 + 1 = 25.
      int reached = 0;
      for(int i = 0; LevelScreen.worldOpened != null && i < LevelScreen.worldOpened.length; ++i) {
         if(LevelScreen.worldOpened[i]) {
            reached = 20 * i + LevelScreen.levelStars[i] + 1;
         }
      }

      powerUps = 0;
      // Counts leading slotKinds entries not above reached and stops at the first larger one;
      // unlockAll counts every entry. Example: slotKinds {1, 10, 30} with reached 25 gives 2.
      while(powerUps < BubbleGameScreen.slotKinds.length && (unlockAll || reached >= BubbleGameScreen.slotKinds[powerUps])) {
         ++powerUps;
      }
   }

   static int getScore() {
      return MediaLayer.score;
   }

   static void pauseChrono() {
      chronoPaused = true;
   }

   static void resumeChrono() {
      chronoPaused = false;
   }

   /**
    * Clears the effects, timers and slot pulses of BubbleGameScreen and ImageManager's effects;
    * round set-up and every result entry go through here.
    */
   static void clearState() {
      BubbleGameScreen.clearEffects();
      BubbleGameScreen.resetTimers();
      BubbleGameScreen.stopSlotPulses();
      ImageManager.clearEffects();
   }

   /**
    * Sizes the sprite to the image, stores its home point and hides it; returned so the caller can
    * store it as BubbleGameScreen.transition.
    */
   private static MovingSprite button(MovingSprite sprite, Image image, int x, int y) {
      sprite.setWidth(image.getWidth());
      sprite.setHeight(image.getHeight());
      sprite.homeX = (float)x;
      sprite.homeY = (float)y;
      sprite.visible = false;
      return sprite;
   }

   /**
    * Both bounds are included, so loadImages(179, 179) requests one image.
    */
   private static void loadImages(int from, int to) {
      for(int i = from; i <= to; ++i) {
         ImageManager.requestImage(i);
      }
   }

   /**
    * Shared entry for the shop and result states: effects cleared, scrollOffset parked one screen
    * width to the right, no pending action, and touch data from the previous state dropped.
    */
   private static void enterResult() {
      clearState();
      BubbleGameScreen.scrollOffset = (float)ScreenMetrics.screenWidth;
      BubbleGameScreen.nextAction = -1;
      BubbleGame.resetTouchArrays();
   }

   /**
    * One-time set-up of the state BubbleGame has just entered.
    */
   static void updateState() {
      switch(BubbleGame.state) {
      case 100:
         // A refresh frees what is not requested again.
         BubbleGameScreen.loadLevelSprites();
         ImageManager.requestImage(76 + LevelScreen.currentWorld);
         ImageManager.updateCache(false);
         // Read after the cache update; the shop layout below takes its sizes from these two
         // images.
         Image box = ImageManager.images[5];
         Image slot = ImageManager.images[48];
         BubbleGameScreen.topY = ScreenMetrics.halfHeight - ScreenMetrics.sixteenthHeight;
         BubbleGameScreen.slotWidth = slot.getWidth();
         BubbleGameScreen.slotHeight = slot.getHeight();
         BubbleGameScreen.slotBaseY = BubbleGameScreen.topY - (slot.getHeight() >> 2);
         for(int i = 0; i < 3; ++i) {
            // (i - 1) gives -1, 0 and 1, centring three slots a slot and a quarter apart. Example:
            // slot width 64 puts them at halfWidth - 80, halfWidth and halfWidth + 80.
            BubbleGameScreen.slotX[i] = ScreenMetrics.halfWidth + (i - 1) * (slot.getWidth() + (slot.getWidth() >> 2));
         }

         BubbleGameScreen.popupWidth = box.getWidth() - (box.getWidth() >> 3);
         BubbleGameScreen.popupHeight = box.getHeight() >> 2;
         BubbleGameScreen.popupY = BubbleGameScreen.topY + (box.getHeight() >> 1) - (BubbleGameScreen.popupHeight >> 1) - BubbleGame.margin;
         // Three slots when BubbleGame.counter is 2, four otherwise.
         BubbleGameScreen.slotCount = BubbleGame.counter != 2?4:3;
         BubbleGameScreen.hoveredSlot = 0;
         BubbleGameScreen.pressedSlot = -1;
         BubbleGameScreen.lastHoveredSlot = -1;
         BubbleGameScreen.startZoomPulse();
         // The shop counts from the current candy total.
         BubbleGameScreen.score = coins;
         coinsDisplayTarget = coins;
         // Image 14 or 15 depending on ScreenMetrics.englishImages.
         Image play = ImageManager.images[ScreenMetrics.englishImages?14:15];
         BubbleGameScreen.transition = button(new PulseTask(), play, ScreenMetrics.halfWidth, BubbleGameScreen.topY + (box.getHeight() >> 1) + play.getHeight());
         enterResult();
         break;
      case 101:
         // Everything the round draws is requested before a single cache update.
         ImageManager.resetMasks();
         BubbleGameScreen.preloadBaseImages();
         BubbleGameScreen.preloadWitchImages();
         BubbleGameScreen.preloadPanelImages();
         loadImages(42, 71);
         loadImages(76, 104);
         loadImages(130, 131);
         loadImages(179, 179);
         loadImages(186, 197);
         loadImages(211, 214);
         ImageManager.updateCache(true);
         // In adventure the character alternates by world parity (world 0 Gretel, world 1 Hansel,
         // world 2 Gretel); zen gives 0 and endless 1.
         character = playMode == 0?LevelScreen.currentWorld & 1:playMode - 1;
         BubbleGameScreen.setCharacter(character);
         BubbleGameScreen.initWitch();
         clearState();
         panelWidth = MediaLayer.COLS * ImageManager.images[66].getWidth();
         panelTargetY = 0;
         panelY = 0;
         // The shift binds after the subtraction, so this is (screenWidth - panelWidth) / 2.
         // Example: screen 480 and panel 320 give 80; barSlide then is (480 - (40 + 320)) / 2 =
         // 60.
         bannerWidth = ScreenMetrics.screenWidth - panelWidth >> 1;
         barWidth = ImageManager.images[208].getHeight();
         bannerShown = false;
         bannerPending = false;
         bannerPhase = 0;
         bannerTimer = 10000L;
         barSlide = (float)((ScreenMetrics.screenWidth - ((bannerWidth >> 1) + panelWidth)) / 2);
         pendingAnim = false;
         warningCount = 0;
         chrono = 0L;
         itemsOpen = false;
         BubbleGameScreen.rewardImages[0] = ImageManager.images[60];
         BubbleGameScreen.rewardImages[1] = ImageManager.images[61];
         BubbleGameScreen.rewardImages[2] = ImageManager.images[62];
         // Must run before MediaLayer.start, which receives powerUps; the level passed is
         // levelProgress of the world plus one.
         unlockBalls();
         MediaLayer.start(playMode, LevelScreen.currentWorld, LevelScreen.levelProgress[LevelScreen.currentWorld] + 1, powerUps);
         SoundManager.playMusic(2, true);
         BubbleGame.requestState(102);
         break;
      case 102:
         // The dialog of a power-up met for the first time, or of the mode played for the first
         // time; otherwise straight on to ready/go.
         int level = LevelScreen.levelProgress[LevelScreen.currentWorld] + 1;
         // dialogShown is indexed by playMode - 1, so zen uses slot 0 and endless slot 1; runState
         // marks it once the dialog closes.
         if(playMode == 0 && BubbleGameScreen.isUnlocked(level)) {
            BubbleGameScreen.showPowerUpDialog(level);
         } else if(playMode != 0 && !BubbleGameScreen.dialogShown[playMode - 1]) {
            if(playMode == 1) {
               BubbleGameScreen.showDialogA();
            } else {
               BubbleGameScreen.showDialogB();
            }
         } else {
            BubbleGame.requestState(105);
         }
         break;
      case 103:
      case 104:
         if(BubbleGame.state == 104) {
            // The first power-up comes with one of each shop item.
            for(int i = 0; i < 3; ++i) {
               ++itemCounts[i];
            }

            // Opened right after the counts change, as runPlay does after an item is spent.
            DataStore.open("PLYDATA", 0);
         }

         BubbleGameScreen.rewardPhase = 0;
         BubbleGameScreen.rewardIndex = 0;
         BubbleGameScreen.rewardTimer = 0;
         BubbleGameScreen.slideX = (float)ScreenMetrics.screenWidth;
         // The reward image sits an eighth of the height above centre, its label half a label
         // below it, and the button below the label.
         BubbleGameScreen.rewardY = ScreenMetrics.halfHeight - (BubbleGameScreen.rewardImages[0].getHeight() >> 1) - ScreenMetrics.eighthHeight;
         BubbleGameScreen.rewardLabelWidth = ScreenMetrics.screenWidth - ScreenMetrics.eighthWidth;
         BubbleGameScreen.rewardLabelHeight = ScreenMetrics.eighthHeight;
         BubbleGameScreen.rewardLabelY = BubbleGameScreen.rewardY + BubbleGameScreen.rewardImages[0].getHeight() + (BubbleGameScreen.rewardLabelHeight >> 1);
         BubbleGameScreen.transition = button(new FadeInTask(), ImageManager.images[10], ScreenMetrics.halfWidth, BubbleGameScreen.rewardLabelY + BubbleGameScreen.rewardLabelHeight + (ImageManager.images[10].getHeight() >> 1));
         break;
      case 105:
         BubbleGameScreen.startRoundFade();
         break;
      case 106:
         // Music resumes only on coming back from the pause menu, not on arriving from ready/go.
         if(BubbleGame.prevState == 107) {
            BubbleGameScreen.resumeMusic();
         }

         resumeChrono();
         break;
      case 107:
         // The snapshot is taken only when leaving play; entering 107 from 108 or 109 keeps the
         // one already taken.
         if(BubbleGame.prevState == 106) {
            backgroundAnim = Image.create(ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
            BubbleGameScreen.drawBoard(backgroundAnim.getCanvas());
         }

         BubbleGameScreen.openPauseMenu();
         break;
      case 108:
         BubbleGameScreen.buildRestartMenu();
         break;
      case 109:
         BubbleGameScreen.buildExitMenu();
         break;
      case 111:
         enterResult();
         BubbleGameScreen.endGlowOffset = (float)ScreenMetrics.screenWidth;
         Image congrats = ImageManager.images[ScreenMetrics.englishImages?213:214];
         BubbleGameScreen.transition = button(new SlideOutTask(), congrats, ScreenMetrics.halfWidth, ScreenMetrics.screenHeight - congrats.getHeight());
         SoundManager.playMusic(3, false);
         break;
      case 990:
         enterResult();
         // Both won and lost results bump adCounter; zen and endless results do not.
         ++adCounter;
         BubbleGameScreen.transition = button(new BlinkTask(), ImageManager.images[10], ScreenMetrics.halfWidth, ScreenMetrics.screenHeight - ImageManager.images[10].getHeight());
         SoundManager.playMusic(3, false);
         break;
      case 991:
         enterResult();
         ++adCounter;
         BubbleGameScreen.loseStretch = 0.0F;
         BubbleGameScreen.transition = button(new BlinkTask(), ImageManager.images[11], ScreenMetrics.halfWidth, ScreenMetrics.screenHeight - ImageManager.images[11].getHeight());
         SoundManager.playMusic(4, false);
         break;
      case 992:
      case 993:
         enterResult();
         pendingExit = false;
         BubbleGameScreen.transition = button(new SlideInTask(), ImageManager.images[11], ScreenMetrics.halfWidth, ScreenMetrics.halfHeight + (ImageManager.images[7].getHeight() >> 1));
         SoundManager.playMusic(4, false);
         break;
      case 994:
         // States 994 and 995 hand their set-up, frames and drawing to IntroScreen.
         BubbleGame.introScreen.onShow();
         break;
      case 995:
         BubbleGame.introScreen.showScorePanel();
         break;
      default:
         break;
      }
   }

   /**
    * One frame of the current state.
    */
   static void runState() {
      long delta = BubbleGame.frameDelta;
      switch(BubbleGame.state) {
      case 100:
         BubbleGameScreen.updateGame(delta);
         break;
      case 102:
         // Input is ignored while a state change is already requested.
         if(!BubbleGame.statePending) {
            BubbleGameScreen.handleBonusInput(LevelScreen.levelProgress[LevelScreen.currentWorld] + 1);
         }

         // Only zen and endless record their dialog as seen, once the object layer reports state
         // 0.
         if(BubbleGame.objectLayer.getState() == 0 && playMode != 0) {
            BubbleGameScreen.dialogShown[playMode - 1] = true;
         }
         break;
      case 103:
      case 104:
         BubbleGameScreen.updateReward(delta);
         break;
      case 105:
         BubbleGameScreen.updateCharacter(delta);
         // updateBurst returning false means ready/go has ended, so play begins.
         if(!BubbleGameScreen.updateBurst(delta)) {
            BubbleGame.requestState(106);
         }
         break;
      case 106:
         runPlay(delta);
         break;
      case 107:
         BubbleGameScreen.updateScreenFade(delta);
         BubbleGameScreen.updateMenu();
         break;
      case 108:
         BubbleGameScreen.updateScreenFade(delta);
         BubbleGameScreen.updateRestartMenu();
         break;
      case 109:
         BubbleGameScreen.updateScreenFade(delta);
         BubbleGameScreen.updateExitMenu();
         break;
      case 111:
         BubbleGameScreen.updateEnding(delta);
         break;
      case 990:
         BubbleGameScreen.updateRoundState(delta);
         break;
      case 991:
         BubbleGameScreen.updateRewardState(delta);
         break;
      case 992:
      case 993:
         BubbleGameScreen.updateBonusRound(delta);
         break;
      case 994:
         BubbleGame.introScreen.update(delta);
         break;
      case 995:
         BubbleGame.introScreen.updateScorePanel();
         break;
      default:
         break;
      }
   }

   /**
    * Play: the board, the witch's time bar, the character, the items and the end of the round.
    */
   private static void runPlay(long delta) {
      // Either pause key or swipe 0 pauses; the early return keeps this frame from running any
      // play logic.
      if(BubbleGame.checkKeyBit((byte)5, true) || BubbleGame.checkKeyBit((byte)6, true) || BubbleGame.consumeSwipe(0)) {
         pauseChrono();
         BubbleGame.requestState(107);
         return;
      }

      if(!chronoPaused) {
         chrono += delta;
      }

      // The sway offsets are handed to the board before it updates so the board draws shaken.
      MediaLayer.shakeX = BubbleGameScreen.swayX;
      MediaLayer.shakeY = BubbleGameScreen.swayY;
      BubbleGameScreen.updateBoard(delta);
      // powerUsed is -1 when no power-up fired; praise resets it and both counters.
      if(MediaLayer.popped + MediaLayer.fallen > 0 || MediaLayer.powerUsed >= 0) {
         praise(MediaLayer.popped + MediaLayer.fallen);
      }

      BubbleGameScreen.updateEffects();
      BubbleGameScreen.updateWitch(delta);
      BubbleGameScreen.updateSway();
      BubbleGameScreen.updateBanner();
      warningCount = MediaLayer.lowestRow();
      // 0 means the round is still running; 1 leads to the won result in adventure, any other
      // value to the lost one.
      if(MediaLayer.result == 0) {
         BubbleGameScreen.updateCharacter(delta);
         // The witch's time bar: when it runs out she casts and the ceiling comes down.
         if(playMode != 1 && !pendingAnim) {
            if(!bannerShown && !bannerPending && bannerTimer == 10000L) {
               bannerShown = true;
               bannerPhase = 0;
            } else if(bannerShown && bannerPhase == 2 && bannerTimer == 0L) {
               bannerTimer = -1L;
               pendingAnim = true;
               chrono = 0L;
               SoundManager.playSfx(34, false);
            }
         }

         // The ceiling comes down once more than 900 of chrono have passed since the cast began.
         if(pendingAnim && chrono > 900L) {
            pendingAnim = false;
            SoundManager.playSfx(12, false);
            MediaLayer.lower();
         }

         if(BubbleGameScreen.checkWitchTap()) {
            itemsOpen = !itemsOpen;
            SoundManager.playSfx(itemsOpen?7:8, false);
         } else if(itemsOpen && BubbleGame.touchState[0] == 0) {
            int item = MediaLayer.itemAt(BubbleGame.touchX[0], BubbleGame.touchY[0]);
            if(item >= 0 && itemCounts[item] > 0 && MediaLayer.useItem(item)) {
               --itemCounts[item];
               DataStore.open("PLYDATA", 0);
               BubbleGameScreen.resetBallFade();
            }

            itemsOpen = false;
            SoundManager.playSfx(8, false);
            BubbleGame.resetTouchArrays();
         }

         BubbleGameScreen.updateBonusShot();
      } else {
         bannerShown = false;
         pendingAnim = false;
         // Each frame runs the end-of-round sequence for the result; the next state is requested
         // only when it reports done.
         boolean done = MediaLayer.result == 1?BubbleGameScreen.updateChoice(delta):BubbleGameScreen.updateChoiceAlt(delta);
         if(done) {
            currentScore = MediaLayer.score;
            if(playMode == 0) {
               BubbleGame.requestState(MediaLayer.result == 1?990:991);
            } else {
               // A rank flag is set only for the mode just played and only when the score beats
               // that mode's stored best.
               pendingRankA = playMode == 1 && currentScore > MainScreen.scoreA;
               pendingRankB = playMode == 2 && currentScore > MainScreen.scoreB;
               BubbleGame.requestState(playMode == 1?992:993);
            }
         }
      }
   }

   /**
    * Points float up where the ball landed; big hits earn NICE, AWESOME or SWEETMANIA and make the
    * character cheer. The hourglass power-up refills the witch's time bar.
    */
   private static void praise(int balls) {
      // Example: 4 popped and 3 fallen give 4 * 10 + 3 * 20 = 100 points and, with 7 balls, NICE;
      // fewer than 6 balls give points only.
      if(balls > 0) {
         BubbleGameScreen.addPopup(MediaLayer.popped * 10 + MediaLayer.fallen * 20, MediaLayer.hitX, MediaLayer.hitY, 60);
      }

      if(balls >= 6) {
         // 6 to 9 balls give kind 0, 10 to 14 kind 1, 15 or more kind 2.
         int kind = balls >= 15?2:(balls >= 10?1:0);
         BubbleGameScreen.addPraise(kind == 0?"NICE":(kind == 1?"AWESOME":"SWEETMANIA"), ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 30);
         // Falls louder than pops pick sound 35 + kind, otherwise 23 + kind. Example: 4 popped and
         // 3 fallen with kind 0 plays 23.
         SoundManager.playSfx((MediaLayer.fallen > MediaLayer.popped?35:23) + kind, false);
         BubbleGameScreen.setPendingState(2);
      }

      // Only while the bar is shown; the refill puts it back to phase 1.
      if(MediaLayer.powerUsed == 3 && bannerShown) {
         bannerTimer = 10000L;
         bannerPhase = 1;
      }

      // Cleared so the next frame counts only new hits.
      MediaLayer.popped = 0;
      MediaLayer.fallen = 0;
      MediaLayer.powerUsed = -1;
   }

   /**
    * Aims while the finger is down and shoots when it lifts, in play only.
    */
   static void handleTouch() {
      // Aims only in play with the menu closed, the round running and the left key not held.
      if(BubbleGame.state == 106 && !itemsOpen && MediaLayer.result == 0 && !BubbleGame.isLeftHeld()) {
         MediaLayer.aim(BubbleGame.touchX[0], BubbleGame.touchY[0], BubbleGame.touchState[0]);
      }
   }

   /**
    * The play screen's background: the world's in adventure, zen's or endless's otherwise.
    */
   private static void paintBackground(CanvasPainter painter) {
      painter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      // Adventure uses image 76 plus the world; zen uses 77 and endless 78.
      painter.drawImage(ImageManager.images[playMode == 0?76 + LevelScreen.currentWorld:(playMode == 1?77:78)], ScreenMetrics.halfWidth, ScreenMetrics.halfHeight, 3);
   }

   /**
    * Draw order sets the layering: background first, the witch at the ceiling, then the board and
    * HUD, the item menu over the board overlay, and effects on top.
    */
   private static void drawPlay(CanvasPainter painter) {
      paintBackground(painter);
      BubbleGameScreen.drawWitch(painter, MediaLayer.ceilingY());
      BubbleGameScreen.drawBoard(painter);
      BubbleGameScreen.drawTitle(painter);
      BubbleGameScreen.drawScore(painter);
      BubbleGameScreen.drawCountdown(painter);
      BubbleGameScreen.drawBonusTimer(painter);
      BubbleGameScreen.drawCharacter(painter);
      BubbleGameScreen.drawBoardOverlay(painter);
      if(itemsOpen) {
         MediaLayer.paintItems(painter);
      }

      BubbleGameScreen.drawEffects(painter);
   }

   static void renderState(CanvasPainter painter) {
      switch(BubbleGame.state) {
      case 100:
         BubbleGameScreen.draw(painter);
         break;
      // Set-up and the first-time dialog already draw the play screen; ready/go adds its overlay
      // list and play its overlay icons.
      case 101:
      case 102:
      case 105:
      case 106:
         drawPlay(painter);
         if(BubbleGame.state == 105) {
            BubbleGameScreen.drawOverlayList(painter);
         } else if(BubbleGame.state == 106) {
            BubbleGame.drawOverlayIcons(painter, 19, -1);
         }
         break;
      case 103:
      case 104:
         drawPlay(painter);
         BubbleGameScreen.drawReward(painter);
         break;
      case 107:
      // Pause menus draw over the plain background rather than the live board.
      case 108:
      case 109:
         paintBackground(painter);
         BubbleGameScreen.drawBackground(painter);
         BubbleGameScreen.drawScore(painter);
         break;
      case 111:
         BubbleGameScreen.drawBackdrop(painter);
         break;
      case 990:
         BubbleGameScreen.drawHud(painter);
         break;
      case 991:
         BubbleGameScreen.drawLoseScreen(painter);
         break;
      case 992:
      case 993:
         BubbleGameScreen.drawResults(painter);
         break;
      case 994:
         IntroScreen.paintLogo(painter);
         break;
      case 995:
         IntroScreen.paintResultBackground(painter);
         break;
      default:
         break;
      }
   }
}
