/*
 * Serves a hosts store and a table of MAC prefixes with their companies from one SQLite database
 * through six URI shapes. Each call matches the URI to a code and then works on the Hosts or Ouis
 * table. Groups are not a table of their own: group URIs read, update and delete Hosts rows by
 * their Group_ value. Queries over hosts join Ouis to add the company and can apply a full-text
 * prefix filter or a grouped layout with a header row per group. Every write notifies the URI it
 * changed, and every returned cursor watches its query URI.
 */
package com.evratix.wol.providers;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import app.hosts.HostsDatabaseHelper;
import app.db.ProjectionBuilder;
import app.db.SqlUtils;

import com.evratix.wol.R;

import java.util.Arrays;
import java.util.Collection;

public class HostsProvider extends ContentProvider
{
	/**
	 * Column names and projection map for the host URIs; each map entry ties an exposed column
	 * name to the table it is read from.
	 */
	public static final class HostColumns implements BaseColumns
	{
		public static final Uri contentUri = Uri.parse("content://com.evratix.wol.providers.hostsprovider/hosts");
		public static final ProjectionBuilder projectionMap = new ProjectionBuilder("Hosts");

		public static final String NAME = "Name";
		public static final String MAC_ADDRESS = "MacAddress";
		public static final String IP_ADDRESS = "IpAddress";
		public static final String GROUP = "Group_";
		public static final String BROADCAST = "Broadcast";
		public static final String PROTOCOL = "Protocol";
		public static final String PORT = "Port";
		public static final String SECURE = "Secure";
		public static final String OUI_COMPANY = "OuiCompany";

		static
		{
			projectionMap.addColumn(_ID, projectionMap.table, _ID);
			projectionMap.addColumn(NAME, projectionMap.table, NAME);
			projectionMap.addColumn(IP_ADDRESS, projectionMap.table, IP_ADDRESS);
			projectionMap.addColumn(MAC_ADDRESS, projectionMap.table, MAC_ADDRESS);
			projectionMap.addColumn(GROUP, projectionMap.table, GROUP);
			projectionMap.addColumn(PROTOCOL, projectionMap.table, PROTOCOL);
			projectionMap.addColumn(PORT, projectionMap.table, PORT);
			projectionMap.addColumn(BROADCAST, projectionMap.table, BROADCAST);
			projectionMap.addColumn(SECURE, projectionMap.table, SECURE);
			// OuiCompany is not stored in Hosts; it is read from Ouis.Company, so it is available
			// only where the query joins Ouis.
			projectionMap.addColumn(OUI_COMPANY, "Ouis", OuiColumns.COMPANY);
		}
	}

	/**
	 * Groups are the distinct Group_ values of Hosts; _id is mapped onto Group_ as well, so a
	 * group cursor carries the _id column that Android cursor adapters require.
	 */
	public static final class GroupColumns implements BaseColumns
	{
		public static final Uri contentUri = Uri.parse("content://com.evratix.wol.providers.hostsprovider/hosts/groups");
		public static final ProjectionBuilder projectionMap = new ProjectionBuilder("Hosts");

		static
		{
			projectionMap.addColumn(_ID, projectionMap.table, HostColumns.GROUP);
			projectionMap.addColumn(HostColumns.GROUP, projectionMap.table, HostColumns.GROUP);
		}
	}

	public static final class OuiColumns
	{
		public static final Uri contentUri = Uri.parse("content://com.evratix.wol.providers.hostsprovider/ouis");
		public static final ProjectionBuilder projectionMap = new ProjectionBuilder("Ouis");

		public static final String OUI = "Oui";
		public static final String COMPANY = "Company";

		static
		{
			projectionMap.addColumn(OUI, projectionMap.table, OUI);
			projectionMap.addColumn(COMPANY, projectionMap.table, COMPANY);
		}
	}

	public static final int HOSTS = 1;
	public static final int HOST_BY_ID = 2;
	public static final int GROUPS = 3;
	public static final int GROUP_BY_NAME = 4;
	public static final int OUIS = 5;
	public static final int OUI_BY_CODE = 6;

	/**
	 * '#' matches only a numeric segment and '*' any single segment, so "hosts/groups" never
	 * matches HOST_BY_ID.
	 */
	public static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

