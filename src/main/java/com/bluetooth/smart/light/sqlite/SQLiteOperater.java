/*
 * Singleton gateway to the app's SQLite file smarthome.db in the app's private databases
 * directory. Each write method opens the file read-write and, when that fails, copies a bundled
 * database from raw resources and tries again. It then runs one statement and closes the database
 * in finally, printing exceptions instead of throwing them. The query methods open the file the
 * same way but keep it in the queryDatabase field and leave it open, because the returned Cursor
 * reads from it. Callers close the cursor and then the database through getQueryDatabase and
 * setQueryDatabase(null).
 */
package com.bluetooth.smart.light.sqlite;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.bluetooth.smart.light.R;
import com.bluetooth.smart.light.common.SmartLightApplication;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

@SuppressLint("SdCardPath")
public class SQLiteOperater {
	private static final String TAG = SQLiteOperater.class.getSimpleName();
	private static SQLiteOperater instance;
	/**
	 * Built from the generated R class: com.bluetooth.smart.light.R gives
	 * /data/data/com.bluetooth.smart.light/databases/smarthome.db.
	 */
	private static final String databasePath = "/data/data/" + getAppPackageName() + "/databases/smarthome.db";
	private static final String databaseDir = "/data/data/" + getAppPackageName() + "/databases/";
	/**
	 * Holds the handle opened by the latest query. Each query overwrites it, so a handle left open
	 * by an earlier query can no longer be reached through this field.
	 */
	private SQLiteDatabase queryDatabase = null;

	private static String getAppPackageName()
	{
		String name = R.class.getCanonicalName();   
		// replace removes every ".R" in the name, not only the trailing one.
		name = name.replace(".R", ""); 
		return name;
	}
	
	private SQLiteOperater() {

	}

	/**
	 * Creates the instance on the first call and then returns that same one, so every caller
	 * shares the queryDatabase field.
	 */
	public static SQLiteOperater getDbInstance() {
		if (instance == null) {
			instance = new SQLiteOperater();

		}
		return instance;
	}

    // Copies the bundled database from raw resources when the database file does not exist yet
    public void copyDataBase(){
		// The copy runs only when the file is absent. An existing file that fails to open is left
		// as it is, so the retry in the callers fails again and is printed.
		File folder = new File(databaseDir);  
		if (!new File(databasePath).exists()) {  
			InputStream myInput;  
			FileOutputStream myOutput = null;  
			folder.mkdir();  
			System.out.println("not exists");  
			try {
				myOutput = new FileOutputStream(databasePath);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}  
			myInput = SmartLightApplication.getInstance().getResources().openRawResource(R.raw.smarthome);
	        byte[] buffer = new byte[8192];  
	        int length = 0;  
	        try {  
	            // Copies 8192 bytes at a time until read returns -1; a 20000-byte resource takes
	            // writes of 8192, 8192 and 3616 bytes.
	            while ((length = myInput.read(buffer)) > 0) {  
	                myOutput.write(buffer, 0, length);  
	                myOutput.flush();  
	            }  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }  
	          
	        try {  
	            myInput.close();  
	            myOutput.close();  
	        } catch (IOException e) {  
	            e.printStackTrace();  
	        }
		} else {  
			System.out.println("........exists");  
		}
    }
    
