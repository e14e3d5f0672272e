/*
 * Checks that MacAddressCache.reload parses an ARP table file into its entries in file order and
 * keeps only complete ones, that lookup returns the MAC in upper case, and that a missing file
 * leaves no entries.
 */
package shared.core.wol.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.Test;

public class MacAddressCacheTest {
    @Test
    public void readsTheCompleteEntriesOfTheArpTable() throws Exception {
        Path arp = Files.createTempFile("arp", "");
        // Of the five entries only .2 and .6 are complete: .3 has flags 0x0 and a zero MAC, .4 has
        // a zero MAC despite flags 0x2, and .5 has no fields; .6's flags 0x6 include the 0x2 bit.
        Files.write(arp, ("IP address       HW type     Flags       HW address            Mask     Device\n"
                + "127.0.0.2        0x1         0x2         00:11:22:33:44:55     *        veth0\n"
                + "127.0.0.3        0x1         0x0         00:00:00:00:00:00     *        veth0\n"
                + "127.0.0.4        0x1         0x2         00:00:00:00:00:00     *        veth0\n"
                + "127.0.0.5\n"
                + "127.0.0.6        0x1         0x6         0a:1b:2c:3d:4e:5f     *        veth0\n").getBytes());
        MacAddressCache cache = new MacAddressCache();
        cache.path = arp.toString();
        cache.reload();
        // The key order matches the order of the file.
        assertEquals(Arrays.asList(InetAddress.getByName("127.0.0.2"), InetAddress.getByName("127.0.0.6")),
                Arrays.asList(cache.entries.keySet().toArray()));
        assertEquals("0A:1B:2C:3D:4E:5F", cache.lookup(InetAddress.getByName("127.0.0.6")).toString());
        assertNull(cache.lookup(InetAddress.getByName("127.0.0.3")));

        // an unreadable table leaves no entries
        Files.delete(arp);
        // Reloading after the file is deleted empties the entries instead of keeping the old ones.
        cache.reload();
        assertEquals(0, cache.entries.size());
    }
}
