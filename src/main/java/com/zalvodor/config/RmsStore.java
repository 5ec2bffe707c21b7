/*
 * Keeps a CacheHolder's records in a MIDP record store whose name is the decimal id. The
 * constructor runs beforeOpen, opens the store, marks it open, fills a store that has no records
 * through initEmptyStore, then calls afterOpen.
 */
package com.zalvodor.config;

import com.zalvodor.app.nav.DisplayTask;
import com.zalvodor.app.ui.ProgressListener;

import javax.microedition.rms.RecordStore;

public class RmsStore extends CacheHolder
{
	RecordStore recordStore;

	public RmsStore(long id,boolean createIfNotExists) throws Exception
	{
		this.recordId = id;
		
		beforeOpen();
		
		recordStore = RecordStore.openRecordStore(""+id,createIfNotExists);
		
		open = true;
		
		
		
		if(recordStore.getNumRecords()<=0)
			initEmptyStore();

		afterOpen();
	}
	
	public int addRecord(byte[] d,int off,int len,ProgressListener progress) throws Exception
	{
		// The progress argument is not used; the record id returned by RMS is passed through.
		return recordStore.addRecord(d,off,len);
	}
	
	public void setRecord(int id,byte[] d,int off,int len,ProgressListener progress) throws Exception
	{
		recordStore.setRecord(id, d, off, len);
	}
	
	public void close() throws Exception
	{
		if(recordStore!=null)
			recordStore.closeRecordStore();
		
		// Clearing the field means a second close call does nothing.
		recordStore = null;
		
		open = false;
	}

	public void deleteRecord(int id) throws Exception
	{
		recordStore.deleteRecord(id);
	}

	public byte[] getRecord(int i,DisplayTask task) throws Exception
	{
		return recordStore.getRecord(i);
	}

	public int getSize() throws Exception
	{
		return recordStore.getSize();
	}

	protected void deleteStore(ProgressListener progress) throws Exception
	{
		 // RMS refuses to delete a record store that is still open, so close should run first.
		 RecordStore.deleteRecordStore(""+recordId);
	}
	
}