	static
	{
		uriMatcher.addURI(HostColumns.contentUri.getAuthority(), "hosts", HOSTS);
		uriMatcher.addURI(HostColumns.contentUri.getAuthority(), "hosts/#", HOST_BY_ID);
		uriMatcher.addURI(HostColumns.contentUri.getAuthority(), "hosts/groups", GROUPS);
		uriMatcher.addURI(HostColumns.contentUri.getAuthority(), "hosts/groups/*", GROUP_BY_NAME);
		uriMatcher.addURI(HostColumns.contentUri.getAuthority(), "ouis", OUIS);
		uriMatcher.addURI(HostColumns.contentUri.getAuthority(), "ouis/*", OUI_BY_CODE);
	}

	public HostsDatabaseHelper dbHelper = null;
	/**
	 * One writable connection, opened in onCreate and shared by every call; the temporary views
	 * made by grouped queries live on this connection.
	 */
	public SQLiteDatabase database = null;



	@Override
	public boolean onCreate()
	{
		dbHelper = new HostsDatabaseHelper(getContext());
		database = dbHelper.getWritableDatabase();

		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		Cursor query = null;

		// Each case sets the tables, the projection map and any key restriction on a fresh
		// builder; the caller's projection, selection and order pass through unchanged.
		switch(uriMatcher.match(uri))
		{
		case HOSTS:
			boolean grouped = "true".equals(uri.getQueryParameter("grouped"));
			String filter = uri.getQueryParameter("filter");

			// substr from position 9 with length -8 yields the eight characters before position 9,
			// so "AA:BB:CC:DD:EE:FF" gives "AA:BB:CC" to match Ouis.Oui; the outer join keeps
			// hosts with no known prefix, with a null company.
			qb.setTables("Hosts LEFT OUTER JOIN Ouis ON Ouis.Oui = substr(Hosts.MacAddress,9,-8)");

			if(!TextUtils.isEmpty(filter))
			{
				// A filter of "lap" becomes MATCH 'lap*', a prefix match; sqlEscapeString quotes
				// and escapes the text into an SQL string literal.
				qb.appendWhere("Hosts._id IN (SELECT _id FROM Search WHERE Search MATCH " + DatabaseUtils.sqlEscapeString(filter + "*") + ")");
			}

			qb.setProjectionMap(HostColumns.projectionMap.columns);

			if(grouped)
			{
				// URL-safe Base64 without padding or wrapping gives each filter its own view name,
				// and the double quotes keep characters such as '-' valid in it; with no filter
				// the name is "HostsGroupedFilter_".
				String viewName = "\"HostsGroupedFilter_" + (!TextUtils.isEmpty(filter) ? Base64.encodeToString(filter.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING) : "") + "\"";

				// The view is made anew, as this query's projection, selection and order may differ.
				database.execSQL("DROP VIEW IF EXISTS " + viewName);
				database.execSQL("CREATE TEMP VIEW IF NOT EXISTS " + viewName + " AS " + qb.buildQuery(projection, selection, selectionArgs, null /* groupBy */, null /* having */, sortOrder, null /* limit */));

				// Now creating a custom query that is:
				// SELECT Projection FROM GroupedView UNION ALL SELECT DISTINCT Projection (all columns but the group set to null) FROM GroupedView ORDER BY GroupedView.Group COLLATE NOCASE ASC, GroupedView._id
				StringBuilder headerQueryProjection = new StringBuilder();
				StringBuilder groupQueryProjection = new StringBuilder();
				// With no projection, all columns of the host projection map are used.
				Collection<String> columns = projection != null ? Arrays.asList(projection) : HostColumns.projectionMap.columns.keySet();

				for(String column : columns)
				{
					// Each name must be a key of the projection map, since these names go directly
					// into the outer SQL and the view's columns are named after them.
					if(!HostColumns.projectionMap.columns.containsKey(column))
					{
						throw new IllegalArgumentException("Invalid column " + column);
					}

					if(headerQueryProjection.length() > 0)
					{
						headerQueryProjection.append(',');
					}

					headerQueryProjection.append(column);

					if(groupQueryProjection.length() > 0)
					{
						groupQueryProjection.append(',');
					}

					// For a projection of _id, Name, Group_, the host list is "_id,Name,Group_"
					// and the header list is "null,null,Group_".
					groupQueryProjection.append(column.equals(HostColumns.GROUP) ? HostColumns.GROUP : "null");
				}

				// For group "Home" with hosts 3 and 5 this yields (null,null,Home), (3,…,Home),
				// (5,…,Home): SQLite sorts the null _id first within a group, so each group's
				// header row precedes its hosts. DISTINCT leaves one header per group, while UNION
				// ALL keeps every host row.
				query = database.rawQuery("SELECT " + headerQueryProjection + " FROM " + viewName + " UNION ALL SELECT DISTINCT " + groupQueryProjection + " FROM " + viewName + " ORDER BY " + viewName + "." + HostColumns.GROUP + " COLLATE NOCASE ASC, " + viewName + "." + HostColumns._ID, null);
			}
			else
			{
				query = qb.query(database, projection, selection, selectionArgs, null /* groupBy */, null /* having */, sortOrder, null /* limit */);
			}

			break;

		case HOST_BY_ID:
			qb.setTables("Hosts LEFT OUTER JOIN Ouis ON Ouis.Oui = substr(Hosts.MacAddress,9,-8)");
			qb.setProjectionMap(HostColumns.projectionMap.columns);
			// The '#' pattern guarantees that this segment is numeric.
			qb.appendWhere(HostColumns._ID + "=" + uri.getLastPathSegment());

			query = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder, null);

			break;

		case GROUPS:
			qb.setTables("Hosts");
			qb.setProjectionMap(GroupColumns.projectionMap.columns);
			// Distinct, so each group appears once, however many hosts it holds.
			qb.setDistinct(true);

			query = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder, null);

