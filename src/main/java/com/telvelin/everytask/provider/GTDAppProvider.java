/*
 * Serves the app's SQLite data to content resolvers: onCreate builds a static UriMatcher and makes
 * sure the database exists, then each call matches the URI to a route code. Reads go through the
 * two-argument createQueryBuilder, which maps a route to a table or a subquery text from the
 * contract classes; update's default branch and delete use the one-argument overload, whose route
 * list differs, and insert writes straight to a table. Most writes notify observers of the request
 * URI, and applyBatch wraps operations in a transaction.
 */
package com.telvelin.everytask.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.telvelin.everytask.util.SqlQueryBuilder;

import java.util.ArrayList;

public class GTDAppProvider extends ContentProvider {

	 GtdDatabaseHelper dbHelper;
	 /**
	  * Static, so one matcher serves every instance; it is null until onCreate builds it, and each
	  * onCreate replaces it.
	  */
	 private static UriMatcher uriMatcher;

	 private static final int CONTENT =100;
     private static final int CONTENT_ITEM_ID =101;
     private static final int LIST        =103;
     private static final int FILTER_LISTS =104;
     private static final int FILTER_ITEMS =105;
     private static final int PROJECT_ITEMS =106;
     private static final int GTDITEMLIST_ITEMS =107;
     private static final int GTDITEMLIST_DETAILS =108;
     private static final int PROJECT_LIST_TYPES =109;
     private static final int SINGLE_ITEM =110;
     private static final int FILTER_GTD_ITEMS =111;
     private static final int PROJECT_ITEM_INDEX =112;
     private static final int ITEM_PROPERTY = 113;
     private static final int SORT_TYPES = 114;
     private static final int AREA_ITEMS = 115;

     /**
      * The authority is the package name plus ".provider"; any other authority or unregistered
      * path gives NO_MATCH, which each switch here sends to an UnsupportedOperationException.
      */
     private static UriMatcher buildUriMatcher(Context context){
     	String authority = context.getPackageName() + ".provider";
     	final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

     	matcher.addURI(authority, "gtditems", CONTENT);    //all items no filter
     	matcher.addURI(authority, "gtditems/project", PROJECT_ITEMS); //project grouped items
     	matcher.addURI(authority, "gtditems/areas", AREA_ITEMS); //area's grouped items

     	matcher.addURI(authority, "gtditems/backlogIndex", PROJECT_ITEM_INDEX);
     	matcher.addURI(authority, "gtditems/singleitem", SINGLE_ITEM);
     	matcher.addURI(authority, "gtditems/filteritems/*", FILTER_GTD_ITEMS);
     	matcher.addURI(authority, "gtditems/itemproperty", ITEM_PROPERTY);

     	// Added after the literal gtditems/... paths because UriMatcher takes the first added
     	// child that matches a segment: gtditems/project gives PROJECT_ITEMS, while gtditems/42
     	// reaches this wildcard.
     	matcher.addURI(authority, "gtditems/*", CONTENT_ITEM_ID);	//gtditems/[row id]
     	matcher.addURI(authority, "listitems", LIST);

     	matcher.addURI(authority, "filterlistitems", FILTER_LISTS);
     	// Both forms map to FILTER_ITEMS; query ignores the id segment, while update and delete
     	// match it.
     	matcher.addURI(authority, "filteritems", FILTER_ITEMS);
     	matcher.addURI(authority, "filteritems/*", FILTER_ITEMS);
     	matcher.addURI(authority, "gtditemlist", GTDITEMLIST_ITEMS);
     	matcher.addURI(authority, "gtditemlistdetails", GTDITEMLIST_DETAILS);

     	matcher.addURI(authority, "sortitems", SORT_TYPES);

     	matcher.addURI(authority, "projectlisttypes" + "/*", PROJECT_LIST_TYPES);

     	return matcher;
     };

     /**
      * Kept in a field because SharedPreferences holds registered listeners only weakly, so a
      * listener referenced nowhere else could be collected and stop hearing changes.
      */
     final SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new PreferenceChangeListener(this);

	@Override
	public boolean onCreate() {
		Context context = getContext();
		uriMatcher = buildUriMatcher(context);

		dbHelper = new GtdDatabaseHelper(context);

		//Ensure database is created
		dbHelper.copyDatabaseIfMissing();
		// Closed right after the existence check; each later call gets its database from the
		// helper again.
		dbHelper.close();

		//Register a preference listener
		PreferenceManager.getDefaultSharedPreferences(context)
			 	.registerOnSharedPreferenceChangeListener(prefsListener);

		return true;
	}

