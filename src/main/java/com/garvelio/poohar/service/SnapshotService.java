/*
 * Returns the stored Snapshot records that lie beyond the first hundred returned by SnapshotDao,
 * through a lazily created shared instance that keeps the context of its first caller.
 */
package com.garvelio.poohar.service;

import android.content.Context;

import com.garvelio.poohar.dao.SnapshotDao;
import com.garvelio.poohar.entity.Snapshot;

import java.util.ArrayList;
import java.util.List;

/**
 * 识别数据
 */
public class SnapshotService {
	private static SnapshotService instance;
	private Context context;
	public SnapshotService(Context context) {
		this.context = context;
	}
	
	public static SnapshotService getInstance(Context context) {
		if(instance == null) {
			instance = new SnapshotService(context);
		}
		return instance;
	}
	
	public List<Snapshot> getIdleSnapshotList() {
		List<Snapshot> idleSnapshotList = null;
		ArrayList<Snapshot> allSnapshotList = SnapshotDao.getInstance(context).queryAll();
		int snapshotListSize = allSnapshotList.size();
		
		// With 150 snapshots this returns the 50 at indexes 100 to 149, as a view backed by the
		// queried list; with 100 or fewer it returns null, not an empty list.
		if(snapshotListSize > 100) {
			idleSnapshotList = allSnapshotList.subList(100, snapshotListSize);
		}
		return idleSnapshotList;
	}
}
