package com.google.zxing.i;

/**
 * Base of the UPC/EAN writers (EAN-13 in j, UPC-E in t). They use the guard and digit patterns
 * of q.
 */
public abstract class r extends o
{
}
