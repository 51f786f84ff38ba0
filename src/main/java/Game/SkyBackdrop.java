/*
 * Draws a parallax sky of clouds, hills, trees, animated grass and a road strip, plus the
 * countdown HUD, and ends the scene when Stats.timeLeft runs out. load fetches the images and
 * tables, and update advances the drift and the end timer. drawBackground paints the back layers
 * and bumps the grass tick. drawHud paints the road over them, then the timer. Every layer starts
 * from dx = scrollX + drift but scales it differently, so the layers move at different speeds.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class SkyBackdrop extends Scene {

   private Image cloudImage = null;
   private Image hillImage = null;
   private Image treeImage = null;
   private Image grassImage = null;
   private Image roadImage = null;
   /**
    * Counts drawBackground calls, not updates, and picks the grass cells.
    */
   private int tick;
   private Animation hudFrame;
   private Animation digits;
   int phaseTimer;
   private long nextTime;
   private int drift;

   final void load() {
      this.cloudImage = GameCanvas.loadImage(183);
      this.hillImage = GameCanvas.loadImage(184);
      this.treeImage = GameCanvas.loadImage(185);
      this.grassImage = GameCanvas.loadImage(186);
      this.roadImage = GameCanvas.loadImage(187);
      this.hudFrame = new Animation(GameCanvas.loadImage(188), Animation.loadTable(106));
      this.digits = new Animation(GameCanvas.loadImage(156), Animation.loadTable(77));
      this.tick = 0;
      this.phaseTimer = 4;
   }

   final void unload() {
      this.cloudImage = null;
      this.hillImage = null;
      this.treeImage = null;
      this.grassImage = null;
      this.roadImage = null;
      this.hudFrame = null;
      this.digits = null;
   }

   final void update() {
      // From 0 the drift goes 6, 12, ... 174, 180, then back to 6.
      if(this.drift < 176) {
         this.drift += 6;
      } else {
         this.drift = 6;
      }

      // Same end sequence as the day backdrop: four updates of phaseTimer, then reachGoal once
      // GameCanvas.currentTime() passes the stamp plus 2000.
      if(Stats.timeLeft <= 0) {
         if(this.phaseTimer > 0) {
            --this.phaseTimer;
            if(this.phaseTimer <= 0) {
               this.phaseTimer = 0;
               this.nextTime = GameCanvas.currentTime() + 2000L;
            }
         } else if(GameCanvas.currentTime() > this.nextTime) {
            GameCanvas.reachGoal();
         }
      }

   }

   final void drawBackground(Graphics g) {
      int dx = scrollX + this.drift;

      g.setColor(148, 181, 255);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      if(this.cloudImage != null) {
         // Clouds sit 28 pixels above the top of the grass strip.
         int y = GameCanvas.screenHeight - this.grassImage.getHeight() - 28 - this.cloudImage.getHeight();

         // Unary minus binds before the shift, so this is (-dx) >> 2: a quarter-speed layer
         // rounded toward negative infinity, where dx 10 gives -3.
         for(int x = -dx >> 2; x < GameCanvas.screenWidth; x += this.cloudImage.getWidth()) {
            g.drawImage(this.cloudImage, x, y, Graphics.TOP | Graphics.LEFT);
         }
      }

      if(this.hillImage != null) {
         int y = GameCanvas.screenHeight - this.grassImage.getHeight() - this.hillImage.getHeight();

         // Half speed, behind the trees, which move at the full dx.
         for(int x = -dx >> 1; x < GameCanvas.screenWidth; x += this.hillImage.getWidth()) {
            g.drawImage(this.hillImage, x, y, Graphics.TOP | Graphics.LEFT);
         }
      }

      if(this.treeImage != null) {
         int y = GameCanvas.screenHeight - this.grassImage.getHeight() - this.treeImage.getHeight();

         for(int x = -dx; x < GameCanvas.screenWidth; x += this.treeImage.getWidth()) {
            g.drawImage(this.treeImage, x, y, Graphics.TOP | Graphics.LEFT);
         }
      }

      if(this.grassImage != null) {
         // animated strip: one of four 32x32 cells chosen from the tick counter
         for(int x = dx + GameCanvas.screenWidth; x > -(GameCanvas.screenWidth << 1); x -= 32) {
            g.drawRegion(this.grassImage, (this.tick >> 2 & 3) * 32, 0, 32, 32, 0, x, GameCanvas.screenHeight - this.grassImage.getHeight(), 0);
         }
      }

      ++this.tick;
   }

   final void drawHud(Graphics g) {
      int dx = scrollX + this.drift;

      if(this.roadImage != null) {
         // The road moves at twice dx, the fastest layer, and is painted in the HUD pass so it
         // lies over the back layers.
         for(int x = -dx << 1; x < GameCanvas.screenWidth; x += this.roadImage.getWidth()) {
            g.drawImage(this.roadImage, x, GameCanvas.screenHeight - this.roadImage.getHeight(), Graphics.TOP | Graphics.LEFT);
         }
      }

      // Same layout as the day backdrop: frame pinned 1 pixel from the right edge and 1 below the
      // level's viewY.
      this.hudFrame.setFrame(0);
      int x = GameCanvas.screenWidth - this.hudFrame.frameWidth - 1;
      int y = GameCanvas.level.viewY + 1;

      this.hudFrame.drawFrame(g, x, y);
      if(Stats.timeLeft >= 0) {
         this.digits.setFrame(Stats.timeLeft / 10);
         this.digits.drawFrame(g, x + 13, y + 1);
         this.digits.setFrame(Stats.timeLeft % 10);
         this.digits.drawFrame(g, x + 17, y + 1);
      }

   }
}
