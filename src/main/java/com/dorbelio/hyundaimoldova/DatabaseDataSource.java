/*
 * Maps rows of the guys, automobiles, user_autos, accounts, news, qr_coordinates, qr_codes,
 * indicators and usefull SQLite tables to and from plain model objects, all through one writable
 * database taken from the Database helper. open() must run before any other instance method,
 * because every query, insert and delete goes through the database field it sets, and close()
 * releases the helper. Each table follows one pattern: an insert builds ContentValues, inserts
 * them, then reads the new row back by the returned row ID. List getters walk a cursor from first
 * to last, and single getters read only the first matching row. The cursorTo* mappers read columns
 * by position, so they depend on the order of the matching column arrays, and automobile image
 * lists are flattened into one text column by the static separator helpers.
 */
package com.dorbelio.hyundaimoldova;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseDataSource {

	// Database fields
	private SQLiteDatabase database;
	/**
	 * Creates and owns the connection; close() goes through this helper rather than through the
	 * database field.
	 */
	private Database dbHelper;
	/**
	 * Placed between list items stored in one text column and split on again when reading, so an
	 * item that itself contains this sequence would come back as two items.
	 */
	public static String strSeparator = "_#,#_";
	/**
	 * The order here is the position order cursorToGuy reads, from getInt(0) to getInt(6);
	 * reordering the array without changing the mapper shifts every field. _type is written by
	 * insertGuy but is not selected, so Guy objects never carry it.
	 */
	private String[] guysAllColumns = {"_id", "_name_ru", "_name_ro", "_text_ru", "_phone", "_photo", "_updated"};
	/**
	 * The 31 entries map one-to-one onto positions 0 to 30 in cursorToAutomobile; _active is
	 * position 0 and _id is position 1, so both arrays must change together.
	 */
	private String[] automobilesAllColumns = {
			"_active",
			"_id",
			"_car_id",
			"_name_ru",
			"_name_ro",
			"_configurator_ru",
			"_configurator_ro",
			"_modified",
			"_category",
			"_image",
			"_price",
			"_review_ru",
			"_review_ro",
			"_small_description_ru",
			"_small_description_ro",
			"_compectation_more_ru",
			"_compectation_more_ro",
			"_manual",
			"_pricelist",
			"_brochure",
			"_images",
			"_section_id",
			"_currency",
			"_complectation_car_id",
			"_exterior_color_ru",
			"_exterior_color_ro",
			"_interior_color_ru",
			"_interior_color_ro",
			"_complectation_name_ru",
			"_complectation_name_ro",
			"_sort",
	};
	/**
	 * Only this array's order matters to cursorToAccount (for example _email at 11); the order of
	 * the put calls in insertAccount has no effect on reading.
	 */
	private String[] accountsAllColumns = {"_id", "_name", "_phone", "_birthday", "_password", "_auto", "_vin", "_active", "_banned", "_in_club", "_blocked", "_email", "_image"};
	private String[] newsAllColumns = {"_id", "_type_access", "_date", "_image", "_text_ro", "_text_ru", "_title_ro", "_title_ru", "_type", "_updated", "_small_ro", "_small_ru"};
	private String[] qrsAllColumns = {"_id", "_text", "_image"};
	private String[] usefullAllColumns = {"_id", "_preview_ro", "_preview_ru", "_text_ro", "_text_ru", "_title_ro", "_title_ru", "_type", "_updated", "_identifier", "_image"};
	private String[] userAutosAllColumns = {"_id", "_name", "_next_to", "_vin", "_year"};
	/**
	 * _coord_id comes first and the table's _id comes last: cursorToCoordinate stores position 0
	 * as identifier and position 6 as dbID, and deleteCoordinate deletes by dbID.
	 */
	private String[] coordinatesAllColumns = {"_coord_id", "_latitude", "_longitude", "_name_ro", "_name_ru", "_type", "_id"};
	private String[] indicatorsAllColumns = {"_id", "_image", "_image_pressed", "_text_ro", "_text_ru", "_updated"};
	
	/**
	 * Joins items with strSeparator between them but not after the last, so ["a","b","c"] becomes
	 * "a_#,#_b_#,#_c". A null list gives null, an empty list gives "", and a one-item list gives
	 * that item unchanged.
	 */
	public static String convertArrayToString(ArrayList<String> array){
	    String str = null;
	    if(array != null)
	    {
		    str = "";
		    for (int i = 0;i<array.size();i++) {
		    	str = str + array.get(i);
		    	if(i < array.size() - 1){
		    		str = str + strSeparator;
		    	}
		    }
	    }
		return str;
	}

	/**
	 * Reverses convertArrayToString, and null gives null. String.split reads the separator as a
	 * regular expression, which here matches literally, and it drops trailing empty strings:
	 * "a_#,#_b" gives ["a","b"], "a_#,#_" gives ["a"], and "" gives a one-element list holding "".
	 * So an empty list stored as "" comes back with one empty item.
	 */
	public static ArrayList<String> convertStringToArray(String str)
	{
		ArrayList<String> arr = null;
		if(str != null){
			// Copying into an ArrayList makes the result resizable; the list from Arrays.asList
			// alone has a fixed size.
			arr = new ArrayList<String>(Arrays.asList(str.split(strSeparator)));
		}
		return arr;
	} 
	
	public DatabaseDataSource(Context context) {
		dbHelper = new Database(context);
	}

	/**
	 * Must be called before any query, insert or delete, since those use the database field
	 * assigned here. It throws SQLException when the database cannot be opened.
	 */
	public void open() throws SQLException {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * The helper closes the database it handed out. The field still holds that reference, so call
	 * open() again before any further use.
	 */
	public void close() {
		dbHelper.close();
	}
	
    // Guys
    
	public Guy insertGuy(String name_ru, String name_ro, String text_ru, String phone, String photo, int updated, int identifier, int type) {
		// The caller supplies the row's _id here, unlike accounts, QR codes and coordinates, where
		// the table assigns it.
		ContentValues values = new ContentValues();
		values.put("_id", identifier);
		values.put("_name_ru", name_ru);
		values.put("_name_ro", name_ro);
		values.put("_text_ru", text_ru);
		values.put("_phone", phone);
		values.put("_photo", photo);
		values.put("_type", type);
		values.put("_updated", updated);
	    // insert returns the new row ID, or -1 when the insert fails; the read-back below uses
	    // that value as _id.
	    long insertId = database.insert("guys", null,values);
	    // Reading the row back returns what the table actually stored, including any column
	    // defaults, rather than echoing the arguments.
	    Cursor cursor = database.query("guys",
	        guysAllColumns, "_id = " + insertId, null,
	        null, null, null);
	    cursor.moveToFirst();
	    Guy inserted = cursorToGuy(cursor);
	    cursor.close();
	    return inserted;
	  }

	public void deleteGuy(Guy guy) {
		// Deletes by identifier alone; the id is concatenated into the where clause and also
		// printed to standard output.
		long id = guy.identifier;
		System.out.println("Guy deleted with id: " + id);
		database.delete("guys", "_id = " + id, null);
	}

	public List<Guy> getAllGuys() {
		List<Guy> guys = new ArrayList<Guy>();

		Cursor cursor = database.query("guys", guysAllColumns, null, null, null, null, null);

		// On an empty result moveToFirst leaves the cursor past the end, so the loop never runs
		// and an empty list is returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Guy guy = cursorToGuy(cursor);
			guys.add(guy);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return guys;
	}
	
	public List<Guy> getGuysForType(int type) {
		List<Guy> guys = new ArrayList<Guy>();

		// Filters on _type, a column that insertGuy writes but cursorToGuy never reads.
		Cursor cursor = database.query("guys", guysAllColumns, "_type = " + type, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Guy guy = cursorToGuy(cursor);
			guys.add(guy);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return guys;
	}

	public Guy getGuyByID(int identifier) {
		 // In this query overload the trailing "1" is the orderBy argument, so matches are sorted
		 // by the first selected column. Only the first row is mapped, and no match gives null.
		 Cursor cursor = database.query("guys", guysAllColumns, "_id = " + identifier, null, null, null, "1");
		 Guy guy = null;
	 
		 if (cursor.moveToFirst() == true) {
			 guy = cursorToGuy(cursor);
		 }
		 cursor.close();
	 
	    return guy;                            
	}	

	private Guy cursorToGuy(Cursor cursor) {
		Guy guy = new Guy();
		guy.identifier = cursor.getInt(0);
		guy.name_ru = cursor.getString(1);
		guy.name_ro = cursor.getString(2);
		guy.text_ru = cursor.getString(3);
		guy.phone = cursor.getString(4);
		guy.photo = cursor.getString(5);
		guy.updated = cursor.getInt(6);
		return guy;
	}
	
	public boolean isOpen () {
		// Reads the field set by open(); before open() has run this field is still null.
		return database.isOpen();
	}
	
	// Autos
    
	public Automobile insertAutomobile(String name_ru, String name_ro, String configurator_ru, String configurator_ro, String image, String price, String small_descr_ru, String small_descr_ro, String review_ru, String review_ro, String complectation_more_ru, String complectation_more_ro, String manual, String price_list, String brochure, String currency, String exterior_color_ru, String exterior_color_ro, String interior_color_ro, String interior_color_ru, ArrayList<String> images, int section_id, int complectation_car_id, int modified, int car_id, int category, boolean active, String complectation_name_ru, String complectation_name_ro, int sort) {
		// In the parameter list interior_color_ro comes before interior_color_ru, the reverse of
		// the exterior pair, so callers must pass the Romanian value first. _id is not supplied,
		// so the table assigns it and the row is read back by the returned row ID.
		ContentValues values = new ContentValues();
		// The boolean is stored as 1 or 0, which is why getAutomobilesForType matches _active = 1
		// and cursorToAutomobile tests for non-zero.
		values.put("_active", active);
		values.put("_car_id", car_id);
		values.put("_name_ru", name_ru);
		values.put("_name_ro", name_ro);
		values.put("_configurator_ro", configurator_ro);
		values.put("_configurator_ru", configurator_ru);
		values.put("_modified", modified);
		values.put("_category", category);
		values.put("_image", image);
		values.put("_price", price);
		values.put("_review_ru", review_ru);
		values.put("_review_ro", review_ro);
		values.put("_small_description_ru", small_descr_ru);
		values.put("_small_description_ro", small_descr_ro);
		values.put("_compectation_more_ru", complectation_more_ru);
		values.put("_compectation_more_ro", complectation_more_ro);
		values.put("_manual", manual);
		values.put("_pricelist", price_list);
		values.put("_brochure", brochure);
		// The whole list goes into one text column; a null list stores null.
		values.put("_images", convertArrayToString(images));
		values.put("_section_id", section_id);
		values.put("_currency", currency);
		values.put("_complectation_car_id", complectation_car_id);
		values.put("_exterior_color_ru", exterior_color_ru);
		values.put("_exterior_color_ro", exterior_color_ro);
		values.put("_interior_color_ru", interior_color_ru);
		values.put("_interior_color_ro", interior_color_ro);
		values.put("_complectation_name_ru", complectation_name_ru);
		values.put("_complectation_name_ro", complectation_name_ro);
		values.put("_sort", sort);
	    long insertId = database.insert("automobiles", null,values);
	    Cursor cursor = database.query("automobiles",
	        automobilesAllColumns, "_id = " + insertId, null,
	        null, null, null);
	    
	    cursor.moveToFirst();
	    Automobile inserted = cursorToAutomobile(cursor);
	    cursor.close();
	    return inserted;
	  }

	public void deleteAutomobile(Automobile automobile) {
		long id = automobile.identifier;
		System.out.println("Automobile deleted with id: " + id);
		database.delete("automobiles", "_id = " + id, null);
	}

	public List<Automobile> getAllAutomobiles() {
		List<Automobile> automobiles = new ArrayList<Automobile>();

		Cursor cursor = database.query("automobiles", automobilesAllColumns, null, null, null, null, null);

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Automobile automobile = cursorToAutomobile(cursor);
			automobiles.add(automobile);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return automobiles;
	}
	
	public List<Automobile> getAutomobilesForType(int type) {
		List<Automobile> automobiles = new ArrayList<Automobile>();

		// Only active rows of the given category are returned, ordered by _sort ascending.
		Cursor cursor = database.query("automobiles", automobilesAllColumns, "_category = " + type + " AND _active = 1", null, null, null, "_sort ASC");
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Automobile automobile = cursorToAutomobile(cursor);
			automobiles.add(automobile);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return automobiles;
	}
	
	public List<Automobile> getSimilarUsedAutomobiles(int price) {
		List<Automobile> automobiles = new ArrayList<Automobile>();
		// used cars priced between 69% and 131% of the given price
		float upper = 1.31f;
		float lower = 0.69f;
		// The bounds are computed as floats and concatenated into the SQL text; for example, price
		// 20000 gives bounds of about 13800 and 26200. Both comparisons are strict, so a price
		// exactly on a bound is excluded. Only category 3 is searched, _active is not checked, and
		// results are ordered by _section_id.
		Cursor cursor = database.query("automobiles", automobilesAllColumns, "_category = 3 AND _price > " + price * lower + " AND _price < " + price * upper, null, null, null, "_section_id ASC");

		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Automobile automobile = cursorToAutomobile(cursor);
			automobiles.add(automobile);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return automobiles;
	}

	public Automobile getAutomobileByID(int identifier, int type) {
		 // Matches on _car_id, not _id, within one category. The trailing "1" is again the orderBy
		 // argument, and only the first row is read.
		 Cursor cursor = database.query("automobiles", automobilesAllColumns, "_car_id = " + identifier + " AND _category = " + type, null, null, null, "1");
		 Automobile automobile = null;
	 
		 if (cursor.moveToFirst() == true) {
			 automobile = cursorToAutomobile(cursor);
		 }
		 cursor.close();
	 
	    return automobile;                            
	}	

	private Automobile cursorToAutomobile(Cursor cursor) {
		Automobile automobile = new Automobile();
		// Positions follow automobilesAllColumns. Any non-zero value counts as active.
		automobile.active = cursor.getInt(0) != 0;
		automobile.identifier = cursor.getInt(1);
		automobile.car_identifier = cursor.getInt(2);
		automobile.name_ru = cursor.getString(3);
		automobile.name_ro = cursor.getString(4);
		automobile.configurator_ru = cursor.getString(5);
		automobile.configurator_ro = cursor.getString(6);
		automobile.modified = cursor.getInt(7);
		automobile.category = cursor.getInt(8);
		automobile.image = cursor.getString(9);
		automobile.price = cursor.getString(10);
		automobile.review_ru = cursor.getString(11);
		automobile.review_ro = cursor.getString(12);
		automobile.small_description_ru = cursor.getString(13);
		automobile.small_description_ro = cursor.getString(14);
		automobile.compectation_more_ru = cursor.getString(15);
		automobile.compectation_more_ro = cursor.getString(16);
		automobile.manual = cursor.getString(17);
		automobile.price_list = cursor.getString(18);
		automobile.brochure = cursor.getString(19);
		// A stored "" comes back as a list holding one empty string, not an empty list (see
		// convertStringToArray).
		automobile.images = convertStringToArray(cursor.getString(20));
		automobile.section_id = cursor.getInt(21);
		automobile.currency = cursor.getString(22);
		automobile.complectation_car_id = cursor.getInt(23);
		automobile.exterior_color_ru = cursor.getString(24);
		automobile.exterior_color_ro = cursor.getString(25);
		automobile.interior_color_ru = cursor.getString(26);
		automobile.interior_color_ro = cursor.getString(27);
		automobile.compectation_name_ru = cursor.getString(28);
		automobile.compectation_name_ro = cursor.getString(29);
		automobile.sort = cursor.getInt(30);
		return automobile;
	}	
	
	// User cars
	
	public List<UserAutomobile> getUserAutos() {
		List<UserAutomobile> userAutos = new ArrayList<UserAutomobile>();

		// Returns every row with no filter or order given, so rows come back in whatever order
		// SQLite returns them.
		Cursor cursor = database.query("user_autos", userAutosAllColumns, null, null, null, null, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			UserAutomobile car = cursorToUserAutomobile(cursor);
			userAutos.add(car);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return userAutos;
	}
	
	public void deleteAllUsersCar() {
		// Passing a null where clause removes every row in the table.
		database.delete("user_autos", null, null);
	}
	
	public void deleteUsersCar(UserAutomobile car) {
		String vin = car.vin;
		String name = car.name;
		// VIN and name must both match, through bound arguments, so a row with the same VIN but a
		// different name survives. A null vin or name becomes the text "null" through
		// String.valueOf.
		database.delete("user_autos", "_vin = ? AND _name = ?", new String[] {String.valueOf(vin), String.valueOf(name)});
	}

	public UserAutomobile insertUserCar(int identifier, String name, String vin, String next_to, String year) {
		// The caller supplies _id, and the year is stored as text.
		ContentValues values = new ContentValues();
		values.put("_name", name);
		values.put("_vin", vin);
		values.put("_id", identifier);
		values.put("_next_to", next_to);
		values.put("_year", year);
	    long insertId = database.insert("user_autos", null,values);
	    Cursor cursor = database.query("user_autos",
	    		userAutosAllColumns, "_id = " + insertId, null,
	        null, null, null);
	    cursor.moveToFirst();
	    UserAutomobile inserted = cursorToUserAutomobile(cursor);
	    cursor.close();
	    return inserted;
	  }
	
	private UserAutomobile cursorToUserAutomobile(Cursor cursor) {
		UserAutomobile car = new UserAutomobile();
		car.identifier = cursor.getInt(0);
		car.name = cursor.getString(1);
		car.next_to = cursor.getString(2);
		car.vin = cursor.getString(3);
		car.year = cursor.getString(4);
		return car;
	}	

	// Account
    
	public void deleteAccount(Account account) {
		// Deletes by identifier alone and prints the id to standard output.
		long id = account.identifier;
		System.out.println("Account deleted with id: " + id);
		database.delete("accounts", "_id = " + id, null);
	}

	public Account insertAccount(String name, String email, String phone, String birthday, String password, String auto, String vin, int active, int banned, int in_club, int blocked, String image) {
		// The active, banned, in_club and blocked flags are stored as plain ints. _id is not
		// supplied, so the table assigns it.
		ContentValues values = new ContentValues();
		values.put("_active", active);
		values.put("_auto", auto);
		values.put("_email", email);
		values.put("_banned", banned);
		values.put("_birthday", birthday);
		values.put("_blocked", blocked);
		values.put("_in_club", in_club);
		values.put("_name", name);
		values.put("_password", password);
		values.put("_phone", phone);
		values.put("_vin", vin);
		values.put("_image", image);
		
		long insertId = database.insert("accounts", null,values);
		Cursor cursor = database.query("accounts",
				accountsAllColumns, "_id = " + insertId, null,
	        null, null, null);
	    cursor.moveToFirst();
	    Account inserted = cursorToAccount(cursor);
	    cursor.close();
	    return inserted;
	  }
	
	public Account getProfile() {
		 // There is no where clause, and with orderBy "1" rows are sorted by the first selected
		 // column, _id. So this returns the account with the lowest _id, or null when the table is
		 // empty.
		 Cursor cursor = database.query("accounts", accountsAllColumns, null, null, null, null, "1");
		 Account account = null;
	 
		 if (cursor.moveToFirst() == true) {
			 account = cursorToAccount(cursor);
		 }
		 cursor.close();
	 
	    return account;                            
	}
	
	private Account cursorToAccount(Cursor cursor) {
		Account account = new Account();
		// Positions follow accountsAllColumns, not the order of the put calls in insertAccount.
		account.identifier = cursor.getInt(0);
		account.name = cursor.getString(1);
		account.phone = cursor.getString(2);
		account.birthday = cursor.getString(3);
		account.password = cursor.getString(4);
		account.auto = cursor.getString(5);
		account.vin = cursor.getString(6);
		account.active = cursor.getInt(7);
		account.banned = cursor.getInt(8);
		account.in_club = cursor.getInt(9);
		account.blocked = cursor.getInt(10);
		account.email = cursor.getString(11);
		account.image = cursor.getString(12);
		return account;
	}	
	
	// News
	
	public List<News> getNewsForType(int typeAccess) {
		List<News> newsList = new ArrayList<News>();

		// Only rows with the given access type are returned, sorted by _date descending. _date is
		// written from a String, so the ordering follows how those stored values compare.
		Cursor cursor = database.query("news", newsAllColumns, "_type_access = " + typeAccess, null, null, null, "_date DESC");
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			News news = cursorToNews(cursor);
			newsList.add(news);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return newsList;
	}
	
	public News getNews(int newsID) {
		 // Looks up by _id, maps at most the first row, and returns null when no row matches.
		 Cursor cursor = database.query("news", newsAllColumns, "_id = " + newsID, null, null, null, "1");
		 News news = null;
	 
		 if (cursor.moveToFirst() == true) {
			 news = cursorToNews(cursor);
		 }
		 cursor.close();
	 
	    return news;                            
	}
	
	public void deleteNews(News news) {
		long id = news.identifier;
		System.out.println("News deleted with id: " + id);
		database.delete("news", "_id = " + id, null);
	}

	public News insertNews(String title_ru, String title_ro, String image, String text_ru, String text_ro, String date, int accessType, int type, int identifier, String updated, String previewRU, String previewRO) {
		// The caller supplies _id. The previews go into the _small_ru and _small_ro columns, which
		// cursorToNews reads back as preview_ru and preview_ro.
		ContentValues values = new ContentValues();
		values.put("_type_access", accessType);
		values.put("_date", date);
		values.put("_id", identifier);
		values.put("_image", image);
		values.put("_text_ro", text_ro);
		values.put("_text_ru", text_ru);
		values.put("_title_ro", title_ro);
		values.put("_title_ru", title_ru);
		values.put("_type", type);
		values.put("_updated", updated);
		values.put("_small_ru", previewRU);
		values.put("_small_ro", previewRO);
	    long insertId = database.insert("news", null,values);
	    Cursor cursor = database.query("news",
	    		newsAllColumns, "_id = " + insertId, null,
	        null, null, null);
	    
	    cursor.moveToFirst();
	    News inserted = cursorToNews(cursor);
	    cursor.close();
	    return inserted;
	  }
	
	private News cursorToNews(Cursor cursor) {
		News news = new News();
		news.identifier = cursor.getInt(0);
		news.typeAccess = cursor.getInt(1);
		news.date = cursor.getString(2);
		news.image = cursor.getString(3);
		news.text_ro = cursor.getString(4);
		news.text_ru = cursor.getString(5);
		news.title_ro = cursor.getString(6);
		news.title_ru = cursor.getString(7);
		news.type = cursor.getInt(8);
		news.updated = cursor.getString(9);
		news.preview_ro = cursor.getString(10);
		news.preview_ru = cursor.getString(11);
		return news;
	}	

	// Coordinates
	
	public List<MapLocations> getCoordinatesCodes(int type) {
		List<MapLocations> coordinates = new ArrayList<MapLocations>();

		// Returns every coordinate row of the given _type, in no explicit order.
		Cursor cursor = database.query("qr_coordinates", coordinatesAllColumns, "_type = " + type, null, null, null, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			MapLocations coord = cursorToCoordinate(cursor);
			coordinates.add(coord);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return coordinates;
	}

	public void deleteCoordinate(MapLocations coord) {
		// Deletes by dbID, which holds the table's _id, not by identifier, which holds _coord_id.
		long id = coord.dbID;
		System.out.println("Coordinate deleted with id: " + id);
		database.delete("qr_coordinates", "_id = " + id, null);
	}

	public MapLocations insertCoordinate(String name_ru, String name_ro, int coordID, int type, double latitude, double longitude) {
		// coordID goes into _coord_id and the table assigns _id. After the read-back, coordID
		// appears as identifier and the assigned row ID as dbID.
		ContentValues values = new ContentValues();
		values.put("_coord_id", coordID);
		values.put("_latitude", latitude);
		values.put("_longitude", longitude);
		values.put("_name_ro", name_ro);
		values.put("_name_ru", name_ru);
		values.put("_type", type);
		
	    long insertId = database.insert("qr_coordinates", null,values);
	    Cursor cursor = database.query("qr_coordinates",
	    		coordinatesAllColumns, "_id = " + insertId, null,
	        null, null, null);
	    cursor.moveToFirst();
	    MapLocations inserted = cursorToCoordinate(cursor);
	    cursor.close();
	    return inserted;
	  }
	
	private MapLocations cursorToCoordinate(Cursor cursor) {
		MapLocations coordinate = new MapLocations();
		coordinate.identifier = cursor.getInt(0);
		coordinate.latitude = cursor.getDouble(1);
		coordinate.longitude = cursor.getDouble(2);
		coordinate.name_ro = cursor.getString(3);
		coordinate.name_ru = cursor.getString(4);
		coordinate.type = cursor.getInt(5);
		coordinate.dbID = cursor.getInt(6);
		return coordinate;
	}		
	
	// QR codes
	
	public List<QRCode> getQRCodes() {
		List<QRCode> qrCodes = new ArrayList<QRCode>();

		// Returns every QR row with no filter or ordering.
		Cursor cursor = database.query("qr_codes", qrsAllColumns, null, null, null, null, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			QRCode qrCode = cursorToQR(cursor);
			qrCodes.add(qrCode);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return qrCodes;
	}

	public void deleteQR(QRCode qrCode) {
		long id = qrCode.identifier;
		System.out.println("QR deleted with id: " + id);
		database.delete("qr_codes", "_id = " + id, null);
	}

	public QRCode insertQR(String text, String image) {
		// Only text and image are written; _id comes from the table.
		ContentValues values = new ContentValues();
	
		values.put("_image", image);
		values.put("_text", text);
		
	    long insertId = database.insert("qr_codes", null,values);
	    Cursor cursor = database.query("qr_codes",
	    		qrsAllColumns, "_id = " + insertId, null,
	        null, null, null);
	    
	    cursor.moveToFirst();
	    QRCode inserted = cursorToQR(cursor);
	    cursor.close();
	    return inserted;
	  }
	
	private QRCode cursorToQR(Cursor cursor) {
		QRCode qrCode = new QRCode();
		qrCode.identifier = cursor.getInt(0);
		// The assignments are out of order but the positions match qrsAllColumns: 1 is _text and 2
		// is _image.
		qrCode.image = cursor.getString(2);
		qrCode.text = cursor.getString(1);
		return qrCode;
	}	
	
	// Indicators
	
	public Indicators getIndicatorByID(int id) {
		 // Looks up by _id with the same "1" ordering and returns null when no row matches.
		 Cursor cursor = database.query("indicators", indicatorsAllColumns, "_id = " + id, null, null, null, "1");
		 Indicators indicator = null;
	 
		 if (cursor.moveToFirst() == true) {
			 indicator = cursorToIndicator(cursor);
		 }
		 cursor.close();
	 
	    return indicator;                            
	}	

	public List<Indicators> getIndicators() {
		List<Indicators> indicators = new ArrayList<Indicators>();

		Cursor cursor = database.query("indicators", indicatorsAllColumns, null, null, null, null, null);
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			Indicators indicator = cursorToIndicator(cursor);
			indicators.add(indicator);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return indicators;
	}

	public void deleteIndicator(Indicators indicators) {
		long id = indicators.identifier;
		System.out.println("indicator deleted with id: " + id);
		database.delete("indicators", "_id = " + id, null);
	}

	public Indicators insertIndicator(String text_ro, String text_ru, String image, String imagePressed, String updated, int id) {
		// The caller supplies _id, and _updated is stored as text.
		ContentValues values = new ContentValues();
		values.put("_id", id);
		values.put("_image", image);
		values.put("_image_pressed", imagePressed);
		values.put("_text_ro", text_ro);
		values.put("_text_ru", text_ru);
		values.put("_updated", updated);
		
	    long insertId = database.insert("indicators", null,values);
	    Cursor cursor = database.query("indicators",
	    		indicatorsAllColumns, "_id = " + insertId, null,
	        null, null, null);
	    
	    cursor.moveToFirst();
	    Indicators inserted = cursorToIndicator(cursor);
	    cursor.close();
	    return inserted;
	  }
	
	private Indicators cursorToIndicator(Cursor cursor) {
		Indicators indicator = new Indicators();
		indicator.identifier = cursor.getInt(0);
		indicator.image = cursor.getString(1);
		indicator.image_pressed = cursor.getString(2);
		indicator.text_ro = cursor.getString(3);
		indicator.text_ru = cursor.getString(4);
		indicator.updated = cursor.getString(5);
		return indicator;
	}	

	// Usefull info
	
	public UsefullInfo getUsefullInfoByID(int id, int type) {
		 // Matches on _identifier and _type together, not on the table's _id.
		 Cursor cursor = database.query("usefull", usefullAllColumns, "_identifier = " + id + " AND _type = " + type, null, null, null, "1");
		 UsefullInfo usefull = null;
	 
		 if (cursor.moveToFirst() == true) {
			 usefull = cursorToUsefullInfo(cursor);
		 }
		 cursor.close();
	 
	    return usefull;                            
	}	

	public List<UsefullInfo> getUsefullInfos(int type) {
		List<UsefullInfo> usefullInfos = new ArrayList<UsefullInfo>();

		// Only rows of the given type are returned, sorted by _updated descending. _updated is
		// written as text, so the ordering follows how those strings compare.
		Cursor cursor = database.query("usefull", usefullAllColumns, "_type = " + type, null, null, null, "_updated DESC");
		
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			UsefullInfo usefull = cursorToUsefullInfo(cursor);
			usefullInfos.add(usefull);
			cursor.moveToNext();
		}
		// make sure to close the cursor
		cursor.close();
		return usefullInfos;
	}

	public void deleteUsefullInfo(UsefullInfo usefull) {
		// Deletes by the table's _id together with _type. The object's id field holds _id (see
		// cursorToUsefullInfo), not the _identifier value used by getUsefullInfoByID.
		long id = usefull.id;
		int type = usefull.type;
		System.out.println("indicator deleted with id: " + id);
		database.delete("usefull", "_id = " + id + " AND _type = " + type, null);
	}

	public UsefullInfo insertUsefullInfo(String title_ro, String title_ru, String text_ro, String text_ru, String preview_ro, String preview_ru, String updated, int id, int type, String image) {
		// The id parameter is written to _identifier, and _id is left for the table to assign. The
		// read-back then uses the returned row ID against _id.
		ContentValues values = new ContentValues();
		
		values.put("_identifier", id);
		values.put("_updated", updated);
		values.put("_preview_ro", preview_ro);
		values.put("_preview_ru", preview_ru);
		values.put("_text_ro", text_ro);
		values.put("_text_ru", text_ru);
		values.put("_title_ro", title_ro);
		values.put("_title_ru", title_ru);
		values.put("_type", type);
		values.put("_image", image);
	    long insertId = database.insert("usefull", null,values);
	    Cursor cursor = database.query("usefull",
	    		usefullAllColumns, "_id = " + insertId, null,
	        null, null, null);
	    
	    cursor.moveToFirst();
	    UsefullInfo inserted = cursorToUsefullInfo(cursor);
	    cursor.close();
	    return inserted;
	  }
	
	private UsefullInfo cursorToUsefullInfo(Cursor cursor) {
		UsefullInfo usefull = new UsefullInfo();
		// id is read from _id at position 0 and identifier from _identifier at position 9, so the
		// two fields hold different values.
		usefull.id = cursor.getInt(0);
		usefull.preview_ro = cursor.getString(1);
		usefull.preview_ru = cursor.getString(2);
		usefull.text_ro = cursor.getString(3);
		usefull.text_ru = cursor.getString(4);
		usefull.title_ro = cursor.getString(5);
		usefull.title_ru = cursor.getString(6);
		usefull.type = cursor.getInt(7);
		usefull.updated = cursor.getString(8);
		usefull.identifier = cursor.getInt(9);
		usefull.image = cursor.getString(10);
		return usefull;
	}

}
