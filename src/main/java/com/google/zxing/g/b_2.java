package com.google.zxing.g;

import java.util.Arrays;

/**
 * A grid of bits, x counted from the left and y from the top. A set bit is a dark module.
 */
public final class b_2
{
	private final int a;
	private final int b;
	private final boolean[][] c;

	public b_2(int width, int height)
	{
		a = width;
		b = height;
		c = new boolean[height][width];
	}

	public int getWidth()
	{
		return a;
	}

	public int getHeight()
	{
		return b;
	}

	public boolean get(int x, int y)
	{
		return c[y][x];
	}

	/**
	 * Sets every bit of the width x height region whose top-left corner is (left, top).
	 */
	public void a(int left, int top, int width, int height)
	{
		for (int y = top; y < top + height; y++)
		{
			Arrays.fill(c[y], left, left + width, true);
		}
	}
}
