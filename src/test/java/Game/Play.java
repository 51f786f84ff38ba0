package Game;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import static org.junit.Assert.assertTrue;

/**
 * Starts the game in MicroEmulator's headless device, as its JAD describes it, and plays it
 * through the canvas's own key handlers.
 */
final class Play
{
	static final int LEFT = 1, RIGHT = 2, UP = 4, DOWN = 8, FIRE = 16, SOFT1 = 32, SOFT2 = 64;

	interface Condition
	{
		boolean holds() throws Exception;
	}

	private static Graphics screen;

	static void start(String... rms) throws Exception
	{
		String[] args = {"--rms", rms.length > 0 ? rms[0] : "memory", "--appclassloader", "system", "Game.GameMIDlet", "--propertiesjad", "game.jad"};
		org.microemu.app.Headless.main(args);
		waitFor(() -> GameCanvas.scene == 1 && state() == 1);
	}

	/**
	 * Loads stage n of a new run as the loop does, while the loop runs the menu panel; the test
	 * then plays its frames.
	 */
	static Level stage(int n) throws Exception
	{
		waitFor(() -> GameCanvas.scene == 1 && (Integer) get(GameCanvas.class, null, "nextScene") == 0);
		GameCanvas.reset();
		GameCanvas.stageOver = 0;
		GameCanvas.keys = 0;
		screen = Image.createImage(GameCanvas.screenWidth, GameCanvas.screenHeight).getGraphics();
		GameCanvas.stage = n;
		new Level(GameCanvas.stage);
		return GameCanvas.level;
	}

	/**
	 * Updates and paints n frames of the level.
	 */
	static void frames(int n)
	{
		for (int i = 0; i < n; i++)
		{
			GameCanvas.level.update();
			GameCanvas.level.paint(screen);
		}
	}

	/**
	 * Holds the keys for one frame of the level.
	 */
	static void tap(int bits)
	{
		GameCanvas.keys = bits;
		frames(1);
		GameCanvas.keys = 0;
	}

	/**
	 * The first actor of type in the level, or null.
	 */
	static Actor find(int type)
	{
		for (Actor actor = GameCanvas.level.actors.next; actor != GameCanvas.level.actors; actor = actor.next)
			if (actor.type == type)
				return actor;
		return null;
	}

	static GameCanvas canvas()
	{
		return (GameCanvas) Display.getDisplay(GameCanvas.midlet).getCurrent();
	}

	static int code(int bit)
	{
		switch (bit)
		{
		case SOFT1:
			return -6;
		case SOFT2:
			return -7;
		case LEFT:
			return canvas().getKeyCode(Canvas.LEFT);
		case RIGHT:
			return canvas().getKeyCode(Canvas.RIGHT);
		case UP:
			return canvas().getKeyCode(Canvas.UP);
		case DOWN:
			return canvas().getKeyCode(Canvas.DOWN);
		}
		return canvas().getKeyCode(Canvas.FIRE);
	}

	/**
	 * Presses and releases each key, a few frames apart.
	 */
	static void press(int... bits) throws Exception
	{
		GameCanvas canvas = canvas();
		for (int bit : bits)
		{
			int code = code(bit);
			canvas.keyPressed(code);
			Thread.sleep(120);
			canvas.keyReleased(code);
			Thread.sleep(60);
		}
	}

	/**
	 * Presses a key and waits for the panel to open screen.
	 */
	static void go(int bit, int screen) throws Exception
	{
		press(bit);
		waitState(screen);
	}

	static void hold(int bit, long ms) throws Exception
	{
		canvas().keyPressed(code(bit));
		Thread.sleep(ms);
		canvas().keyReleased(code(bit));
	}

	static void waitFor(Condition condition) throws Exception
	{
		long end = System.currentTimeMillis() + 15000;
		while (!condition.holds())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/**
	 * Waits for the panel to open screen n, and for the frame that builds it to end.
	 */
	static void waitState(int n) throws Exception
	{
		waitFor(() -> state() == n);
		Thread.sleep(100);
	}

	static Object get(Class<?> type, Object owner, String name) throws Exception
	{
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	static int state() throws Exception
	{
		return (Integer) get(MenuPanel.class, null, "state");
	}

	static MenuPanel panel() throws Exception
	{
		return (MenuPanel) get(GameCanvas.class, null, "panel");
	}

	/**
	 * From the first splash to the main menu: the splashes, language frame language, sound off.
	 */
	static void toMainMenu(int language) throws Exception
	{
		press(SOFT1, SOFT1, SOFT1);
		waitState(12);
		for (int i = 0; i < language; i++)
			press(RIGHT);
		go(SOFT1, 13);
		go(SOFT2, 5);
	}
}
