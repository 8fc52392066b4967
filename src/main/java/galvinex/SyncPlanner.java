/*
 * Turns two in-memory snapshots, remoteLists and localLists, into queued SyncOperation objects for
 * one origin and one action kind at a time. The caller fills both public lists and defaultListId,
 * then calls planActions with the previous sync time. planActions hands off to one collector,
 * which walks one side and looks up its counterpart through the find helpers, matching by remote
 * id. Timestamps then decide the direction: a change counts only when it is newer than
 * prevTimestamp and, for updates, newer than the other side's time. Several collectors write to
 * the objects they inspect: remoteListId on local tasks, title on local lists, listId on remote
 * tasks.
 */
package galvinex;

import android.util.Log;

import com.cyvania.splendo.SplendoApp;

import java.util.ArrayList;

import app.model.LocalTask;
import app.model.LocalTaskList;
import app.model.RemoteTask;
import app.model.RemoteTaskList;

public class SyncPlanner {
	
	/**
	 * Read by every collector and find helper; none of them adds or removes entries, though some
	 * change fields of the entries.
	 */
	public ArrayList<RemoteTaskList> remoteLists = new ArrayList<RemoteTaskList>();
	public ArrayList<LocalTaskList> localLists = new ArrayList<LocalTaskList>();
	
	/**
	 * Remote id of the list that collectLocalListsDeleted, collectRemoteListsNew and
	 * collectRemoteListsUpdated never queue.
	 */
	public String defaultListId = "";
	
	public SyncPlanner() {}	

	/**
	 * source picks local or remote origin and action picks one of six collectors. splendoApp is
	 * passed only to the two task-update collectors, which use it to convert remote tasks for
	 * comparison.
	 */
	ArrayList<SyncOperation> planActions(long prevTimestamp, int source, int action, SplendoApp splendoApp) {
        try {
            if (source == SyncOperation.ORIGIN_LOCAL) {
                if (action == SyncOperation.LIST_NEW) {
                    return collectLocalListsNew(prevTimestamp);
                } else if (action == SyncOperation.LIST_UPDATE) {
                    return collectLocalListsUpdated(prevTimestamp);
                } else if (action == SyncOperation.LIST_DELETE) {
                    return collectLocalListsDeleted(prevTimestamp);
                } else if (action == SyncOperation.TASK_NEW) {
                    return collectLocalTasksNew(prevTimestamp);
                } else if (action == SyncOperation.TASK_UPDATE) {
                    return collectLocalTasksUpdated(prevTimestamp, splendoApp);
                } else if (action == SyncOperation.TASK_DELETE) {
                    return collectLocalTasksDeleted(prevTimestamp);
                }
            }
            else if (source == SyncOperation.ORIGIN_REMOTE) {
                if (action == SyncOperation.LIST_NEW) {
                    return collectRemoteListsNew(prevTimestamp);
                } else if (action == SyncOperation.LIST_UPDATE) {
                    return collectRemoteListsUpdated(prevTimestamp);
                } else if (action == SyncOperation.LIST_DELETE) {
                    return collectRemoteListsDeleted();
                } else if (action == SyncOperation.TASK_NEW) {
                    return collectRemoteTasksNew(prevTimestamp);
                } else if (action == SyncOperation.TASK_UPDATE) {
                    return collectRemoteTasksUpdated(prevTimestamp, splendoApp);
                } else if (action == SyncOperation.TASK_DELETE) {
                    return collectRemoteTasksDeleted();
                }
            }
        } catch (Exception e) {
            Log.d("SYNC", "EXC: " + e.getLocalizedMessage());
        }

		// Reached when the source or action matches no branch, or when an exception escapes a
		// collector.
		return new ArrayList<SyncOperation>();
    }
	
