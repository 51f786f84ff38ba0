/*
 * Draws a scrolling tiled backdrop and a countdown HUD, and ends the scene once Stats.timeLeft
 * runs out. load fetches images and tables by id, and unload drops them. update advances the drift
 * and the end timer. drawBackground and drawHud read Scene's scrollX and baseY and
 * GameCanvas.level.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class DayBackdrop extends Scene {

   private Image tileImage = null;
   private Image bandImage = null;
   private Animation hudFrame;
   private Animation digits;
   int phaseTimer;
   private long nextTime;
   /**
    * Extra horizontal scroll added to scrollX and advanced by each update.
    */
   private int drift;

   final void load() {
      this.tileImage = GameCanvas.loadImage(174);
      this.bandImage = GameCanvas.loadImage(175);
      this.hudFrame = new Animation(GameCanvas.loadImage(176), Animation.loadTable(97));
      this.digits = new Animation(GameCanvas.loadImage(156), Animation.loadTable(77));
      this.phaseTimer = 4;
   }

   final void unload() {
      this.tileImage = null;
      this.bandImage = null;
      this.hudFrame = null;
      this.digits = null;
   }

   final void update() {
      // From 0 the drift goes 12, 24, ... 84, 96, then back to 12.
      if(this.drift < 88) {
         this.drift += 12;
      } else {
         this.drift = 12;
      }

      // Once time runs out, phaseTimer waits four updates, then sets nextTime to
      // GameCanvas.currentTime() plus 2000. reachGoal is called on updates after that point.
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

      g.setColor(251, 239, 232);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      if(this.tileImage != null) {
         // Starting the tiles at -dx makes them scroll left as dx grows.
         for(int x = -dx; x < GameCanvas.screenWidth; x += this.tileImage.getWidth()) {
            // Rows start at baseY shifted by the level's vertical scroll and repeat down to the
            // bottom of the screen.
            for(int y = baseY - GameCanvas.level.scrollY; y < GameCanvas.screenHeight; y += this.tileImage.getHeight()) {
               g.drawImage(this.tileImage, x, y, Graphics.TOP | Graphics.LEFT);
            }
         }
      }

      if(this.bandImage != null) {
         // The band's bottom edge sits 80 pixels above baseY.
         int bandY = baseY - 80 - this.bandImage.getHeight();

         for(int x = -dx; x < GameCanvas.screenWidth; x += this.bandImage.getWidth()) {
            g.drawImage(this.bandImage, x, bandY, Graphics.TOP | Graphics.LEFT);
         }
      }

   }

   final void drawHud(Graphics g) {
      this.hudFrame.setFrame(0);
      int x = GameCanvas.screenWidth - this.hudFrame.frameWidth - 1;
      int y = GameCanvas.level.viewY + 1;

      this.hudFrame.drawFrame(g, x, y);
      // Two digit frames, tens then ones: 37 draws frames 3 and 7 at 13 and 17 pixels into the HUD
      // frame.
      if(Stats.timeLeft >= 0) {
         this.digits.setFrame(Stats.timeLeft / 10);
         this.digits.drawFrame(g, x + 13, y + 1);
         this.digits.setFrame(Stats.timeLeft % 10);
         this.digits.drawFrame(g, x + 17, y + 1);
      }

   }
}
