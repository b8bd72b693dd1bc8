/*
 * Defines the local SQLite schema of nine tables as column-name constants and create statements,
 * and manages it through Android's SQLiteOpenHelper. The helper calls onCreate the first time the
 * file is opened, which runs each create statement in turn. It calls onUpgrade when the stored
 * schema version is lower than DATABASE_VERSION, and that drops every table and rebuilds them
 * empty. Other code builds queries from the public TABLE_ and column constants, so their string
 * values are what actually sits in the file, and renaming one changes the schema and needs a
 * version bump.
 */
package com.dorbelio.hyundaimoldova;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * One instance per Context. The file is opened lazily by the inherited getReadableDatabase or
 * getWritableDatabase, and that first open is when onCreate or onUpgrade runs.
 */
public class Database extends SQLiteOpenHelper{

	 /**
	  * Column names are per table, so the same string, such as _id or _image, appears under
	  * several prefixes. Each constant only has meaning together with its own TABLE_ value.
	  */
	 public static final String TABLE_GUYS = "guys";
	 public static final String GUYS_ID = "_id";
	 public static final String GUYS_NAME_RU = "_name_ru";
	 public static final String GUYS_NAME_RO = "_name_ro";
	 public static final String GUYS_TEXT_RU = "_text_ru";
	 public static final String GUYS_PHONE = "_phone";
	 public static final String GUYS_PHOTO = "_photo";
	 public static final String GUYS_UPDATED = "_updated";
	 public static final String GUYS_TYPE = "_type";
	 
	 
	 
	 /**
	  * The widest table. Most text fields come as paired _ru and _ro columns, and the create
	  * statement lists the columns in the same order as these constants.
	  */
	 public static final String TABLE_AUTOMOBILES = "automobiles";
	 public static final String AUTOMOBILES_ID = "_id";
	 public static final String AUTOMOBILES_NAME_RU = "_name_ru";
	 public static final String AUTOMOBILES_NAME_RO = "_name_ro";
	 public static final String AUTOMOBILES_CONFIGURATOR_RU = "_configurator_ru";
	 public static final String AUTOMOBILES_CONFIGURATOR_RO = "_configurator_ro";
	 public static final String AUTOMOBILES_IMAGE = "_image";
	 public static final String AUTOMOBILES_PRICE = "_price";
	 public static final String AUTOMOBILES_REVIEW_RU = "_review_ru";
	 public static final String AUTOMOBILES_REVIEW_RO = "_review_ro";
	 public static final String AUTOMOBILES_SMALL_DESCRIPTION_RU = "_small_description_ru";
	 public static final String AUTOMOBILES_SMALL_DESCRIPTION_RO = "_small_description_ro";
	 public static final String AUTOMOBILES_COMPLECTATION_MORE_RU = "_compectation_more_ru";
	 public static final String AUTOMOBILES_COMPLECTATION_MORE_RO = "_compectation_more_ro";
	 public static final String AUTOMOBILES_MANUAL = "_manual";
	 public static final String AUTOMOBILES_PRICELIST = "_pricelist";
	 public static final String AUTOMOBILES_BROCHURE = "_brochure";
	 public static final String AUTOMOBILES_IMAGES = "_images";  
	 public static final String AUTOMOBILES_CURRENCY = "_currency";
	 public static final String AUTOMOBILES_EXTERIOR_COLOR_RU  = "_exterior_color_ru";
	 public static final String AUTOMOBILES_EXTERIOR_COLOR_RO = "_exterior_color_ro";
	 public static final String AUTOMOBILES_INTERIOR_COLOR_RU = "_interior_color_ru";
	 public static final String AUTOMOBILES_INTERIOR_COLOR_RO = "_interior_color_ro";
	 public static final String AUTOMOBILES_COMPLECTATION_NAME_RU = "_complectation_name_ru";
	 public static final String AUTOMOBILES_COMPLECTATION_NAME_RO = "_complectation_name_ro";
	 public static final String AUTOMOBILES_ACTIVE = "_active";
	 public static final String AUTOMOBILES_CAR_ID = "_car_id";
	 public static final String AUTOMOBILES_MODIFIED = "_modified";
	 public static final String AUTOMOBILES_CATEGORY = "_category";
	 public static final String AUTOMOBILES_SECTION_ID = "_section_id";
	 public static final String AUTOMOBILES_COMPLECTATION_CAR_ID = "_complectation_car_id";
	 public static final String AUTOMOBILES_SORT = "_sort";
	 
	 
	 public static final String TABLE_ACCOUNTS = "accounts";
	 public static final String ACCOUNT_ID = "_id";
	 public static final String ACCOUNT_NAME = "_name";
	 public static final String ACCOUNT_IMAGE = "_image";
	 public static final String ACCOUNT_PHONE = "_phone";
	 public static final String ACCOUNT_BIRTHDAY= "_birthday";
	 public static final String ACCOUNT_PASSWORD = "_password";
	 public static final String ACCOUNT_AUTO = "_auto";
	 public static final String ACCOUNT_VIN = "_vin";
	 public static final String ACCOUNT_EMAIL = "_email";
	 public static final String ACCOUNT_ACTIVE = "_active";
	 public static final String ACCOUNT_BANNED = "_banned";
	 public static final String ACCOUNT_IN_CLUB = "_in_club";
	 public static final String ACCOUNT_BLOCKED = "_blocked";
	  
	 
	 
