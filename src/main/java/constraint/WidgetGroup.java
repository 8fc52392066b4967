package constraint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import solver.LinearSystem;
import widgets.ChainSolver;
import widgets.ConstraintWidget;
import widgets.ConstraintWidgetContainer;

/**
 * Groups widgets that are solved together along one orientation, and can be merged into an owner
 * group that absorbs their widgets.
 */
public class WidgetGroup {

    ArrayList<ConstraintWidget> widgets = new ArrayList<ConstraintWidget>();
    boolean resolved = false;
    int orientation;

    /**
     * Each instance takes the next counter value, so groups created in this process get distinct
     * ids. ownerId and the widgets' group fields refer to these ids.
     */
    static int instanceCounter = 0;
    int id = instanceCounter++;

    ArrayList<WidgetBounds> bounds = null;

    /**
     * Solved anchor positions of a single widget.
     */
    class WidgetBounds {
        int left;
        int right;
        int top;
        int bottom;
        int baseline;
        int groupId;
        /**
         * Held weakly, so stored bounds never keep a widget alive.
         */
        WeakReference<ConstraintWidget> widgetRef;

        /**
         * Copies the solved anchor values, so it must run after minimize and before the system is
         * reset.
         */
        public WidgetBounds(ConstraintWidget widget, LinearSystem system, int groupId) {
            widgetRef = new WeakReference<>(widget);
            left = system.getObjectVariableValue(widget.mLeft);
            top = system.getObjectVariableValue(widget.mTop);
            right = system.getObjectVariableValue(widget.mRight);
            bottom = system.getObjectVariableValue(widget.mBottom);
            baseline = system.getObjectVariableValue(widget.mBaseline);
            this.groupId = groupId;
        }
    }


    public WidgetGroup(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Orientation 0 is horizontal, 1 is vertical and 2 is both.
     */
    private String orientationName() {
        if (orientation == 0) {
            return "Horizontal";
        } else if (orientation == 1) {
            return "Vertical";
        } else if (orientation == 2) {
            return "Both";
        }
        return "Unknown";
    }
    /**
     * -1 means no owner yet. assignPositions sets it, and until then updateLinks forwards nothing.
     */
    private int ownerId = -1;

    private int solveGroup(LinearSystem system, ArrayList<ConstraintWidget> widgets, int orientation) {
        // Expects a non-empty list; measure checks this. The first widget's parent stands in for
        // all widgets' parents.
        ConstraintWidgetContainer parent = (ConstraintWidgetContainer) widgets.get(0).getParent();

        // Clears variables and rows from any earlier solve, so they don't affect this one.
        system.reset(); // clean old stuff

        parent.addToSolver(system, false);
        for (int j = 0; j < widgets.size(); j++) {
            ConstraintWidget wi = widgets.get(j);
            wi.addToSolver(system, false);
        }

        // Chains are applied only for orientations 0 and 1. Orientation 2 gets no chain
        // constraints.
        if (orientation == 0 && parent.mHorizontalChainsSize > 0) {
            ChainSolver.applyChainConstraints(parent, system, widgets, 0);
        }

        if (orientation == 1 && parent.mVerticalChainsSize > 0) {
            ChainSolver.applyChainConstraints(parent, system, widgets, 1);
        }

        // update the default graph to compute the current solution
        try {
            // A failed minimize is only printed. The values read afterwards are whatever the
            // system holds.
            system.minimize();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Replaced on every solve, with one entry per widget in list order.
        bounds = new ArrayList<>();

        for (int i = 0; i < widgets.size(); i++) {
            ConstraintWidget wi = widgets.get(i);
            WidgetBounds widgetBounds = new WidgetBounds(wi, system, orientation);
            bounds.add(widgetBounds);
        }

        int start;
        int end;

        // Any orientation other than 0 measures vertically, including 2.
        if (orientation == 0) {
            start = system.getObjectVariableValue(parent.mLeft);
            end = system.getObjectVariableValue(parent.mRight);
        } else {
            start = system.getObjectVariableValue(parent.mTop);
            end = system.getObjectVariableValue(parent.mBottom);
        }


        // Runs only after every value has been read. The bounds already hold copies.
        system.reset(); // clean up
        // For example, parent left 0 and right 320 give 320.
        return end - start;
    }


    /**
     * Keeps the list free of duplicates. Returns false when the widget is already present.
     */
    public boolean addWidget(ConstraintWidget widget) {
        if (widgets.contains(widget)) {
            return false;
        }
        widgets.add(widget);
        return true;
    }


    /**
     * We are trying to merge, check the other chains and remove this one if it is completely
     * merged
     *
     * @param groups all groups, from which this one is removed when it has no widgets
     */
    public void updateLinks(ArrayList<WidgetGroup> groups) {
        // The count is taken once. Only an empty group is dropped, and only a non-empty group with
        // an owner forwards its widgets.
        int widgetCount = widgets.size();
        if (ownerId != -1 && widgetCount > 0) {
            for (int i = 0; i < groups.size(); i++) {
                WidgetGroup group = groups.get(i);
                if (ownerId == group.id) {
                    // Passes this group's orientation, not the owner's.
                    assignPositions(orientation, group);
                }
            }
        }
        if (widgetCount == 0) {
            groups.remove(this);
        }
    }


    public int getId() {
        return id;
    }

    public int getOrientation() {
        return orientation;
    }

    /**
     * We measure the size of the group
     *
     * @param system      the solver to use
     * @param measureType the orientation to measure
     * @return size of group given orientation
     */
    public int measure(LinearSystem system, int measureType) {
        int widgetCount = widgets.size();
        if (widgetCount == 0) {
            return 0;
        }
        return solveGroup(system, widgets, measureType);
    }

    /**
     * Adds our widgets to the given group, sets their group id for the orientation
     * and records that group as our owner
     *
     * @param orientation 0 for the horizontal group id, otherwise the vertical one
     * @param group       the group receiving our widgets
     */
    public void assignPositions(int orientation, WidgetGroup group) {
        for (ConstraintWidget widget : widgets) {
            // addWidget skips widgets the owner already holds, but the group id is set either way.
            group.addWidget(widget);
            final int groupId = group.getId();
            if (orientation == 0) {
                widget.horizontalGroup = groupId;
            } else {
                widget.verticalGroup = groupId;
            }
        }
        ownerId = group.id;
    }



    public void setResolved(boolean resolved) {
        this.resolved = resolved;
    }

    /**
     * Sets the orientation
     *
     * @param orientation the new orientation
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    @Override
    public String toString() {
        String result = orientationName() + " [" + id + "] <";
        for (ConstraintWidget widget: widgets) {
            result += " " + widget.getDebugName();
        }
        result += " >";
        return result;
    }
}
