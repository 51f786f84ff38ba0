/*
 * Plays a run through the loop in name order, as a user would, with each test starting where the
 * one before it left the panel or the stage. Stages and their player types follow
 * GameCanvas.stages: stages 0, 2 and 11 use type 18, and stage 1 uses type 0.
 */
package Game;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import static org.junit.Assert.*;

/**
 * A run of the game in order: the story pages, the stages as the loop plays them, how each ends,
 * losing and the end of the game.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StoryTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Play.start();
		Play.toMainMenu(0);
	}

	static void newGame() throws Exception
	{
		Play.go(Play.SOFT1, 6);
		Play.go(Play.SOFT1, 100);
	}

	/**
	 * Waits for the loop to play stage n, with the player of type player.
	 */
	static void playing(int n, int player) throws Exception
	{
		Play.waitFor(() -> GameCanvas.scene == 3 && GameCanvas.stage == n && GameCanvas.player.type == player);
	}

	/**
	 * Puts the player on the first actor of type.
	 */
	static void touch(int type)
	{
		Actor actor = Play.find(type);
		// x and y hold pixels shifted left by 8, so the player takes the actor's pixel position.
		GameCanvas.player.setPosition(actor.x >> 8, actor.y >> 8);
	}

	@Test
	public void a_storyPagesTypeOutAndTurnBothWays() throws Exception
	{
		newGame();
		MenuPanel panel = Play.panel();
		assertEquals(0, panel.page);
		Play.waitFor(() -> panel.typed > 10);
		// wrapText drops one space or break at each split, so the lines rejoined with single
		// spaces are as long as text 38.
		assertEquals(GameCanvas.text(38).length(), String.join(" ", panel.lines).length());

		Play.press(Play.SOFT1);
		assertEquals(1, panel.page);
		assertTrue(panel.typed < 5);
		Play.press(Play.SOFT2);
		assertEquals(0, panel.page);
		Play.go(Play.SOFT2, 5);

		newGame();
		assertEquals(0, Play.panel().page);
		Play.press(Play.SOFT1, Play.SOFT1, Play.SOFT1, Play.SOFT1);
		playing(0, 18);
	}

	@Test
	public void b_thePlatformStagePlaysAndItsExitClearsIt() throws Exception
	{
		Actor player = GameCanvas.player;
		int x = player.x;
		Play.hold(Play.RIGHT, 500);
		assertTrue(player.x > x);
		Play.press(Play.UP);
		Play.waitFor(() -> player.y >> 8 < 200);

		touch(20);
		Play.waitState(20);
		assertEquals(1, GameCanvas.stage);
	}

	@Test
	public void c_aClearedStageIsSavedAndContinuedFromItsFirstPage() throws Exception
	{
		Play.press(Play.SOFT1);
		playing(1, 0);
		// Setting timeLeft to 1 lets the clock run out within about a second. The test expects the
		// stage to end at screen 20 and stage to move on to 2.
		Stats.timeLeft = 1;
		Play.waitState(20);
		assertEquals(2, GameCanvas.stage);

		Play.go(Play.SOFT2, 18);
		Play.go(Play.SOFT2, 21);
		Play.go(Play.SOFT1, 6);
		assertEquals("Continue is offered", 2, Play.panel().count);

		Play.go(Play.SOFT1, 17);
		Play.go(Play.SOFT1, 100);
		assertEquals(0, Play.panel().page);
		// Taking Continue has cleared the saved progress in record store 2.
		assertFalse(GameCanvas.hasProgress(2));
		Play.press(Play.SOFT1, Play.SOFT1, Play.SOFT1);
		playing(2, 18);
	}

	@Test
	public void d_losingTheLastLifeShowsGameOver() throws Exception
	{
		GameCanvas.lives = 0;
		GameCanvas.health = 1;
		touch(19);
		Play.waitState(16);
		Play.go(Play.SOFT1, 5);
	}

	@Test
	public void e_clearingTheLastStageEndsTheGame() throws Exception
	{
		newGame();
		// 11 is the last of the 12 entries in GameCanvas.stages. Clearing it moves stage to 12 and
		// the panel to screen 101.
		GameCanvas.stage = 11;
		Play.press(Play.SOFT1);
		playing(11, 18);

		touch(20);
		Play.waitState(101);
		assertEquals(12, GameCanvas.stage);
		Play.press(Play.SOFT1, Play.SOFT1);
		Play.waitState(22);
		Play.go(Play.SOFT1, 5);
	}
}