	/**
	 * Makes sure T_TimerList exists, with the columns SQLiteDataController's timer statements
	 * name; "if not exists" leaves an existing table and its rows unchanged.
	 */
	public void initDatabaseTimer() {
		SQLiteDatabase db = null;
		try{
			db = SQLiteDatabase.openDatabase(databasePath,
					null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
		}
		try {
			// A null db means the first open failed; the retry sits inside this try, so a second
			// failure is printed and the create step is skipped.
			if (db == null) {
				copyDataBase() ;
				db = SQLiteDatabase.openDatabase(databasePath,
						null, SQLiteDatabase.OPEN_READWRITE);
			}

			db.execSQL("create table if not exists T_TimerList (id long,time long,state int,isRun int,week varchar,address varchar,delayed int)");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
		Log.v(TAG, "initDatabaseTimer");
	}

	/**
	 * Uses SQLiteDatabase.insert, which returns the new row id or -1; that value is dropped here.
	 */
	public void insert(String table, ContentValues values) {
		SQLiteDatabase db = null;
		try{
			db = SQLiteDatabase.openDatabase(databasePath,
					null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
		}
		try {
			if (db == null) {
				copyDataBase() ;
				db = SQLiteDatabase.openDatabase(databasePath,
						null, SQLiteDatabase.OPEN_READWRITE);
			}
			db.insert(table, null, values);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * For statements whose values are already written into the text; execSQL runs a single
	 * statement.
	 */
	public void insertBySQL(String SQL) {

		SQLiteDatabase db = null;
		try{
			db = SQLiteDatabase.openDatabase(databasePath,
					null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
		}
		try {
			if (db == null) {
				copyDataBase() ;
				db = SQLiteDatabase.openDatabase(databasePath,
						null, SQLiteDatabase.OPEN_READWRITE);
			}
			
			db.execSQL(SQL);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * bindArgs fill the ? placeholders in order; a count mismatch throws inside execSQL and is
	 * only printed.
	 */
	public void insertBySQL(String SQL, String[] bindArgs) {
		SQLiteDatabase db = null;
		try{
			db = SQLiteDatabase.openDatabase(databasePath,
					null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
		}
		try {
			if (db == null) {
				copyDataBase() ;
				db = SQLiteDatabase.openDatabase(databasePath,
						null, SQLiteDatabase.OPEN_READWRITE);
			}
			db.execSQL(SQL, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Same open, copy-if-missing, run and close sequence as insert; the number of rows changed is
	 * not returned.
	 */
	public void update(String table, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = null;
		try{
			db = SQLiteDatabase.openDatabase(databasePath,
					null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
		}
		try {
			if (db == null) {
				copyDataBase() ;
				db = SQLiteDatabase.openDatabase(databasePath,
						null, SQLiteDatabase.OPEN_READWRITE);
			}
			
			db.update(table, values, selection, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Same sequence as insertBySQL(String).
	 */
	public void updateBySQL(String SQL) {
		SQLiteDatabase db = null;
		try{
			db = SQLiteDatabase.openDatabase(databasePath,
					null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
		}
		try {
			if (db == null) {
				copyDataBase() ;
				db = SQLiteDatabase.openDatabase(databasePath,
						null, SQLiteDatabase.OPEN_READWRITE);
			}
			
			db.execSQL(SQL);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	public void updateBySQL(String SQL, String[] bindArgs) {
		SQLiteDatabase db = null;
		try{
			db = SQLiteDatabase.openDatabase(databasePath,
					null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
		}
		try {
			if (db == null) {
				copyDataBase() ;
				db = SQLiteDatabase.openDatabase(databasePath,
						null, SQLiteDatabase.OPEN_READWRITE);
			}
			db.execSQL(SQL, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Same sequence as insert; the number of rows deleted is not returned.
	 */
	public void delete(String table, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = null;
		try{
			db = SQLiteDatabase.openDatabase(databasePath,
					null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
		}
		try {
			if (db == null) {
				copyDataBase() ;
				db = SQLiteDatabase.openDatabase(databasePath,
						null, SQLiteDatabase.OPEN_READWRITE);
			}
			
			db.delete(table, whereClause, whereArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	public void deleteBySQL(String SQL) {
		SQLiteDatabase db = null;
		try{
			db = SQLiteDatabase.openDatabase(databasePath,
					null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
		}
		try {
			if (db == null) {
				copyDataBase() ;
				db = SQLiteDatabase.openDatabase(databasePath,
						null, SQLiteDatabase.OPEN_READWRITE);
			}
			
			db.execSQL(SQL);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	public void deleteBySQL(String SQL, String[] bindArgs) {
		SQLiteDatabase db = null;
		try{
			db = SQLiteDatabase.openDatabase(databasePath,
					null, SQLiteDatabase.OPEN_READWRITE);
		} catch (Exception e) {
		}
		try {
			if (db == null) {
				copyDataBase() ;
				db = SQLiteDatabase.openDatabase(databasePath,
						null, SQLiteDatabase.OPEN_READWRITE);
			}
			db.execSQL(SQL, bindArgs);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null)
				db.close();
		}
	}

	/**
	 * Opens read-only and keeps the handle open, since closing it would make the returned cursor
	 * unusable. Returns null when both opens or the query fail.
	 */
	public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
		Cursor c = null;
		try{
			queryDatabase = SQLiteDatabase.openDatabase(databasePath,
					null, SQLiteDatabase.OPEN_READONLY);
		} catch (Exception e) {
		}
		try {
			if (queryDatabase == null) {
				copyDataBase() ;
				queryDatabase = SQLiteDatabase.openDatabase(databasePath,
						null, SQLiteDatabase.OPEN_READONLY);
			}
			
			c = queryDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * Unlike query, it passes NO_LOCALIZED_COLLATORS alone, which holds no OPEN_READONLY bit, so
	 * the handle opens read-write and without localized collators.
	 */
	public Cursor queryBySQL(String SQL, String[] selectionArgs) {
		Cursor c = null;
		try{
			queryDatabase = SQLiteDatabase.openDatabase(databasePath,
					null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (Exception e) {
		}
		try {
			if (queryDatabase == null) {
				copyDataBase() ;
				queryDatabase = SQLiteDatabase.openDatabase(databasePath,
						null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
			}
			c = queryDatabase.rawQuery(SQL, selectionArgs);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return c;
	}

	/**
	 * With setQueryDatabase, lets callers close the query handle once they are done with the
	 * cursor; setting null marks that no handle is held.
	 */
	public SQLiteDatabase getQueryDatabase() {
		return queryDatabase;
	}

	public void setQueryDatabase(SQLiteDatabase queryDatabase) {
		this.queryDatabase = queryDatabase;
	}

}
