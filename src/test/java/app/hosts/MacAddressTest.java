/*
 * Checks that MacAddress accepts colons and dashes mixed in one string, in either case, and yields
 * the same upper-case colon form, OUI prefix, masked form, equality and hash.
 */
package app.hosts;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MacAddressTest {
    @Test
    public void parsesEitherSeparatorAndEitherCase() {
        MacAddress mac = new MacAddress("0a:1B-2c:Dd:eE:ff");
        assertEquals("0A:1B:2C:DD:EE:FF", mac.toString());
        assertEquals("0A:1B:2C", mac.getOui());
        assertEquals("0A:1B:2C:..:..:..", mac.toMaskedString());
        assertEquals(new MacAddress("0A-1B-2C-DD-EE-FF"), mac);
        assertEquals(new MacAddress("0A-1B-2C-DD-EE-FF").hashCode(), mac.hashCode());
    }
}
