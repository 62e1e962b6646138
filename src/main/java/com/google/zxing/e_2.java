package com.google.zxing;

import com.google.zxing.g.b_2;

import java.util.Map;

/**
 * A barcode writer.
 */
public interface e_2
{
	/**
	 * Draws contents in the given format into a bit matrix at least width x height in size. hints
	 * may be null.
	 */
	b_2 a(String contents, a_2 format, int width, int height, Map<c_2, ?> hints);
}
