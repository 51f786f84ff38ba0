/*
 * Stand-in for the publisher's library class com.ulysseo.mad.f, which no registry serves. It holds
 * only what the game uses: b(n) chooses language n, the frame picked on the language strip, and
 * language holds the choice for the game's texts.
 */
package com.ulysseo.mad;

public final class f
{
	public static int language;

	public static void b(int n)
	{
		language = n;
	}
}
