/*
 * Keeps one record store per game type (0 and 1) behind a single shared instance and holds
 * serialized TableInfo records in them. open recreates a store empty, saveTableInfo adds a table
 * only once per id, updateTableInfo rewrites the matching record, and getEnumerator gives the list
 * screen an unfiltered enumeration. Lookups by id go through this class's own RecordFilter, which
 * compares each record with the tableId field; each lookup sets tableId before creating its
 * enumeration. open must run for a game type before the other methods use that store.
 */
package com.soldazo.mobile.lobby;

import com.soldazo.mobile.Logger;
import com.soldazo.mobile.TableInfo;
import com.soldazo.mobile.TableStateUpdate;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class TableListMgr implements RecordFilter {

	private static final Logger LOG = new Logger("TableListMgr");

	private static TableListMgr instance;

	private RecordStore holdemStore = null;
	private RecordStore omahaStore = null;

	// table id matched by the record filter
	private int tableId;

	TableListMgr() {
	}

	/**
	 * Created on the first call and returned unchanged afterwards.
	 */
	public static TableListMgr getInstance() {
		if (instance == null)
			instance = new TableListMgr();
		return instance;
	}

	public final void open(int gamesType) {
		String recordStoreName = "";
		if (gamesType == 0)
			recordStoreName = "HoldemGroup";
		if (gamesType == 1)
			recordStoreName = "OmahaGroup";
		try {
			try {
				// Deleting first means every open starts with an empty store; a failed delete is
				// ignored.
				RecordStore.deleteRecordStore(recordStoreName);
			} catch (Exception e) {
			}
			if (gamesType == 0) {
				holdemStore = RecordStore.openRecordStore(recordStoreName, true);
			}
			if (gamesType == 1) {
				omahaStore = RecordStore.openRecordStore(recordStoreName, true);
			}
		} catch (RecordStoreException e) {
			LOG.error("Exception in TableListMgr::open()", e);
		}
	}

	public final void close(int gamesType) {
		try {
			RecordStore store = getStore(gamesType);
			if (store != null)
				store.closeRecordStore();
		} catch (RecordStoreException e) {
			LOG.error("Exception in TableListMgr::close()", e);
		}
	}

	public final void saveTableInfo(int gamesType, TableInfo tableInfo) {
		try {
			LOG.debug("saveTableInfo " + tableInfo);

			RecordStore store = getStore(gamesType);
			int numRecords = store.getNumRecords();
			if (numRecords > 0) {
				// With the filter set to this id, the enumeration yields only records with the
				// same id. Any match means the table is already stored, so the method returns
				// without adding it, and duplicate ids are dropped.
				tableId = tableInfo.id;
				RecordEnumeration enm = store.enumerateRecords(this, null,
						false);
				enm.reset();
				while (enm.hasNextElement()) {
					byte[] buf = enm.nextRecord();
					TableInfo existsInfo = new TableInfo();
					existsInfo.deserialize(buf);
					LOG.debug("Existing info " + existsInfo);
					if (existsInfo.id == tableInfo.id) {
						enm.destroy();
						return;
					}
				}
				enm.destroy();
				// add table info to base
				byte[] buf = tableInfo.serialize();
				store.addRecord(buf, 0, buf.length);
			} else {
				// add table info to base
				byte[] buf = tableInfo.serialize();
				// An empty store needs no duplicate check.
				store.addRecord(buf, 0, buf.length);
			}
		} catch (RecordStoreException e) {
			LOG.error("Exception in TableListMgr::saveTableInfo", e);
		}
	}

	/**
	 * The stored record is matched on update.tableId. With no match, nextRecordId
	 * throws InvalidRecordIDException, a RecordStoreException, which is logged.
	 */
	public final void updateTableInfo(int groupID, TableStateUpdate update) {
		LOG.trace("TableListMgr::updateTableInfo(int groupID, TableStateUpdate update)");
		RecordEnumeration enm = null;
		try {
			RecordStore store = getStore(groupID);
			tableId = update.tableId;
			enm = store.enumerateRecords(this, null, false);
			// Takes the first matching record; any later records with the same id stay untouched.
			int nextRecordId = enm.nextRecordId();
			byte[] buf = store.getRecord(nextRecordId);
			TableInfo storedTableInfo = new TableInfo();
			storedTableInfo.deserialize(buf);
			storedTableInfo.applyStats(update);
			buf = storedTableInfo.serialize();
			// The record is written back under the same id, so the record count does not change.
			store.setRecord(nextRecordId, buf, 0, buf.length);
		} catch (RecordStoreException e) {
			LOG.error("Exception in TableListMgr::updateTableInfo", e);
		} finally {
			// Runs on both success and failure so the enumeration is always released.
			if (enm != null)
				enm.destroy();
		}
	}

	/**
	 * Returns null for any other type, and before open has set the store.
	 */
	private RecordStore getStore(int gamesType) {
		if (gamesType == 0) {
			return holdemStore;
		} else if (gamesType == 1) {
			return omahaStore;
		}
		return null;
	}

	public final RecordEnumeration getEnumerator(int gamesType) {
		RecordEnumeration enm = null;
		try {
			RecordStore store = getStore(gamesType);
			// Unfiltered, unordered and not kept updated. If the store is missing or enumeration
			// fails, the exception is logged and null is returned.
			enm = store.enumerateRecords(null, null, false);
		} catch (Exception e) {
			LOG.error("Exception in TableListMgr::getEnumerator", e);
		}
		return enm;
	}

	/**
	 * RMS calls this for each record during a filtered enumeration; it deserializes the record and
	 * compares its id with tableId.
	 */
	public final boolean matches(byte[] buf) {
		TableInfo ti = new TableInfo();
		ti.deserialize(buf);
		if (ti.id == tableId) {
			return true;
		} else {
			return false;
		}
	}

}
