/*
 * Starts the game twice on file-backed record stores under a fresh user.home. The first run
 * chooses language 2, turns the sound on and clears stage 0. The test then checks that the second
 * start reads these back and continues at stage 1.
 */
package Game;

import java.io.File;

import org.junit.Test;

import com.ulysseo.mad.f;

import static org.junit.Assert.*;

/**
 * The settings and the progress stay in the record store from one start to the next.
 */
public class SaveTest
{
	private static void delete(File file)
	{
		File[] files = file.listFiles();
		if (files != null)
			for (File each : files)
				delete(each);
		file.delete();
	}

	@Test
	public void settingsAndProgressAreKeptAcrossStarts() throws Exception
	{
		delete(new File("target/home"));
		System.setProperty("user.home", "target/home");
		Play.start("file");
		Play.toMainMenu(2);
		assertTrue(GameCanvas.soundOn == false);
		Play.press(Play.DOWN, Play.SOFT1);
		Play.waitState(7);
		Play.go(Play.SOFT1, 13);
		Play.go(Play.SOFT1, 7);

		Play.go(Play.SOFT2, 5);
		Play.press(Play.UP);
		StoryTest.newGame();
		Play.press(Play.SOFT1, Play.SOFT1, Play.SOFT1, Play.SOFT1);
		StoryTest.playing(0, 18);
		StoryTest.touch(20);
		Play.waitState(20);
		Play.go(Play.SOFT2, 18);

		// Scene 4 ends the loop. Clearing midlet lets startApp build a new canvas, and resetting
		// the language, sound and stage leaves only the stores to restore them.
		GameCanvas.scene = 4;
		Play.waitFor(() -> org.microemu.MIDletBridge.getMIDletContext(GameCanvas.midlet) == null);
		GameCanvas.midlet = null;
		f.b(0);
		GameCanvas.soundOn = false;
		GameCanvas.stage = 0;

		Play.start("file");
		assertEquals(2, f.language);
		assertTrue(GameCanvas.soundOn);
		Play.press(Play.SOFT1, Play.SOFT1, Play.SOFT1);
		Play.waitState(12);
		Play.go(Play.SOFT1, 13);
		assertEquals("the cursor starts at the saved sound choice", 1, Play.panel().selected);
		Play.go(Play.SOFT1, 5);
		Play.go(Play.SOFT1, 6);
		Play.go(Play.SOFT1, 17);
		Play.press(Play.SOFT1);
		StoryTest.playing(1, 0);
	}
}
