package com.priveren.myvetprogram.logic;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteQueryBuilder;

import org.w3c.dom.Node;

/**
 * Base for rows stored through the content provider. Each subclass fills fields with its column
 * names and type codes, and the columns are read and written by reflection on declared fields of
 * the same name. The table name is the subclass's simple name.
 */
public abstract class AbstractDataClass 
{
	/**
	 * Type codes used as values in the fields map. Because these constants are named String, Int
	 * and Boolean, an expression here that means the java.lang types has to name them in full.
	 */
	public final static int String = 0;
	public final static int Int = 1;
	public final static int Key = 2;
	public final static int Forign_Key = 3;
	public final static int Date = 4;
	public final static int Boolean = 5;
	public final static int Text = 6;
	//Map to save the class fields and sql types.
	Map<String,Integer> fields;
	//Context to communicate with the content provider.
	Context context;
	//is Loaded, used to identify if the class is local, or loaded from database.
	private boolean isLoaded;
	//valid message if the load was unsuccesfull or invalid data was tried to get loaded.
	String validMessage;
	//Preloaded prefix.
	private String prefix = null;
	private long primaryKey;
	boolean create;
	final public static boolean CREATEDONE = true;
	String key;
	/**
	 * Constructor for the abstract class, initiate him, but do not create the table.
	 */
	public AbstractDataClass(Context context)
	{
		this.context = context;
		this.isLoaded = false;
		validMessage = "";
		this.create = false;
		// init() runs inside this constructor, before the subclass's own field initializers and
		// constructor body. It can only fill the fields map and must not rely on subclass state.
		this.init();
	}
	
	/**
	 * is Class Loaded from the local db?
	 * @return true if loaded false if not.
	 */
	public boolean isLoaded()
	{
		return this.isLoaded;
	}
	
	/**
	 * used to check if an object has valid data inside.
	 * @return true if the object has valid data inside.
	 */
	public abstract boolean isValid();
	
	/**
	 * init function, used to initiate the class fields, this should be init the fields map.
	 */
	abstract void init();
	
	/**
	 * Get the invalid message
	 * @return message if the data is not valid.
	 */
	public String getIsValidMessage()
	{
		return this.validMessage;
	}
	
	/**
	 * getName of the table, also the class name.
	 * @return
	 */
	public String getName()
	{
		return this.getClass().getSimpleName();
	}
	
	/**
	 * This will return the prefix for the URI to query the Content Provider.
	 * @return
	 */
	public String getURIPrefix()
	{
		// A prefix set through setURIPrefix replaces the generated provider URI for this table.
		if (!TextUtils.isEmpty(this.prefix))
		{
			return this.prefix;
		}
		return "content://com.priveren.myvetprogram.provider.DBContentProvider/" + this.getName();
	}
	
	/**
	 * This will set a prefix for the table, so there is no need to generate it.
	 * @param prefix
	 */
	public void setURIPrefix(String prefix)
	{
		this.prefix = prefix;
	}
	
	/**
	 * This is used to query some objects from the local database, it will quert all 
	 * Objects in the local DB from the table accordingly with the URI.
	 * <BR>Use this method if the database should return all the elements.
	 * @param c = Context to communicate with the CP.
	 * @param sort = the sort order for the return elements. NULLable
	 * @return the objects inside the DB with valid data.
	 */
	public AbstractDataClass[] loadMulitple(Context c,String sort)
	{
		return this.loadMulitple(c,sort,0);
	}
	
