package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the game canvas full screen and runs its loop.
 */
public final class GameMIDlet extends MIDlet
{
	protected void startApp()
	{
		if (GameCanvas.midlet == null)
		{
			GameCanvas.midlet = this;
			GameCanvas canvas = new GameCanvas();
			canvas.setFullScreenMode(true);
			Display.getDisplay(this).setCurrent(canvas);
			new Thread(canvas).start();
		}
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp(boolean unconditional)
	{
	}
}
