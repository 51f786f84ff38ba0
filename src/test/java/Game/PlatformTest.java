/*
 * Checks the platform rules of stage 0 by building its Level directly and stepping update and
 * paint frame by frame, while the loop thread keeps running the menu panel. Actors are found by
 * type and placed by pixel. Their x and y hold pixels shifted left by 8, so >> 8 reads the pixel,
 * and 207 is the y the player stands at after stage(). Each test calls stage() first, so a fresh
 * run and map keep the methods independent of their order.
 */
package Game;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The platform stage's rules, on the first stage's map.
 */
public class PlatformTest
{
	private static Actor player;

	@BeforeClass
	public static void start() throws Exception
	{
		Play.start();
	}

	/**
	 * Play.stage first waits out any scene change still pending, such as the one an earlier
	 * cleared stage scheduled, and then resets the run to 2 lives and 3 health.
	 */
	private static void stage() throws Exception
	{
		Play.stage(0);
		player = GameCanvas.player;
		Play.frames(2);
	}

	/**
	 * Returns the smallest top y seen over frames frames, which is the highest point reached,
	 * since y grows downward.
	 */
	private static int lowest(int frames)
	{
		int top = player.y >> 8;
		for (int i = 0; i < frames; i++)
		{
			Play.frames(1);
			top = Math.min(top, player.y >> 8);
		}
		return top;
	}

	@Test
	public void walksJumpsDucksAndStopsAtWalls() throws Exception
	{
		stage();
		assertEquals(207, player.y >> 8);
		assertTrue((player.flags & 0x40) != 0);

		GameCanvas.keys = Play.RIGHT;
		Play.frames(10);
		assertEquals(1, player.state);
		assertTrue(player.x >> 8 > 60);

		// The player starts 30 pixels short of column 27 and must stop at x 431, one pixel before
		// 432, where that column begins.
		player.setPosition(27 * 16 - 30, 207);
		Play.frames(30);
		assertEquals(27 * 16 - 1, player.x >> 8);
		assertEquals(207, player.y >> 8);

		Play.tap(Play.UP);
		assertTrue(lowest(30) < 207 - 30);
		assertEquals(207, player.y >> 8);
		assertEquals(0, player.state);

		GameCanvas.keys = Play.DOWN;
		Play.frames(2);
		assertEquals(2, player.state);
		assertEquals(12, player.animation.frameHeight);
		GameCanvas.keys = 0;
		Play.frames(2);
		assertEquals(0, player.state);
	}

	@Test
	public void landsOnAFloorFromBelowAndTakesItsCoins() throws Exception
	{
		stage();
		// From x 120 the jump passes up through a floor and lands on it at y 175, 32 pixels or two
		// tiles above the ground. Stage 0 starts with 0 coins, so any coin taken counts.
		player.setPosition(120, 207);
		Play.tap(Play.UP);
		Play.frames(30);
		assertEquals(175, player.y >> 8);
		assertEquals(0, player.state);
		assertTrue(Stats.coins >= 1);
	}

	@Test
	public void fallingOffTheMapCostsALifeAndReturnsToTheLastFloor() throws Exception
	{
		stage();
		player.setPosition(470, 207);
		GameCanvas.keys = Play.RIGHT;
		Play.frames(3);
		GameCanvas.keys = 0;
		Play.frames(40);
		// reset gave 2 lives, so 1 left means the fall cost one life, while health stays at 3.
		assertEquals(1, GameCanvas.lives);
		assertEquals(3, GameCanvas.health);
		assertTrue(player.x >> 8 < 480);
		assertEquals(207, player.y >> 8);
	}

	@Test
	public void guardsHurtAndTheLastLifeEndsInGameOver() throws Exception
	{
		stage();
		Actor guard = Play.find(19);
		player.setPosition(guard.x >> 8, 207);
		Play.frames(1);
		assertEquals(2, GameCanvas.health);
		Play.frames(5);
		assertEquals("no second hit while blinking", 2, GameCanvas.health);

		// Clearing hitTimer ends the blinking so the next touch can hurt at once. At health 1 the
		// hit costs a life and refills health to 3.
		GameCanvas.health = 1;
		player.hitTimer = 0;
		player.setPosition(guard.x >> 8, 207);
		Play.frames(1);
		assertEquals(1, GameCanvas.lives);
		assertEquals(3, GameCanvas.health);

		GameCanvas.lives = 0;
		GameCanvas.health = 1;
		player.hitTimer = 0;
		player.setPosition(guard.x >> 8, 207);
		Play.frames(1);
		// With no lives left the player goes to state 8, and within 60 frames the stage ends with
		// code 16.
		assertEquals(8, player.state);
		for (int i = 0; i < 60 && GameCanvas.stageOver == 0; i++)
			Play.frames(1);
		assertEquals(16, GameCanvas.stageEndCode);
	}