	/**
	 * This is used to query some objects from the local database, it will quert all 
	 * Objects in the local DB from the table accordingly with the URI.
	 * <BR>Use this method if the database should return all the elements.
	 * @param c = Context to communicate with the CP.
	 * @param sort = the sort order for the return elements. NULLable
	 * @param limit = the maximum number of elements, 0 for no limit.
	 * @return the objects inside the DB with valid data.
	 */
	public AbstractDataClass[] loadMulitple(Context c,String sort,int limit)
	{
		//Create a new AbstractDataClass items.
		AbstractDataClass[] items;
		//parse to URI and query the DB.
		String extra = "";
		// extra stays empty, so the URI ends in "/" and carries no row fragment.
		Uri uri = Uri.parse(this.getURIPrefix() + "/" + extra);
		if (limit > 0)
		{
			// LIMIT is appended to the sort order string, so an ORDER BY is needed. Without one
			// the key column ascending is used, for example "idAdvise ASC LIMIT 5".
			if (sort == null)
			{
				//Default order by the key.
				sort = this.getKey() + " ASC";
			} 
			sort += " LIMIT " + limit;
		}
		Cursor cu = c.getContentResolver().query(uri,null,null,null,sort);
		//Create the elements array.
		items = new AbstractDataClass[cu.getCount()];
		//Load from the cursor the objects data.
		if (cu.moveToFirst())
		{
			for(int num = 0; num < cu.getCount(); num++)
			{
				// Each row gets a new instance built from this class's simple name, which must
				// equal a DataFactory constant name. Otherwise the factory returns null and
				// populateFields throws.
				items[num] = DataFactory.geDataClassFromString(this.getName(), context);
				items[num].populateFields(cu);
				cu.moveToNext();
			}
		}
		//close the cursor.
		cu.close();
		
		return items;
	}
	
	public void populateFromNode(Node node)
	{
		
	}
	
	/**
	 * This is used to query some objects from the local database.
	 * <BR>This method will select the elements accordingly to some conditions that checked with equel mode, both condition together.
	 * @param adc = Abstract class to create the object from.
	 * @param c = Context to communicate with the CP.
	 * @param fields = The must equel fields in the DB
	 * @param values = the must equel values in the DB 
	 * @param id = The ID of an item in the DB the can be NULL if there is a need to load only on item
	 * @param sort = the sort order for the retuen elements. NULLable
	 * @return The ojects with valid data only from the DB.
	 */
	public AbstractDataClass[] loadWhereCondtion(AbstractDataClass adc,Context c,String fields[],String values[],String id,String sort)
	{
		return this.loadWhereCondtion(adc, c, fields, values, id, sort, 0);
	}
	
	/**
	 * This is used to query some objects from the local database.
	 * <BR>This method will select the elements accordingly to some conditions that checked with equel mode, both condition together.
	 * @param adc = Abstract class to create the object from.
	 * @param c = Context to communicate with the CP.
	 * @param fields = The must equel fields in the DB
	 * @param values = the must equel values in the DB 
	 * @param id = The ID of an item in the DB the can be NULL if there is a need to load only on item
	 * @param sort = the sort order for the retuen elements. NULLable
	 * @param limit = the maximum number of elements, 0 for no limit.
	 * @return The ojects with valid data only from the DB.
	 */
	public AbstractDataClass[] loadWhereCondtion(AbstractDataClass adc,Context c,String fields[],String values[],String id,String sort,int limit)
	{
		//The build conditions.
		String selection = null;
		String[] selectionArgs = null;
		//Create a new AbstractDataClass items.
		AbstractDataClass[] items;
		//parse to URI and query the DB.
		String extra = "";
		// An id is sent as the URI fragment, for example ".../Advise/#12". The provider side reads
		// the fragment as a filter on the key column.
		if(!TextUtils.isEmpty(id)) extra = "#" + id;
		if (fields == null)
			fields = new String[0];
		if (values == null)
			values = new String[0];
		// Conditions apply only when both arrays are non-empty and of equal length. Otherwise the
		// query runs with no filter and returns every row.
		if ((fields.length > 0 && values.length > 0 ) && values.length == fields.length)
		{
			// Joining fields {"a","b"} gives "a = ? and b = ?", and values binds to the
			// placeholders in order.
			selection = TextUtils.join(" = ? and ", fields);
			selection += " = ?"; 
			selectionArgs = values;
		}
		if (limit > 0)
		{
			if (sort == null)
			{
				//Default order by the key.
				sort = this.getKey() + " ASC";
			} 
			sort += " LIMIT " + limit;
		}
		Uri uri = Uri.parse(this.getURIPrefix() + "/" + extra);
		//Query the Content provider.
		Cursor cu = c.getContentResolver().query(uri,null,selection,selectionArgs,sort);
		//Create the elements array.
		items = new AbstractDataClass[cu.getCount()];
		//Load from the cursor the objects data.
		if (cu.moveToFirst())
		{
			for(int num = 0; num < cu.getCount(); num++)
			{
				items[num] = DataFactory.geDataClassFromString(this.getName(), context);
				items[num].populateFields(cu);
				cu.moveToNext();
			}
		}
		//close the cursor.
		cu.close();
		
		return items;
	}
	
