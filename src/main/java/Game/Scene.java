package Game;

import javax.microedition.lcdui.Graphics;

/**
 * What a stage shows behind and over its actors. The level sets scrollX each frame; baseY is the
 * map's bottom.
 */
abstract class Scene
{
	int scrollX, baseY;

	abstract void load();

	abstract void unload();

	abstract void update();

	abstract void drawBackground(Graphics g);

	abstract void drawHud(Graphics g);
}
