/*
 * Feeds the lists screen from app.listTaskListsReal, which the adapter reads through its
 * ListsActivity and never copies. Each row shows the list name, a task count with any overdue part
 * in red, and edit and delete icons. The icons call back into the activity with the list's ID.
 * Rows are recycled through a ListHolder stored in the view's tag, so every field of a reused row
 * is set again on each bind.
 */
package com.cyvania.splendo;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvania.splendo.types.SplendoTaskList;

public class ListsAdapter extends BaseAdapter{

    /**
     * The activity provides the data (through its app field), resources and the edit and delete
     * callbacks.
     */
    private ListsActivity actLists;
    private LayoutInflater mInflater;

    public ListsAdapter(ListsActivity act) {
        super();
        actLists = act;
        mInflater = (LayoutInflater)actLists.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * If the position cannot be read, the exception is printed and a new, empty SplendoTaskList is
     * returned instead of throwing.
     */
    public SplendoTaskList getItem(int position) {
        SplendoTaskList stlRet;
        try {
            stlRet = actLists.app.listTaskListsReal.get(position);
        } catch (Exception e) {
            e.printStackTrace();
            stlRet = new SplendoTaskList();
        }
        return stlRet;
    }

    /**
     * Reads the live list size on each call, so the count follows the app's list directly.
     */
    public int getCount() {
        return actLists.app.listTaskListsReal.size();
    }

    /**
     * Returns the list's own lID. If the position cannot be read, it returns 0.
     */
    public long getItemId(int position) {
        long lRet = 0;
        try {
            lRet = actLists.app.listTaskListsReal.get(position).lID;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lRet;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final SplendoTaskList stl = getItem(position);

        ListHolder holderList;

        // A row is inflated only when there is no recycled view. The holder caches the child
        // lookups so reused rows skip findViewById.
        if (convertView == null) {
            holderList = new ListHolder();

            convertView = mInflater.inflate(R.layout.lists_item, null);
            holderList.tvListName = (TextView) convertView.findViewById(R.id.list_name);
            holderList.tvTasksCount = (TextView) convertView.findViewById(R.id.tasks_count);
            holderList.ivEdit = (ImageView) convertView.findViewById(R.id.ivEditList);
            holderList.ivDelete = (ImageView) convertView.findViewById(R.id.ivDeleteList);

            convertView.setTag(holderList);
        }
        else {
            holderList = (ListHolder)convertView.getTag();
        }

        // Listeners are set on every bind because a recycled row may have belonged to another
        // list. Each closure captures this position's stl.
        holderList.ivEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actLists.editList(stl.lID);
            }
        });

        holderList.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actLists.deleteList(stl.lID);
            }
        });

        holderList.tvListName.setText(stl.strName);

        // Example: 5 tasks with 2 overdue shows the tasks label and ": 5" in blue, then "(2 " plus
        // the overdue label and ")" in red. The spans cover the whole text, so the color left over
        // from a reused row does not show through.
        if (stl.iTasksCount>0) {
            if (stl.iTasksOverdueCount>0) {
                Resources res = actLists.getResources();

                SpannableString span1 = new SpannableString(res.getString(R.string.tasks)+": "+stl.iTasksCount);
                span1.setSpan(new ForegroundColorSpan(actLists.app.getResColor(R.color.Blue)), 0, span1.length(), 0);
                SpannableString span2 = new SpannableString("("+stl.iTasksOverdueCount+" "+res.getString(R.string.overdue_lists_item_label)+")");
                span2.setSpan(new ForegroundColorSpan(actLists.app.getResColor(R.color.Red)), 0, span2.length(), 0);

                holderList.tvTasksCount.setText(TextUtils.concat(span1," ",span2));
            }
            else {
                holderList.tvTasksCount.setTextColor(actLists.app.getResColor(R.color.Blue));
                holderList.tvTasksCount.setText(actLists.getResources().getString(R.string.tasks)+": "+stl.iTasksCount);
            }
        }
        else {
            holderList.tvTasksCount.setTextColor(actLists.app.getResColor(R.color.TxtGrey));
            holderList.tvTasksCount.setText(actLists.getResources().getString(R.string.no_tasks));
        }

        // Lists with an ID of 0 or less get no edit or delete icons. Visibility is set both ways
        // because rows are reused.
        if (stl.lID <= 0) {
            holderList.ivEdit.setVisibility(View.GONE);
            holderList.ivDelete.setVisibility(View.GONE);
        }
        else {
            holderList.ivEdit.setVisibility(View.VISIBLE);
            holderList.ivDelete.setVisibility(View.VISIBLE);
        }

        //Workaround for Buttons inside ListViews
        holderList.ivEdit.setFocusable(false);
        // Without these calls, a focusable child would take the row's focus and stop clicks on the
        // list item itself.
        holderList.ivEdit.setFocusableInTouchMode(false);

        holderList.ivDelete.setFocusable(false);
        holderList.ivDelete.setFocusableInTouchMode(false);

        // The show animation runs on every bind, including reused rows while scrolling, unless
        // either app flag turns it off.
        if (actLists.app.bShowAnim && !actLists.app.bAfterAdLoadAnimsDisabled) {
            Animation animation = AnimationUtils.loadAnimation(actLists, R.anim.list_item_show);
            convertView.startAnimation(animation);
        }

        return convertView;
    }

    /**
     * Caches the four child views of one row. It is stored as that row's tag.
     */
    static class ListHolder {
        TextView tvListName;
        TextView tvTasksCount;
        ImageView ivEdit;
        ImageView ivDelete;
    }

}
