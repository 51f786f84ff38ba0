/*
 * Plays sprite animations described by a flat int table from loadTable, drawn from one image.
 * Fixed slots in the table hold index pointers: slot 1 starts the source rectangles, slot 3 the
 * frame-header pointers, slot 4 holds the sequence count and slot 5 starts the sequence pointers.
 * setAnimation picks a sequence and selectFrame moves to one of its frames. readFrameHeader then
 * loads that frame's box and part list, and draw blits each part through setFrame and drawFrame.
 * Each update call steps the frames through advance or retreat, using the delay and pause
 * counters.
 */
package Game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {

   /**
    * Held by reference, so every Animation built from one SpriteDef reads the same array.
    */
   private int[] table = null;
   public  Image image;

   /**
    * Anchor flags passed as the last argument of Graphics.drawRegion.
    */
   public int drawFlags;

   /**
    * Source rectangle within image, filled by setFrame from four consecutive table ints.
    */
   public int frameX;
   public int frameY;

   public int frameWidth;
   public int frameHeight;

   /**
    * This field and the six below are set by readFrameHeader from the current frame's header. The
    * four pads give the frame's box relative to the frame offset.
    */
   public int anchorX;

   public int anchorY;

   public int partCount;

   public int rightPad;

   public int bottomPad;

   public int leftPad;

   public int topPad;

   /**
    * Table index of the first part triple (x offset, y offset, rectangle index).
    */
   public int partsStart;
   
   /**
    * Starts at -1, so the first setAnimation call with any valid index loads that sequence.
    */
   public int sequenceIndex;
   
   public int frameIndex;
   
   public int frameCount;
   
   public int pause;
   
   public int frameDelay;

   /**
    * Table index of the current sequence's frame triples (offsetX, offsetY, header index).
    */
   public int frameTable;
   
   public int offsetX;

   public int offsetY;

   public int frameData;

   /**
    * delay and pauseDuration are reload values; delayCounter and pauseCounter count down to zero.
    */
   public int delay;

   public int delayCounter;

   public int pauseDuration;

   public int pauseCounter;

   private boolean showDuringPause;

   public boolean visible;

   public boolean reverse;

   /**
    * Passed to drawRegion as the transform, where 2 is the MIDP mirror transform; the drawing code
    * also mirrors part positions for that value.
    */
   public int flipMode;

   Animation(Image image, int[] data) {
      this.sequenceIndex = -1;
      this.frameIndex = -1;
      this.delay = 0;
      this.delayCounter = 0;
      this.pauseDuration = 0;
      this.pauseCounter = 0;
      this.showDuringPause = true;
      this.visible = true;
      this.reverse = false;
      this.image = image;
      this.table = data;
   }

   /**
    * Reads a big-endian short count, then that many signed shorts widened to int. Any failure,
    * including a negative count, becomes a RuntimeException.
    */
   public static final int[] loadTable(int id) {
      DataInputStream dis = null;

      try {
         dis = GameCanvas.openStream(id);
         short num = dis.readShort();
         int[] data = new int[num];

         for(int i = 0; i < data.length; ++i) {
            data[i] = dis.readShort();
         }

         dis.close();
         return data;
      } catch (Exception e) {
         throw new RuntimeException("Unable to load: " + e);
      }
   }

   final void setFrame(int index) {
      // Each rectangle takes four ints, so rectangle 3 starts at table[1] + 12.
      int pC = this.table[1] + (index << 2);

      this.frameX = this.table[pC++];
      this.frameY = this.table[pC++];
      this.frameWidth = this.table[pC++];
      this.frameHeight = this.table[pC];
   }

   final void drawFrame(Graphics g, int xPos, int yPos) {
      g.drawRegion(this.image, this.frameX, this.frameY, this.frameWidth, this.frameHeight, this.flipMode, xPos, yPos, this.drawFlags);
   }

   final void readFrameHeader(int frameIdx) {
      frameIdx = this.table[3] + frameIdx;
      // Indirect: this slot holds the header's position, and the header's first two ints are
      // skipped.
      int pC = this.table[frameIdx];
      ++pC;
      ++pC;
      this.anchorX = this.table[pC++];
      this.anchorY = this.table[pC++];
      this.partCount = this.table[pC++];
      this.rightPad = this.table[pC++];
      this.bottomPad = this.table[pC++];
      this.leftPad = this.table[pC++];
      this.topPad = this.table[pC++];
      this.partsStart = pC;
   }

   final void drawAllParts(Graphics g, int xAnchor, int yAnchor) {
      int pC = this.partsStart;

      // Mirrored placement: a part at offset 3 with width 10 at anchor 50 lands at 50 - 3 - 10 + 1
      // = 38. It covers 38..47, the reflection of 53..62 about the anchor.
      if(this.flipMode == 2) {
         for(int i = 0; i < this.partCount; ++i) {
            this.setFrame(this.table[pC + 2]);
            this.drawFrame(g, xAnchor - this.table[pC] - this.frameWidth + 1, yAnchor + this.table[pC + 1]);
            pC += 3;
         }
      } else {
         for(int i = 0; i < this.partCount; ++i) {
            this.setFrame(this.table[pC + 2]);
            this.drawFrame(g, xAnchor + this.table[pC], yAnchor + this.table[pC + 1]);
            pC += 3;
         }
      }

   }

   final void setAnimation(int index) {
      // Asking again for the current sequence leaves its frame and counters untouched, and an
      // index at or above table[4] is ignored.
      if(this.sequenceIndex != index) {
         if(index < this.table[4]) {
            int pC = this.table[this.table[5] + index];

            this.sequenceIndex = index;
            this.frameIndex = 0;
            ++pC;
            ++pC;
            ++pC;
            ++pC;
            this.frameCount = this.table[pC++];
            // High bits hold the pause and the low 8 bits the per-frame delay: 0x0305 gives pause
            // 3, delay 5.
            int packed = this.table[pC++];
            this.pause = packed >> 8;
            this.frameDelay = packed & 255;
            this.frameTable = pC;
            this.selectFrame(0);
            this.setDelay(this.frameDelay);
            this.setPause(this.pause, true);
         }
      }
   }

   public final void selectFrame(int i) {
      // frameIndex ends up equal to the argument; the tripled value is only used for indexing.
      i *= 3;
      this.frameIndex = i / 3;
      this.offsetX = this.table[this.frameTable + i];
      this.offsetY = this.table[this.frameTable + i + 1];
      this.frameData = this.table[this.frameTable + i + 2];
      this.readFrameHeader(this.frameData);
   }

   /**
    * Box edges are the frame offset plus the header pads and do not depend on flipMode.
    */
   public final int boxRight() {
      return this.offsetX + this.rightPad;
   }

   public final int boxBottom() {
      return this.offsetY + this.bottomPad;
   }

   public final int boxLeft() {
      return this.offsetX + this.leftPad;
   }

   public final int boxTop() {
      return this.offsetY + this.topPad;
   }

   final void draw(Graphics g, int xAnchor, int yAnchor) {
      if(this.visible) {
         // The frame offset is mirrored like the parts, so the whole frame flips about xAnchor.
         int offset = this.frameIndex * 3;

         if(this.flipMode == 2) {
            xAnchor -= this.table[this.frameTable + offset];
         } else {
            xAnchor += this.table[this.frameTable + offset];
         }

         this.drawAllParts(g, xAnchor, yAnchor + this.table[this.frameTable + offset + 1]);
      }
   }

   /**
    * With delay d, a frame changes every d+1 calls, because the counter runs down to 0 and the
    * changing call reloads it. At the last frame the pause runs, and meanwhile visible follows
    * showDuringPause. The method returns true on each call that finds the pause spent. For delay 0
    * and pause 2, two calls return false and the third wraps to frame 0 and returns true. A
    * one-frame sequence always takes the pause branch.
    */
   public final boolean advance() {
      if(this.frameIndex < this.frameCount - 1) {
         if(this.delayCounter > 0) {
            --this.delayCounter;
         } else {
            this.delayCounter = this.delay;
            this.selectFrame(this.frameIndex + 1);
         }
      } else if(this.pauseCounter > 0) {
         --this.pauseCounter;
         this.visible = this.showDuringPause;
      } else {
         // Reloading here leaves the next loop's pause ready before frame 0 shows.
         this.pauseCounter = this.pauseDuration;
         if(this.delayCounter > 0) {
            --this.delayCounter;
         } else {
            this.delayCounter = this.delay;
            this.selectFrame(0);
            this.visible = true;
         }

         return true;
      }

      return false;
   }

   /**
    * Mirrors advance: it walks toward frame 0, pauses there, then wraps to the last frame.
    */
   public final boolean retreat() {
      if(this.frameIndex > 0) {
         if(this.delayCounter > 0) {
            --this.delayCounter;
         } else {
            this.delayCounter = this.delay;
            this.selectFrame(this.frameIndex - 1);
         }
      } else if(this.pauseCounter > 0) {
         --this.pauseCounter;
         this.visible = this.showDuringPause;
      } else {
         this.pauseCounter = this.pauseDuration;
         if(this.delayCounter > 0) {
            --this.delayCounter;
         } else {
            this.delayCounter = this.delay;
            this.selectFrame(this.frameCount - 1);
            this.visible = true;
         }

         return true;
      }

      return false;
   }

   public final boolean update() {
      return this.reverse?this.retreat():this.advance();
   }

   /**
    * Resetting the counter as well makes the next frame change wait the full delay.
    */
   public final void setDelay(int delay) {
      this.delayCounter = delay;
      this.delay = delay;
   }

   public final void setPause(int pause, boolean showDuringPause) {
      this.pauseCounter = pause;
      this.pauseDuration = pause;
      // This decides whether the animation stays visible while the pause counts down.
      this.showDuringPause = showDuringPause;
   }
}
