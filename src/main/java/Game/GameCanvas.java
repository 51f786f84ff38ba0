package Game;

import java.io.DataInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import com.ulysseo.mad.f;

/**
 * The one canvas: runs the loop and holds the state that every part shares. Resources are files
 * named by their number under /res: texts 0-5 (a language each), maps 70-74, the tune 76, tables
 * 77-134 and images 145-217.
 */
public final class GameCanvas extends Canvas implements Runnable
{
	public static MIDlet midlet;
	public static int screenWidth, screenHeight;
	public static Font font;
	public static int lineHeight;
	public static final Random random = new Random();

	/**
	 * key is the key pressed since the last frame, keys the keys held down: 1 left, 2 right, 4 up,
	 * 8 down, 16 fire, 32 left soft key, 64 right soft key. pointer is -1 while no pointer is down.
	 */
	public static int key, keys, pointer = -1;
	private static int pressed;

	/**
	 * 1 the menu panel runs, 2 stage is to start, 3 a stage is played, 4 exit.
	 */
	public static int scene;
	private static int nextScene;
	private static long sceneTime;

	public static int stage, stageEndCode, stageOver;

	/**
	 * Four ints a stage: its map, its player's actor type, Stats.coins and Stats.timeLeft at the
	 * start (no clock when 0).
	 */
	public static final int[] stages =
	{
		70, 18, 0, 0,
		71, 0, 10, 40,
		74, 18, 0, 0,
		72, 8, 10, 40,
		73, 13, 8, 40,
		70, 18, 0, 0,
		71, 0, 12, 45,
		72, 8, 12, 45,
		73, 13, 10, 45,
		74, 18, 0, 0,
		71, 0, 14, 50,
		70, 18, 0, 0
	};

	public static boolean soundOn;
	public static Level level;
	public static Actor player;
	public static int health, lives, maxHealth;

	private static MenuPanel panel;
	private static String[] strings;
	private static int language = -1;
	private static Player music;

	private static final int TUNES = 76;

	public static long currentTime()
	{
		return System.currentTimeMillis();
	}

	/**
	 * Sets scene once ms have passed. While a change waits, later calls are ignored, so a stage
	 * that is over ends once.
	 */
	public static void scheduleState(int scene, long ms)
	{
		if (nextScene == 0)
		{
			nextScene = scene;
			sceneTime = currentTime() + ms;
		}
	}

	/**
	 * Ends the stage as cleared: stage moves on to the next and the panel opens its pages.
	 */
	public static void reachGoal()
	{
		if (stageOver != 0)
			return;

		stageOver = 1;
		stage++;
		stageEndCode = 101;
		scheduleState(1, 1000L);
	}

	/**
	 * Starts a new run, from the saved stage if there is one.
	 */
	public static void reset()
	{
		byte[] saved = readSave(2);
		stage = saved != null ? saved[0] : 0;
		maxHealth = health = 3;
		lives = 2;
	}

	public void run()
	{
		screenWidth = getWidth();
		screenHeight = getHeight();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		lineHeight = font.getHeight();

		byte[] saved = readSave(1);
		if (saved != null)
		{
			f.b(saved[0]);
			soundOn = saved[1] != 0;
		}

		panel = new MenuPanel();
		panel.changeState(1);
		scene = 1;

		while (scene != 4)
		{
			long start = currentTime();
			key = pressed;
			pressed = 0;

			if (nextScene != 0 && start >= sceneTime)
			{
				scene = nextScene;
				nextScene = 0;
				if (scene == 1)
				{
					level.scene.unload();
					panel.reload();
				}
			}

			switch (scene)
			{
			case 1:
				panel.update();
				break;
			case 2:
				stageOver = 0;
				new Level(stage);
				scene = 3;
				break;
			case 3:
				level.update();
				break;
			}

			repaint();
			serviceRepaints();

			try
			{
				Thread.sleep(Math.max(1L, 50L - (currentTime() - start)));
			}
			catch (InterruptedException e)
			{
			}
		}

		stopMusic();
		midlet.notifyDestroyed();
	}

	protected void paint(Graphics g)
	{
		if (scene == 1)
			panel.paint(g);
		else if (scene == 3)
			level.paint(g);
	}

	protected void keyPressed(int code)
	{
		pressed = keyBit(code);
		keys |= pressed;
	}

	protected void keyReleased(int code)
	{
		keys &= ~keyBit(code);
	}

	private int keyBit(int code)
	{
		if (code == -6)
			return 32;
		if (code == -7)
			return 64;

		switch (getGameAction(code))
		{
		case LEFT:
			return 1;
		case RIGHT:
			return 2;
		case UP:
			return 4;
		case DOWN:
			return 8;
		case FIRE:
			return 16;
		}
		return 0;
	}

	protected void pointerPressed(int x, int y)
	{
		pointer = x;
	}

	protected void pointerReleased(int x, int y)
	{
		pointer = -1;
	}

	public static Image loadImage(int id)
	{
		try
		{
			return Image.createImage("/res/" + id);
		}
		catch (Exception e)
		{
			throw new RuntimeException("Unable to load: " + id);
		}
	}

	public static DataInputStream openStream(int id)
	{
		return new DataInputStream(GameCanvas.class.getResourceAsStream("/res/" + id));
	}

