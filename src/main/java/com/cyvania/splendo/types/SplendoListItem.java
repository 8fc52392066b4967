/*
 * Describes one row of a task list display: either a task or a header, with a due-date state and
 * an untyped context object.
 */
package com.cyvania.splendo.types;

public class SplendoListItem {
	public static final int TYPE_TASK = 0,
							TYPE_HEADER = 1;
	
	public static final int PARAM_UNKNOWN = 0,
							PARAM_DATE_SET = 1,
							PARAM_DATE_NOT_SET = 2,
							PARAM_DATE_OVERDUE = 3;
	
	public int iType = TYPE_TASK;
	public int iParam = PARAM_UNKNOWN;
	public Object oCtx = null;

	public SplendoListItem(int type, int param, Object ctx) {
		iType = type;
		iParam = param;
		oCtx = ctx;
	}
}
