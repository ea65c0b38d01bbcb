/*
 * Builds and versions a per-user SQLite database with five tables: uers, new_friends_msgs, pref,
 * robots and the draft table named by DraftDao. One shared helper is handed out by getInstance.
 * Its file name is taken from the current user when the helper is constructed. closeDB closes that
 * database and drops the shared helper, so the next getInstance opens the file for whoever is the
 * current user then. onCreate builds the version 11 schema directly, and onUpgrade brings older
 * files up to the same shape step by step.
 */
package com.bradanor.sjt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bradanor.sjt.SjtHelper;

public class DbOpenHelper extends SQLiteOpenHelper {
	
	/**
	 * Each upgrade step in onUpgrade is keyed to oldVersion < N. Raising this number needs a
	 * matching step there and an updated CREATE string, so that fresh and upgraded databases end
	 * up alike.
	 */
	private static final int DATABASE_VERSION = 11;
	
    private static DbOpenHelper instance;
    
    private static final String USER_TABLE_DROP = "DROP TABLE IF EXISTS uers";
	/**
	 * Every column added in onUpgrade (avatar, mobile, avatarid, isshop, shopid) is also listed
	 * here, so a fresh install already has the full column set.
	 */
	private static final String USERNAME_TABLE_CREATE = "CREATE TABLE "
	        + "uers" + " ("
			+ "nick" + " TEXT,"
			+ "avatar" + " TEXT,"
			+ "mobile" + " TEXT,"
			+ "avatarid" + " TEXT,"
			+ "isshop" + " TEXT,"
			+ "shopid" + " TEXT,"
            + "username" + " TEXT PRIMARY KEY);";
	
	private static final String MESSAGE_TABLE_DROP = "DROP TABLE IF EXISTS new_friends_msgs"; 
	private static final String INVITE_MESSAGE_TABLE_CREATE = "CREATE TABLE "
	        + "new_friends_msgs" + " ("
			+ "id" + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ "username" + " TEXT, "
	        + "groupid" + " TEXT, "
	        + "groupname" + " TEXT, "
	        + "reason" + " TEXT, "
	        + "status" + " INTEGER, "
			+ "isInviteFromMe" + " INTEGER, "
			+ "unreadMsgCount" + " INTEGER, "
			+ "time" + " TEXT); ";
	
	private static final String PREF_TABLE_DROP = "DROP TABLE IF EXISTS pref"; 
	private static final String CREATE_PREF_TABLE = "CREATE TABLE "
	        + "pref" + " ("
			+ "disabled_groups" + " TEXT, "
			+ "disabled_ids" + " TEXT);";
	
	private static final String ROBOT_TABLE_DROP = "DROP TABLE IF EXISTS "
			+ "robots";
	private static final String ROBOT_TABLE_CREATE = "CREATE TABLE "
			+ "robots" + " ("
			+ "username" + " TEXT PRIMARY KEY, "
			+ "nick" + " TEXT, "
			+ "mobile" + " TEXT, "
			+ "avatarid" + " TEXT, "
			+ "isshop" + " TEXT, "
			+ "shopid" + " TEXT, "
			+ "avatar" + " TEXT);";

	private static final String DRAFT_TABLE_DROP = "DROP TABLE IF EXISTS "
			+ DraftDao.TABLE_NAME;
	/**
	 * Table and column names come from DraftDao's package-private constants, so renaming one there
	 * changes this schema without any upgrade step.
	 */
	private static final String DRAFT_TABLE_CREATE = "CREATE TABLE "
			+ DraftDao.TABLE_NAME + " ("
			+ DraftDao.COLUMN_NAME_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ DraftDao.COLUMN_NAME_FROM + " TEXT, "
			+ DraftDao.COLUMN_NAME_USERID + " TEXT, "
			+ DraftDao.COLUMN_NAME_MTEXT + " TEXT, "
			+ DraftDao.COLUMN_NAME_GROUP_ID + " TEXT, "
			+ DraftDao.COLUMN_NAME_GROUP_Name + " TEXT, "
			+ DraftDao.COLUMN_NAME_TIME + " TEXT); ";
    
    private  DbOpenHelper(Context context){
		super(context, getUserDatabaseName(), null, DATABASE_VERSION);
	}

	/**
	 * The application context is stored rather than the caller's, so the helper does not keep an
	 * activity alive. The file name chosen on the first call stays fixed until closeDB clears the
	 * helper.
	 */
	public static DbOpenHelper getInstance(Context context) {
		if (instance == null) {
            instance = new DbOpenHelper(context.getApplicationContext());
        }
		return instance;
	}
	
	/**
	 * 每个用户使用各自的数据库文件
	 * */
	private static String getUserDatabaseName() {
		// The file name is the current user name with a suffix; for example, user "u1" gives
		// "u1_demo.db".
		return SjtHelper.getInstance().getCurrentUsernName() + "_demo.db" ;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(USERNAME_TABLE_CREATE);
		db.execSQL(INVITE_MESSAGE_TABLE_CREATE);
		db.execSQL(CREATE_PREF_TABLE);
		db.execSQL(ROBOT_TABLE_CREATE);
		db.execSQL(DRAFT_TABLE_CREATE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The blocks run in order and are not exclusive, so an old file gets every later step. For
		// example, a version 8 file runs only the <9, <10 and <11 blocks: it adds isshop and
		// shopid, then creates the draft table.
		if (oldVersion < 2) {
			db.execSQL("ALTER TABLE " + "uers" + " ADD COLUMN "
					+ "avatar" + " TEXT ;");
		}

		if (oldVersion < 3) {
			db.execSQL(CREATE_PREF_TABLE);
		}
		
		if(oldVersion < 4){
			db.execSQL(ROBOT_TABLE_CREATE);
		}
		
		if (oldVersion < 5) {
			db.execSQL("ALTER TABLE " + "new_friends_msgs" + " ADD COLUMN "
					+ "unreadMsgCount" + " INTEGER ;");
		}

		if(oldVersion < 7){
            // SQLite adds only one column per ALTER TABLE statement
            db.execSQL("ALTER TABLE " + "uers" + " ADD COLUMN "
                    + "mobile" + " TEXT ;");
            db.execSQL("ALTER TABLE " + "uers" + " ADD COLUMN "
                    + "avatarid" + " TEXT ;");
        }

		if (oldVersion < 9) {
			db.execSQL("ALTER TABLE " + "uers" + " ADD COLUMN "
					+ "isshop" + " TEXT ;");
		}

		if (oldVersion < 10) {
			db.execSQL("ALTER TABLE " + "uers" + " ADD COLUMN "
					+ "shopid" + " TEXT ;");
		}

		if (oldVersion < 11) {
			db.execSQL(DRAFT_TABLE_CREATE);
		}

    }
	
	/**
	 * The shared helper's database is fetched and closed. A failure is only printed, and the
	 * helper is cleared either way, so the next getInstance builds a new one and recomputes the
	 * file name.
	 */
	public void closeDB(){
	    if(instance != null){
	        try{
                SQLiteDatabase db = instance.getWritableDatabase();
                db.close();
	        }catch(Exception e){
	            e.printStackTrace();
	        }
	        instance = null;
	    }
	}

}
