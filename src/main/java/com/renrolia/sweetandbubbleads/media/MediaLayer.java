package com.renrolia.sweetandbubbleads.media;

import com.renrolia.sweetandbubbleads.FontManager;
import com.renrolia.sweetandbubbleads.ImageManager;
import com.renrolia.sweetandbubbleads.ScreenMetrics;
import com.renrolia.sweetandbubbleads.SoundManager;

import java.util.Random;

import javax.microedition.graphics.CanvasPainter;
import javax.microedition.graphics.Image;

/**
 * The bubble board: a hex grid of balls under a chocolate ceiling, the shooter below. A ball is
 * aimed by touch, bounces off the side walls and sticks to the grid; three or more of one colour
 * pop and balls no longer hanging from the ceiling fall. Cells hold 0 (empty), 1..6 (the colours
 * of ball_1..6) or POWER + k (power-up k, pw_up(k+1)).
 */
public final class MediaLayer {
   public static final int COLS = 8;
   public static final int ROWS = 16;
   public static final int POWER = 7;
   public static int[][] grid = new int[ROWS][COLS];
   /**
    * Ball diameter, row height, board left, board top, y of the limit line, y of the shooter.
    */
   public static int size;
   public static int rowHeight;
   public static int left;
   public static int top;
   public static int limitY;
   public static int shooterY;
   /**
    * Rows the ceiling has come down; odd rows are shifted by half a ball when parity is 0.
    */
   public static int drop;
   public static int parity;
   public static int colours;
   public static int mode;
   public static int powerUps;
   public static int score;
   /**
    * 0 playing, 1 board cleared, 2 the balls reached the limit line.
    */
   public static int result;
   /**
    * What the last shot did, read once by the play state: balls popped, balls fallen, where, and
    * the power-up used (-1 none).
    */
   public static int popped;
   public static int fallen;
   public static int hitX;
   public static int hitY;
   public static int powerUsed = -1;
   public static int charge;
   public static int shakeX;
   public static int shakeY;
   public static int current;
   public static int next;
   public static boolean flying;
   public static float shotX;
   public static float shotY;
   public static float shotVX;
   public static float shotVY;
   static boolean aiming;
   static int aimX;
   static int aimY;
   static int shots;
   static Random random = new Random();
   /**
    * Falling balls: x, y, vertical speed, cell value.
    */
   static final float[][] falling = new float[64][4];
   /**
    * Charge that fills the sweet bar.
    */
   static final int FULL = 30;

   public static void layout(int ballSize, int boardLeft, int boardTop, int bottom) {
      size = ballSize;
      rowHeight = ballSize * 13 / 15;
      left = boardLeft;
      top = boardTop;
      shooterY = bottom - ballSize;
      limitY = shooterY - ballSize;
   }

   /**
    * A new round. Adventure layouts come from the level number: level n of world w has 4 + n/4
    * rows of 3 + w + n/10 colours (up to 6), the same every time.
    */
   public static void start(int playMode, int world, int level, int openPowerUps) {
      Image ball = ImageManager.images[66];
      int width = COLS * ball.getWidth();
      layout(ball.getWidth(), ScreenMetrics.halfWidth - (width >> 1), ScreenMetrics.eighthHeight + ImageManager.images[37].getHeight(), ScreenMetrics.screenHeight - ImageManager.images[40].getHeight() / 2);
      mode = playMode;
      powerUps = openPowerUps;
      if(playMode == 0) {
         random = new Random(world * 20 + level);
         fill(Math.min(6, 3 + world + level / 10), 4 + level / 4);
         random = new Random();
      } else {
         fill(playMode == 1?5:6, 5);
      }

      next = newBall();
      current = newBall();
   }

   public static void fill(int colourCount, int rows) {
      colours = colourCount;
      drop = 0;
      parity = 0;
      score = 0;
      result = 0;
      shots = 0;
      charge = 0;
      flying = false;
      aiming = false;
      popped = 0;
      fallen = 0;
      powerUsed = -1;
      for(int r = 0; r < ROWS; ++r) {
         for(int c = 0; c < COLS; ++c) {
            grid[r][c] = r < rows && valid(r, c)?1 + random.nextInt(colours):0;
         }
      }

      for(int i = 0; i < falling.length; ++i) {
         falling[i][3] = 0.0F;
      }
   }

   static boolean shifted(int r) {
      return (r + parity & 1) == 1;
   }

