package app.hosts;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

import com.evratix.wol.providers.HostsProvider;

import java.util.HashMap;

public class HostsDatabaseHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "WOL";
	private static final int DATABASE_VERSION = 2;
	
	// Constructor
	public HostsDatabaseHelper( Context context ) {
		super( context, DATABASE_NAME, null, DATABASE_VERSION );
	}

	// Get a list of host URIs within a given group
	public static HashMap<Uri,Host> getHostsInGroup( Context context, Uri groupUri ) {
		// Get the URI Hosts and get a cursor
		// Find hosts by group ID
		String groupId = groupUri.getLastPathSegment();
		Cursor cursor = context.getContentResolver().query( 
				HostsProvider.HostColumns.contentUri, 
				null,
				"Group_=?",
				new String[] { groupId },
				"Name COLLATE NOCASE ASC" );
		
		// Prepare a list
		HashMap<Uri,Host> hosts = null;
		
		// Enumerate Hosts
		if( cursor != null ) {
			// Create a list
			hosts = new HashMap<Uri,Host>();
			
			// IDs column index
			int idsColumn = cursor.getColumnIndex( "_id" );
			
			// Enumerate Hosts
			while( cursor.moveToNext() ) {
				// Grab row ID
				long rowId = cursor.getLong( idsColumn );
				
				// Add host URI and host object to the list
				Uri hostUri = ContentUris.withAppendedId( HostsProvider.HostColumns.contentUri, rowId );
				Host host = readHost( cursor );
				hosts.put( hostUri, host );
			}
			
			// Close cursor
			cursor.close();
		}
		
		// Return host map or null if the query failed
		return hosts;
	}
	
	// Read host from cursor
	public static Host readHost( Cursor hosts ) {
		// Make sure the list has elements
		if( hosts.getCount() > 0 ) {
			// Create host object
			Host host = new Host();
			
			// Get data
			host.name = hosts.getString( hosts.getColumnIndex( "Name" ));
			host.ipAddress = hosts.getString( hosts.getColumnIndex( "IpAddress" ));
			host.macAddress = new MacAddress( hosts.getString( hosts.getColumnIndex( "MacAddress" )));
			host.group = hosts.getString( hosts.getColumnIndex( "Group_" ));
			host.protocol = Host.Protocol.valueOf( hosts.getString( hosts.getColumnIndex( "Protocol" )));
			host.port = hosts.getInt( hosts.getColumnIndex( "Port" ));
			host.broadcast = hosts.getInt( hosts.getColumnIndex( "Broadcast" )) != 0;
			host.secure = hosts.getString( hosts.getColumnIndex( "Secure" ));
			
			host.ouiCompany = hosts.getString( hosts.getColumnIndex( "OuiCompany" ));
			
			// Return the host
			return host;
		}
		
		// Return null if hasn't read
		return null;
	}
	
	// Get a given host from the list of hosts
	public static Host queryHost( Context context, Uri hostUri ) {
		// Get hosts using the content resolver
		Cursor hosts = context.getContentResolver().query( 
				hostUri, 
				null,
				null,
				null,
				null );
		
		// Make sure it worked
		if( hosts != null ) {
			// Move to the first row
			hosts.moveToFirst();
			
			// Get host object
			Host host = readHost( hosts );
			
			// Close hosts and return host object
			hosts.close();
			
			return host;
		}
		
		// Return null if failed
		return null;
	}
	
	@Override
	public void onCreate( SQLiteDatabase db ) {
		// Begin transaction
		db.beginTransaction();
		
		try {
			// Create hosts table
			db.execSQL( 
					"CREATE TABLE Hosts ("
					+ "_id INTEGER PRIMARY KEY, "
					+ "Name TEXT NOT NULL, "
					+ "IpAddress TEXT NOT NULL, "
					+ "MacAddress TEXT NOT NULL, "
					+ "Group_ TEXT NOT NULL, "
					+ "Protocol TEXT NOT NULL, "
					+ "Port INTEGER NOT NULL, "
					+ "Broadcast INTEGER NOT NULL, "
					+ "Secure TEXT "
					+ ");" );
			
			// Create Oui-Company lookup table
			db.execSQL(
					"CREATE TABLE Ouis ("
					+ "Oui TEXT PRIMARY KEY, "
					+ "Company TEXT "
					+ ");" );
			
			// FTS3 virtual search table
			db.execSQL( 
					"CREATE VIRTUAL TABLE Search USING FTS3 ("
					+ "_id INTEGER PRIMARY KEY, "
					+ "Name TEXT NOT NULL, "
					+ "IpAddress TEXT NOT NULL, "
					+ "MacAddress TEXT NOT NULL, "
					+ "Group_ TEXT "
					+ ");" );
			
			// Automatic FTS3 update triggers
			db.execSQL(
					"CREATE TRIGGER insert_host AFTER INSERT ON Hosts "
					+ "BEGIN "
					+ "INSERT INTO Search (_id, Name, IpAddress, MacAddress, Group_) "
					+ "VALUES (new._id, new.Name, new.IpAddress, new.MacAddress, nullif( new.Group_, '' )); "
					+ "END" );
			
			db.execSQL( 
					"CREATE TRIGGER update_host AFTER UPDATE ON Hosts "
					+ "BEGIN "
					+ "UPDATE Search SET Name = new.Name, IpAddress = new.IpAddress, MacAddress = new.MacAddress, Group_ = nullif( new.Group_, '' ) WHERE _id = new._id; "
					+ "END" );
			
			db.execSQL(
					"CREATE TRIGGER delete_host AFTER DELETE ON Hosts "
					+ "BEGIN "
					+ "DELETE FROM Search WHERE _id = old._id; "
					+ "END" );
			
			// Mark transaction successful
			db.setTransactionSuccessful();
		} finally {
			// End transaction
			db.endTransaction();
		}
	}

	@Override
	public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion ) {
		Log.w( "WOL", "Upgrading database from version " + oldVersion + " to " + newVersion );
		
		// Begin transaction
		db.beginTransaction();
		
		try {
			if( oldVersion <= 1 ) {
				// Ouis table
				db.execSQL(
						"CREATE TABLE Ouis ("
						+ "Oui TEXT PRIMARY KEY, "
						+ "Company TEXT "
						+ ");" );
			}
		
			// Mark transaction successful
			db.setTransactionSuccessful();
		} finally {
			// End transaction
			db.endTransaction();
		}
	}
}