	 public static final String TABLE_NEWS = "news";
	 public static final String NEWS_ID = "_id";
	 public static final String NEWS_IMAGE = "_image";
	 public static final String NEWS_TEXT_RO = "_text_ro";
	 public static final String NEWS_TEXT_RU = "_text_ru";
	 public static final String NEWS_SMALL_RO = "_small_ro";
	 public static final String NEWS_SMALL_RU = "_small_ru";
	 public static final String NEWS_TITLE_RO = "_title_ro";
	 public static final String NEWS_TITLE_RU = "_title_ru";
	 public static final String NEWS_DATE = "_date";
	 public static final String NEWS_UPDATED = "_updated";
	 public static final String NEWS_TYPE = "_type";
	 public static final String NEWS_ACCESS_TYPE = "_type_access";
	 
	 
	 public static final String TABLE_QRS = "qr_codes";
	 public static final String QRS_ID = "_id";
	 public static final String QRS_IMAGE = "_image";
	 public static final String QRS_TEXT= "_text";
	 
	 
	 
	 public static final String TABLE_COORDINATES = "qr_coordinates";
	 public static final String COORDINATES_ID = "_id";
	 public static final String COORDINATES_IDENTIFIER = "_coord_id";
	 public static final String COORDINATES_NAME_RU = "_name_ru";
	 public static final String COORDINATES_NAME_RO = "_name_ro";
	 public static final String COORDINATES_TYPE = "_type";
	 public static final String COORDINATES_LATITUDE = "_latitude";
	 public static final String COORDINATES_LONGITUDE = "_longitude";
	
	
	 
	 
	 
	 public static final String TABLE_USER_AUTOS = "user_autos";
	 public static final String USER_AUTOS_ID = "_id";
	 public static final String USER_AUTOS_NAME = "_name";
	 public static final String USER_AUTOS_NEXT_TO = "_next_to";
	 public static final String USER_AUTOS_VIN = "_vin";
	 public static final String USER_AUTOS_YEAR = "_year";
	 
	 
	 
	 
	 public static final String TABLE_INDICATORS = "indicators";
	 public static final String INDICATORS_ID = "_id";
	 public static final String INDICATORS_IMAGE = "_image";
	 public static final String INDICATORS_IMAGE_PRESSED = "_image_pressed";
	 public static final String INDICATORS_TEXT_RO = "_text_ro";
	 public static final String INDICATORS_TEXT_RU = "_text_ru";
	 public static final String INDICATORS_UPDATED = "_updated";
	 
