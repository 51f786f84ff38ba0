package Game;

/**
 * A layer of the stage. Its position is the scroll position that it is drawn from.
 */
abstract class Layer
{
	private int x, y;
	private final int height;

	Layer(int width, int height)
	{
		this.height = height;
	}

	final void setPosition(int x, int y)
	{
		this.x = x;
		this.y = y;
	}

	final int getX()
	{
		return x;
	}

	final int getY()
	{
		return y;
	}

	final int getHeight()
	{
		return height;
	}
}
