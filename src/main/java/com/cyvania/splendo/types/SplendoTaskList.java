/*
 * Local model of a task list: either a stored list or a virtual entry in the list display, with
 * its tasks and counters. It converts to the Google Tasks API TaskList and to GoogleTaskList.
 * Special entries are marked by negative ids: -1 void, -2 completed and -3 add-list. Each has a
 * static check on a raw id and an instance wrapper that checks lID.
 */
package com.cyvania.splendo.types;

import com.google.api.client.util.DateTime;
import com.google.api.services.tasks.model.TaskList;

import java.util.ArrayList;

public class SplendoTaskList {
	/**
	 * iType classifies the entry and starts as TYPE_UNKNOWN in both constructors.
	 */
	public static final int TYPE_UNKNOWN = 0,
							TYPE_REAL = 1,
							TYPE_VIRTUAL = 2,
							TYPE_VIRTUAL_FINISHED = 3,
							TYPE_VIRTUAL_ADD_LIST = 4;
	
	public long lID;
	public long lUpdated;
	public String strName;
	public String strGoogleID;
	public int iType;
	public ArrayList<SplendoTask> listTasks;
	/**
	 * These counters are kept separately from listTasks, and the constructors only zero them.
	 */
	public int iTasksCount;
	public int iTasksOverdueCount;

	public SplendoTaskList() {
		lID = 0;
		lUpdated = 0;
		strName = "";
		strGoogleID = "";
		iType = TYPE_UNKNOWN;
		listTasks = new ArrayList<SplendoTask>();
		iTasksCount = 0;
		iTasksOverdueCount = 0;
	}

	public SplendoTaskList(String name) {
		lID = 0;
		lUpdated = 0;
		strName = name;
		strGoogleID = "";
		iType = TYPE_UNKNOWN;
		listTasks = new ArrayList<SplendoTask>();
		iTasksCount = 0;
		iTasksOverdueCount = 0;
	}

	@Override
	public String toString() {
		return strName + " (" + lID + ")";
	}

	public TaskList toTaskList(boolean for_insert) {
		TaskList tl = new TaskList();
		
		tl.setTitle(strName);
		// For a new list the id is left unset.
		if (!for_insert) tl.setId(strGoogleID);
				
		return tl;
	}
	
	public GoogleTaskList toGoogleTaskList() {
		GoogleTaskList gtlNew = new GoogleTaskList();
		
		// Only the id and name are copied, so the new list's task list stays empty.
		gtlNew.strID = strGoogleID;
		gtlNew.strName = strName;
		
		return gtlNew;
	}

	public DateTime getUpdated() {
		return new DateTime(lUpdated);
	}

	public boolean equalsInFact(SplendoTaskList stl) {
		try {
			// Lists count as equal by name alone; a null argument gives false.
			return (strName.equals(stl.strName));
		}
		catch (Exception ex) {}
		return false;
	}

	public boolean hasTasks() {
		return (getTasksNum() > 0);
	}

	public int getTasksNum() {
		try { return listTasks.size(); } catch (Exception e) {e.printStackTrace();}
		return 0;
	}

	public void setAsVoid() {
		try { lID = -1; } catch (Exception e) {e.printStackTrace();}
	}
	
	public boolean isVoid() {
		try { return isVoid(lID); } catch (Exception e) {e.printStackTrace();}
		return false;
	}
	
	public static boolean isVoid(long id) {
		return (id == -1);
	}

	public boolean isCompleted() {
		try { return isCompleted(lID); } catch (Exception e) {e.printStackTrace();}
		return false;
	}
	
	public static boolean isCompleted(long id) {
		return (id == -2);
	}

	public boolean isAddList() {
		try { return isAddList(lID); } catch (Exception e) {e.printStackTrace();}
		return false;
	}
	
	public static boolean isAddList(long id) {
		return (id == -3);
	}
}