			break;

		case GROUP_BY_NAME:
			qb.setTables("Hosts");
			qb.setProjectionMap(GroupColumns.projectionMap.columns);
			qb.setDistinct(true);
			// The _id alias maps to Group_, so this compares the group column with the escaped
			// name from the last path segment.
			qb.appendWhere(GroupColumns._ID + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));

			query = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder, null);

			break;

		case OUIS:
			qb.setTables("Ouis");
			qb.setProjectionMap(OuiColumns.projectionMap.columns);

			query = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder, null);

			break;

		case OUI_BY_CODE:
			qb.setTables("Ouis");
			qb.setProjectionMap(OuiColumns.projectionMap.columns);
			qb.appendWhere(OuiColumns.OUI + "=" + DatabaseUtils.sqlEscapeString(uri.getLastPathSegment()));

			query = qb.query(database, projection, selection, selectionArgs, null, null, sortOrder, null);

			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// The cursor is told of later changes when delete, update or insert call notifyChange for
		// this URI.
		query.setNotificationUri(getContext().getContentResolver(), uri);

		return query;
	}

	/**
	 * Gives other classes the same match codes; unknown URIs give UriMatcher.NO_MATCH.
	 */
	public static int matchUri(Uri uri)
	{
		return uriMatcher.match(uri);
	}

	@Override
	public String getType(Uri uri)
	{
		// Collection codes get a dir MIME type and single-item codes an item type; unknown URIs
		// throw, as in query.
		switch(uriMatcher.match(uri))
		{
		case HOSTS:
			return "vnd.android.cursor.dir/vnd.evratix.wol.host";
		case HOST_BY_ID:
			return "vnd.android.cursor.item/vnd.evratix.wol.host";
		case GROUPS:
			return "vnd.android.cursor.dir/vnd.fusion.wol.group";
		case GROUP_BY_NAME:
			return "vnd.android.cursor.item/vnd.fusion.wol.group";
		case OUIS:
			return "vnd.android.cursor.dir/vnd.evratix.wol.oui";
		case OUI_BY_CODE:
			return "vnd.android.cursor.item/vnd.evratix.wol.oui";
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		int count = -1;

		switch(uriMatcher.match(uri))
		{
		case HOSTS:
		case HOST_BY_ID:
			// For item URIs, the last path segment and the key column go to
			// SqlUtils.buildEqualsClause together with the caller's selection; collection URIs use
			// the selection unchanged.
			count = database.delete("Hosts", (uriMatcher.match(uri) == HOST_BY_ID ? SqlUtils.buildEqualsClause(selection, HostColumns._ID, uri.getLastPathSegment()) : selection), selectionArgs);
			break;

		case GROUPS:
		case GROUP_BY_NAME:
			// Deleting a group deletes every host row that carries it, since groups exist only as
			// values in Hosts.
			count = database.delete("Hosts", (uriMatcher.match(uri) == GROUP_BY_NAME ? SqlUtils.buildEqualsClause(selection, HostColumns.GROUP, uri.getLastPathSegment()) : selection), selectionArgs);
			break;

		case OUIS:
		case OUI_BY_CODE:
			count = database.delete("Ouis", (uriMatcher.match(uri) == OUI_BY_CODE ? SqlUtils.buildEqualsClause(selection, OuiColumns.OUI, uri.getLastPathSegment()) : selection), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Observers of the same URI are told of the change; the number of affected rows is
		// returned.
		getContext().getContentResolver().notifyChange(uri, null /* observer */);

		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		int count = -1;

		switch(uriMatcher.match(uri))
		{
		case HOSTS:
		case HOST_BY_ID:
			// Remove the OUI company if set (so it isn't inserted into the Hosts table)
			if (values.containsKey(HostColumns.OUI_COMPANY))
			{
				// This removes the key from the caller's own ContentValues object.
				values.remove(HostColumns.OUI_COMPANY);
			}

			// An emptied group is the default group, as on insert
			if(values.containsKey(HostColumns.GROUP) && TextUtils.isEmpty(values.getAsString(HostColumns.GROUP)))
			{
				// A Group_ of "" becomes the default_group string; values without Group_ leave
				// each host's stored group as it is.
				values.put(HostColumns.GROUP, getContext().getString(R.string.default_group));
			}

			count = database.update("Hosts", values, (uriMatcher.match(uri) == HOST_BY_ID ? SqlUtils.buildEqualsClause(selection, HostColumns._ID, uri.getLastPathSegment()) : selection), selectionArgs);
			break;

		case GROUPS:
		case GROUP_BY_NAME:
			// Updates every host row in the group; for example, putting a new Group_ value renames
			// the group.
			count = database.update("Hosts", values, (uriMatcher.match(uri) == GROUP_BY_NAME ? SqlUtils.buildEqualsClause(selection, HostColumns.GROUP, uri.getLastPathSegment()) : selection), selectionArgs);
			break;

		case OUIS:
		case OUI_BY_CODE:
			count = database.update("Ouis", values, (uriMatcher.match(uri) == OUI_BY_CODE ? SqlUtils.buildEqualsClause(selection, OuiColumns.OUI, uri.getLastPathSegment()) : selection), selectionArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		getContext().getContentResolver().notifyChange(uri, null /* observer */);

		return count;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		Uri result = null;
		long id = -1;
		Uri targetUri = null;

		switch(uriMatcher.match(uri))
		{
		case HOSTS:
			// Remove the OUI company if set
			if (values.containsKey(HostColumns.OUI_COMPANY))
			{
				values.remove(HostColumns.OUI_COMPANY);
			}

			// A missing or empty group gets the default_group string, so every inserted host
			// belongs to a group.
			if(!values.containsKey(HostColumns.GROUP) || TextUtils.isEmpty(values.getAsString(HostColumns.GROUP)))
			{
				values.put(HostColumns.GROUP, getContext().getString(R.string.default_group));
			}

			id = database.insert("Hosts", null, values);
			targetUri = HostColumns.contentUri;

			// SQLiteDatabase.insert returns -1 on failure, so a failed insert raises SQLException
			// instead of yielding a URI.
			if(id <= 0)
			{
				throw new SQLException("Failed to insert row into " + uri);
			}

			result = ContentUris.withAppendedId(targetUri, id);

			break;

		case HOST_BY_ID:
			// TODO: shouln't 'id' take the id from %#?
			throw new IllegalArgumentException("Invalid URI " + uri);

		case GROUPS:
			// Shouldn't be possible to add an empty group
			Log.e("WOL", "Attempting to insert an empty group");
			// A group comes into being only when a host with that Group_ value is inserted through
			// HOSTS.
			throw new UnsupportedOperationException();

		case GROUP_BY_NAME:
			// TODO: Shouldn't group be added from 'group by name' ??? (shouldn't it take group from the last uri path segment)
			throw new IllegalArgumentException("Invalid URI " + uri);

		case OUIS:
			// Ouis rows get no defaults or key removal; the values are inserted as given.
			id = database.insert("Ouis", null, values);
			targetUri = OuiColumns.contentUri;

			if(id <= 0)
			{
				throw new SQLException("Failed to insert row into " + uri);
			}

			result = ContentUris.withAppendedId(targetUri, id);

			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Notifies the new row's URI, not the collection URI the insert was called with.
		getContext().getContentResolver().notifyChange(result, null /* observer */);

		return result;
	}

}
