/*
 * Holds one task list read from the remote service along with its tasks. toTaskList copies only
 * the title and remote id into a new LocalTaskList and does not convert the tasks.
 */
package app.model;

import com.google.api.client.util.DateTime;

import java.util.ArrayList;

public class RemoteTaskList {
    public String remoteId = "";
    public String title = "";
    public DateTime updated = new DateTime(0);
    public ArrayList<RemoteTask> tasks = new ArrayList<RemoteTask>();

    public LocalTaskList toTaskList() {
        LocalTaskList ret = new LocalTaskList();
        ret.id = 0;
        ret.updatedMillis = 0;
        ret.title = title;
        ret.remoteId = remoteId;
        return ret;
    }

    @Override
    public String toString() {
        return title + " (" + remoteId + ")";
    }
}
