package app.hosts;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class MacAddress implements Parcelable {
	public static final MacAddress EMPTY = new MacAddress( "00:00:00:00:00:00" );
	
	// MAC address bytes
	public byte[] bytes = new byte[0];
	
	// Constructor
	public MacAddress( String text ) {
		// Call to set address
		setAddress( text );
	}
	
	// Get OUI from the address
	public String getOui() {
		// Create a string builder
		StringBuilder builder = new StringBuilder();
		
		// Loop through bytes (only three)
		for( int i = 0; i < 3; ++i ) {
			// Get byte
			byte b = bytes[i];
			
			// Append byte as hex string
			if( builder.length() > 0 )
				builder.append( ':' );
			
			builder.append( String.format( "%02X", b ));
		}
		
		// Return the builder as string
		return builder.toString();
	}
	
	// Set address
	public final void setAddress( String text ) {
		// Allocate six bytes
		bytes = new byte[6];
		
		// Parse hex pairs as bytes
		for( int i = 0; i < bytes.length; ++i ) {
			// Get offset in the text
			int offset = i * 3;
			
			// Get characters
			char c0 = text.charAt( offset );     // high digit
			char c1 = text.charAt( offset + 1 ); // low digit
			
			// Parse digits as number
			bytes[i] = ( byte ) (( Character.digit( c0, 16 ) << 4 ) + Character.digit( c1, 16 ));
		}
	}
	
	// Return data (masked) as string
	public String toMaskedString() {
		// Create a string builder
		StringBuilder builder = new StringBuilder();
		
		// Go through bytes
		for( int i = 0, s = bytes.length; i < s; ++i ) {
			// Get byte
			byte b = bytes[i];
			
			// Append byte as hex string
			if( builder.length() > 0 )
				builder.append( ':' );
			
			if( i < 3 )
				builder.append( String.format( "%02X", b ));
			else
				builder.append( ".." );
		}
		
		// Return the builder as string
		return builder.toString();
	}
	
	// Parcelable implementation
	public static final Parcelable.Creator<MacAddress> CREATOR = new Parcelable.Creator<MacAddress>() {
		public MacAddress createFromParcel( Parcel in ) {
			return new MacAddress( in );
		}

		public MacAddress[] newArray( int size ) {
			return new MacAddress[size];
		}
	};

	// Unserializing Constructor
	public MacAddress( Parcel in ) {
		// Unserialize string with the MAC address
		setAddress( in.readString());
	}

	public void writeToParcel( Parcel out, int flags ) {
		// Serialize as string
		out.writeString( toString());
	}

	public int describeContents() {
		// Return zero
		return 0;
	}
	
	// Equality
	@Override
	public boolean equals( Object obj ) {
		// Check for instance type
		if( obj instanceof MacAddress ) {
			// Cast argument
			MacAddress another = ( MacAddress ) obj;
			
			// Compare bytes with another
			return Arrays.equals( bytes, another.bytes );
		}
		
		// If not return super equals
		return super.equals( obj );
	}
	
	// Hash Code
	@Override
	public int hashCode() {
		// Return hash code of data
		return Arrays.hashCode( bytes );
	}
	
	// Return data as string
	@Override
	public String toString() {
		// Create a string builder
		StringBuilder builder = new StringBuilder();
		
		// Go through bytes
		for( byte b : bytes ) {
			// Append byte as hex string
			if( builder.length() > 0 )
				builder.append( ':' );
			
			builder.append( String.format( "%02X", b ));
		}
		
		// Return the builder as string
		return builder.toString();
	}
}
