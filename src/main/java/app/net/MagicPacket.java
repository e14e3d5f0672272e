package app.net;

import app.hosts.MacAddress;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** The Wake-on-LAN magic packet. */
public class MagicPacket {

	/** 6 bytes 0xFF, the MAC's 6 bytes 16 times, then the SecureOn password's bytes when it is not empty. */
	public static byte[] create(MacAddress mac, String password) {
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		for (int i = 0; i < 6; ++i)
			packet.write(0xFF);
		for (int i = 0; i < 16; ++i)
			packet.write(mac.bytes, 0, mac.bytes.length);
		if (password != null && !password.isEmpty()) {
			byte[] secure = password.getBytes(StandardCharsets.UTF_8);
			packet.write(secure, 0, secure.length);
		}
		return packet.toByteArray();
	}
}