	/**
	 * return the string of this table and IDs.
	 * @param entries = all of the elements
	 * @return
	 */
	public static String getForignString(AbstractDataClass[] entries)
	{
		//if empty return empty string.
		if (entries.length >= 1)
		{
			ArrayList<Long> ids = new ArrayList<Long>();
			//go through all of the elements and add the loaded ones.
			for (int i = 0; i < entries.length; i++)
			{
				if(entries[i].isLoaded)
					ids.add(entries[i].primaryKey);
			}
			if(ids.size() > 0)
				return TextUtils.join(",", ids.toArray());
			else
				return "";
		}
		return "";
	}
	
	
	/**
	 * return the objects from the CP, from the given string of ID's, and in the given type.
	 * @param table = DataFactory type
	 * @param strIds	IDs seperated by comma
	 * @param c Context
	 * @return All of the IDs in the database from the given indexes.
	 */
	public static AbstractDataClass[] getForignArray(int table,String strIds,Context c)
	{
		String[] arrIds = TextUtils.split(strIds, ",");
		AbstractDataClass adc = DataFactory.getDataClass(table, c);
		Cursor cu;
		AbstractDataClass[] items;
		//parse to URI and query the DB.
			String extra = "";
			Uri uri = Uri.parse(adc.getURIPrefix() + "/" + extra);
			//Query the Content provider.
			//Create the "in" statement.
			StringBuilder inList = new StringBuilder(arrIds.length*2);
			for (int i=0; i<arrIds.length; i++) {
			    if (i>0) inList.append(",");
			    inList.append("?");
			}
			
			cu = c.getContentResolver().query(uri,null,adc.getKey() + " IN (" + inList.toString() + ")",arrIds,null);
			//Create the elements array.
			items = new AbstractDataClass[cu.getCount()];
			//Load from the cursor the objects data.
			if (cu.moveToFirst())
			{
				for(int num = 0; num < cu.getCount(); num++)
				{
					items[num] = DataFactory.getDataClass(table, c);
					items[num].populateFields(cu);
					cu.moveToNext();
				}
			}

		//close the cursor.
		cu.close();
		
		return items;
	}
	
	/**
	 * get the key field of this class.
	 * @return The Entry with key type of classes fields.
	 */
	public String getKey()
	{
		Map.Entry<String,Integer> pairs;
		// Returns the first field with type Key in HashMap iteration order, which is unspecified,
		// so each class should declare exactly one. Returns null if there is none.
		for (Iterator<Map.Entry<String,Integer>> it = this.getFields().entrySet().iterator(); it.hasNext();)
		{
			pairs = it.next();
			if (pairs.getValue().equals(Key))
			{
				return pairs.getKey();
			}
		}
		return null;
	}
	
	/**
	 * Drop table for this class/Table
	 * @return string to drop the table, without action.
	 */
	String getDropTable()
	{
		String dropSQL = "DROP TABLE IF EXISTS " + this.getName();
		return dropSQL;
	}
	
	/**
	 * return the Fields of class/table.
	 * @return 
	 */
	public Map<String,Integer> getFields()
	{
		return this.fields;
	}
	
	/**
	 * This should return a valid SQL field.
	 * @param field 
	 * @return a valid SQL field.
	 */
	String getSQLField(int field)
	{
		String strField = "";
		// Maps a type code to its column definition. An unknown code gives "", which leaves the
		// column with a name only.
		switch(field)
		{
			case String:
				strField = " varchar(254) NOT NULL";
				break;
			case Int:
			case Forign_Key:
				strField = "INTEGER NOT NULL";
				break;
			case Key:
				strField = "INTEGER PRIMARY KEY";
				break;
			case Date:
				strField = "INT(15) NOT NULL";
				break;
			case Text:
				strField = "TEXT NOT NULL";
				break;
			case Boolean:
				strField = "BOOLEAN NOT NULL";
				break;
			default:
				break;
		}
		return strField;
	}
	
