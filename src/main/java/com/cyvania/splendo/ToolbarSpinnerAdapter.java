/*
 * Adapts the app's task lists for the toolbar spinner, reading actMain.app.listTaskLists on every
 * call instead of keeping a copy, so count and rows follow that list as it changes. The closed
 * spinner shows the list name in bold white. Dropdown rows inflate navi_list_item, mark the list
 * whose ID equals app.lCurrentTaskListID, indent regular lists and mirror that indent for
 * right-to-left layouts. They also show a task counter with overdue tasks in red. Special icons
 * are used for the add-list entry and for completed lists.
 */
package com.cyvania.splendo;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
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

public class ToolbarSpinnerAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private MainActivity actMain;

    public ToolbarSpinnerAdapter(MainActivity act) {
        actMain = act;
        mInflater = (LayoutInflater)actMain.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SplendoTaskList getItem(int position) {
        // This call has no guard: an out-of-range position raises the list's exception, unlike
        // getItemId and getViewOnPos.
        return actMain.app.listTaskLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns the list's own ID, or 0 if the position cannot be read.
        long lID = 0;
        try {
            lID = actMain.app.listTaskLists.get(position).lID;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return lID;
    }

    @Override
    public int getCount() {
        return actMain.app.listTaskLists.size();
    }

    /**
     * The annotation covers getLayoutDirection, which is only called behind the SDK_INT >= 17
     * check below.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public View getViewOnPos(int position, boolean isDropDown) {
        SplendoTaskList stl;

        try {
            stl = actMain.app.listTaskLists.get(position);
        }
        catch (Exception e) {
            // A bad position is rendered as a placeholder list named "-".
            stl = new SplendoTaskList("-");
            e.printStackTrace();
        }

        View view;

        if(isDropDown) {

            view = mInflater.inflate(R.layout.navi_list_item, null);

            // The holder only groups the row's views for this call; it is not stored on the view,
            // and every call inflates a new row.
            NavLineHolder nlh = new NavLineHolder();
            nlh.ivIcon = (ImageView)view.findViewById(R.id.navLineIcon);
            nlh.tvName = (TextView)view.findViewById(R.id.navLineName);
            nlh.tvCounter = (TextView)view.findViewById(R.id.navLineCounter);

            nlh.tvName.setText(stl.strName);

            // Change selection color
            if(stl.lID == actMain.app.lCurrentTaskListID) {
                view.setBackgroundColor(actMain.app.getResColor(R.color.BlueLight));
                nlh.tvName.setTypeface(null, Typeface.BOLD);
            }
            else {
                view.setBackgroundColor(actMain.app.getResColor(R.color.Blue));
                nlh.tvName.setTypeface(null, Typeface.NORMAL);
            }

            // Change padding
            if(stl.lID >= 0) {
                int iListIndent = 6;
                view.setPadding(actMain.app.getPx(18),
                        actMain.app.getPx(iListIndent),
                        actMain.app.getPx(iListIndent),
                        actMain.app.getPx(iListIndent));

                // For RTL (View.setLayoutDirection() is not supported in API 16)
                if(Build.VERSION.SDK_INT >= 17) {
                    Configuration config = actMain.getResources().getConfiguration();
                    // In right-to-left layouts the wider 18 inset moves from the left edge to the
                    // right edge.
                    if(config.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                        view.setPadding(actMain.app.getPx(iListIndent),
                                actMain.app.getPx(iListIndent),
                                actMain.app.getPx(18),
                                actMain.app.getPx(iListIndent));
                }

                nlh.ivIcon.setImageResource(R.drawable.ic_list_white);
            }

            // Change tasks-counter
            if(stl.iTasksCount <= 0) {
                nlh.tvCounter.setTextColor(actMain.app.getResColor(R.color.TxtWhiteTranser));
                nlh.tvCounter.setText("");
            }
            else {
                // Completed lists show a plain white count even when some tasks are overdue.
                if(stl.isCompleted()) {
                    nlh.tvCounter.setTextColor(actMain.app.getResColor(R.color.White));
                    nlh.tvCounter.setText(stl.iTasksCount + "");
                }
                else if(stl.iTasksOverdueCount > 0) {

                    // For example, 5 tasks with 2 overdue show a white "3" followed by a red "
                    // +2". If all 2 of 2 are overdue, the row shows only a red "2".
                    int iBeforeDue = stl.iTasksCount - stl.iTasksOverdueCount;
                    int iOverdue = stl.iTasksOverdueCount;

                    if(iBeforeDue > 0) {

                        SpannableString ssBefore = new SpannableString(iBeforeDue + "");
                        ssBefore.setSpan(new ForegroundColorSpan(ContextCompat.getColor(actMain, R.color.White)), 0, ssBefore.length(), 0);

                        SpannableString ssOverdue = new SpannableString(" +" + iOverdue);
                        ssOverdue.setSpan(new ForegroundColorSpan(ContextCompat.getColor(actMain, R.color.Red)), 0, ssOverdue.length(), 0);

                        nlh.tvCounter.setText(TextUtils.concat(ssBefore, ssOverdue));
                    }
                    else {
                        SpannableString ssOverdue = new SpannableString(iOverdue + "");
                        ssOverdue.setSpan(new ForegroundColorSpan(ContextCompat.getColor(actMain, R.color.Red)), 0, ssOverdue.length(), 0);
                        nlh.tvCounter.setText(TextUtils.concat(ssOverdue));
                    }
                }
                else {
                    nlh.tvCounter.setTextColor(actMain.app.getResColor(R.color.White));
                    nlh.tvCounter.setText(stl.iTasksCount + "");
                }
            }

            // Virtual lists special design
            if(stl.isAddList()) {
                nlh.tvCounter.setVisibility(View.GONE);
                nlh.ivIcon.setImageResource(R.drawable.ic_add_list_white_trans);
                nlh.tvName.setTextColor(actMain.app.getResColor(R.color.TxtWhiteTranser));
            }
            else if(stl.isCompleted())
                nlh.ivIcon.setImageResource(R.drawable.ic_checked_white);
        }
        else {
            // The closed spinner shows only the selected list's name as a single bold white line
            // with small side padding.
            view = new TextView(actMain);
            ((TextView)view).setText(stl.strName);
            ((TextView)view).setTextSize(19f);
            ((TextView)view).setTypeface(null, Typeface.BOLD);
            ((TextView)view).setSingleLine();
            ((TextView)view).setTextColor(actMain.app.getResColor(R.color.White));

            view.setPadding(actMain.app.getPx(8),
                    0,
                    actMain.app.getPx(8),
                    0);
        }

        return view;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getViewOnPos(position, false);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return getViewOnPos(position, true);
    }

    /**
     * Groups the icon, name and counter views of one dropdown row.
     */
    static class NavLineHolder {
        ImageView ivIcon;
        TextView tvName;
        TextView tvCounter;
    }
}