   public static boolean valid(int r, int c) {
      return r >= 0 && r < ROWS && c >= 0 && c < (shifted(r)?COLS - 1:COLS);
   }

   public static int ceilingY() {
      return top + drop * rowHeight;
   }

   public static int cellX(int r, int c) {
      return left + c * size + (size >> 1) + (shifted(r)?size >> 1:0);
   }

   public static int cellY(int r) {
      return ceilingY() + r * rowHeight + (size >> 1);
   }

   /**
    * The lowest occupied row, counted in rows from the ceiling plus the rows it has come down.
    */
   public static int lowestRow() {
      for(int r = ROWS - 1; r >= 0; --r) {
         for(int c = 0; c < COLS; ++c) {
            if(grid[r][c] != 0) {
               return r + drop;
            }
         }
      }

      return 0;
   }

   /**
    * A random colour still on the board, so every ball shot can match.
    */
   static int newBall() {
      int[] seen = new int[7];
      int count = 0;
      for(int r = 0; r < ROWS; ++r) {
         for(int c = 0; c < COLS; ++c) {
            int v = grid[r][c];
            if(v > 0 && v < POWER && seen[v]++ == 0) {
               ++count;
            }
         }
      }

      if(count == 0) {
         return 1 + random.nextInt(colours);
      }

      int pick = random.nextInt(count);
      for(int v = 1; v < 7; ++v) {
         if(seen[v] > 0 && pick-- == 0) {
            return v;
         }
      }

      return 1;
   }

   /**
    * Touch down or drag aims at the point; lifting the finger shoots there.
    */
   public static void aim(int x, int y, int touchState) {
      if(touchState == 1 || touchState == 2) {
         aiming = y > ceilingY() && y < shooterY - (size >> 1);
         aimX = x;
         aimY = y;
      } else if(touchState == 0 && aiming) {
         aiming = false;
         shoot(aimX, aimY);
      }
   }

   public static boolean shoot(int x, int y) {
      if(flying || result != 0) {
         return false;
      }

      float dx = (float)(x - (left + COLS * size / 2));
      float dy = (float)(y - shooterY);
      float length = (float)Math.sqrt((double)(dx * dx + dy * dy));
      if(dy >= 0.0F || length == 0.0F) {
         return false;
      }

      float speed = (float)(size * 20);
      shotVX = dx * speed / length;
      shotVY = dy * speed / length;
      shotX = (float)(left + COLS * size / 2);
      shotY = (float)shooterY;
      flying = true;
      SoundManager.playSfx(9, false);
      return true;
   }

   /**
    * The shot flies in steps of at most a quarter ball, bouncing off the side walls, until it
    * touches the ceiling or a ball.
    */
   public static void step(long delta) {
      int steps = 1 + (int)(Math.abs(shotVY) * (float)delta / 1000.0F / (float)(size >> 2));
      float radius = (float)(size >> 1);
      for(int i = 0; i < steps && flying; ++i) {
         shotX += shotVX * (float)delta / 1000.0F / (float)steps;
         shotY += shotVY * (float)delta / 1000.0F / (float)steps;
         if(shotX < (float)left + radius) {
            shotX = 2.0F * ((float)left + radius) - shotX;
            shotVX = -shotVX;
         } else if(shotX > (float)(left + COLS * size) - radius) {
            shotX = 2.0F * ((float)(left + COLS * size) - radius) - shotX;
            shotVX = -shotVX;
         }

         if(shotY - radius <= (float)ceilingY() || touches()) {
            flying = false;
            stick(current);
         }
      }
   }

   static boolean touches() {
      float reach = (float)size * 0.85F;
      for(int r = 0; r < ROWS; ++r) {
         for(int c = 0; c < COLS; ++c) {
            if(grid[r][c] != 0) {
               float dx = (float)cellX(r, c) - shotX;
               float dy = (float)cellY(r) - shotY;
               if(dx * dx + dy * dy < reach * reach) {
                  return true;
               }
            }
         }
      }

      return false;
   }

