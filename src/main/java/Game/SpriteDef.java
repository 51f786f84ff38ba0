/*
 * Pairs an image id with an animation-table id and caches both once loaded, so many Animation
 * instances can share one image and one table. The static definitions array lists the pairings. A
 * definition must be loaded before createAnimation is called, and unload releases its resources.
 */
package Game;

import javax.microedition.lcdui.Image;

public final class SpriteDef {

   public final int imageId;
   public final int dataId;
   protected Image image;
   public int[] data;
   public static final SpriteDef[] definitions = new SpriteDef[]{new SpriteDef(165, 86), new SpriteDef(166, 87), new SpriteDef(167, 88), new SpriteDef(168, 89), new SpriteDef(169, 90), new SpriteDef(170, 91), new SpriteDef(171, 92), new SpriteDef(172, 93), new SpriteDef(177, 98), new SpriteDef(178, 99), new SpriteDef(179, 100), new SpriteDef(180, 101), new SpriteDef(181, 102), new SpriteDef(189, 107), new SpriteDef(190, 108), new SpriteDef(191, 109), new SpriteDef(192, 110), new SpriteDef(193, 111), new SpriteDef(157, 78), new SpriteDef(158, 79), new SpriteDef(159, 80), new SpriteDef(160, 81), new SpriteDef(161, 82), new SpriteDef(162, 83), new SpriteDef(163, 84), new SpriteDef(200, 117), new SpriteDef(201, 118), new SpriteDef(203, 120), new SpriteDef(202, 119), new SpriteDef(204, 121), new SpriteDef(211, 133), new SpriteDef(212, 134), new SpriteDef(209, 131), new SpriteDef(210, 132)};

   public SpriteDef(int imageId, int dataId) {
      this.imageId = imageId;
      this.dataId = dataId;
   }

   public final void load() {
      // The image doubles as the loaded flag, so a second load does nothing until unload clears
      // it.
      if(this.image == null) {
         this.image = GameCanvas.loadImage(this.imageId);
         this.data = Animation.loadTable(this.dataId);
      }

   }

   public final void unload() {
      this.image = null;
      this.data = null;
   }

   /**
    * Passes the cached references directly, so every Animation from one definition shares its
    * table. Called before load, it hands over a null image and null data.
    */
   public final Animation createAnimation() {
      return new Animation(this.image, this.data);
   }
}
