package com.google.zxing;

/**
 * Barcode formats that the writers in com.google.zxing.i take.
 */
public enum a_2
{
	UPC_A,
	UPC_E,
	EAN_13
}
