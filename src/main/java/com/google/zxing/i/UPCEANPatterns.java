package com.google.zxing.i;

/**
 * Module widths of the UPC/EAN symbols. Each array lists runs that alternate between the two
 * colours; the writer says which colour comes first.
 */
public final class UPCEANPatterns
{
	/** Normal guard at both ends: bar, space, bar. */
	static final int[] START_END_PATTERN = {1, 1, 1};

	/** Special guard that ends UPC-E: space, bar, space, bar, space, bar. */
	static final int[] END_PATTERN = {1, 1, 1, 1, 1, 1};

	/**
	 * Digits 0-9 of set A (odd parity), then digits 0-9 of set B (even parity), each as space,
	 * bar, space, bar over 7 modules.
	 */
	static final int[][] L_AND_G_PATTERNS = {
			{3, 2, 1, 1}, {2, 2, 2, 1}, {2, 1, 2, 2}, {1, 4, 1, 1}, {1, 1, 3, 2},
			{1, 2, 3, 1}, {1, 1, 1, 4}, {1, 3, 1, 2}, {1, 2, 1, 3}, {3, 1, 1, 2},
			{1, 1, 2, 3}, {1, 2, 2, 2}, {2, 2, 1, 2}, {1, 1, 4, 1}, {2, 3, 1, 1},
			{1, 3, 2, 1}, {4, 1, 1, 1}, {2, 1, 3, 1}, {3, 1, 2, 1}, {2, 1, 1, 3}};

	private UPCEANPatterns()
	{
	}
}
