/*
 * Draws the coin-count overlay. load fetches a background and two frame animations, drawBackground
 * clears to black and centres the background, and drawHud draws a label with two coin digits at
 * the top right. update does nothing, and drawHud needs load to have run first.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ScoreScreen extends Scene 
{
	private Image background = null;
		
	private Animation score;
	private Animation label;

	final void update(){}
	
	final void load()
	{
		background = GameCanvas.loadImage(214);
		label	= new Animation(GameCanvas.loadImage(164), Animation.loadTable(85));
		score	= new Animation(GameCanvas.loadImage(156), Animation.loadTable(77));
	}
	
	final void unload()
	{
		background	= null;
		label			= null;
		score		= null;
	}
	
	final void drawBackground(Graphics g)
	{
		g.setColor(0, 0, 0);
		g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);

		// The offsets centre an 88 by 88 pixel area.
		if (background != null)
			g.drawImage(background, (GameCanvas.screenWidth - 88) >> 1, (GameCanvas.screenHeight - 88) >> 1, Graphics.TOP | Graphics.LEFT);
	}
	
	final void drawHud(Graphics g)
	{
		label.setFrame(0);
		
		int x = GameCanvas.screenWidth - label.frameWidth - 1;
		int y = 1 + GameCanvas.level.viewY;
		label.drawFrame(g, x, y);

		// 47 coins draw frames 4 and 7, the tens at x + 13 and the units at x + 17.
		score.setFrame(Stats.coins / 10);
		score.drawFrame(g, x + 13, y + 1);

		score.setFrame(Stats.coins % 10);
		score.drawFrame(g, x + 17, y + 1);
	}		
}