	 public static final String TABLE_USEFULL = "usefull";
	 public static final String USEFULL_ID = "_id";
	 public static final String USEFULL_PREVIEW_RO = "_preview_ro";
	 public static final String USEFULL_PREVIEW_RU = "_preview_ru";
	 public static final String USEFULL_TEXT_RO = "_text_ro";
	 public static final String USEFULL_TEXT_RU = "_text_ru";
	 public static final String USEFULL_TITLE_RO ="_title_ro";
	 public static final String USEFULL_TITLE_RU ="_title_ru";
	 public static final String USEFULL_UPDATED = "_updated";
	 public static final String USEFULL_IMAGE = "_image";
	 public static final String USEFULL_TYPE = "_type";
	 public static final String USEFULL_IDENTIFIER = "_identifier";
	 
	 
	 
	  /**
	   * Name of the file in the app's private database directory. Changing it makes the helper
	   * start a fresh, empty file rather than migrate the old one.
	   */
	  private static final String DATABASE_NAME = "hyundai_db.db";
	  /**
	   * Raising this number makes the helper call onUpgrade on the next open, which wipes all nine
	   * tables. Lowering it falls to SQLiteOpenHelper's default onDowngrade, which is not
	   * overridden here.
	   */
	  private static final int DATABASE_VERSION = 12;
	  /**
	   * In SQLite a type keyword applies only to the column written directly before it, and the
	   * other columns in the list have no declared type. Concatenated, this gives create table
	   * guys(_id integer primary key, _name_ru, _name_ro, _text_ru, _phone, _photo text, _updated,
	   * _type integer); so _photo gets text affinity, _type gets integer and _updated gets none.
	   * An integer primary key aliases the rowid, so inserting a row without _id lets SQLite
	   * assign the next one.
	   */
	  private static final String DATABASE_CREATE_GUYS = "create table "
		      + TABLE_GUYS + "(" + GUYS_ID 
		      + " integer primary key, " + GUYS_NAME_RU + ", "+ GUYS_NAME_RO + ", " 
		      + GUYS_TEXT_RU 
		      + ", " + GUYS_PHONE + ", "+ GUYS_PHOTO 
		      
		      +" text, " + GUYS_UPDATED +
		      ", " + GUYS_TYPE + " integer" +");";
	
