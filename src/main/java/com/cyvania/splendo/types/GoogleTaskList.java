/*
 * Holds one Google Tasks list with its tasks and converts it to a local SplendoTaskList. Only the
 * name and id are copied; the tasks and the update time are not carried over.
 */
package com.cyvania.splendo.types;

import com.google.api.client.util.DateTime;

import java.util.ArrayList;

public class GoogleTaskList {
	public String strID;
	public String strName;
	public DateTime dtUpdated;
	public ArrayList<GoogleTask> listTasks;

	public GoogleTaskList() {
		strID = "";
		strName = "";
		dtUpdated = new DateTime(0);
		listTasks = new ArrayList<GoogleTask>();
	}

	@Override
	public String toString() {
		return strName + " (" + strID + ")";
	}
	
	public SplendoTaskList toSplendoTaskList() {
		SplendoTaskList stl = new SplendoTaskList();
		stl.lID = 0;
		stl.lUpdated = 0;
		stl.strName = strName;
		stl.strGoogleID = strID;
		return stl;
	}
	
	public int getTasksNum() {
		// A null listTasks is counted as 0 tasks.
		try { return listTasks.size(); } catch (Exception e) {e.printStackTrace();}
		return 0;
	}
}