	@Test
	public void attacksBeatAGuardInTwoHits() throws Exception
	{
		stage();
		Actor guard = Play.find(19);
		for (int hit = 0; hit < 2; hit++)
		{
			player.setPosition(320, 207);
			guard.setPosition(332, 207);
			Play.tap(Play.FIRE);
			Play.frames(10);
			player.hitTimer = 0;
		}
		Play.frames(40);
		// After 40 more frames find returns null, so no actor of type 19 is left in the level's
		// list.
		assertNull(Play.find(19));
	}

	@Test
	public void aHeartGivesALifeAndFullHealth() throws Exception
	{
		stage();
		GameCanvas.health = 1;
		Actor heart = Play.find(23);
		player.setPosition(heart.x >> 8, heart.y >> 8);
		Play.frames(1);
		assertEquals(3, GameCanvas.lives);
		assertEquals(3, GameCanvas.health);
		assertNull(Play.find(23));
	}

	@Test
	public void aSpringReachedFromTheFloorThrowsThePlayerOntoTheLedgeAbove() throws Exception
	{
		stage();
		Actor spring = Play.find(26);
		player.setPosition((spring.x >> 8) - 16, 207);
		GameCanvas.keys = Play.UP | Play.RIGHT;
		Play.frames(4);
		GameCanvas.keys = 0;
		Play.frames(30);
		assertEquals(143, player.y >> 8);
	}

	@Test
	public void spikesHurtOnlyWhileShown() throws Exception
	{
		stage();
		Actor spikes = Play.find(30);
		// Holding the last frame with a large pauseCounter keeps the spikes from hurting over ten
		// frames. Once they are released, the hit comes within 200 frames, while the spikes are
		// visible.
		spikes.animation.selectFrame(spikes.animation.frameCount - 1);
		spikes.animation.pauseCounter = 1000;
		player.setPosition(spikes.x >> 8, 207);
		Play.frames(10);
		assertEquals(3, GameCanvas.health);

		spikes.animation.pauseCounter = 0;
		for (int i = 0; i < 200 && GameCanvas.health == 3; i++)
			Play.frames(1);
		assertEquals(2, GameCanvas.health);
		assertTrue(spikes.animation.visible);
	}

	@Test
	public void theLeverOpensTheGate() throws Exception
	{
		stage();
		Actor gate = Play.find(32);
		player.setPosition((gate.x >> 8) - 30, 207);
		GameCanvas.keys = Play.RIGHT;
		Play.frames(20);
		assertTrue(player.x < gate.x);

		// The lever is actor type 33. FIRE beside it turns the gate to frame 1, after which
		// walking right takes the player more than a tile past it (16 << 8 in fixed point).
		player.setPosition((Play.find(33).x >> 8) - 4, 207);
		Play.tap(Play.FIRE);
		Play.frames(10);
		assertEquals(1, gate.animation.frameIndex);

		GameCanvas.keys = Play.RIGHT;
		Play.frames(20);
		assertTrue(player.x > gate.x + (16 << 8));
	}

	@Test
	public void theSwitchRaisesTheBridgeOverTheGap() throws Exception
	{
		stage();
		Actor bridge = Play.find(28);
		player.setPosition(Play.find(21).x >> 8, 207);
		Play.frames(12);
		assertEquals(1, bridge.state);
		assertEquals(2, bridge.animation.frameIndex);

		GameCanvas.keys = Play.RIGHT;
		Play.frames(30);
		assertTrue(player.x >> 8 > 530);
		assertEquals(207, player.y >> 8);
		assertEquals(2, GameCanvas.lives);
	}

	@Test
	public void theLauncherLeavesAndShowsItsPartner() throws Exception
	{
		stage();
		Actor launcher = null, partner = null;
		// The launcher is the type 21 actor whose owner, resolved from the map's owner index, is
		// also of type 21. That owner is its partner, hidden at the start.
		for (Actor actor = GameCanvas.level.actors.next; actor != GameCanvas.level.actors; actor = actor.next)
			if (actor.type == 21 && actor.owner != null && actor.owner.type == 21)
				launcher = actor;
		partner = launcher.owner;
		assertFalse(partner.animation.visible);

		player.setPosition(launcher.x >> 8, 207);
		Play.frames(2);
		assertEquals(9, player.state);
		assertTrue(partner.animation.visible);

		Play.frames(40);
		assertEquals(8, launcher.state);
		assertEquals(0, player.state);
		assertFalse(launcher.animation.visible);
	}

	@Test
	public void theExitClearsTheStage() throws Exception
	{
		stage();
		Actor exit = Play.find(20);
		player.setPosition(exit.x >> 8, 207);
		Play.frames(1);
		assertEquals(1, GameCanvas.stage);
		assertEquals(101, GameCanvas.stageEndCode);
		// A second frame on the exit leaves stage at 1, because reachGoal returns at once while
		// stageOver is set.
		Play.frames(1);
		assertEquals("cleared once", 1, GameCanvas.stage);
	}
}
