package com.cyvania.kernel;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * SQLite base: a subclass fills the config in initDBConfig(), which runs inside this constructor.
 * onCreate runs TABLE_CREATE; onUpgrade runs the TABLE_UPGRADE_FROM_x_TO_y field that matches.
 */
public abstract class SaDB
{
	public Context ctx;
	public String LOG_TAG = "SaDB";
	public static final String NULL_CURSOR = "Null cursor";
	
	public String DB_FILE = "sa.db";
	public int DB_VERSION = 1;
	public String[] TABLE_CREATE = new String[0];
	public String[] TABLE_DROP = new String[0];
	public String[] TABLE_UPGRADE_FROM_1_TO_2;
	public String[] TABLE_UPGRADE_FROM_1_TO_3;
	public String[] TABLE_UPGRADE_FROM_2_TO_3;
	
	SQLiteOpenHelper helper;
	SQLiteDatabase db;
	
	public SaDB(Context ctx)
	{
		this.ctx = ctx;
		initDBConfig();
		helper = new SQLiteOpenHelper(ctx, DB_FILE, null, DB_VERSION)
		{
			@Override
			public void onCreate(SQLiteDatabase db)
			{
				exec(db, TABLE_CREATE);
			}
			
			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
			{
				try
				{
					exec(db, (String[])SaDB.this.getClass().getField("TABLE_UPGRADE_FROM_" + oldVersion + "_TO_" + newVersion).get(SaDB.this));
				}
				catch(Exception e)
				{
					Log.e(LOG_TAG, "No upgrade from " + oldVersion + " to " + newVersion, e);
				}
			}
		};
	}
	
	public abstract void initDBConfig();
	
	void exec(SQLiteDatabase db, String[] sqls)
	{
		for(String sql : sqls)
			db.execSQL(sql);
	}
	
	public void open()
	{
		db = helper.getWritableDatabase();
	}
	
	public void close()
	{
		helper.close();
	}
	
	public void execInvasive(String sql)
	{
		db.execSQL(sql);
	}
	
	public Cursor execSelect(String sql)
	{
		return db.rawQuery(sql, null);
	}
	
	/** Quotes are doubled for the given SQL's '...' literals; null gives "". */
	public String VS(String s)
	{
		return s == null ? "" : s.replace("'", "''");
	}
	
	/** The id column of the row this connection inserted last, 0 when there is none. */
	public long getLastInsertID(String table, String column)
	{
		long l = 0;
		Cursor c = execSelect("SELECT " + column + " FROM " + table + " WHERE rowid = last_insert_rowid()");
		if(c.moveToFirst())
			l = c.getLong(0);
		c.close();
		return l;
	}
}