	@Override
	public String getType(Uri uri) {
		// Only the item (gtditems), item-by-id (gtditems/<id>), list and filter-list routes report
		// a MIME type; every other route, "singleitem" included, throws.
		switch (uriMatcher.match(uri)){
		case CONTENT:
			return "vnd.android.cursor.dir/vnd.gtdapp.gtditem";
		case CONTENT_ITEM_ID:
			return "vnd.android.cursor.item/vnd.gtdapp.gtditem";
		case LIST:
			return "vnd.android.cursor.dir/vnd.gtdapp.listitem";
		case FILTER_LISTS:
			return "vnd.android.cursor.dir/vnd.gtdapp.filterlistitem";
		case PROJECT_ITEMS:
		case PROJECT_ITEM_INDEX:
		case FILTER_ITEMS:
		case GTDITEMLIST_ITEMS:
		case GTDITEMLIST_DETAILS:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase sqlDB = dbHelper.getWritableDatabase();
		long id;

		switch (uriMatcher.match(uri)){
		case CONTENT:
			// insertOrThrow throws instead of returning -1, so a failed insert skips notifyChange;
			// only this branch builds its URI from the generated row id, e.g. gtditems/57.
			id = sqlDB.insertOrThrow(GtdItemsContract.Table, null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			return GtdItemsContract.buildItemUri(Long.toString(id));
		case LIST:
			// This route and the two below build the returned URI from the _id the caller put into
			// values, not from the id SQLite assigned.
			sqlDB.insertOrThrow(ListItemsContract.Table, null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			return ListItemsContract.buildItemUri(values.getAsString(ListItemsContract._ID));
		case FILTER_ITEMS:
			sqlDB.insertOrThrow(FilterItemsContract.Table, null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			return FilterItemsContract.buildItemUri(values.getAsString(FilterItemsContract._ID));
		case GTDITEMLIST_ITEMS:
			sqlDB.insertOrThrow(GtdItemListContract.Table, null, values);
			getContext().getContentResolver().notifyChange(uri, null);
			return GtdItemListContract.buildItemUri(values.getAsString(GtdItemListContract._ID));
		default:
			throw new UnsupportedOperationException("Unknown uri: " + uri);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		Cursor cursor = createQueryBuilder(uri, uriMatcher.match(uri))
			.where(selection, selectionArgs)
			.query(db, projection, sortOrder);
		cursor.setNotificationUri(getContext().getContentResolver(), uri);

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Preset to 1 because the PROJECT_ITEM_INDEX branch uses execSQL, which reports no row
		// count; that branch returns 1 however many rows changed.
		int rows = 1;

		switch (uriMatcher.match(uri)){
			// Shifts list_index by "increment" for every item of one list (list_index is numbered per
			// list; the "project_id" value carries the list id) whose index lies in
			// [startkey, endkey], inclusive; e.g. increment 1, start 3, end 5 moves indexes 3,4,5
			// to 4,5,6 to open a slot at 3.
			case PROJECT_ITEM_INDEX:
				// ContentValues.getAsLong gives null for a missing key; a null bound or project_id
				// matches no rows, and a null increment sets list_index to NULL on every matched
				// row.
				StringBuilder sql = new StringBuilder();
				sql.append(" UPDATE GTDItems ");

				sql.append(" SET list_index = list_index + ? ");
				sql.append(" WHERE  list_index >= ?");
				sql.append(" AND  list_index <= ?");
				sql.append(" AND  gtd_list_item_id = ? ");

				//values are bound rather than written into the statement
				db.execSQL(sql.toString(), new Object[] {
						values.getAsLong("increment"),
						values.getAsLong("startkey"),
						values.getAsLong("endkey"),
						values.getAsLong("project_id") });
				break;
			default:
				// Uses the one-argument builder: gtditems/<id> updates the GTDItems row with that
				// _id, and routes it lacks, such as SORT_TYPES or ITEM_PROPERTY, throw
				// UnsupportedOperationException.
				rows =  createQueryBuilder(uri).
		 			where(selection, selectionArgs).
		 			update(db, values);

			// Inside the default branch only, so list_index shifts through backlogIndex notify no
			// observer.
			getContext().getContentResolver().notifyChange(uri, null);
		}
		return rows;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// Same builder as update: the URI-derived condition and the caller's selection both pass
		// through where, and observers are notified even when nothing was deleted.
		int rows =  createQueryBuilder(uri).
			 where(selection, selectionArgs).
			 delete(db);

		getContext().getContentResolver().notifyChange(uri, null);
		return rows;
	}


	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// An exception from any apply skips setTransactionSuccessful, so endTransaction rolls back
		// what is still uncommitted.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			final int operationCount =  operations.size();
			ContentProviderResult[] results = new ContentProviderResult[operationCount];
			for (int i=0; i< operationCount; i++){
				results[i] =  (operations.get(i)).apply(this, results, i);
				// When another thread waits, this commits the work so far and starts a new
				// transaction, so a later failure undoes only operations after the last yield.
				db.yieldIfContendedSafely();
			}

			db.setTransactionSuccessful();
			return results;
		} finally {
			db.endTransaction();
		}
	}

	private SqlQueryBuilder createQueryBuilder(Uri uri){
 		SqlQueryBuilder qb = new SqlQueryBuilder();
     	switch (uriMatcher.match(uri)){
     	case CONTENT_ITEM_ID:
     		String id = GtdItemsContract.getFilterItemId(uri);
     		return qb.from(GtdItemsContract.Table).where(GtdItemsContract._ID + "=?", id);
     	case CONTENT:
     		return qb.from(GtdItemsContract.CONTENT_X_ITEMS_SUBSET);
     	case  GTDITEMLIST_ITEMS:
     		return qb.from(GtdItemListContract.Table);
     	case PROJECT_LIST_TYPES:
     		String projectId = ProjectListTypesContract.getProjectId(uri);
     		return qb.from("(" + ProjectListTypesContract.PROJECTLISTTYPES + ") ").where("project_id=?", projectId);
     	case FILTER_ITEMS:
     		String filterItemId = FilterItemsContract.getItemId(uri);
     		return qb.from(FilterItemsContract.Table)
	    			.where(FilterItemsContract.LIST_ITEM_ID + "=?", filterItemId);
     	case PROJECT_ITEMS:
     		return qb.from(GtdItemsContract.Table);
     	case LIST:
     		return qb.from(ListItemsContract.Table);
     	case FILTER_LISTS:
     		return qb.from(FilterListItemsContract.FILTERLISTITEMS);
     	default:
     		 throw new UnsupportedOperationException("Unknown uri: " + uri);
     	}
	}

	/**
	 * Used only by query. Unlike the other overload it serves the filtered, detail, area,
	 * property, sort and single-item routes, reads FILTER_ITEMS with no id condition, reads
	 * PROJECT_ITEMS from the PROJECTITEMS pick list, and lacks GTDITEMLIST_ITEMS, so querying
	 * gtditemlist throws.
	 */
	private SqlQueryBuilder createQueryBuilder(Uri uri, int uriTypeId){
 		SqlQueryBuilder qb = new SqlQueryBuilder();
 		StringBuilder buffer;
 		String filterExpression;
     	switch (uriTypeId){
	     	case CONTENT_ITEM_ID:
	     		String id = GtdItemsContract.getFilterItemId(uri);
	     		return qb.from(GtdItemsContract.Table)
		    			.where(GtdItemsContract._ID + "=?", id);
	     	case FILTER_GTD_ITEMS:
	     		buffer = new StringBuilder(GtdItemsContract.CONTENT_X_ITEMS_SUBSET);
	     		try {
	     			// Parsing and reprinting lets only a plain integer into the SQL text: "007"
	     			// becomes "7", and "x" raises IllegalArgumentException.
	     			filterExpression = Long.toString(Long.parseLong(GtdItemsContract.getItemId(uri)));
	     		} catch (NumberFormatException e) {
	     			throw new IllegalArgumentException("Unknown uri: " + uri, e);
	     		}
	     		// The first '0' in CONTENT_X_ITEMS_SUBSET is the one in "li.item_type_id = 0", so
	     		// gtditems/filteritems/4 yields "li.item_type_id = 4" and list_value holds the
	     		// item's value of that type; a '0' placed earlier in that text would be replaced
	     		// instead.
	     		int index = buffer.indexOf("0");
	     		buffer.replace(index,  	index + 1, filterExpression);

	     		return qb.from(buffer.toString());
	     	case CONTENT:
	     		return qb.from(GtdItemsContract.CONTENT_X_ITEMS_SUBSET);
	     	case  GTDITEMLIST_DETAILS:
	     		return qb.from(GtdItemListDetailsContract.GTDITEMLISTDETAILS_SUBSET);
	     	case PROJECT_LIST_TYPES:
	     		String projectId = ProjectListTypesContract.getProjectId(uri);
	     		return qb.from("(" + ProjectListTypesContract.PROJECTLISTTYPES + ") ").where("project_id=?", projectId);
	     	case FILTER_ITEMS:
	     		return qb.from(FilterItemsContract.Table);
	     	case PROJECT_ITEMS:
	     		return  qb.from(GtdItemsContract.PROJECTITEMS);
	     	case AREA_ITEMS:
	     		return  qb.from(GtdItemsContract.AREAITEMS);
	     	case ITEM_PROPERTY:
	     		return qb.from(GtdItemsContract.Table);
	     	case LIST:
	     		return qb.from(ListItemsContract.Table);
	     	case FILTER_LISTS:
	     		return qb.from(FilterListItemsContract.FILTERLISTITEMS);
	     	case SORT_TYPES:
	     		// The union appends a fixed row (_id 0, 'My Order', item_type_id 5, order_col 0)
	     		// to the ListItems rows; UNION also drops duplicate rows.
	     		return qb.from("(SELECT ListItems._id, value, item_type_id, order_col  FROM ListItems  union  select 0, 'My Order', 5, 0 )");
	     	case SINGLE_ITEM:
	     		return qb.from(GtdItemsContract.CONTENT_X_ITEMS_SUBSET);
	     	default:
	     		 throw new UnsupportedOperationException("Unknown uri: " + uri);
     	}
	}

}
