/*
 * Supplies the rows of a navigation spinner from the application's collection of task lists, held
 * by the main activity. getView and getDropDownView both delegate to getViewOnPos: the collapsed
 * spinner shows only the list name as a plain white, shadowed TextView, while each dropdown row is
 * inflated with an icon, the name and a task counter. Every call builds a new view and never
 * reuses the one passed in, so rows always reflect the current counts and the currently selected
 * list id.
 */
package com.cyvania.splendo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvania.splendo.types.SplendoTaskList;

public class NaviSpinnerAdapter extends BaseAdapter
{
    private LayoutInflater mInflater;
    /**
     * Source of both the list data and the resources, so the adapter sees whatever the activity's
     * app object currently holds.
     */
    private MainActivity actMain;

    public NaviSpinnerAdapter(MainActivity act) {
        actMain = act;
        mInflater = (LayoutInflater)actMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Unlike getItemId, this does not guard the index, so an out-of-range position propagates
     * whatever the collection throws.
     */
    @Override
    public SplendoTaskList getItem(int position)
    {   return actMain.app.listTaskLists.get(position);
    }

    @Override
    public int getCount()
    {   return actMain.app.listTaskLists.size();
    }

    @Override
    public long getItemId(int position){
        // Stays 0 when the lookup throws, so a bad position yields id 0 instead of an exception.
        long lID = 0;
        try { lID = actMain.app.listTaskLists.get(position).lID; }
        catch (Exception ex)
        { ex.printStackTrace(); }

        return lID;
    }

    /**
     * Groups the child views of one freshly inflated row; it is never set as a view tag, so it
     * exists only for the duration of one call.
     */
    static class NavLineHolder
    {
        ImageView ivIcon;
        TextView tvName;
        TextView tvCounter;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public View getViewOnPos(int position, boolean dropdown){
        SplendoTaskList stl = null;

        // A failed lookup falls back to a placeholder list named "-" so the spinner still gets a
        // view instead of crashing.
        try { stl = actMain.app.listTaskLists.get(position); }
        catch (Exception ex){ ex.printStackTrace(); stl = new SplendoTaskList("-"); }

        View view = null;
        if (dropdown)
        {
            view = mInflater.inflate(R.layout.navi_list_item, null);
            NaviSpinnerAdapter.NavLineHolder nlh = new NaviSpinnerAdapter.NavLineHolder();
            nlh.ivIcon = (ImageView)view.findViewById(R.id.navLineIcon);
            nlh.tvName = (TextView)view.findViewById(R.id.navLineName);
            nlh.tvCounter = (TextView)view.findViewById(R.id.navLineCounter);

            nlh.tvName.setText(stl.strName);
            // Marks the row for the list currently selected in the app with a highlighted
            // background and bold name.
            if (stl.lID == actMain.app.lCurrentTaskListID){
                view.setBackgroundColor(actMain.getResources().getColor(R.color.NaviSelectedItemBg));
                nlh.tvName.setTypeface(null, Typeface.BOLD);
            }

            // Only lists with a non-negative id get the list icon and custom padding; negative ids
            // keep the layout's defaults.
            if (stl.lID >= 0)
            {
                view.setPadding(
                        actMain.app.getPx(12),
                        actMain.app.getPx(6),
                        actMain.app.getPx(8),
                        actMain.app.getPx(6)); //left, top, right, bottom

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    Configuration config = actMain.getResources().getConfiguration();
                    // In right-to-left layouts the 12 and 8 horizontal paddings are swapped so the
                    // wider gap stays on the icon's side.
                    if (config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL){
                        view.setPadding(
                                actMain.app.getPx(8),
                                actMain.app.getPx(6),
                                actMain.app.getPx(12),
                                actMain.app.getPx(6)); //left, top, right, bottom
                    }
                }
                nlh.ivIcon.setImageResource(R.drawable.ic_ab_lists_light);
            }

            // Counter colour rules: zero or negative counts are grey, completed lists blue, and
            // open lists blue unless some tasks are overdue.
            if (stl.iTasksCount <= 0)
            {
                nlh.tvCounter.setTextColor(actMain.getResources().getColor(R.color.TxtGrey));
                nlh.tvCounter.setText(""+stl.iTasksCount);
            }
            else if (stl.isCompleted())
            {
                nlh.tvCounter.setTextColor(actMain.getResources().getColor(R.color.Blue));
                nlh.tvCounter.setText(""+stl.iTasksCount);
            }
            else
            {
                // With 5 tasks and 2 overdue the counter reads "5 (2)", the 5 in blue and "(2)" in
                // red, each coloured through its own span.
                if (stl.iTasksOverdueCount > 0) {
                    SpannableString span1 = new SpannableString(""+stl.iTasksCount);
                    span1.setSpan(new ForegroundColorSpan(actMain.getResources().getColor(R.color.Blue)), 0, span1.length(), 0);
                    SpannableString span2 = new SpannableString("(" + stl.iTasksOverdueCount + ")");
                    span2.setSpan(new ForegroundColorSpan(actMain.getResources().getColor(R.color.Red)), 0, span2.length(), 0);
                    nlh.tvCounter.setText(TextUtils.concat(span1, " ", span2));
                }
                else {
                    nlh.tvCounter.setTextColor(actMain.getResources().getColor(R.color.Blue));
                    nlh.tvCounter.setText(""+stl.iTasksCount);
                }
            }

            // Runs after the counter is filled so the add-list entry can hide it and override icon
            // and name colour; completed lists only swap the icon.
            if (stl.isAddList()) {
                nlh.tvCounter.setVisibility(View.GONE);
                nlh.ivIcon.setImageResource(R.drawable.ic_ab_add_lists);
                nlh.tvName.setTextColor(actMain.getResources().getColor(R.color.BlueSemiDark));
            }
            else if (stl.isCompleted()) {
                nlh.ivIcon.setImageResource(R.drawable.ic_ab_finished);
            }

        }
        else
        {
            // Face of the closed spinner: just the name, single line, 18sp white text with a black
            // shadow.
            view = new TextView(actMain);
            ((TextView)view).setText(stl.strName);
            ((TextView)view).setTextSize(18);
            ((TextView)view).setSingleLine();
            ((TextView)view).setTextColor(actMain.getResColor(R.color.White));
            ((TextView)view).setShadowLayer(1.5f, 0, 1, actMain.getResColor(R.color.Black));
        }

        return view;
    }

    /**
     * The recycled view argument is ignored; a new view is built on each call.
     */
    @Override
    public View getView(int position, View view, ViewGroup parent)
    {   return getViewOnPos(position, false);
    }

    @Override
    public View getDropDownView(int position, View view, ViewGroup parent)
    {   return getViewOnPos(position, true);
    }
}
