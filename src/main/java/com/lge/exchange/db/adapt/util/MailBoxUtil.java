/*
 * Keeps one account's folder hierarchy in the mailbox rows as a linked tree: childId points to a
 * folder's first child, siblingId points to its next sibling, and -1 means none, alongside
 * parentKey and level. fillChildNSibling rebuilds every link from parentKey in an in-memory map
 * and writes the links back. addFolder, deleteFolder and moveFolder edit the links one row at a
 * time, using nodes fetched by getNodeByIndex and saved by updateDB. mMailboxList is a scratch map
 * keyed by _id that each operation replaces or clears before use. Deletions run on a background
 * thread over a copy of that map.
 */
package com.lge.exchange.db.adapt.util;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.RemoteException;
import android.util.SparseArray;

import com.lge.exchange.context.EasContext;
import com.lge.exchange.data.EASMailBoxType;
import com.lge.exchange.db.adapt.content.EasMailboxContent;
import com.lge.exchange.log.EasLog;
import com.lge.exchange.util.Util;

import java.util.ArrayList;

/**
 * This class is real db access layer.
 *
 *
 */
public class MailBoxUtil {
	
	// Projection used by getCursor.
	// If projection parameters are changed, the column indexes below should be changed
	private static final String [] MAILBOX_UPDATE_FOLDERLIST_PROJECTION =
		new String [] {
			"_id",
			"parentKey",
			"level",
			"childId",
			"siblingId",
			"serverId",
			"type"}; 
	
	/**
	 * These positions must match the order of MAILBOX_UPDATE_FOLDERLIST_PROJECTION, because every
	 * cursor in this class comes from getCursor with that projection.
	 */
	private static final int CONTENT_ID_COLUMN = 0; 
    private static final int CONTENT_PARENT_KEY_COLUMN = 1; 
    private static final int CONTENT_LEVEL_COLUMN = 2; 
    private static final int CONTENT_CHILD_COLUMN = 3; 
    private static final int CONTENT_SIBLING_COLUMN = 4;
    private static final int CONTENT_SERVERID = 5;
    private static final int CONTENT_TYPE = 6;
    private int mAccId = -1; 
    /**
     * Scratch map from _id to node, filled by the tree walks and read by the batch writers.
     */
    private SparseArray<EASMailBoxType> mMailboxList = null;
	
	/**
	 * Selector codes for getNodeByIndex that choose which column is matched against the given id.
	 */
	private static final int MAILBOX_CURRENT_NODE = 0;//key(_id), data
	private static final int MAILBOX_PARENT_NODE = 1;//key(CHILDID), data
	private static final int MAILBOX_PRE_SIBLING_NODE = 2;//key(SIBLINGID), data
	
	public MailBoxUtil(int accId) {
		this.mAccId = accId;
	}
	/**
	 *fill the set base on db 
	 * @return boolean true or false
	 */
	public boolean fillChildNSibling(){
		// Rebuilds childId and siblingId for the whole account from parentKey alone, and always
		// returns true.
		mMailboxList = new SparseArray<EASMailBoxType>();
		// If getCursor return NULL, then the map can have this root emailbox;
		EASMailBoxType rootNode =  new EASMailBoxType (-1, -1, -1, 0, -1,
				-1, null); 
		// The sentinel with id -1 gives top-level rows, whose parentKey is -1, a node to attach to
		// in addNodeToMap. updateDB skips writing it because its id is -1.
		mMailboxList.put(rootNode.mId, rootNode);
		// Rows arrive ordered by _id; a parent with a larger _id than its child is held as a
		// placeholder node until its own row is read.
		makeMailBoxTreeByAccId();
		updateDB();
		return true;
	}
   