   /**
    * Puts the ball in the nearest empty cell that hangs from the ceiling or a ball, then resolves.
    */
   public static void stick(int ball) {
      int best = -1;
      float bestDistance = Float.MAX_VALUE;
      for(int r = 0; r < ROWS; ++r) {
         for(int c = 0; c < COLS; ++c) {
            if(valid(r, c) && grid[r][c] == 0 && (r == 0 || neighbours(r, c, 0) > 0)) {
               float dx = (float)cellX(r, c) - shotX;
               float dy = (float)cellY(r) - shotY;
               if(dx * dx + dy * dy < bestDistance) {
                  bestDistance = dx * dx + dy * dy;
                  best = r * COLS + c;
               }
            }
         }
      }

      if(best >= 0) {
         place(best / COLS, best % COLS, ball);
      }
   }

   /**
    * Occupied neighbours of a cell; with colour > 0 only those of that colour.
    */
   static int neighbours(int r, int c, int colour) {
      int count = 0;
      for(int i = 0; i < 6; ++i) {
         int nr = r + neighbourRow(i);
         int nc = c + neighbourCol(r, i);
         if(valid(nr, nc) && grid[nr][nc] != 0 && (colour == 0 || grid[nr][nc] == colour)) {
            ++count;
         }
      }

      return count;
   }

   static int neighbourRow(int i) {
      return i < 2?-1:(i < 4?0:1);
   }

   static int neighbourCol(int r, int i) {
      if(i == 2) {
         return -1;
      } else if(i == 3) {
         return 1;
      }

      // The row above and below reach one cell left (unshifted rows) or right (shifted rows).
      return (i & 1) == 0?(shifted(r)?0:-1):(shifted(r)?1:0);
   }

   /**
    * A ball lands at (r, c): a power-up acts, three or more of one colour pop, loose balls fall,
    * the score grows, and the round may end.
    */
   public static void place(int r, int c, int ball) {
      grid[r][c] = ball;
      hitX = cellX(r, c);
      hitY = cellY(r);
      popped = 0;
      fallen = 0;
      powerUsed = -1;
      if(ball >= POWER) {
         powerUsed = ball - POWER;
         grid[r][c] = 0;
         int colour = 0;
         for(int i = 0; i < 6 && colour == 0; ++i) {
            int nr = r + neighbourRow(i);
            int nc = c + neighbourCol(r, i);
            if(valid(nr, nc) && grid[nr][nc] > 0 && grid[nr][nc] < POWER) {
               colour = grid[nr][nc];
            }
         }

         switch(powerUsed) {
         case 0:
            // Bomb: everything within two rings.
            for(int rr = 0; rr < ROWS; ++rr) {
               for(int cc = 0; cc < COLS; ++cc) {
                  float dx = (float)(cellX(rr, cc) - hitX);
                  float dy = (float)(cellY(rr) - hitY);
                  if(grid[rr][cc] != 0 && dx * dx + dy * dy <= (float)(4 * size * size)) {
                     remove(rr, cc);
                  }
               }
            }

            SoundManager.playSfx(10, false);
            break;
         case 1:
            // Laser: the whole row.
            for(int cc = 0; cc < COLS; ++cc) {
               if(grid[r][cc] != 0) {
                  remove(r, cc);
               }
            }

            SoundManager.playSfx(14, false);
            break;
         case 2:
            // Rainbow: takes the colour it touches and matches as that colour.
            if(colour != 0) {
               grid[r][c] = colour;
               match(r, c);
            }
            break;
         case 4:
            // Sweet: every ball of the colour it touches.
            for(int rr = 0; rr < ROWS; ++rr) {
               for(int cc = 0; cc < COLS; ++cc) {
                  if(colour != 0 && grid[rr][cc] == colour) {
                     remove(rr, cc);
                  }
               }
            }

            SoundManager.playSfx(10, false);
            break;
         default:
            break;
         }
      } else {
         match(r, c);
      }

      dropLoose();
      score += popped * 10 + fallen * 20;
      if(popped == 0 && powerUsed < 0) {
         SoundManager.playSfx(6, false);
      } else if(powerUsed < 0) {
         SoundManager.playSfx(10, false);
      }

      charge += popped + fallen;
      current = next;
      next = newBall();
      if(charge >= FULL && powerUps > 0) {
         charge = 0;
         next = POWER + random.nextInt(powerUps);
         SoundManager.playSfx(11, false);
      }

      // Zen brings a new row every ten shots; the witch does it in the other modes.
      if(++shots % 10 == 0 && mode == 1) {
         lower();
      }

      checkEnd();
   }

