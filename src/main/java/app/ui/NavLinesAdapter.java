/*
 * Supplies the views for a navigation selector over the activity's app.navLists. getView builds
 * the collapsed title as a bold white TextView, and getDropDownView builds full rows with an icon,
 * a name and a task counter; both go through createRowView. The row whose id equals
 * app.currentListId gets the Blue background and a bold name. convertView is never reused, so
 * every call creates or inflates a new view.
 */
package app.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyvania.splendo.MainActivity;
import com.cyvania.splendo.R;

import app.model.LocalTaskList;

public class NavLinesAdapter extends BaseAdapter {
    private MainActivity activity;
    private LayoutInflater lInflater;

    public NavLinesAdapter(MainActivity a) {
        activity = a;
        lInflater = (LayoutInflater) a.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return activity.app.navLists.size();
    }

    @Override
    public LocalTaskList getItem(int position) {
        // Unlike getItemId and createRowView, this has no fallback, so an out-of-range position
        // throws.
        return activity.app.navLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        try {
            return activity.app.navLists.get(position).id;
        }
        catch(Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, and a fresh view is built on every call.
        return createRowView(position, false);
    }

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        return createRowView(position, true);
    }

    public View createRowView(final int position, boolean viewIsDropdown) {
        LocalTaskList p;
        try
        {
            // An out-of-range position renders a placeholder list titled "-".
            p = activity.app.navLists.get(position);
        }
        catch (Exception e) {
            e.printStackTrace();
            p = new LocalTaskList("-");
        }
        View view;

        if(!viewIsDropdown) {
            // Simple TextView
            TextView textView = new TextView(activity);
            view = textView;
            textView.setText(p.title);
            // TextView.setTextSize(float) takes sp, so this is 19 sp.
            textView.setTextSize(19);
            textView.setTypeface(null, Typeface.BOLD);
            textView.setSingleLine();
            textView.setTextColor(activity.app.getColorCompat(R.color.White));
            view.setPadding(activity.app.dpToPx(8), 0, activity.app.dpToPx(8), 0);
        }
        else {
            // Dropdown row
            NavItemHolder holder;
            // A new row is inflated for every dropdown item. The holder only groups the views
            // locally and is not stored as a tag.
            view = lInflater.inflate(R.layout.navi_list_item, null);
            holder = new NavItemHolder();

            holder.iconView = (ImageView) view.findViewById(R.id.navLineIcon);
            holder.nameView = (TextView) view.findViewById(R.id.navLineName);
            holder.counterView = (TextView) view.findViewById(R.id.navLineCounter);

            holder.nameView.setText(p.title);

            if(p.id == activity.app.currentListId) {
                view.setBackgroundColor(activity.app.getColorCompat(R.color.Blue));
                holder.nameView.setTypeface(null, Typeface.BOLD);
            }
            else {
                view.setBackgroundColor(activity.app.getColorCompat(R.color.BlueDark));
                holder.nameView.setTypeface(null, Typeface.NORMAL);
            }

            // Lists with a non-negative id get a 22 dp leading inset and the list icon. Under RTL
            // the second call swaps left and right so the 22 dp stays on the leading side. Rows
            // with negative ids keep the layout's own padding and icon.
            if(p.id >= 0) {
                view.setPadding(activity.app.dpToPx(22), activity.app.dpToPx(10), activity.app.dpToPx(10), activity.app.dpToPx(10));
                if (activity.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL)
                    view.setPadding(activity.app.dpToPx(10), activity.app.dpToPx(10), activity.app.dpToPx(22), activity.app.dpToPx(10));
                holder.iconView.setImageResource(R.drawable.ic_list_white);
            }

            // Nothing pending shows a blank counter. The completed list shows tasksCount plainly, and
            // with overdueCount set the counter is split.
            if (p.tasksCount <= 0) {
                holder.counterView.setTextColor(activity.app.getColorCompat(R.color.TxtWhiteTranser));
                holder.counterView.setText("");
            } else {
                // The completed list shows the full count in white even when it has overdue tasks,
                // because this check comes before the overdue one.
                if(p.isCompleted()) {
                    holder.counterView.setTextColor(activity.app.getColorCompat(R.color.White));
                    holder.counterView.setText("" + p.tasksCount);
                }
                else if (p.overdueCount > 0) {
                    // Tasks 7 and overdue 2 give "5" in white plus " +2" in the overdue
                    // colour. Tasks 3 and overdue 3 show only "3" in the overdue colour.
                    int effectivePendingCount = p.tasksCount - p.overdueCount;
                    // A difference of zero or less means no non-overdue tasks are left to show, so
                    // only the overdue count appears.
                    if(effectivePendingCount > 0) {
                        SpannableString s1 = new SpannableString("" + effectivePendingCount);
                        s1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.White)),
                                0, s1.length(), 0);
                        SpannableString s2 = new SpannableString(" +" + p.overdueCount);
                        s2.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.Overdue)),
                                0, s2.length(), 0);
                        // No setTextColor is called here because each span carries its own colour.
                        holder.counterView.setText(TextUtils.concat(s1, s2));
                    }
                    else {
                        SpannableString s1 = new SpannableString("" + p.overdueCount);
                        s1.setSpan(new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.Overdue)),
                                0, s1.length(), 0);
                        holder.counterView.setText(TextUtils.concat(s1));
                    }
                }
                else {
                    holder.counterView.setTextColor(activity.app.getColorCompat(R.color.White));
                    holder.counterView.setText("" + p.tasksCount);
                }
            }

            // specials
            if(p.isAddList()) {
                // Runs after the general setup, so these icons and colours override what was set
                // above for id >= 0.
                holder.counterView.setVisibility(View.GONE);
                holder.iconView.setImageResource(R.drawable.ic_add_list_white_trans);
                holder.nameView.setTextColor(activity.app.getColorCompat(R.color.TxtWhiteTranser));
            }
            else if(p.isCompleted()) {
                // The completed list keeps the counter and colours set above and only swaps its
                // icon.
                holder.iconView.setImageResource(R.drawable.ic_checked_white);
            }
        }

        return view;
    }

    static class NavItemHolder {
        ImageView iconView;
        TextView nameView, counterView;
    }
}