	/**
	 * Text id in the language chosen through f.b: its file holds a line an id, and | stands for a
	 * line break.
	 */
	public static String text(int id)
	{
		if (language != f.language)
		{
			strings = new String[74];
			try
			{
				Reader in = new InputStreamReader(openStream(f.language), "UTF-8");
				StringBuffer line = new StringBuffer();
				for (int c, n = 0; (c = in.read()) != -1;)
				{
					if (c == '\n')
					{
						strings[n++] = line.toString();
						line.setLength(0);
					}
					else
						line.append(c == '|' ? '\n' : (char) c);
				}
				in.close();
			}
			catch (Exception e)
			{
				throw new RuntimeException("Unable to load: " + f.language);
			}
			language = f.language;
		}
		return strings[id];
	}

	/**
	 * Splits s at its line breaks, and between words where a line would be wider than width.
	 */
	public static String[] wrapText(String s, int width)
	{
		Vector lines = new Vector();
		int start = 0, end = -1;

		for (int i = 0; i <= s.length(); i++)
		{
			char c = i < s.length() ? s.charAt(i) : '\n';
			if (c != ' ' && c != '\n')
				continue;

			if (end >= 0 && font.substringWidth(s, start, i - start) > width)
			{
				lines.addElement(s.substring(start, end));
				start = end + 1;
			}
			end = i;

			if (c == '\n')
			{
				lines.addElement(s.substring(start, i));
				start = i + 1;
				end = -1;
			}
		}

		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	public static void drawText(Graphics g, String s, int x, int y, int anchor)
	{
		g.setFont(font);
		g.drawString(s, x, y, anchor);
	}

	public static void drawLines(Graphics g, String[] lines, int x, int y, int anchor)
	{
		for (int i = 0; i < lines.length; i++)
			drawText(g, lines[i], x, y + i * lineHeight, anchor);
	}

	/**
	 * Draws frame frame of an image that holds frames equal frames side by side.
	 */
	public static void drawSprite(Graphics g, Image image, int frames, int frame, int transform, int x, int y, int anchor)
	{
		int w = image.getWidth() / frames;
		g.drawRegion(image, frame * w, 0, w, image.getHeight(), transform, x, y, anchor);
	}

	/**
	 * Draws the picture and, below it after gap pixels, the first chars characters of lines into
	 * the box, moved up by offset pixels once they no longer fit. With pong the picture swings
	 * from side to side. Returns true when offset has reached what the text needs.
	 */
	public static boolean scrollLines(Graphics g, String[] lines, int offset, int chars, int x, int y, int w, int h, Image image, boolean pong, int gap)
	{
		int shown = 0;
		for (int c = chars; shown < lines.length && c > 0; shown++)
			c -= lines[shown].length() + 1;

		int overflow = shown * lineHeight - h;
		if (image != null)
			overflow += image.getHeight() + gap;

		g.setClip(x, y, w, h);
		y -= Math.max(0, Math.min(offset, overflow));

		if (image != null)
		{
			int room = w - image.getWidth();
			int px = room / 2;
			if (pong && room > 0)
			{
				px = (int) (currentTime() / 40 % (room * 2));
				if (px > room)
					px = room * 2 - px;
			}
			g.drawImage(image, x + px, y, Graphics.TOP | Graphics.LEFT);
			y += image.getHeight() + gap;
		}

		for (int i = 0, c = chars; i < shown; i++)
		{
			drawText(g, lines[i].substring(0, Math.min(c, lines[i].length())), x + w / 2, y, Graphics.TOP | Graphics.HCENTER);
			c -= lines[i].length() + 1;
			y += lineHeight;
		}

		g.setClip(0, 0, screenWidth, screenHeight);
		return offset >= overflow;
	}

	/**
	 * Plays tune id, looped, while the sound is on.
	 */
	public static void playMusic(int id)
	{
		if (!soundOn || music != null)
			return;

		try
		{
			music = Manager.createPlayer(openStream(TUNES + id), "audio/midi");
			music.setLoopCount(-1);
			music.start();
		}
		catch (Exception e)
		{
			music = null;
		}
	}

	public static void stopMusic()
	{
		if (music != null)
		{
			music.close();
			music = null;
		}
	}

	/**
	 * Saves record store n: 1 the settings (language, sound), 2 the progress (the next stage).
	 */
	public static void save(int n)
	{
		byte[] data = n == 1 ? new byte[] {(byte) f.language, (byte) (soundOn ? 1 : 0)} : new byte[] {(byte) stage};

		try
		{
			RecordStore store = RecordStore.openRecordStore("save" + n, true);
			if (store.getNumRecords() == 0)
				store.addRecord(data, 0, data.length);
			else
				store.setRecord(1, data, 0, data.length);
			store.closeRecordStore();
		}
		catch (Exception e)
		{
		}
	}

	private static byte[] readSave(int n)
	{
		try
		{
			RecordStore store = RecordStore.openRecordStore("save" + n, false);
			byte[] data = store.getRecord(1);
			store.closeRecordStore();
			return data;
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static boolean hasProgress(int n)
	{
		return readSave(n) != null;
	}

	public static void clearProgress(int n)
	{
		try
		{
			RecordStore.deleteRecordStore("save" + n);
		}
		catch (Exception e)
		{
		}
	}
}
