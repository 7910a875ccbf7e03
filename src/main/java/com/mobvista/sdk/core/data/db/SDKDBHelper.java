/*
 * Opens the SDK's SQLite database, creates its ad, campaign and frequence tables, and hands out
 * one DAO per table, each built with this helper. AdDao reaches CampaignDao through this helper's
 * getter.
 */
package com.mobvista.sdk.core.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.mobvista.sdk.framework.data.db.AbsDBHelper;

public class SDKDBHelper extends AbsDBHelper {
	private AdDao mAdDao = null;
	private CampaignDao mCampaignDao = null;
	private FrequenceDao mFrequenceDao = null;

	public SDKDBHelper(Context context) {
		super(context);
		// The DAOs are created once here, and the getters return these same instances.
		this.mAdDao = new AdDao(this);
		this.mCampaignDao = new CampaignDao(this);
		this.mFrequenceDao = new FrequenceDao(this);
	}

	@Override
	protected String getDBName() {
		return "mobvista.sdk.adn.db";
	}

	@Override
	protected int getDBVersion() {
		return 1;
	}

	@Override
	protected void onCreateDB(SQLiteDatabase db) {
		db.execSQL(AdDao.Table.TABLE_CREATE_SQL);
		db.execSQL(CampaignDao.Table.TABLE_CREATE_SQL);
		// The frequence table is keyed by the pair of id and ad_scenario, so one id can have a
		// separate row for each scenario.
		db.execSQL("CREATE TABLE IF NOT EXISTS frequence (id INTEGER,ad_scenario TEXT,fc_a INTEGER,fc_b INTEGER,impression_count INTEGER,click_count INTEGER,time INTEGER,PRIMARY KEY (id,ad_scenario))");
	}

	@Override
	protected void onUpdateDB(SQLiteDatabase db, int oldVersion,
			int newVersion) {
		
	}

	public AdDao getAdDao() {
		return mAdDao;
	}

	public CampaignDao getCampaignDao() {
		return mCampaignDao;
	}

	public FrequenceDao getFrequenceDao() {
		return mFrequenceDao;
	}
}
