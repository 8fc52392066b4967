/*
 * Fixed layout resource ids. PromptDialog inflates layoutRate and RemoveAdsDialog inflates
 * layoutRemoveAds.
 */
package app.ads;

public final class LayoutRes
{
    public static final int layoutRemoveAds = 0x7f0c0034;
    public static final int layoutRate = 0x7f0c0036;
    public static final int layoutDialog = 0x7f0c0020;
    public static final int layoutShare = 0x7f0c0069;
    public static final int layoutPrompt = 0x7f0c008c;
}