   static void match(int r, int c) {
      int colour = grid[r][c];
      boolean[][] seen = new boolean[ROWS][COLS];
      int[] stack = new int[ROWS * COLS];
      int[] found = new int[ROWS * COLS];
      int n = 0;
      int count = 0;
      stack[n++] = r * COLS + c;
      seen[r][c] = true;
      while(n > 0) {
         int cell = stack[--n];
         found[count++] = cell;
         for(int i = 0; i < 6; ++i) {
            int nr = cell / COLS + neighbourRow(i);
            int nc = cell % COLS + neighbourCol(cell / COLS, i);
            if(valid(nr, nc) && !seen[nr][nc] && grid[nr][nc] == colour) {
               seen[nr][nc] = true;
               stack[n++] = nr * COLS + nc;
            }
         }
      }

      if(count >= 3) {
         for(int i = 0; i < count; ++i) {
            remove(found[i] / COLS, found[i] % COLS);
         }
      }
   }

   static void remove(int r, int c) {
      grid[r][c] = 0;
      ++popped;
   }

   /**
    * Balls no longer joined to the top row fall.
    */
   public static void dropLoose() {
      boolean[][] held = new boolean[ROWS][COLS];
      int[] stack = new int[ROWS * COLS];
      int n = 0;
      for(int c = 0; c < COLS; ++c) {
         if(grid[0][c] != 0) {
            held[0][c] = true;
            stack[n++] = c;
         }
      }

      while(n > 0) {
         int cell = stack[--n];
         for(int i = 0; i < 6; ++i) {
            int nr = cell / COLS + neighbourRow(i);
            int nc = cell % COLS + neighbourCol(cell / COLS, i);
            if(valid(nr, nc) && !held[nr][nc] && grid[nr][nc] != 0) {
               held[nr][nc] = true;
               stack[n++] = nr * COLS + nc;
            }
         }
      }

      for(int r = 0; r < ROWS; ++r) {
         for(int c = 0; c < COLS; ++c) {
            if(grid[r][c] != 0 && !held[r][c]) {
               for(int i = 0; i < falling.length; ++i) {
                  if(falling[i][3] == 0.0F) {
                     falling[i][0] = (float)cellX(r, c);
                     falling[i][1] = (float)cellY(r);
                     falling[i][2] = 0.0F;
                     falling[i][3] = (float)grid[r][c];
                     break;
                  }
               }

               grid[r][c] = 0;
               ++fallen;
            }
         }
      }
   }

   /**
    * The witch's spell: in adventure the ceiling comes down one row, otherwise a new row of balls
    * pushes the board down.
    */
   public static void lower() {
      if(mode == 0) {
         ++drop;
      } else {
         for(int r = ROWS - 1; r > 0; --r) {
            System.arraycopy(grid[r - 1], 0, grid[r], 0, COLS);
         }

         parity ^= 1;
         for(int c = 0; c < COLS; ++c) {
            grid[0][c] = valid(0, c)?1 + random.nextInt(colours):0;
         }
      }

      checkEnd();
   }

   static void checkEnd() {
      boolean empty = true;
      for(int r = 0; r < ROWS; ++r) {
         for(int c = 0; c < COLS; ++c) {
            if(grid[r][c] != 0) {
               empty = false;
               if(cellY(r) + (size >> 1) > limitY) {
                  result = 2;
                  SoundManager.playSfx(16, false);
                  return;
               }
            }
         }
      }

      if(empty && mode == 0) {
         result = 1;
         SoundManager.playSfx(15, false);
      } else if(empty) {
         // Zen and endless go on with a new board; the score stays.
         int kept = score;
         fill(colours, 5);
         score = kept;
      }
   }

   /**
    * Uses shop item i: the ball in the shooter becomes power-up i.
    */
   public static boolean useItem(int item) {
      if(flying || result != 0) {
         return false;
      }

      current = POWER + item;
      return true;
   }

   /**
    * The shop item under (x, y) in the open item row, or -1.
    */
   public static int itemAt(int x, int y) {
      Image icon = ImageManager.images[60];
      int rowY = ImageManager.images[179].getHeight() + (icon.getHeight() >> 1);
      for(int i = 0; i < 3; ++i) {
         int ix = ScreenMetrics.halfWidth + (i - 1) * icon.getWidth();
         if(x > ix - (icon.getWidth() >> 1) && x < ix + (icon.getWidth() >> 1) && y > rowY - (icon.getHeight() >> 1) && y < rowY + (icon.getHeight() >> 1)) {
            return i;
         }
      }

      return -1;
   }

