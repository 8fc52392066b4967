package galvinex;

import android.util.Log;

import com.cyvania.splendo.SplendoApp;

import java.util.ArrayList;

import app.model.LocalTask;
import app.model.LocalTaskList;
import app.model.RemoteTask;
import app.model.RemoteTaskList;

public class SyncPlanner {
	
	public ArrayList<RemoteTaskList> folders = new ArrayList<RemoteTaskList>();
	public ArrayList<LocalTaskList> items = new ArrayList<LocalTaskList>();
	
	public String excludedName = "";
	
	public SyncPlanner() {}	

	/**
	 * source 1 selects local-to-remote scans and source 2 selects remote-to-local scans, each with
	 * action 1 to 6. Unknown pairs and exceptions give an empty list, never null.
	 */
	ArrayList<SyncOperation> planActions(long prevTimestamp, int source, int action, SplendoApp splendoApp) {
        try {
            if (source == 1) {
                if (action == 1) {
                    return collectLocalItemsToUpload(prevTimestamp);
                } else if (action == 2) {
                    return collectItemUpdates(prevTimestamp);
                } else if (action == 3) {
                    return collectNewFolders(prevTimestamp);
                } else if (action == 4) {
                    return collectMissingKeys(prevTimestamp);
                } else if (action == 5) {
                    return collectItemChanges(prevTimestamp, splendoApp);
                } else if (action == 6) {
                    return collectItemCreates(prevTimestamp);
                }
            }
            else if (source == 2) {
                if (action == 1) {
                    return collectFolderUpdates(prevTimestamp);
                } else if (action == 2) {
                    return collectFolderChanges(prevTimestamp);
                } else if (action == 3) {
                    return collectOrphanItems();
                } else if (action == 4) {
                    return collectRemoteUpdates(prevTimestamp);
                } else if (action == 5) {
                    return collectRemoteChanges(prevTimestamp, splendoApp);
                } else if (action == 6) {
                    return collectDeletedItems();
                }
            }
        } catch (Exception e) {
            Log.d("SYNC", "EXC: " + e.getLocalizedMessage());
        }

		return new ArrayList<SyncOperation>();
    }
	
