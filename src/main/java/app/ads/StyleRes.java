/*
 * Holds one fixed integer style resource id as a constant.
 */
package app.ads;

public final class StyleRes
{
    public static final int styleId = 0x7f010023;
}