	  /**
	   * Same pattern: the columns up to _complectation_name_ro are listed bare and only that last
	   * one is marked text, then the block from _active to _sort ends with a single integer.
	   * Untyped columns keep values exactly as bound, so a price bound as a string stays a string.
	   */
	  private static final String DATABASE_CREATE_AUTOMOBILES = "create table "
		      + TABLE_AUTOMOBILES + "("+AUTOMOBILES_ID
		      +" integer primary key, "+ AUTOMOBILES_NAME_RU +", "
		      + AUTOMOBILES_NAME_RO +", "+AUTOMOBILES_CONFIGURATOR_RU
		      + ", " +AUTOMOBILES_CONFIGURATOR_RO +", "+ 
		      AUTOMOBILES_IMAGE +", "+ AUTOMOBILES_PRICE +", "+
		      AUTOMOBILES_REVIEW_RU +", "+ 
		      AUTOMOBILES_REVIEW_RO +", "+ 
		      AUTOMOBILES_SMALL_DESCRIPTION_RU +", "+
		      AUTOMOBILES_SMALL_DESCRIPTION_RO +", "+
		      AUTOMOBILES_COMPLECTATION_MORE_RU +", "+
		      AUTOMOBILES_COMPLECTATION_MORE_RO+", "+
		      AUTOMOBILES_MANUAL +", "+ 
		      AUTOMOBILES_PRICELIST +", "+
		      AUTOMOBILES_BROCHURE + ", "+ AUTOMOBILES_IMAGES 
		      +", "+ AUTOMOBILES_CURRENCY + ", " + AUTOMOBILES_EXTERIOR_COLOR_RU
		      +", "+ AUTOMOBILES_EXTERIOR_COLOR_RO + 
		      ", " + AUTOMOBILES_INTERIOR_COLOR_RU +", "+ 
		      AUTOMOBILES_INTERIOR_COLOR_RO+ ", " + 
		      AUTOMOBILES_COMPLECTATION_NAME_RU + 
		      ", "+AUTOMOBILES_COMPLECTATION_NAME_RO 
		      + "  text, "+ AUTOMOBILES_ACTIVE + ", "
		      + AUTOMOBILES_CAR_ID +", " + AUTOMOBILES_MODIFIED+", "+
		      AUTOMOBILES_CATEGORY + ", " + 
		      AUTOMOBILES_SECTION_ID +", "+ AUTOMOBILES_COMPLECTATION_CAR_ID
		      +", "+AUTOMOBILES_SORT + "  integer);";
		  
	  
	  /**
	   * Only _email gets text affinity and only _blocked gets integer. The other columns,
	   * including the flags _active, _banned and _in_club, store values as they are bound.
	   */
	  private static final String DATABASE_CREATE_ACCOUNT = "create table "
		      +  TABLE_ACCOUNTS + 
		      "(" + ACCOUNT_ID + "  integer primary key, " + ACCOUNT_NAME +
		      ", " + ACCOUNT_IMAGE +  
		      ", " + ACCOUNT_PHONE +
		      ", " + ACCOUNT_BIRTHDAY + ", " + ACCOUNT_PASSWORD + ", " +
		      ACCOUNT_AUTO + ", "+ ACCOUNT_VIN+ ", "+ 
		      ACCOUNT_EMAIL + "  text, " + ACCOUNT_ACTIVE + 
		      ", " + ACCOUNT_BANNED +
		      ", " + ACCOUNT_IN_CLUB + ", " + ACCOUNT_BLOCKED + "  integer" 
		      +");";
	  
	  private static final String DATABASE_CREATE_NEWS = "create table "
		      +  TABLE_NEWS + 
		      "(" + NEWS_ID + "  integer primary key, " + NEWS_IMAGE +", "
		      +NEWS_TEXT_RO+", " + NEWS_TEXT_RU + ", " + NEWS_SMALL_RO 
		      +", "+ NEWS_SMALL_RU + ", " + NEWS_TITLE_RO+", " + NEWS_TITLE_RU 
		      + ", " + NEWS_DATE + ", " + NEWS_UPDATED +
		      ",   text, " + NEWS_ACCESS_TYPE + ", " + NEWS_TYPE + "  integer" 
		      +");";
	  
	  /**
	   * Unlike most tables, _id here is autoincrement. SQLite keeps a counter in sqlite_sequence,
	   * so ids of deleted rows are not handed out again and an insert without _id gets a value
	   * above the largest ever used.
	   */
	  private static final String DATABASE_CREATE_QRS = "create table "
		      +  TABLE_QRS + 
		      "(" + QRS_ID + " integer primary key autoincrement, " + 
		      QRS_IMAGE +
		      ", " + QRS_TEXT + " text" 
		      +");";
	  
	  
	  
	  /**
	   * _name_ro gets text, _coord_id gets integer, and _longitude is declared double, which
	   * SQLite maps to real affinity. _name_ru, _type and _latitude have no declared type.
	   */
	  private static final String DATABASE_CREATE_COORDINATES = "create table "
		      +  TABLE_COORDINATES + 
		      "(" + COORDINATES_ID + " integer primary key, " +
		      COORDINATES_NAME_RU + ", "  +COORDINATES_NAME_RO + " text, "+ 
		      COORDINATES_TYPE + ", " + COORDINATES_IDENTIFIER+ " integer, " + 
		      COORDINATES_LATITUDE + ", " + COORDINATES_LONGITUDE 
		      + " double"+");";
	  
	  
	  /**
	   * The four data columns end in one text keyword, so only _year has text affinity, and _name,
	   * _next_to and _vin are stored as bound.
	   */
	  private static final String DATABASE_CREATE_USER_AUTOS = "create table "
		      +  TABLE_USER_AUTOS + "(" + 
		      USER_AUTOS_ID + " integer primary key, " +
		      USER_AUTOS_NAME + ", "  + USER_AUTOS_NEXT_TO + 
		      ", " + USER_AUTOS_VIN + ", " + USER_AUTOS_YEAR + " text" 
		      +");";
	  
