/*
 * Keeps two one-row flags in a local SQLite database: whether the user accepted the agreement, and
 * whether the app is marked expired. init must run first, because it stores the Context that every
 * other method uses and creates both single-column tables if they are absent. Each setter deletes
 * all rows before inserting 1, so a table holds at most that one row. Each method opens the
 * database, does its work and closes it again, so no connection stays open between calls.
 */
package com.melbezo.beamreader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class AgreementStore
{
	/**
	 * Set by init; any other method called before init dereferences a null Context.
	 */
	static Context context;
	/**
	 * Reassigned by every method and valid only between that method's open and close calls.
	 */
	private static SQLiteDatabase database;
	private static String databaseName = "beamReaderDB";
	private static String agreementTable = "beamReaderAgreement";
	private static String expiredTable = "beamReaderExpired2";
	
	public static void setExpired()
	{
		database = context.openOrCreateDatabase(databaseName, Context.MODE_WORLD_READABLE, null);
		// remove previous value
		database.execSQL("delete from " + expiredTable + ";");
		// set expired
		database.execSQL("INSERT INTO " + expiredTable + " (Value) VALUES (1);");
		database.close();
	}
	
	public static void init(Context c)
	{
		AgreementStore.context = c;
		database = AgreementStore.context.openOrCreateDatabase(databaseName, Context.MODE_WORLD_READABLE, null);
		database.execSQL("CREATE TABLE IF NOT EXISTS " + agreementTable
				+ " (Value INT(1));");
		database.execSQL("CREATE TABLE IF NOT EXISTS " + expiredTable
				+ " (Value INT(1));");
		database.close();
	}
	
	public static boolean isExpired()
	{
		database = context.openOrCreateDatabase(databaseName, Context.MODE_WORLD_READABLE, null);
		Cursor cursor = database.query(expiredTable, null, null, null, null, null, null);
		boolean retval = false;
		// An empty table, as before the matching setter has ever run, leaves the result false.
		if(cursor.moveToFirst())
		{
			retval = cursor.getInt(0) == 1; // true only if the stored value is 1
		}
		
		cursor.close();
		database.close();
		return retval;
	}
	
	public static void setAgreed()
	{
		database = context.openOrCreateDatabase(databaseName, Context.MODE_WORLD_READABLE, null);
		// remove previous value
		database.execSQL("delete from " + agreementTable + ";");
		// mark as agreed
		database.execSQL("INSERT INTO " + agreementTable + " (Value) VALUES (1);");
		database.close();
	}
	
	public static boolean isAgreed()
	{
		database = context.openOrCreateDatabase(databaseName, Context.MODE_WORLD_READABLE, null);
		Cursor cursor = database.query(agreementTable, null, null, null, null, null, null);
		boolean retval = false;
		if(cursor.moveToFirst())
		{
			retval = cursor.getInt(0) == 1; // true only if the stored value is 1
		}
		cursor.close();
		database.close();
		return retval;
	}
}
