package com.google.zxing.i;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

public final class UPCEWriter extends UPCEANWriter
{

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints)
	{
		if (format != BarcodeFormat.UPC_E)
		{
			throw new IllegalArgumentException("Can only encode UPC_E, but got " + format);
		}
		return super.encode(contents, format, width, height, hints);
	}

	@Override
	public boolean[] encode(String contents)
	{
		if (contents.length() != 8)
		{
			throw new IllegalArgumentException("Requested contents should be 8 digits long, but got " + contents.length());
		}

		// The eighth digit selects the entry of UPCEParities.CHECK_DIGIT_ENCODINGS whose bits steer digits 1 to 6. Digit 0 is not
		// encoded.
		int firstDigit = Integer.parseInt(contents.substring(7, 8));
		int parities = UPCEParities.CHECK_DIGIT_ENCODINGS[firstDigit];
		boolean[] result = new boolean[51];
		int pos = 0;

		pos += appendPattern(result, pos, UPCEANPatterns.START_END_PATTERN, true);

		for (int i = 1; i <= 6; i++)
		{
			int digit = Integer.parseInt(contents.substring(i, i + 1));
			// This parses as (parities >> (6-i)) & 1. A set bit moves the digit's index into UPCEANPatterns.L_AND_G_PATTERNS
			// up by 10.
			if ((parities >> 6 - i & 1) == 1)
			{
				digit += 10;
			}
			pos += appendPattern(result, pos, UPCEANPatterns.L_AND_G_PATTERNS[digit], false);
		}

		// The return value is unused because nothing is written after the end pattern.
		appendPattern(result, pos, UPCEANPatterns.END_PATTERN, false);

		return result;
	}

}