	/**
	 * Links an existing row, which already carries its parentKey, into the tree. It becomes the
	 * parent's new first child, or, when no parent row is found, it is appended after the last
	 * top-level folder.
	 */
	public boolean addFolder(int serverId) {
		EasLog.d("add Folder is called!!! "); 
		EASMailBoxType Target = getNodeByIndex(MAILBOX_CURRENT_NODE, serverId);
		if (Target  == null) {
			EasLog.d("null, return!!! "); 
			return false;
        }
		// Any child value of 0 or below becomes -1, while an existing subtree link is kept so a
		// moved folder keeps its children. The sibling link is cleared because it is assigned
		// again below.
		Target.mChild = (Target.mChild <= 0) ? -1 : Target.mChild;
		Target.mSibling = -1;
		EASMailBoxType parent = getNodeByIndex(MAILBOX_CURRENT_NODE, Target.mParentKey);
		// parent found: insert as its first child
		if (parent != null) {
		    // Example: parent P has childId 7; adding folder 12 sets 12.siblingId=7 and
		    // P.childId=12, giving P→12→7.
		    Target.mSibling = parent.mChild;
		    parent.mChild = serverId;
		    updateDB(parent);
		    // must update both parent and Target
		    updateDB(Target); 
		} else {
			// This branch is reached for parentKey -1, because getNodeByIndex returns null for any
			// id of 0 or below.
			parent = getLast1depthSiblingNode(serverId);
			if (parent == null) {
			    EasLog.d("null, return!!! "); 
				return false;
			}
			// no parent: append after the last top-level folder
			EasLog.d("find target parentNode X : " + parent.toString());
			parent.mSibling = serverId;
		    updateDB(parent);
		    // must update both parent and Target
		    updateDB(Target);
		}

		return true;
	}

	/**
	 * Finds the tail of the account's top-level chain, meaning a row with parentKey -1 and no next
	 * sibling, other than the folder addId being added. If several rows match, the loop keeps the
	 * last one in _id order. Only a null cursor makes it return null.
	 */
	private EASMailBoxType getLast1depthSiblingNode(int addId) {
		EASMailBoxType ret = null;
		String where = 	"accountKey" +" =?" + 
		" and " +   "parentKey"   +" = -1"     		 +  
		 " and "  + "siblingId"    +" =-1  " + " and _id <> ?";

		Cursor c = getCursor (where, new String[] {Integer.toString(mAccId), Integer.toString(addId)});
		if (c == null) {
			EasLog.d("cursor is null!! "); 
			return null;
		}
        int _id = 0;
        int parent = 0;
        int CHILDID = 0;
        int sibling = 0;
        int level = 0;
        int type = 0;
        String serverid = null;
										
		c.moveToFirst();		
		while (!c.isAfterLast()) {
			_id = c.getInt(CONTENT_ID_COLUMN);
			parent = c.getInt(CONTENT_PARENT_KEY_COLUMN);
			level =c.getInt(CONTENT_LEVEL_COLUMN);
			CHILDID = c.getInt(CONTENT_CHILD_COLUMN);
			sibling =c.getInt(CONTENT_SIBLING_COLUMN);
			serverid =c.getString(CONTENT_SERVERID);
			type = c.getInt(CONTENT_TYPE); 
			c.moveToNext();
		} 
		Util.closeCursor(c);
        ret = new EASMailBoxType(_id, CHILDID, sibling, level, parent, type, serverid); 
        EasLog.d("ret : " + ret.toString());
		return ret;
	}

	/**
	 * Unlinks the folder from whichever row points to it, then queues deletion of the rows reached
	 * from it in the background. Returns false only when the folder row is not found.
	 */
	public boolean deleteFolder(int serverid) {
		EasLog.d("deleteFolder is called"); 
		mMailboxList = new SparseArray<EASMailBoxType>();
		EASMailBoxType targetNode  = getNodeByIndex(MAILBOX_CURRENT_NODE, serverid);
		if (targetNode == null) {
			EasLog.d("null, return"); 
			return false;
		}
		linkSibling2Tree(serverid, targetNode);
		// not to make new sibling
		targetNode.mSibling = -1;
		deleteSubTree(targetNode); 

		return true;
	}
	/**
	 * Removes the node from the chain. If a row names it as childId, that row's first child
	 * becomes the node's next sibling; otherwise the row naming it as siblingId is pointed past
	 * it. Example: P→5→9 with 5 removed becomes P→9.
	 */
	private void linkSibling2Tree(int serverid, EASMailBoxType targetNode) {
		EASMailBoxType parent = getNodeByIndex(MAILBOX_PARENT_NODE, serverid);
		if (parent != null) {
			EasLog.d("linkSibling2Tree - parent"); 
			parent.mChild =  targetNode.mSibling != -1 ? targetNode.mSibling : -1;
		    updateDB(parent);
		} else {
			// not a first child: relink the previous sibling
			parent = getNodeByIndex(MAILBOX_PRE_SIBLING_NODE, serverid);
			if (parent != null) {
				EasLog.d("linkSibling2Tree - pre sibling"); 
				parent.mSibling =  targetNode.mSibling != -1 ? targetNode.mSibling : -1;
			    updateDB(parent);
			}
		}
	}
	