	String getCreateTable()
	{
		String createSQL = "CREATE TABLE IF NOT EXISTS " + this.getName() + "(";
		Map.Entry<String,Integer> pairs;
		// Column order follows the fields map's iteration order. For example, Advise can give
		// "CREATE TABLE IF NOT EXISTS Advise(idAdvise INTEGER PRIMARY KEY,strTitle  varchar(254)
		// NOT NULL,...)".
		for (Iterator<Map.Entry<String,Integer>> it = this.getFields().entrySet().iterator(); it.hasNext();)
		{
		    pairs = it.next();
		    createSQL += pairs.getKey() + " " + getSQLField(pairs.getValue());
		    if (it.hasNext())
		    {
		    	createSQL += ",";
		    }
		}
		
		createSQL += ")";
		return createSQL;
	}
	
	/**
	 * Test hook for the destroy event, does nothing by default.
	 */
	public void onDestroyTest(){}
	
	/**
	 * Test hook for the create event, builds the create table string.
	 */
	public void onCreateTest()
	{
		this.getCreateTable();
	}
	
	/**
	 * Drops the table of this class.
	 */
	public void onDestroy(SQLiteDatabase db)
	{
		String dropSQL = this.getDropTable();
		db.execSQL(dropSQL);
	}
	
	/**
	 * Creates the table of this class.
	 */
	public void onCreate(SQLiteDatabase db)
	{
		String createSQL = this.getCreateTable();
		db.execSQL(createSQL);
	}
	
	/**
	 * save the class fields to db.
	 * @return true if the data was saved successfully to the DB.
	 */
	public boolean save()
	{
		// The first save inserts and later saves update by primaryKey. isLoaded is set only when
		// the insert succeeded, so a failed insert is tried again by the next save.
		if (!this.isLoaded)
		{
			this.isLoaded = add();
			return this.isLoaded;
		}
		return (this.update() > 0);
	}
	
	/**
	 * add the data to database.
	 * @return true if the data was saved successfully to the DB.
	 */
	boolean add()
	{
		return this.add(null);
	}
	
