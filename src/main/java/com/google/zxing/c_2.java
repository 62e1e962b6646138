package com.google.zxing;

/**
 * Keys of the hints map passed to a writer.
 */
public enum c_2
{
	/** Quiet zone in modules; the value is read through its toString(). */
	MARGIN
}
