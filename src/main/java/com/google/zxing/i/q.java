package com.google.zxing.i;

/**
 * Module widths of the UPC/EAN symbols. Each array lists runs that alternate between the two
 * colours; the writer says which colour comes first.
 */
public final class q
{
	/** Normal guard at both ends: bar, space, bar. */
	static final int[] a = {1, 1, 1};

	/** Centre guard of EAN-13 and UPC-A: space, bar, space, bar, space. */
	static final int[] b = {1, 1, 1, 1, 1};

	/** Special guard that ends UPC-E: space, bar, space, bar, space, bar. */
	static final int[] c = {1, 1, 1, 1, 1, 1};

	/**
	 * Digits 0-9 of set A (odd parity), then digits 0-9 of set B (even parity), each as space,
	 * bar, space, bar over 7 modules. Drawn starting with a bar, a set A entry gives set C.
	 */
	static final int[][] e = {
			{3, 2, 1, 1}, {2, 2, 2, 1}, {2, 1, 2, 2}, {1, 4, 1, 1}, {1, 1, 3, 2},
			{1, 2, 3, 1}, {1, 1, 1, 4}, {1, 3, 1, 2}, {1, 2, 1, 3}, {3, 1, 1, 2},
			{1, 1, 2, 3}, {1, 2, 2, 2}, {2, 2, 1, 2}, {1, 1, 4, 1}, {2, 3, 1, 1},
			{1, 3, 2, 1}, {4, 1, 1, 1}, {2, 1, 3, 1}, {3, 1, 2, 1}, {2, 1, 1, 3}};

	private q()
	{
	}
}
