package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * This is a grid of byte tile numbers. Zero is empty, and n draws tileset cell n - 1, with 8 cells
 * per tileset row.
 */
public final class TileLayer extends Layer
{	
	private int rows, cols;
	private int tileHeight, tileWidth;
	private byte tiles[];
	private Image tileset;
	
	TileLayer(int cols, int rows, Image tileset, int tileWidth, int tileHeight)
	{
		super(cols * tileWidth, rows * tileHeight);
		this.cols = cols;
		this.rows = rows;
		this.tileset = tileset;
		this.tileWidth = tileWidth;
		this.tileHeight = tileHeight;
		tiles = new byte [rows * cols];
	}

	final void setTile(int col, int row, int tile)
	{
		tiles[row * cols + col] = (byte)tile;
	}
	
	public final void drawTiles(Graphics graphics)
	{
		int left = getX(), top =  getY();	
		int baseY;
		
		if (getHeight() >= GameCanvas.level.viewHeight)
		{
			// Subtraction binds tighter than &, so this is top & (tileHeight - 1). It gives the
			// pixel offset within a tile only when tileHeight is a power of two. For example, top
			// 37 with 16-pixel tiles gives -5.
			baseY = -(top & tileHeight - 1);
		}
		else
		{
			// layer lower than the view: align it to the bottom
			baseY = GameCanvas.level.viewHeight - getHeight();
			top = 0;
		}
		
		int row = top / tileHeight;
		
		// Draw actual layer
		for (int y = baseY; y < GameCanvas.level.viewHeight; y += tileHeight)
		{
			int col = left / tileWidth;
			
			for (int x =  -(left & tileWidth - 1); x < GameCanvas.level.viewWidth; x += tileWidth)
			{
				// The mask reads a stored byte back as 0..255, so 200 is stored as -56 and returns
				// as 200. Rows outside the map draw nothing. Columns are not range-checked, so the
				// view must stay within the layer horizontally.
				int tile = (row >= 0 && row < rows) ? (tiles[row * cols + col] & 0xFF) : 0;
				if (tile != 0)
				{
					tile--;
					// For example, tile 11 becomes cell 10, which is column 2 of tileset row 1.
					graphics.drawRegion(tileset, (tile & 7) * tileWidth,  (tile / 8) * tileHeight, tileWidth, tileHeight, 0, GameCanvas.level.viewX + x, GameCanvas.level.viewY + y, Graphics.TOP | Graphics.LEFT);
				}
				col++;
			}
			
			row++;
		}
		
		graphics.setClip(GameCanvas.level.viewX, GameCanvas.level.viewY, GameCanvas.level.viewWidth, GameCanvas.level.viewHeight);
	}
}
