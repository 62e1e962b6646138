package com.google.zxing.k.b;

public enum ErrorCorrectionLevel
{

	/**
	 * getBits() returns these bit values, not the ordinal. Declaration order differs from value order,
	 * so ordinal() cannot stand in for them.
	 */
	L(0x01),
	M(0x00),
	Q(0x03),
	H(0x02);

	private final int bits;

	private ErrorCorrectionLevel(int bits)
	{
		this.bits = bits;
	}

	public int getBits()
	{
		return bits;
	}
}
