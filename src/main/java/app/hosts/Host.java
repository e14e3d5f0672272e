/*
 * Holds one host's settings as public fields and passes them between Android components as a
 * Parcelable. The Parcel constructor reads the fields in exactly the order writeToParcel writes
 * them, so the two must always change together. Equality and hashing use only name, ipAddress,
 * macAddress and group. Protocol, port, broadcast, secure and ouiCompany never affect them.
 */
package app.hosts;

import android.os.Parcel;
import android.os.Parcelable;

public class Host implements Parcelable {
	// Protocol for the host
	public enum Protocol {
		UDP,
		TCP,
		BOTH
	}
	
	public String name;
	public String ipAddress;
	public MacAddress macAddress;
	public String group;
	public Protocol protocol;
	public int port;
	public boolean broadcast;
	public String secure;
	
	public String ouiCompany;
	
	// Empty constructor
	public Host() {}

	
	// Parcelable implementation
	public static final Parcelable.Creator<Host> CREATOR = new Parcelable.Creator<Host>() {
		public Host createFromParcel( Parcel in ) {
			return new Host( in );
		}

		public Host[] newArray( int size ) {
			return new Host[size];
		}
	};

	// Unserializing Constructor
	public Host( Parcel in ) {
		// Unserialize fields
		name = in.readString();
		ipAddress = in.readString();
		macAddress = in.readParcelable( MacAddress.class.getClassLoader());
		group = in.readString();
		// Reads back the enum name written by protocol.toString(); valueOf throws
		// IllegalArgumentException if the string matches no constant, for example after a constant
		// is renamed.
		protocol = Protocol.valueOf( in.readString());
		port = in.readInt();
		// The boolean travels as a single byte, 1 or 0, and any nonzero byte reads back as true.
		broadcast = in.readByte() != 0;
		secure = in.readString();
		
		ouiCompany = in.readString();
	}

	public void writeToParcel( Parcel out, int flags ) {
		// Serialize fields
		out.writeString( name );
		out.writeString( ipAddress );
		out.writeParcelable( macAddress, 0 );
		out.writeString( group );
		out.writeString( protocol.toString());
		out.writeInt( port );
		out.writeByte(( byte ) ( broadcast ? 1 : 0 ));
		out.writeString( secure );
		
		// ouiCompany is last on both sides, so a field added before it must be added at the same
		// position in the constructor too.
		out.writeString( ouiCompany );
	}

	public int describeContents() {
		// Return zero
		return 0;
	}
	
	// Equality
	@Override
	public boolean equals( Object obj ) {
		// Check for instance
		if( obj instanceof Host ) {
			// Cast 
			Host host = ( Host ) obj;
			
			// Compare hosts
			return 
					name.equals( host.name ) &&
					ipAddress.equals( host.ipAddress ) &&
					macAddress.equals( host.macAddress ) &&
					group.equals( host.group );
		}
		
		// Call super equals
		return super.equals( obj );
	}
	
	// Hash Code
	@Override
	public int hashCode() {
		// Combined hash code of strings and MAC address
		return 
				name.hashCode() ^
				ipAddress.hashCode() ^
				macAddress.hashCode() ^
				group.hashCode();
	}
	
	// Host as string
	@Override
	public String toString() {
		return "[name=" + name + ", ipAddress=" + ipAddress + ", macAddress=" + macAddress + ", group=" + group + ", ...]";
	}
}
