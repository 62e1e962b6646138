/*
 * Encodes UPC-A by rewriting the digits as a 13-digit EAN-13 string, then leaves further checks
 * and all drawing to an EAN13Writer that this writer keeps for its whole lifetime.
 */
package com.google.zxing.i;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.oned.EAN13Writer;

import java.util.Map;

public final class UPCAWriter implements Writer
{

	private final EAN13Writer subWriter;

	public UPCAWriter()
	{
		subWriter = new EAN13Writer();
	}

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
	{
		return encode(contents, format, width, height, null);
	}

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints)
	{

		if (format != BarcodeFormat.UPC_A)
		{
			throw new IllegalArgumentException("Can only encode UPC-A, but got " + format);
		}
		return subWriter.encode(preencode(contents), BarcodeFormat.EAN_13, width, height, hints);
	}

	private static String preencode(String contents)
	{
		int length = contents.length();
		if (length == 11)
		{
			// No check digit present, calculate it and add it
			int sum = 0;
			for (int i = 0; i < 11; i++)
			{
				sum += (contents.charAt(i) - '0') * (i % 2 == 0 ? 3 : 1);
			}
			// Weights are 3 on even indices and 1 on odd ones; for 03600029145 the sum is 42 + 16
			// = 58, and (1000 - 58) % 10 = 2 gives 036000291452. The largest possible sum is 207,
			// so starting from 1000 keeps the remainder non-negative.
			contents += (1000 - sum) % 10;
		}
		else if (length != 12)
		{
			throw new IllegalArgumentException(
					"Requested contents should be 11 or 12 digits long, but got " + contents.length());
		}
		// A leading 0 makes the 13-digit string that the EAN-13 writer encodes.
		return '0' + contents;
	}

}