	/**
	 * Expects the row's parentKey to name the new parent already, while its level still holds the
	 * old value. The node is unlinked, linked again under the new parent, and then it and its
	 * descendants are shifted to the new depth.
	 */
	public boolean moveFolder(int serverid) {
		EasLog.d("move folder!!"); 
		EASMailBoxType targetNode = getNodeByIndex(MAILBOX_CURRENT_NODE, serverid);
		if (targetNode == null) {
			EasLog.d("invalid parameter!! "); 
			return false;
		}
		// Step 1. link sibling to this Tree
		linkSibling2Tree(serverid, targetNode);
		// Step 2. make Newchild Node.
		addFolder(serverid);
		// Step 3. shift the levels of the moved subtree
		int offset = 0;
		EASMailBoxType parent = getNodeByIndex(MAILBOX_CURRENT_NODE, targetNode.mParentKey);
		// Example: a folder at level 3 moved under a level-0 parent gives offset 3-(0+1)=2, so
		// every level in the moved subtree drops by 2. With no parent the base is 0, so a
		// top-level folder is expected at level 1.
		offset = caculateOffset(targetNode, parent);
		if (offset != 0) {
			EasLog.d("offset: " + offset); 
			mMailboxList = new SparseArray<EASMailBoxType>();
			mMailboxList.clear();
			// targetNode was read before the relinking, so its sibling link is stale. Clearing it
			// keeps the walk inside the moved subtree.
			targetNode.mSibling = -1;
			// The moved node goes into the map itself because makeSubTreeList stores only the
			// nodes it reaches, not the node it starts from.
			mMailboxList.put(targetNode.mId, targetNode);
			makeSubTreeList(targetNode);
			calculateLevel(offset);
			mMailboxList.clear();
		} else {
			EasLog.d("offset is 0!!!"); 
		}
		
		return true;
	}

	/**
	 * Returns null when the folder row is missing. Otherwise it returns a fresh map of the nodes
	 * below the folder, reached through its child link, keyed by _id.
	 */
	public SparseArray<EASMailBoxType> getSubFolders( int serverid ) {
		EASMailBoxType targetNode  = getNodeByIndex(MAILBOX_CURRENT_NODE, serverid);
		if (targetNode == null) {
			EasLog.e("null return");
			return null;
		}
		mMailboxList = new SparseArray<EASMailBoxType>();
		if ( mMailboxList != null ) {
		    mMailboxList.clear();
		    // not to walk the folder's own siblings
		    targetNode.mSibling = -1;
		    makeSubTreeList(targetNode);
		}	
		return mMailboxList;
	}

	private  int caculateOffset(EASMailBoxType target, EASMailBoxType immediateParent) {
		EasLog.d("caculateOffset"); 
		int baseLevel = 0;
		if (immediateParent == null) {
			baseLevel = 0;
		} else {
			baseLevel = immediateParent.mlevel;
		}
		return target.mlevel - (baseLevel+1);
	}

