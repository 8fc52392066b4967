package com.cyvania.splendo;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toolbar;

/**
 * Lists screen: the lists with their counts; add, rename and delete.
 */
public class ListsActivity extends SplendoActivity {

    public ListView listviewLists;
    public ListsAdapter listadapterLists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lists);
        setActionBar((Toolbar) findViewById(R.id.toolbar));
        getActionBar().setDisplayHomeAsUpEnabled(true);

        app.refreshLists();
        listviewLists = (ListView) findViewById(R.id.listviewLists);
        listadapterLists = new ListsAdapter(this);
        listviewLists.setAdapter(listadapterLists);
    }

    public void editList(long lid) {
        new SplendoDialog(app, this).getEditTaskList(SplendoDialog.MODE_EDIT_LIST_IN_LISTS_ACTIVITY, lid);
    }

    public void deleteList(long lid) {
        new SplendoDialog(app, this).getConfirmation(SplendoDialog.MODE_DEL_LIST_IN_LISTS_ACTIVITY, lid, getString(R.string.are_you_sure),
                getString(R.string.delete_list_q), getString(R.string.cancel), getString(R.string.delete));
    }

    public void scrollToPos(int pos) {
        listviewLists.smoothScrollToPosition(pos);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.lists, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.miAddList) {
            new SplendoDialog(app, this).getNewTaskList(SplendoDialog.MODE_ADD_LIST_IN_LISTS_ACTIVITY);
            return true;
        } else if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