	  /**
	   * Only _updated is typed text. The two image columns and the text columns hold whatever
	   * value the caller binds.
	   */
	  private static final String DATABASE_CREATE_INDICATORS = "create table "
		      +  TABLE_INDICATORS + "(" +
				 INDICATORS_ID
				 + " integer primary key, " + INDICATORS_IMAGE + ", " +
				 INDICATORS_IMAGE_PRESSED + ", " + INDICATORS_TEXT_RO + ", "
				 + INDICATORS_TEXT_RU + ", " + INDICATORS_UPDATED + " text" +
				 ");";
	  
	  /**
	   * The second autoincrement table. _image is typed text and _identifier integer, and the
	   * remaining columns are untyped.
	   */
	  private static final String DATABASE_CREATE_USEFULL = "create table "
		      +  TABLE_USEFULL + "(" +
				 USEFULL_ID
				 + " integer primary key autoincrement, " + 
				 USEFULL_PREVIEW_RO + ", " + USEFULL_PREVIEW_RU + ", "
				 + USEFULL_TEXT_RO + ", "
				 + USEFULL_TEXT_RU + ", " + USEFULL_TITLE_RO 
				 + ", " + USEFULL_TITLE_RU + ", " + USEFULL_UPDATED+", " + 
				 USEFULL_IMAGE + " text, "+ USEFULL_TYPE+", " + USEFULL_IDENTIFIER + " integer" +
				 ");";
	  
	 
	 

	  /**
	   * Passes a null CursorFactory so queries return the default cursor. Nothing is opened or
	   * created until a database is first requested.
	   */
	  public Database(Context context) {
	    super(context, DATABASE_NAME, null, DATABASE_VERSION);
	  }

	  /**
	   * Runs once, when the file has no schema yet. The helper records the version only if this
	   * returns without throwing, so a failing statement leaves creation to be retried on the next
	   * open.
	   */
	  @Override
	  public void onCreate(SQLiteDatabase database) {
	    // The tables have no foreign keys, so the order of these statements does not matter. A new
	    // table must be added both here and to the drop list in onUpgrade.
	    database.execSQL(DATABASE_CREATE_GUYS);
	    database.execSQL(DATABASE_CREATE_AUTOMOBILES);
	    database.execSQL(DATABASE_CREATE_ACCOUNT);
	    database.execSQL(DATABASE_CREATE_NEWS);
	    database.execSQL(DATABASE_CREATE_QRS);
	    database.execSQL(DATABASE_CREATE_COORDINATES);
	    database.execSQL(DATABASE_CREATE_USER_AUTOS);
	    database.execSQL(DATABASE_CREATE_INDICATORS);
	    database.execSQL(DATABASE_CREATE_USEFULL);
	    
	  }

	  /**
	   * Any version increase, for example 11 to 12, takes this path. There is no per-version
	   * migration: every table, accounts included, is dropped and recreated empty, so locally
	   * stored rows must be fetched or entered again.
	   */
	  @Override
	  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Log.w(Database.class.getName(),
	        "Upgrading database from version " + oldVersion + " to "
	            + newVersion + ", which will destroy all old data");
	    // IF EXISTS keeps the drop from failing when an older schema lacked a table, so the same
	    // list works from any previous version.
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_GUYS);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_AUTOMOBILES);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNTS);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_QRS);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_COORDINATES);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER_AUTOS);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_INDICATORS);
	    db.execSQL("DROP TABLE IF EXISTS " + TABLE_USEFULL);
	    // Reuses the create statements, so an upgraded database ends with the same schema as a
	    // fresh install.
	    onCreate(db);
	  }
	}
