/*
 * Keeps frequency rows keyed by id and ad_scenario. insert and insertIfNotExists add rows without
 * touching existing counts, addImpressionCount increments a single row in SQL, and
 * getNotImpressionCampaignIds lists the campaigns whose impression count has reached fc_a.
 */
package com.mobvista.sdk.core.data.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mobvista.sdk.core.entity.FrequenceEntity;
import com.mobvista.sdk.framework.data.db.AbsDBHelper;
import com.mobvista.sdk.framework.data.db.orm.BaseDao;

import java.util.List;

/**
 * One row per campaign and scenario (the table SDKDBHelper makes): its caps and how often it was
 * shown and clicked.
 */
public class FrequenceDao extends BaseDao<FrequenceEntity> {
	private static final String TABLE_NAME = "frequence";

	public FrequenceDao(AbsDBHelper helper) {
		super(helper);
	}

	/**
	 * A row that is already there for the campaign and scenario is kept as it is, with its
	 * counts; -1 is returned then.
	 */
	@Override
	public long insert(FrequenceEntity item) {
		ContentValues cv = new ContentValues();
		cv.put("id", item.getCampaignID());
		cv.put("ad_scenario", item.getScenario());
		cv.put("fc_a", item.getFca());
		cv.put("fc_b", item.getFcb());
		cv.put("impression_count", item.getImpressionCount());
		cv.put("click_count", item.getClickCount());
		cv.put("time", item.getTimestamp());
		return this.getWritableDatabase().insertWithOnConflict(TABLE_NAME, null, cv,
				SQLiteDatabase.CONFLICT_IGNORE);
	}

	public void insertIfNotExists(List<FrequenceEntity> list) {
		for (FrequenceEntity item : list) {
			// Return values are dropped, so the caller cannot tell new rows from kept ones.
			this.insert(item);
		}
	}

	public void addImpressionCount(long campaignId, String scenario) {
		// Incremented in SQL with no read first; if no row matches the campaign and scenario,
		// nothing changes and no row is inserted.
		this.getWritableDatabase().execSQL("UPDATE " + TABLE_NAME
				+ " SET impression_count=impression_count+1 WHERE id=? AND ad_scenario=?",
				new Object[] { campaignId, scenario });
	}

	/**
	 * The campaigns of the scenario that have reached their impression cap fc_a (a cap of 0 is
	 * none), which the next ad request asks the server to leave out.
	 */
	public long[] getNotImpressionCampaignIds(String scenario) {
		// For example, fc_a 3 with impression_count 3 is listed; fc_a 3 with a count of 2, or fc_a
		// 0 with any count, is not.
		Cursor c = this.getReadableDatabase().rawQuery("SELECT id FROM " + TABLE_NAME
				+ " WHERE ad_scenario=? AND fc_a>0 AND impression_count>=fc_a",
				new String[] { scenario });
		// Sized from the row count up front, so the array is filled exactly; an empty result gives
		// an empty array, not null.
		long[] ids = new long[c.getCount()];
		for (int i = 0; c.moveToNext(); i++) {
			ids[i] = c.getLong(0);
		}
		c.close();
		return ids;
	}
}
