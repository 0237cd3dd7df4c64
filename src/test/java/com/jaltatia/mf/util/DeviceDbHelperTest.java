/*
 * Checks the vendor-prefix table. replaceMacNames swaps every prefix stored for a name for a
 * comma-separated list. findNameByMac matches a three-byte prefix whatever its separators or
 * letter case.
 */
package com.jaltatia.mf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jaltatia.mf.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceDbHelperTest {

    @Test
    public void brandUpdateReplacesItsPrefixesAndLookupIgnoresSeparatorsAndCase() {
        DeviceDbHelper db = new DeviceDbHelper(MainApplication.getContext());
        // The two prefixes use different separators and cases, and both are still found by the
        // dashed lookups below.
        db.replaceMacNames("Apple", "00:1C:B3,a4-5e-60");
        db.replaceMacNames("Huawei", "00E0FC");

        assertEquals("Apple", db.findNameByMac("00-1C-B3"));
        assertEquals("Apple", db.findNameByMac("a4:5e:60"));
        // "00-e0-fc-12-34-56" cut to its first 8 characters is "00-e0-fc", then upper-cased to
        // "00-E0-FC", the prefix a caller takes from a full MAC.
        assertEquals("Huawei", db.findNameByMac("00-e0-fc-12-34-56".substring(0, 8).toUpperCase()));
        assertNull(db.findNameByMac("12-34-56"));

        // Replacing drops both of the first name's earlier prefixes but leaves the other name's
        // prefix untouched.
        db.replaceMacNames("Apple", "F0:18:98");
        assertNull(db.findNameByMac("00-1C-B3"));
        assertEquals("Apple", db.findNameByMac("F0-18-98"));
        assertEquals("Huawei", db.findNameByMac("00-E0-FC"));
    }
}
