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
	private int deltaHeight, deltaWidth;
	private byte tiles[];
	private Image tileset;
	
	TileLayer(int cols, int rows, Image tileset, int deltaWidth, int deltaHeight)
	{
		super(cols * deltaWidth, rows * deltaHeight);
		this.cols = cols;
		this.rows = rows;
		this.tileset = tileset;
		this.deltaWidth = deltaWidth;
		this.deltaHeight = deltaHeight;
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
			// Subtraction binds tighter than &, so this is top & (deltaHeight - 1). It gives the
			// pixel offset within a tile only when deltaHeight is a power of two. For example, top
			// 37 with 16-pixel tiles gives -5.
			baseY = -(top & deltaHeight - 1);
		}
		else
		{
			// layer lower than the view: align it to the bottom
			baseY = GameCanvas.level.viewHeight - getHeight();
			top = 0;
		}
		
		int deltaRow = top / deltaHeight;
		
		// Draw actual layer
		for (int y = baseY; y < GameCanvas.level.viewHeight; y += deltaHeight)
		{
			int deltaCol = left / deltaWidth;
			
			for (int x =  -(left & deltaWidth - 1); x < GameCanvas.level.viewWidth; x += deltaWidth)
			{
				// The mask reads a stored byte back as 0..255, so 200 is stored as -56 and returns
				// as 200. Rows outside the map draw nothing. Columns are not range-checked, so the
				// view must stay within the layer horizontally.
				int tile = (deltaRow >= 0 && deltaRow < rows) ? (tiles[deltaRow * cols + deltaCol] & 0xFF) : 0;
				if (tile != 0)
				{
					tile--;
					// For example, tile 11 becomes cell 10, which is column 2 of tileset row 1.
					graphics.drawRegion(tileset, (tile & 7) * deltaWidth,  (tile / 8) * deltaHeight, deltaWidth, deltaHeight, 0, GameCanvas.level.viewX + x, GameCanvas.level.viewY + y, Graphics.TOP | Graphics.LEFT);
				}
				deltaCol++;
			}
			
			deltaRow++;
		}
		
		graphics.setClip(GameCanvas.level.viewX, GameCanvas.level.viewY, GameCanvas.level.viewWidth, GameCanvas.level.viewHeight);
	}
}
