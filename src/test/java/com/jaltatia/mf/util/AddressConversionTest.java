/*
 * Pins down the address formats of AppUtil and CommonUtils. MACs go between 48-bit longs and
 * lower-case, dash-separated hex pairs. IPv4 addresses are packed into ints in two opposite byte
 * orders, one per helper.
 */
package com.jaltatia.mf.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AddressConversionTest {

    @Test
    public void macsAreFormattedAsLowerCaseDashedPairsAndParsedBack() {
        assertEquals("aa-bb-cc-dd-ee-ff", AppUtil.formatMacAddress(0xAABBCCDDEEFFL));
        // Leading zeros in each pair are kept, so 0x0A becomes "0a", not "a".
        assertEquals("00-0a-00-00-00-01", AppUtil.formatMacAddress(0x000A00000001L));
        // Parsing accepts upper-case hex.
        assertEquals(0xAABBCCDDEEFFL, AppUtil.macToLong("AA-BB-CC-DD-EE-FF"));
        assertEquals(0x000A00000001L, AppUtil.macToLong(AppUtil.formatMacAddress(0x000A00000001L)));
    }

    @Test
    public void routerIpsArePackedFirstOctetHighWhileDhcpIpsArePackedFirstOctetLow() {
        int ip = AppUtil.ipToInt("192.168.1.254");
        // ipToInt puts the first octet in the high byte: 192 = 0xC0, 168 = 0xA8, 1 = 0x01 and 254
        // = 0xFE give 0xC0A801FE.
        assertEquals(0xC0A801FE, ip);
        assertEquals("192.168.1.254", AppUtil.intToIp(ip));
        assertEquals("255.255.255.0", AppUtil.intToIp(AppUtil.ipToInt("255.255.255.0")));
        // CommonUtils.intToIp reads the lowest byte first, so 0xFE01A8C0 gives the same address.
        // An int from one helper must not be passed to the other.
        assertEquals("192.168.1.254", CommonUtils.intToIp(0xFE01A8C0));
    }
}
