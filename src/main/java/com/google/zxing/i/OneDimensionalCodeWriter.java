/*
 * Turns a subclass's module pattern into a barcode image. The five-argument encode checks the
 * input, takes the side margin from the MARGIN hint or from getDefaultMargin, asks the subclass
 * for the boolean pattern and passes it to renderResult, which widens it to the requested size.
 * The four-argument encode goes through the same path with no hints. Subclasses use appendPattern
 * to fill their pattern array run by run.
 */
package com.google.zxing.i;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.Writer;
import com.google.zxing.common.BitMatrix;

import java.util.Map;

/**
 * Base for one-dimensional writers. Subclasses supply the module pattern through encode(String), and
 * this class scales it into a one-row-high bit matrix.
 */
public abstract class OneDimensionalCodeWriter implements Writer
{
	/**
	 * Returns one entry per module, true for a dark module; its length plus the margin sets the
	 * narrowest image renderResult will produce.
	 */
	public abstract boolean[] encode(String contents);

	public int getDefaultMargin()
	{
		return 10;
	}

	@Override
	public final BitMatrix encode(String contents, BarcodeFormat format, int width, int height)
	{
		return encode(contents, format, width, height, null);
	}

	@Override
	public BitMatrix encode(String contents, BarcodeFormat format, int width, int height, Map<EncodeHintType, ?> hints)
	{

		if (contents.isEmpty())
		{
			throw new IllegalArgumentException("Found empty contents");
		}

		if (width < 0 || height < 0)
		{
			throw new IllegalArgumentException("Negative size is not allowed. Input: " + width + 'x' + height);
		}

		int sidesMargin = getDefaultMargin();
		if (hints != null && hints.containsKey(EncodeHintType.MARGIN))
		{
			// The hint value is read through toString, so an Integer or a numeric String both
			// work, and anything else makes parseInt throw NumberFormatException.
			sidesMargin = Integer.parseInt(hints.get(EncodeHintType.MARGIN).toString());
		}

		boolean[] code = encode(contents);
		return renderResult(code, width, height, sidesMargin);
	}

	private static BitMatrix renderResult(boolean[] code, int width, int height, int sidesMargin)
	{
		int inputWidth = code.length;

		int fullWidth = inputWidth + sidesMargin;
		// Example: 95 modules and margin 10 give fullWidth 105; a requested width of 300 gives
		// multiple 2 and leftPadding (300-190)/2 = 55, while a width of 50 is raised to 105 with
		// multiple 1 and padding 5.
		int outputWidth = Math.max(width, fullWidth);
		// A height of 0 becomes 1, and each dark module fills the full height.
		int outputHeight = Math.max(1, height);

		int multiple = outputWidth / fullWidth;
		int leftPadding = (outputWidth - inputWidth * multiple) / 2;

		BitMatrix output = new BitMatrix(outputWidth, outputHeight);
		for (int inputX = 0, outputX = leftPadding; inputX < inputWidth; inputX++, outputX += multiple)
		{
			if (code[inputX])
			{
				output.setRegion(outputX, 0, multiple, outputHeight);
			}
		}

		return output;
	}

	/**
	 * Returns the number of entries written so the caller can advance pos; for example, {3,1} with
	 * startColor true writes true,true,true,false and returns 4, and target must have that much
	 * room past pos.
	 */
	protected static int appendPattern(boolean[] target, int pos, int[] pattern, boolean startColor)
	{
		int length = 0;

		for (int arg : pattern)
		{
			for (int j = 0; j < arg; j++)
			{
				target[pos++] = startColor;
			}
			length += arg;
			startColor = !startColor; // flip
		}

		return length;
	}

}