	/**
	 * add the data to database.
	 * @return true if the data was saved successfully to the DB.
	 */
	boolean add(SQLiteDatabase sld)
	{
		//parse to URI and save the data to the DB.
		Uri uri = Uri.parse(this.getURIPrefix());
		try
		{
			// With a database handle the row goes straight into the table, bypassing the content
			// resolver. Advise.onCreate uses this while the table is being created.
			if (sld != null)
			{
				this.primaryKey = sld.insert(this.getName(), null, this.addToConstactValues(new ContentValues()));
			}
			else
			{
				// The provider must return a URI whose fragment is the new row id. A null URI or a
				// non-numeric fragment throws here, and add returns false.
				this.primaryKey = Long.parseLong(context.getContentResolver().insert(uri,this.addToConstactValues(new ContentValues())).getFragment());
			}
		}
		catch(Exception e)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Update the current object in the DB.
	 * @return the number of updated rows.
	 */
	int update()
	{
		//set the Update URI
		String extra = "#" + this.primaryKey;
		// The row is addressed by the "#primaryKey" fragment. The key column is never among the
		// written values.
		Uri uri = Uri.parse(this.getURIPrefix() + "/" + extra);
		//Update the DB
		return context.getContentResolver().update(uri, addToConstactValues(new ContentValues()), null, null);
	}
	
	/**
	 * Delete the current object from the DB.
	 * @return true if the data was removed from the DB, false if not.
	 */
	public boolean delete()
	{
		//set the DELETE URI
		this.isLoaded = false;
		String extra = "#" + this.primaryKey;
		Uri uri = Uri.parse(this.getURIPrefix() + "/" + extra);
		//Delete from DB
		return context.getContentResolver().delete(uri, null, null) > 0;
	}
	
	/**
	 * Delete all from this table
	 * @return true if any row was removed.
	 */
	public boolean deleteAll()
	{
		// Without a fragment no key filter is added, so every row of the table is deleted.
		Uri uri = Uri.parse(this.getURIPrefix());
		//Delete from DB
		return context.getContentResolver().delete(uri, null, null) > 0;
	}
	/**
	 * Add all of the class fields to ContentValues.
	 * @param cv
	 * @return
	 */
	ContentValues addToConstactValues(ContentValues cv)
	{
		Map.Entry<String,Integer> pairs;
		for (Iterator<Map.Entry<String,Integer>> it = this.getFields().entrySet().iterator(); it.hasNext();)
		{
		    pairs = it.next();
		    // The key is skipped so that SQLite assigns the INTEGER PRIMARY KEY on insert and an
		    // update never changes it.
		    if(! pairs.getValue().equals(Key))
		    {
		    	this.addType(pairs.getValue(),cv,pairs.getKey());
		    }
		}
		return cv;
	}
	
	/**
	 * This method will query to get all of the fields.
	 * @param Cursor = data row from the class table.
	 */
	public void populateFields(Cursor c)
	{
		Map.Entry<String,Integer> pairs;
		for (Iterator<Map.Entry<String,Integer>> it = this.getFields().entrySet().iterator(); it.hasNext();)
		{
		    pairs = it.next();
		    if(pairs.getValue().equals(Key))
		    {
		    	// primaryKey is taken from the key column. addType below also copies the key into
		    	// the subclass's own key field.
		    	this.primaryKey = c.getInt(c.getColumnIndex(pairs.getKey()));
		    }
		    this.addType(pairs.getValue(),pairs.getKey(),c);
		}
		this.isLoaded = true;
	}
	
	@SuppressWarnings("rawtypes")
	void addType(int type,String fName,Cursor c)
	{
		// getDeclaredField only searches the concrete subclass, so mapped fields must be declared
		// there and reachable from this package. A missing field, a missing column (getColumnIndex
		// gives -1) or a type mismatch is swallowed and leaves the field unchanged.
		try
		{
			Field field = this.getClass().getDeclaredField(fName);
			switch(type)
			{
				case Int:
				case Forign_Key:
				case Key:
					field.set(this,c.getInt(c.getColumnIndex(fName)));
					break;
				case String:
					field.set(this,c.getString(c.getColumnIndex(fName)));
					break;
				case Date:
					field.set(this,c.getString(c.getColumnIndex(fName)));
					break;
				case Boolean:
					// Booleans are stored as integers, and any value above 0 reads as true.
					field.set(this,(c.getInt(c.getColumnIndex(fName)) > 0));
					break;
				case Text:
					field.set(this,c.getString(c.getColumnIndex(fName)));
					break;
				default:
					break;
			}
		} 
		catch (Exception e) 
		{
		}
	}
	
	@SuppressWarnings("rawtypes")
	void addType(int type,ContentValues cv,String fName)
	{
		// The same reflection rules as the cursor variant apply. A failure silently leaves this
		// column out of cv.
		try
		{
			Field field = this.getClass().getDeclaredField(fName);
			switch(type)
			{
				case Int:
				case Forign_Key:
				case Key:
					cv.put(field.getName(),Integer.valueOf(field.getInt(this)));
					break;
				case String:
					cv.put(field.getName(),(String) field.get(this));
					break;
				case Date:
					cv.put(field.getName(),(String) field.get(this));
					break;
				case Boolean:
					// Written in full because Boolean names the int type code in this class.
					cv.put(field.getName(),java.lang.Boolean.valueOf(field.getBoolean(this)));
					break;
				case Text:
					cv.put(field.getName(),(String) field.get(this));
					break;
				default:
					break;
			}
		} 
		catch (Exception e) 
		{
		}
	}

	/**
	 * OverWrite the toString method, so it will create a string from the class.
	 */
	@Override
	public String toString() 
	{
		ContentValues cv = this.addToConstactValues(new ContentValues());
		return cv.toString();
	}
	
	/**
	 * The query will get the uri for the DB and can query the data, Overwrite for performance purpose.
	 * @param uri = Called URI
	 * @param projection
  	 * @param selection
  	 * @param selectionArgs
  	 * @param sortOrder 
	 * @param qb = add the table 
	 * @return
	 */
	public SQLiteQueryBuilder buildSelectForContentProvider(Uri uri,String[] projection, String selection, String[] selectionArgs,
		      String sortOrder,SQLiteQueryBuilder qb)
	{
		// Returns null when the projection names an unknown column. A null projection passes the
		// check.
		String key = this.getKey();
		// Set the table
		qb.setTables(this.getName());
		if(!this.checkColumns(projection)) 
		{
			qb = null;
		}
		else
		{
			// A URI fragment restricts the query to the row whose key equals it. The fragment is
			// escaped as a SQL string literal.
			if (uri.getEncodedFragment() != null)
			{
				if(key != null)
				{
					qb.appendWhere(key + "=");
					qb.appendWhereEscapeString(uri.getEncodedFragment());
				}
			}
		}
		return qb;
	}
	
	/**
	 * The query will get the uri for the DB and can query the data, Overwrite for performance purpose.
	 * @param uri = Called URI
	 * @param cv = The content values to update.
	 * @return
	 */
	public long insertForContentProvider(Uri uri,ContentValues cv,SQLiteDatabase sqld)
	{
		// Every key in cv must be a known column. Otherwise nothing is inserted and 0 is returned
		// instead of a row id.
		Set values = cv.valueSet();
	    Iterator itr = values.iterator();
	    Map.Entry me;
	    String[] projection = new String[cv.size()];
	    int i = 0;
        while (itr.hasNext()){
            me = (Map.Entry) itr.next();
            projection[i] = me.getKey().toString();
            i++;
        }
		if(!this.checkColumns(projection)) 
		{
			return 0;
		}
		return sqld.insert(this.getName(), null, cv);
	}
	
	/**
	 * The query will get the uri for the DB and can query the data, Overwrite for performance purpose.
	 * @param uri = Called URI
  	 * @param selection
  	 * @param selectionArgs
	 * @param sldb = The database
	 * @return
	 */
	public int deleteForContentProvider(Uri uri, String selection,String[] selectionArgs,SQLiteDatabase sldb)
	{
		String key = this.getKey();
		// The key filter is added to the caller's selection with " and ". For example, "a = ?"
		// with fragment 5 gives "a = ? and idAdvise = '5'".
		String sqlExtra = " and ";
		if (TextUtils.isEmpty(selection))
		{
			sqlExtra = "";
			selection = "";
		}
		if (uri.getEncodedFragment() != null)
		{
			if(key != null)
			{
				selection += sqlExtra + key + "=" + DatabaseUtils.sqlEscapeString(uri.getEncodedFragment());
			}
		}
		return sldb.delete(this.getName(), selection, selectionArgs);
	}
	
	/**
	 * The query will get the uri for the DB and can query the data, Overwrite for performance purpose.
	 * @param uri = Called URI
  	 * @param selection
  	 * @param selectionArgs
	 * @param ContentValues = the items to replace.
	 * @return
	 */
	public int updateForContentProvider(Uri uri, ContentValues cv,String selection,String[] selectionArgs,SQLiteDatabase sldb)
	{
		String key = this.getKey();
		String sqlExtra = " and ";
		// Same fragment-to-key filtering as the delete path. Then every key in cv must be a known
		// column, otherwise 0 rows are reported.
		if (TextUtils.isEmpty(selection))
		{
			sqlExtra = "";
			selection = "";
		}
		if (uri.getEncodedFragment() != null)
		{
			if(key != null)
			{
				selection += sqlExtra + key + "=" + DatabaseUtils.sqlEscapeString(uri.getEncodedFragment());
			}
		}
		
		Set values = cv.valueSet();
	    Iterator itr = values.iterator();
	    Map.Entry me;
	    String[] projection = new String[cv.size()];
	    int i = 0;
        while (itr.hasNext()){
            me = (Map.Entry) itr.next();
            projection[i] = me.getKey().toString();
            i++;
        }
		if(!this.checkColumns(projection)) 
		{
			return 0;
		}
		return sldb.update(this.getName(), cv, selection, selectionArgs);
	}
	
	/**
	 * Uri query helper, check that all of the columns do exists 
	 * @param columns = the columns
	 * @return true if all of the columns exists.
	 */
	public boolean checkColumns(String[] columns)
	{
		// A null column list counts as valid, meaning all columns.
		if (columns != null)
		{
			Map<String, Integer> fields = this.getFields();
			for(int i = 0; i < columns.length; i++)
			{
				if (!fields.containsKey(columns[i])) return false;
			}
		}
		return true;
	}
}
