package com.google.zxing.i;

import com.google.zxing.a_2;
import com.google.zxing.c_2;
import com.google.zxing.g.b_2;

import java.util.Map;

public final class t extends r
{

	@Override
	public b_2 a(String contents, a_2 format, int width, int height, Map<c_2, ?> hints)
	{
		if (format != a_2.UPC_E)
		{
			throw new IllegalArgumentException("Can only encode UPC_E, but got " + format);
		}
		return super.a(contents, format, width, height, hints);
	}

	@Override
	public boolean[] a(String contents)
	{
		if (contents.length() != 8)
		{
			throw new IllegalArgumentException("Requested contents should be 8 digits long, but got " + contents.length());
		}

		// The eighth digit selects the entry of s.f whose bits steer digits 1 to 6. Digit 0 is not
		// encoded.
		int firstDigit = Integer.parseInt(contents.substring(7, 8));
		int parities = s.f[firstDigit];
		boolean[] result = new boolean[51];
		int pos = 0;

		pos += a(result, pos, q.a, true);

		for (int i = 1; i <= 6; i++)
		{
			int digit = Integer.parseInt(contents.substring(i, i + 1));
			// This parses as (parities >> (6-i)) & 1. A set bit moves the digit's index into q.e
			// up by 10.
			if ((parities >> 6 - i & 1) == 1)
			{
				digit += 10;
			}
			pos += a(result, pos, q.e[digit], false);
		}

		// The return value is unused because nothing is written after the end pattern.
		a(result, pos, q.c, false);

		return result;
	}

}
