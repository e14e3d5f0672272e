package shared.core.wol.network;

import app.hosts.MacAddress;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;
import java.util.LinkedHashMap;
import java.util.Map;

/** The MAC addresses of the system's ARP table, by IP address. */
public class MacAddressCache {
	public static MacAddressCache instance = null;

	/** The ARP table that reload() reads. */
	public String path = "/proc/net/arp";
	public volatile Map<InetAddress, MacAddress> entries = new LinkedHashMap<>();

	public static synchronized MacAddressCache getInstance() {
		if (instance == null) {
			instance = new MacAddressCache();
			instance.reload();
		}
		return instance;
	}

	/** The MAC address of address, or null when the table has none. */
	public MacAddress lookup(InetAddress address) {
		return entries.get(address);
	}

	/**
	 * Re-reads the ARP table: after its header line, one entry a line, "IP-address HW-type Flags
	 * HW-address Mask Device". Incomplete entries (flags 0x0, MAC 00:00:00:00:00:00) are left out.
	 * An unreadable table leaves no entries.
	 */
	public void reload() {
		Map<InetAddress, MacAddress> table = new LinkedHashMap<>();
		try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
			String line = reader.readLine();
			while ((line = reader.readLine()) != null) {
				String[] fields = line.trim().split("\\s+");
				if (fields.length < 4 || fields[2].equals("0x0"))
					continue;
				MacAddress mac = new MacAddress(fields[3]);
				if (!mac.equals(MacAddress.EMPTY))
					table.put(InetAddress.getByName(fields[0]), mac);
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		entries = table;
	}
}