	/**
	 * A null or empty id never matches. The first match across all folders wins.
	 */
	RemoteTask findEntry(String remoteId) {
		try {
			for (int a = 0; a < folders.size(); a++) {
				RemoteTaskList folder = folders.get(a);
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
	
	RemoteTaskList findFolder(String remoteId) {
		try {
			for (int i = 0; i < folders.size(); i++) {
				RemoteTaskList folder = folders.get(i);
				if (remoteId != null && remoteId.length() > 0 && remoteId.equals(folder.remoteId)) {
					return folder;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;	
	}
	
	ArrayList<SyncOperation> collectNewFolders(long prevTimestamp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			// An exception ends the scan, and the actions gathered so far are still returned. The
			// same holds for every collect method.
			for (int i = 0; i < folders.size(); i++) {
				RemoteTaskList folder = folders.get(i);
				LocalTaskList match = findGroup(-100, folder.remoteId);
				// Folders changed after the previous timestamp are taken as new by collectFolderUpdates.
				if (match == null && folder.updated.getValue() <= prevTimestamp) {
					// Folders whose remoteId equals excludedName are never queued.
					if (!folder.remoteId.equals(excludedName)) {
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

	ArrayList<SyncOperation> collectLocalItemsToUpload(long prevTimestamp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();

		try {
			for (int i = 0; i < items.size(); i++) {
				LocalTaskList item = items.get(i);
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

	ArrayList<SyncOperation> collectItemUpdates(long prevTimestamp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int i = 0; i < items.size(); i++) {
				LocalTaskList item = items.get(i);
				RemoteTaskList match = findFolder(item.remoteId);
				if (match != null && item.id > 0) {
					// updatedMillis must be newer than both the last
					// sync and the remote update. For example, prevTimestamp 1000, updated 1500
					// and updatedMillis 2000 qualify if the titles differ.
					if (item.updatedMillis > prevTimestamp && item.updatedMillis > match.updated.getValue()) {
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
	
	ArrayList<SyncOperation> collectItemCreates(long prevTimestamp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int a = 0; a < folders.size(); a++) {
				RemoteTaskList folder = folders.get(a);			
				for (int i = 0; i < folder.tasks.size(); i++) {
					RemoteTask task = folder.tasks.get(i);

					LocalTask match = findRecord(-1, task.remoteId);
					// Tasks changed after the previous timestamp are taken as new by collectRemoteUpdates.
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

	ArrayList<SyncOperation> collectMissingKeys(long prevTimestamp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int a = 0; a < items.size(); a++) {
				LocalTaskList folder = items.get(a);			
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
	
	ArrayList<SyncOperation> collectItemChanges(long prevTimestamp, SplendoApp splendoApp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int a = 0; a < items.size(); a++) {
				LocalTaskList folder = items.get(a);			
				for (int i = 0; i < folder.tasks.size(); i++) {
					LocalTask item = folder.tasks.get(i);
					RemoteTask match =	findEntry(item.remoteId);
					item.remoteListId = (item.listId > 0 && folder.remoteId.length() > 0)? folder.remoteId : "@default";
					
					if (match != null) {

						// updatedMillis is treated as the local change time. It must be newer
						// than both the last sync and the remote task's updated time.
						if (item.updatedMillis > prevTimestamp && item.updatedMillis > match.updated.getValue()) {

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
	
	ArrayList<SyncOperation> collectOrphanItems() {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int i = 0; i < items.size(); i++) {
				LocalTaskList item = items.get(i);
				RemoteTaskList match = findFolder(item.remoteId);
				// Only lists that were once linked are queued: they carry a remote id, but no
				// remote folder has it now.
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
	
	ArrayList<SyncOperation> collectFolderUpdates(long prevTimestamp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int i = 0; i < folders.size(); i++) {
				RemoteTaskList folder = folders.get(i);							
				LocalTaskList match = findGroup(-100, folder.remoteId);
				// Remote folders changed since the last sync that have no local list yet.
				if (folder.updated.getValue() > prevTimestamp && match == null) {					
					if (!folder.remoteId.equals(excludedName)) {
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
	
	ArrayList<SyncOperation> collectFolderChanges(long prevTimestamp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int i = 0; i < folders.size(); i++) {
				RemoteTaskList folder = folders.get(i);							
				LocalTaskList match = findGroup(-100, folder.remoteId);
				if (match != null) {
				
					if (folder.updated.getValue() > prevTimestamp && folder.updated.getValue() > match.updatedMillis) {						
						if (!match.title.equals(folder.title) && !folder.remoteId.equals(excludedName)) {
							SyncOperation action = new SyncOperation(SyncOperation.ORIGIN_REMOTE, SyncOperation.LIST_UPDATE);
							// The matched local list takes the remote title immediately, before
							// the action runs.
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

	ArrayList<SyncOperation> collectDeletedItems() {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int a = 0; a < items.size(); a++) {
				LocalTaskList folder = items.get(a);			
				for (int i = 0; i < folder.tasks.size(); i++) {
					LocalTask item = folder.tasks.get(i);

					// Tasks that have a remote id no longer found remotely. Tasks that were never
					// uploaded are skipped.
					if (findEntry(item.remoteId) == null && item.remoteId.length() > 0) {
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
	
	ArrayList<SyncOperation> collectRemoteUpdates(long prevTimestamp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int a = 0; a < folders.size(); a++) {
				RemoteTaskList folder = folders.get(a);			
				for (int i = 0; i < folder.tasks.size(); i++) {
					RemoteTask task = folder.tasks.get(i);

					LocalTask match = findRecord(-1, task.remoteId);

					// only changes after the previous timestamp count
					if (task.updated.getValue() > prevTimestamp && match == null) {
						SyncOperation action = new SyncOperation(SyncOperation.ORIGIN_REMOTE, SyncOperation.TASK_NEW);
						
						// findGroup with -1 also matches any list whose id is -1, even when
						// remoteListId matches nothing.
						LocalTaskList group = findGroup(-1, task.remoteListId);
						if (group != null) {
							// Changes the remote task object itself before it is queued.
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
	
	ArrayList<SyncOperation> collectRemoteChanges(long prevTimestamp, SplendoApp splendoApp) {
		ArrayList<SyncOperation> actions = new ArrayList<SyncOperation>();
		try {
			for (int a = 0; a < folders.size(); a++) {
				RemoteTaskList folder = folders.get(a);			
				for (int i = 0; i < folder.tasks.size(); i++) {
					RemoteTask task = folder.tasks.get(i);

					LocalTask match = findRecord(-1, task.remoteId);

					if (match != null) {
						// Remote wins only if its updated time is newer than both the last sync
						// and the local updatedMillis.
						if (task.updated.getValue() > prevTimestamp && task.updated.getValue() > match.updatedMillis) {
							
							if (match.differsFrom(task.toLocalTask(splendoApp))) {
								SyncOperation action = new SyncOperation(SyncOperation.ORIGIN_REMOTE, SyncOperation.TASK_UPDATE);
								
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
	 * Returns the first task, in list order, that matches either the remote id or localId. An
	 * earlier localId match therefore wins over a later remote id match.
	 */
	LocalTask findRecord(long localId, String remoteId) {
		try {
			for (int a = 0; a < items.size(); a++) {
				LocalTaskList folder = items.get(a);			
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
	  * Same rule as findRecord, but localId is compared with each list's id.
	  */
	 LocalTaskList findGroup(long localId, String remoteId) {
		try {
			for (int i = 0; i < items.size(); i++) {
				LocalTaskList group = items.get(i);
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