	/**
	 * Writes the level minus offset for every node in mMailboxList, skipping any node whose result
	 * would be negative. Batches are sent at every index that is a nonzero multiple of 100 and at
	 * the last index.
	 */
	private void calculateLevel(int offset) {
		EasLog.d("calculateLevel"); 

		final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(500);
		ContentValues mtempContentValues = new ContentValues();
		for (int index = 0; index < mMailboxList.size(); index++) {
			EASMailBoxType mailbox = mMailboxList.valueAt(index);
			int _idKey = mailbox.mId;
			// The id -1 sentinel produces no update, but if it sits at the last index it still
			// sends the pending operations.
			if (_idKey == -1) {
		        if (index == mMailboxList.size() - 1) {
			        EasLog.d("calculateLevel apply batch"); 
		        	applyBatch(ops);
		        }
			} else {
				int newLevel = mailbox.mlevel - offset;
				if (newLevel  < 0) {
				    continue;
			    }
			    mtempContentValues.clear();
			    mtempContentValues.put("level", newLevel );
			    ops.add(ContentProviderOperation.newUpdate(EasMailboxContent.CONTENT_URI)
				    .withSelection("_id =? ", new String[] {Integer.toString(_idKey)})
				    .withValues(mtempContentValues)
				    .build());
			    if (((index != 0) && (index % 100 == 0)) || (index == mMailboxList.size() - 1)) {
			    	EasLog.d("applybatch!!!  calculateLevel");
			    	applyBatch(ops);
			    	ops.clear();
			    }
			}
		}
	}

	/**
	 * Reads every row of the account in _id order and links each one under its parent in the map.
	 * Any exception ends the scan and is only logged, leaving the rows processed up to that point.
	 */
	private void makeMailBoxTreeByAccId() {
		EasLog.d("makeMailBoxTreeByAccId"); 
		Cursor c = null;
		try {
			c =  getCursor("accountKey =? ", new String[] {Integer.toString(mAccId)} );
            if (c == null) {
                EasLog.d("cursor is null, return"); 
                return;
            }
            int _id = 0;
            int parent = 0;
            int level = 0;
            c.moveToFirst();
			while (!c.isAfterLast()) {
				_id =  c.getInt(CONTENT_ID_COLUMN);
				parent =  c.getInt(CONTENT_PARENT_KEY_COLUMN);
				level =  c.getInt(CONTENT_LEVEL_COLUMN);
                addNodeToMap(_id, parent, level); 
                c.moveToNext();
			}
		} catch (SQLiteFullException sqlfe) {
			EasLog.e("SQLiteFullException ", sqlfe);
		} catch (SQLiteException sqle) {
			EasLog.e("SQLiteException ", sqle);
		} catch (SQLException e) {
			EasLog.e(" SQLException ", e);
		} catch (Exception e) {
			EasLog.e("Exception ", e);
		} finally {
			Util.closeCursor(c);
		}
	}

	/**
	 * Collects the nodes reached from the given node and hands them to the background delete, then
	 * clears the map.
	 */
	private void deleteSubTree (EASMailBoxType parent) {
		EasLog.d("deleteSubTree"); 
		if (parent == null) {
			EasLog.d("node is null !!! "); 
			return;
		}
		mMailboxList.clear(); 
		makeSubTreeList(parent);
		deleteFolders();
		mMailboxList.clear(); 
	}
	
	/**
	 * Deletes the rows whose _id values are the keys of a copy of the map. The copy is what lets
	 * deleteSubTree clear mMailboxList right after starting the thread.
	 */
	class DeleteFolderThread implements Runnable {
		private SparseArray<EASMailBoxType> mDeletedList = null;

		public DeleteFolderThread ( SparseArray<EASMailBoxType> total){
			mDeletedList = total.clone();
		}
		@Override
		public void run() {
			deleteDB();
		}
		private void deleteDB () {
			final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(500);
			for (int index = 0; index < mDeletedList.size(); index++) {
				int _idKey = mDeletedList.keyAt(index);
				if (_idKey == -1) {
			        if (index == mDeletedList.size() - 1) {
			        	EasLog.d("deleteDB - applybatch"); 
			        	applyBatch(ops);
			        }
				} else {
					ops.add(ContentProviderOperation.newDelete(EasMailboxContent.CONTENT_URI)
						.withSelection("_id =? ", new String[] {Integer.toString(_idKey)})
						.build());
					if (((index != 0) && (index % 100 == 0)) || (index == mDeletedList.size() - 1)) {
						EasLog.d("deleteDB applybatch!!!"); 
						applyBatch(ops);
						ops.clear();
					}
				}
			}
			mDeletedList.clear();		
		}
	}
	
