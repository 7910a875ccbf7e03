/*
 * Keeps the campaigns that belong to each ad in the campaign table, one row per campaign, linked
 * to its ad through ad_id. A row stores the campaign id, an impression flag and the whole campaign
 * as JSON. Reading rebuilds each entity from those columns and then fills the remaining fields
 * from the JSON. AdDao calls queryAll when loading an ad and deleteAll(int) when removing the ads
 * of a scenario, so both key on the ad's own row id.
 */
package com.mobvista.sdk.core.data.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.mobvista.sdk.core.entity.CampaignEntity;
import com.mobvista.sdk.framework.data.db.AbsDBHelper;
import com.mobvista.sdk.framework.data.db.orm.BaseDao;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CampaignDao extends BaseDao<CampaignEntity>{

	public static class Table {
		public static final String TABLE_NAME         		= "campaign";
		/**
		 * Row key, assigned by SQLite because insert never sets it; distinct from campaign_id,
		 * which holds the campaign's own id.
		 */
		public static final String C_ID         			= "id";
		public static final String C_AD_ID          		= "ad_id";
		public static final String C_CAMPAIGN_ID          	= "campaign_id";
		public static final String C_IS_IMPRESSION         = "is_impression";
		public static final String C_JSON         			= "json";
		public static final String TABLE_CREATE_SQL        = "CREATE TABLE IF NOT EXISTS "+ TABLE_NAME + " ("+
                													C_ID + " INTEGER,"+
                													C_AD_ID + " INTEGER,"+
                													C_CAMPAIGN_ID + " INTEGER,"+
                													C_IS_IMPRESSION + " INTEGER,"+
                													C_JSON + " TEXT,"+
                													"PRIMARY KEY ("+C_ID+"))";
	}

	public CampaignDao(AbsDBHelper helper) {
		super(helper);
	}
	
	/**
	 * Removes every campaign of one ad; an id with no rows deletes nothing.
	 */
	public void deleteAll(int adID) {
		String where = Table.C_AD_ID + "=" + adID;
		this.getWritableDatabase().delete(Table.TABLE_NAME, where, null);
	}
	
	public void updateImpressionState(long campaignId) {
		// Marks every row with this campaign id as impressed, across all ads that carry it.
		String sql = "UPDATE " + Table.TABLE_NAME + " SET " + Table.C_IS_IMPRESSION + "=1" + 
				" WHERE " + Table.C_CAMPAIGN_ID + "=" + campaignId;
		this.getReadableDatabase().execSQL(sql);
	}
	
	@Override
	public long insert(CampaignEntity item) {
		
		// The entity's id goes to campaign_id, not to the row key; the JSON text is stored
		// unchanged and is what queryAll later parses.
		ContentValues cv = new ContentValues();
		cv.put(Table.C_AD_ID, item.getAdID());
		cv.put(Table.C_CAMPAIGN_ID, item.getId());
		cv.put(Table.C_IS_IMPRESSION, item.isImpression());
		cv.put(Table.C_JSON, item.getJson());
		return this.getWritableDatabase().insert(Table.TABLE_NAME, null, cv);
	
	}
	
	public void insert(List<CampaignEntity> list) {
		// Null or empty input does nothing; otherwise rows are inserted one by one and their row
		// ids are discarded.
		if (list == null || list.size() == 0) return;
		for (CampaignEntity item:list) {
			this.insert(item);
		}
	}

	/**
	 * Returns an empty list when the ad has no campaigns.
	 */
	public List<CampaignEntity> queryAll(int adID) {
		List<CampaignEntity> list = new ArrayList<CampaignEntity>();
		String sql = "SELECT * FROM " + Table.TABLE_NAME + " WHERE " + Table.C_AD_ID + "=" + adID;
		Cursor c = this.getReadableDatabase().rawQuery(sql, null);
		// Rows yield entities in cursor order, and the cursor is closed on both branches, so an
		// empty result still releases it.
		if (c.getCount() > 0) {
			while(c.moveToNext()) {
				CampaignEntity camp = new CampaignEntity();
				camp.setAdID(c.getInt(c.getColumnIndex(Table.C_AD_ID)));
				camp.setId(c.getLong(c.getColumnIndex(Table.C_CAMPAIGN_ID)));
				// The impression flag is stored as a number, so any nonzero value reads back as
				// true.
				camp.setIsImpression(c.getInt(c.getColumnIndex(Table.C_IS_IMPRESSION)) != 0);
				
				String jsonStr = c.getString(c.getColumnIndex(Table.C_JSON));
				this.json2Obj(jsonStr, camp);
				
				list.add(camp);
			}
			c.close();
		} else {
			c.close();
		}
		return list;
	}

	/**
	 * Overwrites id with the JSON campaignId; isImpression keeps the column value read just
	 * before. Missing keys give "" for strings, 0 for campaignId and NaN for appScore. If parsing
	 * fails, the entity keeps only the column values.
	 */
	private void json2Obj(String jsonStr, CampaignEntity camp) {
		try {
			// Only this constructor can throw, because the opt getters return defaults instead of
			// throwing, so either every field below is set or none is.
			JSONObject jsonObj = new JSONObject(jsonStr);
			camp.setId(jsonObj.optLong("campaignId"));
			camp.setImpressionURL(jsonObj.optString("impressionUrl"));
			camp.setClickUrl(jsonObj.optString("clickUrl"));
			camp.setNoticeUrl(jsonObj.optString("noticeUrl"));
			camp.setPackageName(jsonObj.optString("packageName"));
			camp.setIconUrl(jsonObj.optString("iconUrl"));
			camp.setAppName(jsonObj.optString("appName"));
			camp.setAppDesc(jsonObj.optString("appDesc"));
			camp.setAppScore(jsonObj.optDouble("appScore"));
			camp.setImageUrl(jsonObj.optString("imageUrl"));
			camp.setImageSize(jsonObj.optString("imageSize"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
}
