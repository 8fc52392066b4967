package app.model;

import com.google.api.services.tasks.model.TaskList;

import java.util.ArrayList;

/**
 * specialId -3, -2 and -1 mark the my-tasks, starred and default lists. Any other value, including
 * the 0 set on construction, matches none of them.
 */
public class LocalTaskList {
    public long specialId = 0;
    public long localId = 0;
    public String title = "";
    public String remoteId = "";
    public int sortOrder = 0;

    public ArrayList<LocalTask> tasks = new ArrayList<LocalTask>();

    /**
     * These counts are only stored here, never computed.
     */
    public int pendingCount = 0;
    public int completedCount = 0;

    public LocalTaskList() {

    }

    public LocalTaskList(String title) {
        this.title = title;
    }

    public static boolean isMyTasksId(long specialId) {
        return specialId == -3L;
    }

    public static boolean isStarredId(long specialId) {
        return specialId == -2L;
    }

    public static boolean isDefaultId(long specialId) {
        return specialId == -1L;
    }


    /**
     * A null title or argument returns false.
     */
    public boolean hasSameTitle(LocalTaskList other) {
        try {
            return title.equals(other.title);
        } catch (Exception e) {
        }
        return false;
    }

    public boolean isMyTasks() {
        try {
            return isMyTasksId(specialId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isStarred() {
        try {
            return isStarredId(specialId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * The id is sent only when updating; a new list goes out with the title alone.
     */
    public TaskList toGoogleTaskList(boolean createNew) {
        TaskList ret = new TaskList();
        ret.setTitle(title);
        if (!createNew) ret.setId(remoteId);
        return ret;
    }

    @Override
    public String toString() {
        return title + " (" + specialId + ")";
    }


}