	/**
	 * Returns at once, so the rows may still exist when deleteFolder returns.
	 */
	private void deleteFolders () {
		Thread threadForReq = new Thread(new DeleteFolderThread(mMailboxList));
		threadForReq.start();
	}
	
	/**
	 * Depth-first walk that follows each node's child link first and then its sibling link,
	 * recursing and storing every node it reaches by _id. Each step costs one query, and the
	 * recursion depth grows with the length of a sibling chain.
	 */
	private void makeSubTreeList(EASMailBoxType current) {
		EasLog.d("makeSubTreeList"); 
		if (current == null) {
			EasLog.d("node is null !!! "); 
			return;
		}
		//STEP1 PROCESS CHILD 
		if (current.mChild != -1) {
			EASMailBoxType child = getNodeByIndex(MAILBOX_CURRENT_NODE, current.mChild);
			if (child != null) {
				mMailboxList.put(child.mId, child);
			    makeSubTreeList(child);
			}
		} 

		// STEP 2 process current sibling
		if (current.mSibling != -1) {
			EASMailBoxType sibling = getNodeByIndex(MAILBOX_CURRENT_NODE, current.mSibling);
			if (sibling != null) {
				mMailboxList.put(sibling.mId, sibling);
						
			    makeSubTreeList(sibling);
			}
		} 
	}
	/**
	 * Writes only childId and siblingId for a single row, and applies the change straight away.
	 */
	private void updateDB(EASMailBoxType current) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(10);
		EasLog.d("updateDB"); 

		ContentValues mtempContentValues = new ContentValues();
	    mtempContentValues.clear();
	    mtempContentValues.put("childId", current.mChild);
	    mtempContentValues.put("siblingId", current.mSibling);

	    ops.add(ContentProviderOperation.newUpdate(EasMailboxContent.CONTENT_URI)
		    .withSelection("_id =? ", new String[] {Integer.toString(current.mId)})
		    .withValues(mtempContentValues)
		    .build());

