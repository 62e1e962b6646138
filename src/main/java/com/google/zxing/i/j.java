package com.google.zxing.i;

/**
 * EAN-13 writer: 13 digits to 95 modules. The first digit is not drawn; it picks the sets of
 * digits 2 to 7.
 */
public final class j extends r
{
	/**
	 * Indexed by the first digit. Bits 5 to 0 stand for digits 2 to 7; a set bit draws that
	 * digit from set B, a clear one from set A.
	 */
	private static final int[] a = {0b000000, 0b001011, 0b001101, 0b001110, 0b010011, 0b011001, 0b011100,
			0b010101, 0b010110, 0b011010};

	@Override
	public boolean[] a(String contents)
	{
		int parities = a[Integer.parseInt(contents.substring(0, 1))];
		boolean[] result = new boolean[95];
		int pos = a(result, 0, q.a, true);

		// The centre guard comes before digit 8. The right half uses set C: the set A widths,
		// starting with a bar.
		for (int i = 1; i <= 12; i++)
		{
			if (i == 7)
			{
				pos += a(result, pos, q.b, false);
			}
			int digit = Integer.parseInt(contents.substring(i, i + 1));
			if (i <= 6 && (parities >> 6 - i & 1) == 1)
			{
				digit += 10;
			}
			pos += a(result, pos, q.e[digit], i > 6);
		}

		a(result, pos, q.a, true);
		return result;
	}
}