	/**
	 * A null or empty id never matches. The first match across all remoteLists wins.
	 */
	RemoteTask findRemoteTask(String remoteId) {
		try {
			for (int a = 0; a < remoteLists.size(); a++) {
				RemoteTaskList folder = remoteLists.get(a);
				for (int i = 0; i < folder.tasks.size(); i++) {
					RemoteTask task = folder.tasks.get(i);
					if (remoteId != null && remoteId.length() > 0 && remoteId.equals(task.remoteId)) {
						return task;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Matches on the list's own remoteId with the same rule as findRemoteTask: a null or empty id
	 * returns null, and the first equal entry wins.
	 */
	RemoteTaskList findRemoteList(String remoteId) {
		try {
			for (int i = 0; i < remoteLists.size(); i++) {
				RemoteTaskList folder = remoteLists.get(i);
				if (remoteId != null && remoteId.length() > 0 && remoteId.equals(folder.remoteId)) {
					return folder;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;	
	}
	
	/**
	 * Treats a remote list with no local counterpart as deleted locally, unless it changed after
	 * the last sync. For example, with prevTimestamp 1000 and no local match, updated 900 queues a
	 * delete and updated 1200 queues nothing here. The lookup passes -100 as the local id, so a
	 * local list whose id is -100 also counts as a match.
	 */
	ArrayList<SyncOperation> collectLocalListsDeleted(long prevTimestamp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int i = 0; i < remoteLists.size(); i++) {
				RemoteTaskList folder = remoteLists.get(i);
				LocalTaskList match = findLocalList(-100, folder.remoteId);
				// Remote lists changed after the previous timestamp are taken as new by collectRemoteListsNew.
				if (match == null && folder.updated.getValue() <= prevTimestamp) {
					// The default list is never queued.
					if (!folder.remoteId.equals(defaultListId)) {
						// The action carries a new LocalTaskList that holds only the remote id,
						// because there is no local list to send.
						match = new LocalTaskList();
						match.remoteId = folder.remoteId;
						
						SyncOperation action = new SyncOperation(SyncOperation.ORIGIN_LOCAL, SyncOperation.LIST_DELETE);
						action.item = match;
						
						actions.add(action);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actions;
	}

	/**
	 * The queued item is the LocalTaskList from localLists itself.
	 */
	ArrayList<SyncOperation> collectLocalListsNew(long prevTimestamp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();

		try {
			for (int i = 0; i < localLists.size(); i++) {
				LocalTaskList item = localLists.get(i);
				// Picks lists that have no remote id yet, with type 1 and a positive
				// id.
				if (item.remoteId.length() <= 0 && item.type == 1 && item.id > 0) {
					SyncOperation action = new SyncOperation(SyncOperation.ORIGIN_LOCAL, SyncOperation.LIST_NEW);
					action.item = item;
					
					actions.add(action);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return actions;
	}

	/**
	 * Lists are matched by remote id, so a local list with an empty remoteId never gets an update
	 * action here.
	 */
	ArrayList<SyncOperation> collectLocalListsUpdated(long prevTimestamp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int i = 0; i < localLists.size(); i++) {
				LocalTaskList item = localLists.get(i);
				RemoteTaskList match = findRemoteList(item.remoteId);
				if (match != null && item.id > 0) {
					// updatedMillis must be newer than both the last
					// sync and the remote update. For example, prevTimestamp 1000, updated 1500
					// and updatedMillis 2000 qualify if the titles differ.
					if (item.updatedMillis > prevTimestamp && item.updatedMillis > match.updated.getValue()) {
						// Title is the only field compared; a newer time with an unchanged title
						// queues nothing.
						if (!item.title.equals(match.title)) {
							SyncOperation action = new SyncOperation(SyncOperation.ORIGIN_LOCAL, SyncOperation.LIST_UPDATE);
							action.item = item;
							
							actions.add(action);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actions;
	}
	
	/**
	 * Task version of collectLocalListsDeleted: a remote task with no local match and no change
	 * since prevTimestamp is taken as deleted locally. The stub task gets the remote id and the id
	 * of the remote list that holds it.
	 */
	ArrayList<SyncOperation> collectLocalTasksDeleted(long prevTimestamp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int a = 0; a < remoteLists.size(); a++) {
				RemoteTaskList folder = remoteLists.get(a);			
				for (int i = 0; i < folder.tasks.size(); i++) {
					RemoteTask task = folder.tasks.get(i);

					// Passing -1 as the local id also matches a local task whose id is -1.
					LocalTask match = findLocalTask(-1, task.remoteId);
					// Tasks changed after the previous timestamp are taken as new by collectRemoteTasksNew.
					if (match == null && task.updated.getValue() <= prevTimestamp) {
						LocalTask localTask = new LocalTask();
						localTask.remoteId = task.remoteId;
						localTask.remoteListId = folder.remoteId;
						
						SyncOperation action = new SyncOperation(SyncOperation.ORIGIN_LOCAL, SyncOperation.TASK_DELETE);
						action.item = localTask;
						
						actions.add(action);
					}
				} 	
	    	}
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return actions;
	}

	/**
	 * Any local task with an empty remoteId is queued. The task's own object goes into the action.
	 */
	ArrayList<SyncOperation> collectLocalTasksNew(long prevTimestamp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int a = 0; a < localLists.size(); a++) {
				LocalTaskList folder = localLists.get(a);			
				for (int i = 0; i < folder.tasks.size(); i++) {
					LocalTask item = folder.tasks.get(i);
					// Writes remoteListId on every task, queued or not. The folder's remote id is
					// used only when listId > 0 and the folder has one; otherwise it is
					// "@default".
					item.remoteListId = (item.listId > 0 && folder.remoteId.length() > 0)? folder.remoteId : "@default";
					
					if (item.remoteId.length() <= 0) {
						SyncOperation action = new SyncOperation(SyncOperation.ORIGIN_LOCAL, SyncOperation.TASK_NEW);
						action.item = item;
						
						actions.add(action);						
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actions;
	}
	
	/**
	 * Local tasks are matched to remote tasks by remote id. Tasks with no match still get
	 * remoteListId written before they are skipped.
	 */
	ArrayList<SyncOperation> collectLocalTasksUpdated(long prevTimestamp, SplendoApp splendoApp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int a = 0; a < localLists.size(); a++) {
				LocalTaskList folder = localLists.get(a);			
				for (int i = 0; i < folder.tasks.size(); i++) {
					LocalTask item = folder.tasks.get(i);
					RemoteTask match =	findRemoteTask(item.remoteId);
					item.remoteListId = (item.listId > 0 && folder.remoteId.length() > 0)? folder.remoteId : "@default";
					
					if (match != null) {

						// updatedMillis is treated as the local change time. It must be newer
						// than both the last sync and the remote task's updated time.
						if (item.updatedMillis > prevTimestamp && item.updatedMillis > match.updated.getValue()) {

							// The remote task is converted to a LocalTask so both sides can be
							// compared with differsFrom; identical content queues nothing, however
							// new the time.
							if (item.differsFrom(match.toLocalTask(splendoApp))) {
								SyncOperation action = new SyncOperation(SyncOperation.ORIGIN_LOCAL, SyncOperation.TASK_UPDATE);
								action.item = item;
						
								actions.add(action);
							}
	
						}
					}
				} 	
	    	}
		} catch (Exception e) {			
			e.printStackTrace();
		}
		return actions;
	}
	
	/**
	 * A local list that has a remote id but no longer appears remotely is taken as deleted on the
	 * remote side. For example, a local list with remoteId "a" is queued when no remote list has
	 * "a".
	 */
	ArrayList<SyncOperation> collectRemoteListsDeleted() {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int i = 0; i < localLists.size(); i++) {
				LocalTaskList item = localLists.get(i);
				RemoteTaskList match = findRemoteList(item.remoteId);
				// findRemoteList returns null for an empty id too, so the length check keeps lists
				// with no remote id out of the deletes.
				if (match == null && item.remoteId.length() > 0) {
					SyncOperation action = new SyncOperation(SyncOperation.ORIGIN_REMOTE, SyncOperation.LIST_DELETE);
					action.item = item;
						
					actions.add(action);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actions;
	}
	
	/**
	 * Remote list version of "new": the remote list object itself is queued, and the default list
	 * is skipped.
	 */
	ArrayList<SyncOperation> collectRemoteListsNew(long prevTimestamp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int i = 0; i < remoteLists.size(); i++) {
				RemoteTaskList folder = remoteLists.get(i);							
				LocalTaskList match = findLocalList(-100, folder.remoteId);
				// Remote lists changed since the last sync that have no local list yet.
				if (folder.updated.getValue() > prevTimestamp && match == null) {					
					if (!folder.remoteId.equals(defaultListId)) {
						SyncOperation action = new SyncOperation(SyncOperation.ORIGIN_REMOTE, SyncOperation.LIST_NEW);
						action.item = folder;
						
						actions.add(action);						
					}	
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actions;
	}
	
	/**
	 * Remote title wins when the remote updated time is newer than both prevTimestamp and the
	 * local updatedMillis, for example 2000 against 1000 and 1500.
	 */
	ArrayList<SyncOperation> collectRemoteListsUpdated(long prevTimestamp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int i = 0; i < remoteLists.size(); i++) {
				RemoteTaskList folder = remoteLists.get(i);							
				LocalTaskList match = findLocalList(-100, folder.remoteId);
				if (match != null) {
				
					if (folder.updated.getValue() > prevTimestamp && folder.updated.getValue() > match.updatedMillis) {						
						if (!match.title.equals(folder.title) && !folder.remoteId.equals(defaultListId)) {
							SyncOperation action = new SyncOperation(SyncOperation.ORIGIN_REMOTE, SyncOperation.LIST_UPDATE);
							// The title is written into the matching list in localLists before it
							// is queued, so the action item already has the remote title.
							match.title = folder.title;
							action.item = match;
						
							actions.add(action);						
						}	
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actions;
	}	

	/**
	 * A local task with a remote id that no remote list contains is taken as deleted remotely.
	 * Tasks with an empty remoteId are never queued, because the length check fails.
	 */
	ArrayList<SyncOperation> collectRemoteTasksDeleted() {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int a = 0; a < localLists.size(); a++) {
				LocalTaskList folder = localLists.get(a);			
				for (int i = 0; i < folder.tasks.size(); i++) {
					LocalTask item = folder.tasks.get(i);

					if (findRemoteTask(item.remoteId) == null && item.remoteId.length() > 0) {
						SyncOperation action = new SyncOperation(SyncOperation.ORIGIN_REMOTE, SyncOperation.TASK_DELETE);
						action.item = item;
							
						actions.add(action);
					}
		    }
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return actions;	
	}
	
	/**
	 * Remote tasks changed since prevTimestamp that have no local match are queued as new, and the
	 * RemoteTask object itself is the action item.
	 */
	ArrayList<SyncOperation> collectRemoteTasksNew(long prevTimestamp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int a = 0; a < remoteLists.size(); a++) {
				RemoteTaskList folder = remoteLists.get(a);			
				for (int i = 0; i < folder.tasks.size(); i++) {
					RemoteTask task = folder.tasks.get(i);

					LocalTask match = findLocalTask(-1, task.remoteId);

					// only changes after the previous timestamp count
					if (task.updated.getValue() > prevTimestamp && match == null) {
						SyncOperation action = new SyncOperation(SyncOperation.ORIGIN_REMOTE, SyncOperation.TASK_NEW);
						
						// findLocalList with -1 also matches any list whose id is -1, even when
						// remoteListId matches nothing.
						LocalTaskList group = findLocalList(-1, task.remoteListId);
						if (group != null) {
							// Writes the local list id onto the remote task. When no local list
							// matches, listId keeps whatever value it had.
							task.listId = group.id; 
						}
						
						action.item = task;
						
						actions.add(action);
					}
	    	}
			}
		} catch (Exception e) {
				e.printStackTrace();
			}
		return actions;
	}
	
	/**
	 * Mirror of collectLocalTasksUpdated: the remote side wins when its updated time is the newest
	 * and the converted content differs.
	 */
	ArrayList<SyncOperation> collectRemoteTasksUpdated(long prevTimestamp, SplendoApp splendoApp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int a = 0; a < remoteLists.size(); a++) {
				RemoteTaskList folder = remoteLists.get(a);			
				for (int i = 0; i < folder.tasks.size(); i++) {
					RemoteTask task = folder.tasks.get(i);

					LocalTask match = findLocalTask(-1, task.remoteId);

					if (match != null) {
						// Remote wins only if its updated time is newer than both the last sync
						// and the local updatedMillis.
						if (task.updated.getValue() > prevTimestamp && task.updated.getValue() > match.updatedMillis) {
							
							if (match.differsFrom(task.toLocalTask(splendoApp))) {
								SyncOperation action = new SyncOperation(SyncOperation.ORIGIN_REMOTE, SyncOperation.TASK_UPDATE);
								
								// The action item is a LocalTask built from the remote data.
								LocalTask item = task.toLocalTask(splendoApp);
								// Keeps the local id and list id, so the action updates the
								// existing record instead of adding one.
								item.id = match.id;
								item.listId = match.listId;
								
								action.item = item;
								
								actions.add(action);									
							}

							
						}
					}
	    	}
			}
		} catch (Exception e) {
				e.printStackTrace();
			}
		return actions;
	}

	/**
	 * Scans lists in order and, within each list, tasks in order. Each task is checked for an
	 * equal remote id first, then for an equal local id, and the first task that passes either
	 * check is returned. For example, with localId -1 and remoteId "x", a task with id -1 that
	 * comes earlier is returned before a later task whose remoteId is "x".
	 */
	LocalTask findLocalTask(long localId, String remoteId) {
		try {
			for (int a = 0; a < localLists.size(); a++) {
				LocalTaskList folder = localLists.get(a);			
				for (int i = 0; i < folder.tasks.size(); i++) {
					LocalTask task = folder.tasks.get(i);
					if (remoteId != null && remoteId.length() > 0 && remoteId.equals(task.remoteId)) {
						return task;
					} else if (task.id == localId) {
						return task;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	 /**
	  * Same rule as findLocalTask, but localId is compared with each list's id.
	  */
	 LocalTaskList findLocalList(long localId, String remoteId) {
		try {
			for (int i = 0; i < localLists.size(); i++) {
				LocalTaskList group = localLists.get(i);
				if (remoteId != null && remoteId.length() > 0 && remoteId.equals(group.remoteId)) {
					return group;
				} else if (group.id == localId) {
					return group;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

}