   public static void paintItems(CanvasPainter painter) {
      Image icon = ImageManager.images[60];
      int rowY = ImageManager.images[179].getHeight() + (icon.getHeight() >> 1);
      for(int i = 0; i < 3; ++i) {
         int ix = ScreenMetrics.halfWidth + (i - 1) * icon.getWidth();
         painter.drawImage(ImageManager.images[com.renrolia.sweetandbubbleads.BubbleGameScreen2.itemCounts[i] > 0?60 + i:63 + i], ix, rowY, 3);
         FontManager.drawString(painter, 1, "" + com.renrolia.sweetandbubbleads.BubbleGameScreen2.itemCounts[i], ix, rowY + (icon.getHeight() >> 1), 17, -1);
      }
   }

   static void drawBall(CanvasPainter painter, int ball, int x, int y) {
      if(ball >= POWER) {
         painter.drawImage(ImageManager.images[49], x, y, 3);
         painter.drawImage(ImageManager.images[50 + ball - POWER], x, y, 3);
      } else if(ball > 0) {
         painter.drawImage(ImageManager.images[65 + ball], x, y, 3);
      }
   }

   public final void update(long delta) {
      if(flying) {
         step(delta);
      }

      for(int i = 0; i < falling.length; ++i) {
         if(falling[i][3] != 0.0F) {
            falling[i][2] += (float)(size * 40) * (float)delta / 1000.0F;
            falling[i][1] += falling[i][2] * (float)delta / 1000.0F;
            if(falling[i][1] > (float)ScreenMetrics.screenHeight + (float)size) {
               falling[i][3] = 0.0F;
            }
         }
      }
   }

   /**
    * The ceiling, the balls and the limit line.
    */
   public static void paint(CanvasPainter painter) {
      painter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      painter.drawImage(ImageManager.images[37], ScreenMetrics.halfWidth + shakeX, ceilingY() + shakeY, 33);
      painter.drawImage(ImageManager.images[38], ScreenMetrics.halfWidth + shakeX, limitY + shakeY, 3);
      for(int r = 0; r < ROWS; ++r) {
         for(int c = 0; c < COLS; ++c) {
            drawBall(painter, grid[r][c], cellX(r, c) + shakeX, cellY(r) + shakeY);
         }
      }
   }

   /**
    * The shooter with its aim, the ball in flight, the next ball, the sweet bar and the falling
    * balls.
    */
   public static void paintOverlay(CanvasPainter painter) {
      int cx = left + COLS * size / 2;
      painter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      painter.drawImage(ImageManager.images[40], ScreenMetrics.halfWidth, ScreenMetrics.screenHeight, 33);
      if(aiming) {
         for(int i = 1; i < 8; ++i) {
            painter.drawImage(ImageManager.images[34], cx + (aimX - cx) * i / 8, shooterY + (aimY - shooterY) * i / 8, 3);
         }
      }

      painter.drawImage(ImageManager.images[33], cx, shooterY, 3);
      drawBall(painter, current, flying?(int)shotX:cx, flying?(int)shotY:shooterY);
      if(flying) {
         drawBall(painter, next, cx, shooterY);
      }

      int boxX = left + (ImageManager.images[35].getWidth() >> 1);
      painter.drawImage(ImageManager.images[35], boxX, shooterY, 3);
      drawBall(painter, next, boxX, shooterY);
      Image bar = ImageManager.images[23];
      int barX = left - (bar.getWidth() >> 1);
      int barY = ScreenMetrics.halfHeight;
      painter.drawImage(bar, barX, barY, 3);
      painter.clipRect(0, barY + (bar.getHeight() >> 1) - bar.getHeight() * Math.min(charge, FULL) / FULL, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      painter.drawImage(ImageManager.images[25], barX, barY, 3);
      painter.clipRect(0, 0, ScreenMetrics.screenWidth, ScreenMetrics.screenHeight);
      for(int i = 0; i < falling.length; ++i) {
         if(falling[i][3] != 0.0F) {
            drawBall(painter, (int)falling[i][3], (int)falling[i][0], (int)falling[i][1]);
         }
      }
   }

   public final void pause() {
      SoundManager.pauseAll();
   }

   public final void resume() {
      SoundManager.resumeAll();
   }

   public final void stop() {
      SoundManager.stopAllStreams();
   }
}
