/*
 * Binds the activity's app.taskLists to list rows, each showing a title, a task-count line and
 * edit and delete buttons. Rows are recycled through a ListItemHolder kept in the view tag. Every
 * bind resets the listeners, text, colours and button visibility, so a reused row carries nothing
 * over from its previous list. Button clicks go back to the activity's editList and deleteList
 * with the list id.
 */
package app.ui;

import android.content.Context;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvania.splendo.ListsActivity;
import com.cyvania.splendo.R;

import app.model.LocalTaskList;

public class ListsAdapter extends BaseAdapter {
    private ListsActivity activity;
    private LayoutInflater lInflater;

    public ListsAdapter(ListsActivity a) {
        activity = a;
        lInflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // The count and the items are read from app.taskLists on each call rather than copied into
        // the adapter.
        return activity.app.taskLists.size();
    }

    @Override
    public LocalTaskList getItem(int position) {
        // An out-of-range position yields an empty LocalTaskList instead of throwing, so getView
        // can still bind a row.
        try {
            return activity.app.taskLists.get(position);
        }
        catch (Exception e) {
            e.printStackTrace();
            return new LocalTaskList();
        }
    }

    @Override
    public long getItemId(int position) {
        // Falls back to id 0 when the position is out of range.
        try {
            return activity.app.taskLists.get(position).id;
        }
        catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Caches a row's child views so a recycled row skips the findViewById lookups.
     */
    static class ListItemHolder {
        TextView nameView, tasksCountView;
        ImageView editButton, deleteButton;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final LocalTaskList p = getItem(position);
        View view;
        ListItemHolder holder;
        if (convertView == null) {
            holder = new ListItemHolder();
            // The row is inflated with a null parent, so the layout params of the row layout's
            // root are not applied.
            view = lInflater.inflate(R.layout.lists_item, null);

            holder.nameView = (TextView)view.findViewById(R.id.list_name);
            holder.tasksCountView = (TextView)view.findViewById(R.id.tasks_count);
            holder.editButton = (ImageView) view.findViewById(R.id.ivEditList);
            holder.deleteButton = (ImageView) view.findViewById(R.id.ivDeleteList);

            view.setTag(holder);
        } else {
            view = (View) convertView;
            holder = (ListItemHolder) convertView.getTag();
        }

        // Listeners are reassigned on every bind so they capture this row's list p, not the list
        // the recycled view showed before.
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.editList(p.id);
            }
        });

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.deleteList(p.id);
            }
        });

        holder.nameView.setText(p.title);

        // There are three cases. No tasks shows the no-tasks text. Tasks without overdue ones show
        // the tasks label and count in BlueLight. When some are overdue, the text is built from
        // two coloured spans.
        if (p.tasksCount > 0) {
            if (p.overdueCount > 0){
                // With tasksCount 5 and overdueCount 2, this gives the tasks label and ": 5" in
                // BlueLight, then a space and the bracketed 2 with its label in the Overdue
                // colour.
                SpannableString s1 = new SpannableString(activity.getResources().getString(R.string.tasks) + ": " + p.tasksCount);
                s1.setSpan(new ForegroundColorSpan(activity.app.getColorCompat(R.color.BlueLight)),
                        0, s1.length(), 0);
                // overdueCount is shown in brackets beside the overdue_lists_item_label string.
                SpannableString s2 = new SpannableString("(" + p.overdueCount + " " +
                        activity.getResources().getString(R.string.overdue_lists_item_label) + ")");
                s2.setSpan(new ForegroundColorSpan(activity.app.getColorCompat(R.color.Overdue)),
                        0, s2.length(), 0);
                // This branch sets no text colour because the spans colour the whole text.
                holder.tasksCountView.setText(TextUtils.concat(s1, " ", s2));
            }
            else {
                holder.tasksCountView.setTextColor(activity.app.getColorCompat(R.color.BlueLight));
                holder.tasksCountView.setText(activity.getResources().getString(R.string.tasks) + ": " + p.tasksCount);
            }
        }
        else {
            holder.tasksCountView.setTextColor(activity.app.getColorCompat(R.color.WhiteTranser));
            holder.tasksCountView.setText(activity.getResources().getString(R.string.no_tasks));
        }

        // Both branches set visibility because recycled rows keep their previous state. A
        // A list id of 0 or below gets no edit or delete button.
        if (p.id <= 0) {
            holder.editButton.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.GONE);
        }
        else {
            holder.editButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setVisibility(View.VISIBLE);
        }

        // The buttons are kept unfocusable so the row itself can still take list item clicks and
        // focus.
        holder.editButton.setFocusable(false);
        holder.editButton.setFocusableInTouchMode(false);

        holder.deleteButton.setFocusable(false);
        holder.deleteButton.setFocusableInTouchMode(false);

        return view;
    }

}
