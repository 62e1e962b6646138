package com.google.zxing.i;

/**
 * Base of the UPC-E writer UPCEWriter, which uses the guard and digit patterns of
 * UPCEANPatterns.
 */
public abstract class UPCEANWriter extends OneDimensionalCodeWriter
{
}
