/*
 * Fixed integer view ids. RemoveAdsDialog uses containerId and buttonId to find views in its
 * inflated layout, so these values must equal the ids in the built resources or the lookups return
 * null.
 */
package app.ads;

public final class IdRes
{
    public static final int containerId = 0x7f090142;
    public static final int messageId = 0x7f090030;
    public static final int iconId = 0x7f09006d;
    public static final int footerId = 0x7f090074;
    public static final int rateLaterId = 0x7f0900b6;
    public static final int rateNowId = 0x7f090118;
    public static final int noThanksId = 0x7f090171;
    public static final int closeId = 0x7f090194;
    public static final int buttonId = 0x7f090082;
    public static final int titleId = 0x7f0901c1;
    public static final int progressId = 0x7f0901c5;
    public static final int checkId = 0x7f0901e8;
    public static final int cancelId = 0x7f090254;
}
