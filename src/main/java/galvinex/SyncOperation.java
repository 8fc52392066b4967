/*
 * A plain record of one planned sync step: the side the change came from, the list or task action
 * to apply, and the item, which the applier casts to a local or remote list or task. List and task
 * actions share one numbering from 1 to 6.
 */
package galvinex;

public class SyncOperation {

    public int origin;
    public int action;
    public Object item;

    public static int ORIGIN_LOCAL = 1;
    public static int ORIGIN_REMOTE = 2;

    public static int LIST_NEW = 1;
    public static int LIST_UPDATE = 2;
    public static int LIST_DELETE = 3;
    public static int TASK_NEW = 4;
    public static int TASK_UPDATE = 5;
    public static int TASK_DELETE = 6;

    public SyncOperation() {
        origin = 0;
        action = 0;
        item = null;
    }

    public SyncOperation(int origin_, int action_) {
        origin = origin_;
        action = action_;
        item = null;
    }

    @Override
    public String toString() {
        String res = "";

        if(origin == SyncOperation.ORIGIN_LOCAL)
            res += "LOCAL ";
        else if(origin == SyncOperation.ORIGIN_REMOTE)
            res += "REMOTE ";


        // List actions add no label, so they print only the origin.
        if(action == SyncOperation.TASK_NEW)
            res += "TASK_NEW ";
        else if(action == SyncOperation.TASK_UPDATE)
            res += "TASK_UPDATE ";
        else if(action == SyncOperation.TASK_DELETE)
            res += "TASK_DELETE ";

        return res;
    }
}
