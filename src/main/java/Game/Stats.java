package Game;

/**
 * The counters of the stage being played.
 */
final class Stats
{
	static int fuel, coins, spawnTimer, timeLeft;
}
