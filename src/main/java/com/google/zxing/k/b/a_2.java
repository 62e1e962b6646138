package com.google.zxing.k.b;

public enum a_2
{

	/**
	 * a() returns these bit values, not the ordinal. Declaration order differs from value order,
	 * so ordinal() cannot stand in for them.
	 */
	L(0x01),
	M(0x00),
	Q(0x03),
	H(0x02);

	private final int c;

	private a_2(int c)
	{
		this.c = c;
	}

	public int a()
	{
		return c;
	}
}
