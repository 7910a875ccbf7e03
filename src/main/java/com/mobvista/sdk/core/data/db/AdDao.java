/*
 * Stores ad records in the ad table and ties each one to its campaign rows, which it reaches
 * through the CampaignDao owned by the same SDKDBHelper. Inserting writes only the ad row; reading
 * the latest ad also loads its campaigns, and deleting by scenario removes the matching ads and
 * then their campaigns. Status updates mark an ad, for example as shown, which the scenario-less
 * query then skips. Every method that reaches CampaignDao casts the helper to SDKDBHelper, so this
 * DAO must be built with one.
 */
package com.mobvista.sdk.core.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.mobvista.sdk.core.entity.AdEntity;
import com.mobvista.sdk.core.entity.CampaignEntity;
import com.mobvista.sdk.framework.data.db.AbsDBHelper;
import com.mobvista.sdk.framework.data.db.orm.BaseDao;
import com.mobvista.sdk.framework.utils.Util;

import java.util.LinkedList;
import java.util.List;

public class AdDao extends BaseDao<AdEntity>{

	public AdDao(AbsDBHelper helper) {
		super(helper);
	}

	@Override
	public long insert(AdEntity item) {
		// No id is put, so SQLite assigns it: a single INTEGER column declared as the primary key
		// stands for the rowid, and the returned row id is that new id, or -1 if the insert fails.
		ContentValues cv = new ContentValues();
		cv.put(Table.C_SCENARIO, item.getScenario());
		cv.put(Table.C_TYPE, item.getType());
		cv.put(Table.C_IMPRESSION_URL, item.getImpressionURL());
		cv.put(Table.C_ORIENTATION, item.getOrientation());
		cv.put(Table.C_HTML_URL, item.getHtmlURL());
		cv.put(Table.C_STATUS, item.getStatus());
		cv.put(Table.C_TIMESTAMP, item.getTimestamp());
		return this.getWritableDatabase().insert(Table.TABLE_NAME, null, cv);
	}
	
	public void deleteAll(String scenario) {
		// A null or empty scenario wipes every ad row but leaves the campaign table untouched.
		if (Util.isNullOrEmpty(scenario)) {
			this.getWritableDatabase().delete(Table.TABLE_NAME, null, null);
		} else {
			// Ids of the matching ads are collected first, because once those rows are deleted
			// their campaigns can no longer be traced back to the scenario.
			String sql = "SELECT "+Table.C_ID+" FROM "+Table.TABLE_NAME+" WHERE "+Table.C_SCENARIO+"=?";
			Cursor c = this.getReadableDatabase().rawQuery(sql, new String[]{scenario});
			
			List<Integer> idList = null;
			if (c.getCount() > 0) {
				idList = new LinkedList<Integer>();
				while(c.moveToNext()) {
					int adId = c.getInt(c.getColumnIndex(Table.C_ID));
					idList.add(adId);
				}
			}
			c.close();

			String where = null;
			String[] whereArgs = null;
			if (Util.isNotNullOrEmpty(scenario)) {
				where = Table.C_SCENARIO + "=?";
				whereArgs = new String[]{scenario};
			}
			this.getWritableDatabase().delete(Table.TABLE_NAME, where, whereArgs);
			// Each collected ad id then removes the campaign rows whose ad_id equals it.
			if (idList != null) {
				CampaignDao campDao = ((SDKDBHelper)mHelper).getCampaignDao();
				for (int id:idList) {
					campDao.deleteAll(id);
				}
			}
		}
	}

	public AdEntity queryFirst(String scenario) {
		AdEntity ad = null;
		String sql;
		String[] args = null;
		// Without a scenario the newest ad not yet marked STATUS_SHOWN is picked; with one, the
		// newest ad of that scenario is picked whatever its status. Newest means the highest id.
		if (Util.isNullOrEmpty(scenario)) {
			sql = "SELECT * FROM " + Table.TABLE_NAME + " WHERE " + Table.C_STATUS + 
					"!=" + AdEntity.STATUS_SHOWN + " ORDER BY " + Table.C_ID + " DESC " + " LIMIT 1";
		} else {
			sql = "SELECT * FROM " + Table.TABLE_NAME + " WHERE " + Table.C_SCENARIO + 
					"=? ORDER BY " + Table.C_ID + " DESC " + " LIMIT 1";
			args = new String[]{scenario};
		}
		Cursor c = this.getReadableDatabase().rawQuery(sql, args);
		
		// With no matching row the method returns null; otherwise the campaign list is attached,
		// and it is empty when the ad has no campaigns.
		if (c.getCount() > 0) {
			c.moveToFirst();
			ad = new AdEntity();
			ad.setId(c.getInt(c.getColumnIndex(Table.C_ID)));
			ad.setScenario(c.getString(c.getColumnIndex(Table.C_SCENARIO)));
			ad.setType(c.getString(c.getColumnIndex(Table.C_TYPE)));
			ad.setImpressionURL(c.getString(c.getColumnIndex(Table.C_IMPRESSION_URL)));
			ad.setOrientation(c.getInt(c.getColumnIndex(Table.C_ORIENTATION)));
			ad.setHtmlURL(c.getString(c.getColumnIndex(Table.C_HTML_URL)));
			ad.setStatus(c.getInt(c.getColumnIndex(Table.C_STATUS)));
			ad.setTimestamp(c.getLong(c.getColumnIndex(Table.C_TIMESTAMP)));
			ad.setCampaignList(this.getCampaignList(ad.getId()));
		}
		c.close();
		return ad;
	}

	private List<CampaignEntity> getCampaignList(int adID) {
		CampaignDao campDao = ((SDKDBHelper)mHelper).getCampaignDao();
		return campDao.queryAll(adID);
	}

	public void updateStatus(long adID, int status) {
		// Both values are numbers, so they are written straight into the statement; an id with no
		// row changes nothing.
		String sql = "UPDATE " + Table.TABLE_NAME + " SET " + Table.C_STATUS + "=" + status + " " + 
				"WHERE " + Table.C_ID + "=" + adID;
		this.getWritableDatabase().execSQL(sql);
	}
	
	/**
	 * Column names shared by this DAO's queries and by the create statement that
	 * SDKDBHelper.onCreateDB runs.
	 */
	public static class Table {
		public static final String TABLE_NAME 				= "ad";
		public static final String C_ID   					= "id";
		public static final String C_TIMESTAMP   			= "time";
		public static final String C_STATUS 				= "status";
		public static final String C_TYPE   				= "type";
		public static final String C_SCENARIO   			= "scenario";
		public static final String C_ORIENTATION   		= "orientation";
		public static final String C_IMPRESSION_URL   		= "impression_url";
		public static final String C_HTML_URL   			= "html_url";
		public static final String TABLE_CREATE_SQL        = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME + " ("+
	            C_ID + " INTEGER,"+
	            C_TIMESTAMP + " INTEGER,"+
	            C_STATUS + " INTEGER,"+
	            C_TYPE + " TEXT,"+
	            C_SCENARIO + " TEXT,"+
	            C_ORIENTATION + " INTEGER,"+
	            C_IMPRESSION_URL + " TEXT,"+
	            C_HTML_URL + " TEXT,"+
	            "PRIMARY KEY ("+C_ID+"))";
	}

}
