/*
 * Tests the timed stages by starting the game once, loading a stage, placing actors on the player
 * and stepping frames. It then checks the clock, fuel, coins, health and positions. Every test
 * shares the static game state, so each one first loads its own stage through stage(n).
 */
package Game;

import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.*;

/**
 * The timed stages' rules: the clock, the flying, ground and shooter players, their enemies and
 * pick-ups.
 */
public class TimedTest
{
	/**
	 * This is reread after every stage load, because the tests compare against the player of the
	 * current stage.
	 */
	private static Actor player;

	@BeforeClass
	public static void start() throws Exception
	{
		Play.start();
	}

	private static void stage(int n) throws Exception
	{
		Play.stage(n);
		player = GameCanvas.player;
		Stats.spawnTimer = 1000;
	}

	/**
	 * Adds an actor of type at the player's place, as the stage's spawners do.
	 */
	private static Actor meet(int type)
	{
		Actor actor = new Actor(type);
		actor.flags = 4;
		// The actor takes the player's coordinates, so the two overlap on the next frame.
		actor.x = player.x;
		actor.y = player.y;
		actor.setState(0);
		GameCanvas.level.add(actor);
		return actor;
	}

	@Test
	public void theClockCountsDownAndItsEndClearsTheStage() throws Exception
	{
		stage(1);
		assertEquals(40, Stats.timeLeft);
		long begin = System.currentTimeMillis();
		// Steps one frame every 20 ms for up to 3 s of wall time until the count leaves 40. The
		// check after the loop shows the clock follows real time, not frames.
		while (Stats.timeLeft == 40 && System.currentTimeMillis() - begin < 3000)
		{
			Play.frames(1);
			Thread.sleep(20);
		}
		assertEquals(39, Stats.timeLeft);
		assertTrue("once a second", System.currentTimeMillis() - begin >= 900);

		// A zero clock ends the stage. The loop then polls for up to 50 frames, 50 ms apart, until
		// stageOver is set.
		Stats.timeLeft = 0;
		for (int i = 0; i < 50 && GameCanvas.stageOver == 0; i++)
		{
			Play.frames(1);
			Thread.sleep(50);
		}
		assertEquals(2, GameCanvas.stage);
		assertEquals(101, GameCanvas.stageEndCode);
	}

	@Test
	public void theFlyingPlayerMovesWhileTargetsRemainAndBurnsFuel() throws Exception
	{
		stage(1);
		Play.frames(1);
		int fuel = Stats.fuel;
		int x = player.x;
		GameCanvas.keys = Play.RIGHT | Play.UP;
		Play.frames(5);
		// Five frames with keys held burn 100 fuel, which is 20 per frame.
		assertEquals(fuel - 100, Stats.fuel);
		assertTrue(player.x > x);
		GameCanvas.keys = 0;

		Stats.fuel = 10000;
		meet(7);
		Play.frames(1);
		assertEquals(9, Stats.coins);
		// 10000 minus 20 for the frame plus 1280 from the pick-up gives 11260.
		assertEquals(10000 - 20 + 1280, Stats.fuel);

		Actor enemy = meet(1);
		Play.frames(1);
		assertEquals(2, GameCanvas.health);
		assertEquals("its marker", 5, enemy.owner.type);

		Stats.coins = 0;
		x = player.x;
		GameCanvas.keys = Play.RIGHT;
		Play.frames(5);
		assertEquals(x, player.x);
		GameCanvas.keys = 0;
	}

	@Test
	public void groundRammersPushAndHurtAndPickUpsLowerTheCount() throws Exception
	{
		stage(3);
		Play.frames(1);
		int x = player.x;
		meet(9);
		Play.frames(1);
		assertEquals(2, GameCanvas.health);
		assertTrue(player.x < x);

		meet(12);
		Play.frames(1);
		assertEquals(9, Stats.coins);
	}

	@Test
	public void theShooterFiresAtTheCostOfFuelAndItsHitsCount() throws Exception
	{
		stage(4);
		Play.frames(1);
		Actor shot = meet(16);
		// Positions are scaled by 256, so this lifts the shot 60 units above the player.
		shot.y -= 60 << 8;
		int fuel = Stats.fuel;
		Play.tap(Play.FIRE);
		Play.frames(1);
		assertSame("a shot the missile does not touch stays", shot, Play.find(16));
		shot.unlink();
		Actor missile = Play.find(14);
		assertNotNull(missile);
		assertEquals(fuel - 768, Stats.fuel);

		Actor enemy = new Actor(15);
		enemy.flags = 4;
		// The enemy sits 20 units ahead of the missile, on the same row.
		enemy.x = missile.x + (20 << 8);
		enemy.y = missile.y;
		enemy.setState(0);
		GameCanvas.level.add(enemy);
		Play.frames(10);
		assertNull(Play.find(15));
		assertEquals(7, Stats.coins);

		meet(16);
		Play.frames(1);
		assertEquals(2, GameCanvas.health);
	}
}