	    applyBatch(ops);
	}
	/**
	 * Batched form of the write above, covering every node in mMailboxList and flushing at nonzero
	 * multiples of 100 and at the last index.
	 */
	private void updateDB() {
		final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>(500);
		EasLog.d("updateDB"); 

		ContentValues mtempContentValues = new ContentValues();
		for (int index = 0; index < mMailboxList.size(); index++) {
			EASMailBoxType mailbox = mMailboxList.valueAt(index);
			int _idKey = mailbox.mId;
			if (_idKey == -1) {
		        if (index == mMailboxList.size() - 1) {
			    	EasLog.d("updateDB - applybatch"); 	
		        	applyBatch(ops);
		        }
			} else {
			    mtempContentValues.clear();
			    mtempContentValues.put("childId", mailbox.mChild);
			    mtempContentValues.put("siblingId", mailbox.mSibling);

			    ops.add(ContentProviderOperation.newUpdate(EasMailboxContent.CONTENT_URI)
				    .withSelection("_id =? ", new String[] {Integer.toString(_idKey)})
				    .withValues(mtempContentValues)
				    .build());

			    if (((index != 0) && (index % 100 == 0)) || (index == mMailboxList.size() - 1)) {
			    	EasLog.d("updateDB applybatch!!!"); 
			    	applyBatch(ops);
			    	ops.clear();
			    }
			}
		}

	}	
	/**
	 * Applies the operations to the mailbox authority; failures are only logged. The finally block
	 * always empties ops, so the callers' own ops.clear() finds the list already empty. A 10 ms
	 * sleep follows each successful batch.
	 */
	private void applyBatch(ArrayList<ContentProviderOperation> ops) {
		if (ops.size() > 0) {
			try {
				EasLog.d("applyBatch"); 
			    EasContext.getContext().getContentResolver().applyBatch(EasMailboxContent.AUTHORITY, ops);
			    Thread.sleep(10);
			} catch (InterruptedException e) {
				EasLog.e("InterruptedException ", e);
			} catch (RemoteException e) {
				EasLog.e("RemoteException ", e);
			} catch (OperationApplicationException e) {
				EasLog.e("OperationApplicationException ", e);

			} finally {
				ops.clear();
			} 
		}
	}
    /**
     * Adds the new node as the last child of its parent. It takes the parent's first-child slot if
     * that is empty; otherwise it walks the sibling chain to the end. Example: parent 3 with
     * children 5 and 8, then 11, gives 3.childId=5, 5→8→11.
     */
    private void addNodeToMap(int _idKey, int parentKey, int level) {
        EASMailBoxType baseNode = mMailboxList.get(parentKey);
        if (baseNode == null) {
            baseNode = new EASMailBoxType (parentKey, -1, -1, -1, -1, -1, null);
        }
        EASMailBoxType NewNode = mMailboxList.get(_idKey);
        if (NewNode == null) {
            NewNode = new EASMailBoxType (_idKey, -1, -1, level, parentKey, -1, null);
        }
        EasLog.d("addNodeToMap"); 
        if (baseNode.mChild == -1) {
            baseNode.mChild = NewNode.mId;
        } else {
            // append after the last sibling of the parent's children
            int sibling = baseNode.mChild;
            EASMailBoxType siblingnode = mMailboxList.get(sibling);
            while (siblingnode.mSibling != -1) {
                sibling = siblingnode.mSibling;
                siblingnode = mMailboxList.get(sibling);
            }
            siblingnode.mSibling = NewNode.mId;
        }     
        mMailboxList.put(baseNode.mId, baseNode);
        mMailboxList.put(NewNode.mId, NewNode);
    }
    /**
     * Every query uses the shared projection, so the CONTENT_* positions apply, and results are
     * ordered by _id.
     */
    private static Cursor  getCursor(String sel, String [] selArgs) {
		return EasContext.getContext().getContentResolver().query(
				EasMailboxContent.CONTENT_URI,
				MailBoxUtil.MAILBOX_UPDATE_FOLDERLIST_PROJECTION,
				sel,
				selArgs,
                "_id");
	}

	/**
	 * Finds the row whose _id, childId or siblingId equals the id, according to the selector. Ids
	 * of 0 or below return null. When several rows match, the last in _id order wins. The result
	 * is a newly built object, so changes reach the database only through updateDB.
	 */
	private EASMailBoxType getNodeByIndex(int where, int serverid) {
		EASMailBoxType ret = null;
		
		if (serverid <= 0) {
			EasLog.d("parameter is invalid"); 
			return ret; 
		}
		
		String sel = "_id =? ";
		Cursor c = null;

		switch (where) {
		case MAILBOX_PARENT_NODE:
			sel = "childId =? ";
			break;

		case MAILBOX_PRE_SIBLING_NODE:
			sel = "siblingId =? ";
			break;
		case MAILBOX_CURRENT_NODE:
			break;
		}
	
        c = getCursor(sel, new String [] {Integer.toString(serverid)});

		if (c  == null) {
			EasLog.d("cursor is null!! "); 
			return null;
		}

		if (c.getCount() == 0) {
			EasLog.d("cursor is null!! "); 
			Util.closeCursor(c);
		    return null;
		}
		int _id = -1;
		int parent = -1;
		int level =  -1;
		int CHILDID = -1;
		int sibling = -1;
		int type = -1;
		String serverid_str=null;

		c.moveToFirst();
		
		while (!c.isAfterLast()) {
			_id = c.getInt(CONTENT_ID_COLUMN);
			parent = c.getInt(CONTENT_PARENT_KEY_COLUMN);
			level = c.getInt(CONTENT_LEVEL_COLUMN);
			CHILDID = c.getInt(CONTENT_CHILD_COLUMN);
			sibling = c.getInt(CONTENT_SIBLING_COLUMN);
			serverid_str = c.getString(CONTENT_SERVERID);
			type = c.getInt(CONTENT_TYPE); 
			c.moveToNext();
		} 
		Util.closeCursor(c);
		if (_id == -1) {
			EasLog.d("cursor is null!! "); 
		} else {
		    ret = new EASMailBoxType(_id, CHILDID, sibling, level, parent, type, serverid_str); 
		}
		return ret;
	}
}
