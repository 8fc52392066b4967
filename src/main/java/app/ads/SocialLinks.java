/*
 * Offers a three-item share list in a support-library alert dialog and routes each choice to an
 * intent. Item 0 opens a link stored as a Base64 string, item 1 an Instagram profile and item 2 a
 * Twitter profile. isAlternate picks which of two title strings is used. The Instagram and Twitter
 * helpers each prefer the native app and fall back to a web URL.
 */
package app.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import android.support.v7.app.AlertDialog;

import com.cyvania.kernel.SaApp;
import com.cyvania.splendo.R;

public class SocialLinks
{
    public static void showShareDialog(final SaApp appData, final Activity activity, boolean isAlternate)
    {
        try
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(appData.getString(isAlternate ? R.string.share_title_alt : R.string.share_title));

            // Item order must match the switch cases below: link, Instagram, Twitter.
            final String[] list = {appData.getString(R.string.link_label),
                    appData.getString(R.string.instagram_label),
                    appData.getString(R.string.twitter_label)
            };
            builder.setItems(list, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Any other index is ignored.
                    switch (which) {
                        case 0:
                            openEncodedLink(activity);
                            break;
                        case 1:
                            openInstagram(activity);
                            break;
                        case 2:
                            openTwitter(activity);
                            break;
                    }
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Decodes the Base64 constant with the platform default charset and opens the result with
     * ACTION_VIEW and FLAG_ACTIVITY_NEW_TASK. Nothing is caught here, so a missing handler throws
     * to the caller.
     */
    public static void openEncodedLink(Activity activity)
    {
        byte[] data = Base64.decode("aHR0cHM6Ly90Lm1lL2FsZXhzdHJhbm5pa2xpdGU=", Base64.DEFAULT);
        String urlString = new String(data);
        Uri url = Uri.parse(urlString);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW).setData(url);
        launchBrowser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(launchBrowser);
    }

    /**
     * Targets the profile URI at the Instagram app package. If that launch throws, for example
     * because the app is absent, the profile opens through the web URL instead. The outer catch
     * prints any error from that fallback.
     */
    public static void openInstagram(Activity activity)
    {
        try
        {
            Uri uri = Uri.parse("http://instagram.com/_u/exampledev");
            Intent likeIng = new Intent(Intent.ACTION_VIEW, uri);

            likeIng.setPackage("com.instagram.android");

            try
            {
                activity.startActivity(likeIng);
            } catch (Exception ex)
            {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://www.instagram.com/exampledev/")));
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public static void openTwitter(Activity activity)
    {
        Intent intent;

        try
        {
            activity.getPackageManager()
                    .getPackageInfo("com.twitter.android", 0);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=ExampleDev"));
        }
        catch (Exception e)
        {
            // Guards only the building of the fallback intent; if that fails, the method returns
            // without launching anything.
            try
            {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/ExampleDev"));
            } catch (Exception ex)
            {
                ex.printStackTrace();
                return;
            }
        }

        try
        {
            activity.startActivity(intent);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
