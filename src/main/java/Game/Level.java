package Game;

import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;

/**
 * The stage being played: its map, its actors, its scene and the view on screen.
 *
 * A map file holds, big-endian: cols, rows and the tileset image (0 for none) as shorts; a byte a
 * cell with its tile (0 empty, n tileset cell n - 1); a byte a cell with its kind (0 nothing, 1 a
 * floor that holds from above, 2 a wall); the actor count as a short and, for each actor, its type
 * (byte), x and y in pixels (shorts), flags (byte), owner (short: the index of another actor of
 * the map, or -1), the count of its data bytes (byte) and the data.
 */
final class Level
{
	private static final int TILE = 16;

	/**
	 * The first actor type of each kind of stage: flying, ground, shooter, platform.
	 */
	private static final int[] KINDS = {0, 8, 13, 18, 34};

	int viewX, viewY, viewWidth, viewHeight;
	int scrollX, scrollY;
	Actor camera;
	int cameraOffsetY;
	final Actor actors = new Actor(-1);
	final Scene scene;

	private TileLayer layer;
	private int cols, rows;
	private byte[] kinds;
	private long nextSecond;

	Level(int stage)
	{
		int entry = stage * 4;
		int kind = GameCanvas.stages[entry + 1];

		GameCanvas.level = this;
		viewWidth = GameCanvas.screenWidth;
		viewHeight = GameCanvas.screenHeight;
		cameraOffsetY = viewHeight >> 1;
		actors.prev = actors.next = actors;

		int next = 0;
		while (KINDS[next] <= kind)
			next++;
		for (int t = kind; t < KINDS[next]; t++)
			SpriteDef.definitions[t].load();

		Stats.coins = GameCanvas.stages[entry + 2];
		Stats.timeLeft = GameCanvas.stages[entry + 3];
		nextSecond = GameCanvas.currentTime() + 1000L;

		try
		{
			DataInputStream in = GameCanvas.openStream(GameCanvas.stages[entry]);
			cols = in.readShort();
			rows = in.readShort();
			int tileset = in.readShort();
			byte[] tiles = new byte[cols * rows];
			in.readFully(tiles);
			kinds = new byte[cols * rows];
			in.readFully(kinds);

			if (tileset != 0)
			{
				layer = new TileLayer(cols, rows, GameCanvas.loadImage(tileset), TILE, TILE);
				for (int i = 0; i < tiles.length; i++)
					layer.setTile(i % cols, i / cols, tiles[i]);
			}

			Actor[] placed = new Actor[in.readShort()];
			int[] owners = new int[placed.length];
			for (int i = 0; i < placed.length; i++)
			{
				Actor actor = placed[i] = new Actor(in.readByte());
				actor.setPosition(in.readShort(), in.readShort());
				actor.flags = in.readByte();
				owners[i] = in.readShort();
				actor.data = new byte[in.readByte()];
				in.readFully(actor.data);
				if (actor.type == kind)
					GameCanvas.player = actor;
				add(actor);
			}
			in.close();

			// The platform view follows the player; a timed stage's view stays where it starts.
			if (kind == 18)
				camera = GameCanvas.player;
			else
			{
				camera = new Actor(-1);
				camera.x = GameCanvas.player.x;
				camera.y = GameCanvas.player.y;
			}

			for (int i = 0; i < placed.length; i++)
				if (owners[i] >= 0)
					placed[i].owner = placed[owners[i]];
			for (int i = 0; i < placed.length; i++)
				placed[i].setState(0);
		}
		catch (Exception e)
		{
			throw new RuntimeException("Unable to load: " + e);
		}

		scene = kind == 18 ? new ScoreScreen() : kind == 0 ? new DayBackdrop() : new SkyBackdrop();
		scene.baseY = bottom();
		scene.load();
		follow();
	}

	final void add(Actor actor)
	{
		actor.prev = actors.prev;
		actor.next = actors;
		actors.prev.next = actor;
		actors.prev = actor;
	}

	/**
	 * The kind of the tile under pixel (px, py); outside the map, nothing.
	 */
	final int tileAt(int px, int py)
	{
		if (px < 0 || py < 0 || px / TILE >= cols || py / TILE >= rows)
			return 0;
		return kinds[py / TILE * cols + px / TILE];
	}

	final int bottom()
	{
		return rows * TILE;
	}

	final void update()
	{
		scene.update();

		if (Stats.timeLeft > 0 && GameCanvas.currentTime() >= nextSecond)
		{
			Stats.timeLeft--;
			nextSecond += 1000L;
		}

		// An actor that unlinks itself keeps its next, so the walk goes on.
		for (Actor actor = actors.next; actor != actors; actor = actor.next)
			actor.update();

		follow();
	}

	/**
	 * Puts the camera a quarter of the view in and cameraOffsetY down, within the tile layer.
	 */
	private void follow()
	{
		scrollX = (camera.x >> 8) - (viewWidth >> 2);
		scrollY = (camera.y >> 8) - cameraOffsetY;

		if (layer != null)
		{
			scrollX = Math.max(0, Math.min(scrollX, cols * TILE - viewWidth));
			scrollY = Math.max(0, Math.min(scrollY, bottom() - viewHeight));
			layer.setPosition(scrollX, scrollY);
		}
		scene.scrollX = scrollX;
	}

	final void paint(Graphics g)
	{
		g.setClip(viewX, viewY, viewWidth, viewHeight);
		scene.drawBackground(g);
		if (layer != null)
			layer.drawTiles(g);
		for (Actor actor = actors.next; actor != actors; actor = actor.next)
			actor.paint(g);
		scene.drawHud(g);
	}
}
