package com.google.zxing.i;

/**
 * UPC-E parity table.
 */
public final class UPCEParities
{
	/**
	 * Indexed by the check digit of a number system 0 code. Bits 5 to 0 stand for the six encoded
	 * digits, left to right; a set bit draws that digit from set B (even parity), a clear one
	 * from set A.
	 */
	static final int[] CHECK_DIGIT_ENCODINGS = {0b111000, 0b110100, 0b110010, 0b110001, 0b101100, 0b100110, 0b100011, 0b101010,
			0b101001, 0b100101};

	private UPCEParities()
	{
	}
}
