/*
 * Holds one task list on the device, with its tasks and counters. It also recognises the negative
 * ids of special entries and builds the Google Tasks form of the list.
 */
package app.model;

import com.google.api.services.tasks.model.TaskList;

import java.util.ArrayList;

/**
 * id -3, -2 and -1 mark the add-list, completed and void entries. Any other value, including
 * the 0 set on construction, matches none of them.
 */
public class LocalTaskList {
    public long id = 0;
    public long updatedMillis = 0;
    public String title = "";
    public String remoteId = "";
    public int type = 0;

    public ArrayList<LocalTask> tasks = new ArrayList<LocalTask>();

    public int tasksCount = 0;
    public int overdueCount = 0;

    public LocalTaskList() {

    }

    public LocalTaskList(String title) {
        this.title = title;
    }

    public static boolean isAddListId(long id) {
        return id == -3L;
    }

    public static boolean isCompletedId(long id) {
        return id == -2L;
    }

    public static boolean isVoidId(long id) {
        return id == -1L;
    }


    /**
     * A null title or a null argument gives false.
     */
    public boolean hasSameTitle(LocalTaskList other) {
        try {
            return title.equals(other.title);
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isAddList() {
        try {
            return isAddListId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isCompleted() {
        try {
            return isCompletedId(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public TaskList toGoogleTaskList(boolean createNew) {
        TaskList ret = new TaskList();
        ret.setTitle(title);
        // A new list sends only its title, while an update also carries remoteId.
        if (!createNew) ret.setId(remoteId);
        return ret;
    }

    @Override
    public String toString() {
        return title + " (" + id + ")";
    }


}
