/*
 * Decides whether to show a rate-this-app dialog, then either shows it or finishes the calling
 * activity. getRateDialog checks five things: an age rule on the first registered launch time that
 * depends on the app id, a seven-day throttle stored in SaAppSettings, the stored rating-done
 * flag, whether the app is online, and a condition the caller passes in. All five must hold for
 * the dialog to appear. The activity is finished at once when the dialog is skipped, or when the
 * user picks Later or Rate now or cancels. setDivider can recolor the dialog's title divider after
 * it is shown.
 */
package com.cyvania.commons;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;

import com.cyvania.commons.tools.DateTimeTool;

public class RateDialog
{
	/**
	 * Looks up the platform's "titleDivider" view by name. If the id or the view is not found, the
	 * exception is caught and only printed, and the divider keeps its look.
	 */
	public static void setDivider(AlertDialog dialog, int color_res_id)
	{
        // Divider changing:
         
        // Get the Alert Dialog's resources
        try
        {
            Resources resources = dialog.getContext().getResources();
             
            // Get the ID for the divider
            int titleDividerId = resources.getIdentifier("titleDivider", "id", "android");
             
            // Get the dialog's divider view
            View titleDivider = dialog.getWindow().getDecorView().findViewById(titleDividerId);
             
            // Change the divider color
            titleDivider.setBackgroundColor(resources.getColor(color_res_id));
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
	
	public RateDialog(){}
	
	public void getRateDialog(final Activity act, final SaApp app, final SaAppSettings setts, boolean cond_app_specific)
	{
		// Passes 0 as the color, which skips setDivider below.
		getRateDialog(act, app, setts, 0, cond_app_specific);
	}
	
	public void getRateDialog(final Activity act, final SaApp app, final SaAppSettings setts, int color_res_id, boolean cond_app_specific)
	{
		boolean bTimeForRating = false;
		switch(app.iSplendAppID)
		{
			case 1: 
				// ID 1 is eligible only between 3 and 30 days after the first registered launch.
				// For example, on day 10 both checks pass, and on day 31 the inner check fails.
				if(System.currentTimeMillis() > setts.lFirstRegisteredLaunchMillis + 3*DateTimeTool.LONG_VALUE_DAY)
				{
					if(System.currentTimeMillis() < setts.lFirstRegisteredLaunchMillis + 30*DateTimeTool.LONG_VALUE_DAY)
						bTimeForRating = true;
				}
				break;
			// IDs 2 and 5 need one day since the first registered launch, as does the default
			// branch, which also takes 7. IDs 3, 4, 6 and 8 need no waiting time.
			case 2: 
				if(System.currentTimeMillis() > setts.lFirstRegisteredLaunchMillis + DateTimeTool.LONG_VALUE_DAY)
					bTimeForRating = true;
				break;
			case 3: 
				bTimeForRating = true;
				break;
			case 4: 
				bTimeForRating = true;
				break;
			case 5: 
				if(System.currentTimeMillis() > setts.lFirstRegisteredLaunchMillis + DateTimeTool.LONG_VALUE_DAY)
					bTimeForRating = true;
				break;
			case 6: 
				bTimeForRating = true;
				break;
			case 8: 
				bTimeForRating = true;
				break;
			default:	
				if(System.currentTimeMillis() > setts.lFirstRegisteredLaunchMillis + DateTimeTool.LONG_VALUE_DAY)
					bTimeForRating = true;
				break;
		}
		
		long lAskForRateInterval = 7*DateTimeTool.LONG_VALUE_DAY;				//ask once a week
		boolean bAskForRateIntervalOK = false;
		
		// When lLastAskForRate is 0, the difference is the whole current epoch time, so the weekly
		// check passes.
		if(System.currentTimeMillis() - setts.lLastAskForRate > lAskForRateInterval)
			bAskForRateIntervalOK = true;

		// The stamp is written as soon as a week has passed, before the other conditions are
		// checked. A call that then fails those conditions still starts a new seven-day wait.
		if(bAskForRateIntervalOK)
		{
			setts.lLastAskForRate = System.currentTimeMillis();
			setts.save(SaAppSettings.LAST_ASK_FOR_RATE_MILLIS, setts.lLastAskForRate);
		}
		
		// isRatingDone reads the stored flag, not a cached field, so a rating saved from any
		// instance counts here.
		if(app.isOnline() && !setts.isRatingDone() && bTimeForRating && cond_app_specific && bAskForRateIntervalOK)
		{
			LayoutInflater inflater = act.getLayoutInflater();
	        final View dialoglayout = inflater.inflate(R.layout.rate_dialog, null);
	        
	        final Activity actFinal = act;
	        final SaApp appFinal = app;
	        final SaAppSettings settsFinal = setts;
	        
	        AlertDialog.Builder builder = new AlertDialog.Builder(act);
            builder.setView(dialoglayout);
			builder.setTitle(R.string.rate_dlg_title);
			builder.setNegativeButton(R.string.rate_dlg_later, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Later closes only the dialog and the activity. The rating flag stays
						// unset, so the dialog can return after the weekly interval.
						dialog.dismiss();
						actFinal.finish();
					}
				})
				.setPositiveButton(R.string.rate_dlg_rate_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
                        // Rate now also saves the rating-done flag, so later calls fail the
                        // isRatingDone check, and then calls goPlayStoreLP.
                        dialog.dismiss();
                        actFinal.finish();
						settsFinal.setRatingDone();
						appFinal.goPlayStoreLP();
					}
				})
				// Back or a tap outside leaves the activity as Later does.
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						actFinal.finish();
					}
				});
	
			AlertDialog alertDialog = builder.create();
            alertDialog.show();
            // Recoloring happens only after show() and only for positive resource ids.
            if(color_res_id > 0)
            	setDivider(alertDialog, color_res_id);        
		}
		else
		{
			// When the dialog is skipped, the activity is finished immediately.
			act.finish();
		}
	}
}
