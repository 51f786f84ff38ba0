/*
 * Walks the menu panel from the first splash through the language and sound screens, every entry
 * of the main menu and exit, driving the running loop with real key presses and reading the
 * panel's fields by reflection. The methods run in name order, a_ to e_, and each one starts on
 * the panel screen that the one before it left, so none of them can run alone or in another order.
 */
package Game;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.ulysseo.mad.f;

import static org.junit.Assert.*;

/**
 * The menu screens from the start, played in order as a new user would.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MenuTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Play.start();
	}

	/**
	 * Reads line id of the text file for language straight from the resources, in the same
	 * one-line-per-id layout that GameCanvas.text reads, so a shown text can be matched with its
	 * source.
	 */
	private static String line(int language, int id) throws Exception
	{
		BufferedReader in = new BufferedReader(new InputStreamReader(MenuTest.class.getResourceAsStream("/res/" + language), "UTF-8"));
		for (int i = 0; i < id; i++)
			in.readLine();
		return in.readLine();
	}

	/**
	 * Steps the selection with UP or DOWN until it equals item, then takes it with the left soft
	 * key and waits for screen to open.
	 */
	private static void choose(int item, int screen) throws Exception
	{
		while (Play.panel().selected > item)
			Play.press(Play.UP);
		while (Play.panel().selected < item)
			Play.press(Play.DOWN);
		Play.go(Play.SOFT1, screen);
	}

	@Test
	public void a_splashesPassByThemselvesOrOnTheLeftSoftKey() throws Exception
	{
		long begin = System.currentTimeMillis();
		Play.waitState(2);
		// At least 1300 ms pass before screen 2, so the first splash ends by itself, while the
		// left soft key ends the next splash in under a second.
		assertTrue(System.currentTimeMillis() - begin >= 1300);

		begin = System.currentTimeMillis();
		Play.go(Play.SOFT1, 3);
		assertTrue(System.currentTimeMillis() - begin < 1000);
		Play.waitState(12);
	}

	@Test
	public void b_theLanguageScreenChoosesTheTexts() throws Exception
	{
		Play.go(Play.SOFT2, 9);
		Play.go(Play.SOFT2, 12);

		// Two steps right and one step left must leave selection 1, which the left soft key then
		// makes the language.
		Play.press(Play.RIGHT, Play.RIGHT, Play.LEFT);
		assertEquals(1, Play.panel().selected);
		Play.go(Play.SOFT1, 13);
		assertEquals(1, f.language);
		assertEquals(line(1, 9), Play.panel().text);
	}

	@Test
	public void c_theSoundScreenKeepsTheChoice() throws Exception
	{
		Play.go(Play.SOFT1, 5);
		assertTrue(GameCanvas.soundOn);
		assertTrue(GameCanvas.hasProgress(1));
		assertEquals(line(1, 66), ((String[]) Play.get(MenuPanel.class, Play.panel(), "items"))[0]);
	}

	@Test
	public void d_theMainMenuOpensEachScreen() throws Exception
	{
		choose(0, 6);
		assertEquals("no saved game, no Continue", 1, Play.panel().count);
		Play.go(Play.SOFT2, 5);

		choose(1, 7);
		choose(0, 13);
		Play.go(Play.SOFT2, 7);
		assertFalse(GameCanvas.soundOn);
		choose(1, 14);
		String[] about = Play.panel().lines;
		assertEquals("(v1.0.0)", about[about.length - 1]);
		Play.go(Play.SOFT1, 7);
		Play.go(Play.SOFT2, 5);

		choose(2, 8);
		Thread.sleep(300);
		assertTrue(Play.panel().scroll < 0);
		// Setting scroll far below its end lets the text finish at once, after which the panel
		// returns to screen 5 without a key.
		Play.panel().scroll = -100000;
		Play.waitState(5);

		choose(3, 19);
		Play.go(Play.SOFT1, 5);

		choose(4, 9);
		Play.go(Play.SOFT2, 5);
	}

	@Test
	public void e_exitEndsTheProgram() throws Exception
	{
		choose(4, 9);
		Play.press(Play.SOFT1);
		Play.waitFor(() -> GameCanvas.scene == 4);
	}
}
