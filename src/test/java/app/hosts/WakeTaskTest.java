/*
 * Tests the magic packet's layout and how WakeTask reports send failures for each host and
 * protocol. The wake test adds hosts to one group through TestHosts and runs the task's background
 * work directly on the test thread. It then checks the task's progress message, the result for
 * each host and the app's cached results.
 */
package app.hosts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import app.net.MagicPacket;

import com.evratix.wol.TestHosts;
import com.evratix.wol.WOL;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WakeTaskTest {
    @Test
    public void magicPacketHasNoPasswordBytesWhenThereIsNone() {
        byte[] packet = MagicPacket.create(new MacAddress("01:23:45:67:89:AB"), "");
        // 6 bytes 0xFF plus 16 copies of the 6-byte MAC gives 6 + 96 = 102 bytes; an empty
        // password adds nothing, and null gives the same bytes.
        assertEquals(102, packet.length);
        assertArrayEquals(packet, MagicPacket.create(new MacAddress("01:23:45:67:89:AB"), null));
        for (int i = 0; i < 6; i++)
            assertEquals((byte) 0xFF, packet[i]);
        for (int i = 6; i < 102; i += 6)
            assertArrayEquals(new byte[] { 0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB }, Arrays.copyOfRange(packet, i, i + 6));
    }

    /** Timeout 0 skips pinging; send errors per protocol; BOTH fails only when neither gets through. */
    @Test
    public void wakeErrorsPerProtocolWithoutPinging() throws Exception {
        // commit writes the setting synchronously, so the task reads it when it runs below.
        WOL.getInstance().getDefaultPreferences().edit().putInt("ping_timeout_secs", 0).commit();
        int closedPort;
        // Binding port 0 takes a free loopback port, and closing the socket at once leaves a port
        // where TCP connections are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        // 70000 lies beyond the 16-bit port range, so every send to that port fails.
        Uri udpBad = TestHosts.add("UdpBad", "127.0.0.1", "00:11:22:33:44:55", "Errors", "UDP", 70000, false, "");
        Uri tcpRefused = TestHosts.add("TcpRefused", "127.0.0.1", "00:11:22:33:44:55", "Errors", "TCP", closedPort, false, "");
        Uri bothBad = TestHosts.add("BothBad", "127.0.0.1", "00:11:22:33:44:55", "Errors", "BOTH", 70000, false, "");
        // BOTH with the closed port lets UDP through while TCP is refused, so, per the assertions
        // below, the host reads Unknown, has a null result and nothing is cached.
        Uri udpOnly = TestHosts.add("UdpOnly", "127.0.0.1", "00:11:22:33:44:55", "Errors", "BOTH", closedPort, false, "");

        WakeTask task = new WakeTask(Uri.parse("content://com.evratix.wol.providers.hostsprovider/hosts/groups/Errors"), true, "Errors");
        Map<Uri, Boolean> result = (Map<Uri, Boolean>) task.doInBackground(null);
        String message = task.progressValues.message.toString();
        assertTrue(message, message.contains("\nUdpBad > Could not wake the host: 127.0.0.1"));
        assertTrue(message, message.contains("\nTcpRefused > Could not wake the host: Connection refused"));
        assertTrue(message, message.contains("\nBothBad > Could not wake the host: 127.0.0.1 [UDP] | 127.0.0.1 [TCP]"));
        assertTrue(message, message.contains("\nUdpOnly > Unknown"));
        assertEquals(4, result.size());
        assertFalse(result.get(udpBad) || result.get(tcpRefused) || result.get(bothBad));
        assertEquals(null, result.get(udpOnly));
        assertEquals(Boolean.FALSE, WOL.getInstance().getCachedResult(tcpRefused, null));
        assertEquals(null, WOL.getInstance().getCachedResult(udpOnly, null));
    }
}
