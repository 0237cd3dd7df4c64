/*
 * Checks two static rules of MainApplication: how the three support flags of a router module spec
 * set the shared wlanBandInfo value, and which module-spec version strings are accepted.
 */
package com.jaltatia.mf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jaltatia.mf.bean.RouterModuleSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    /**
     * Builds a spec with just these three flags set; every other field keeps its default.
     */
    private static RouterModuleSpec spec(int support5g, int support5g15g4, int bandSteering) {
        RouterModuleSpec spec = new RouterModuleSpec();
        spec.mIfSupport5g = support5g;
        spec.mIfSupport5g15g4 = support5g15g4;
        spec.mIfSupportWlanBS = bandSteering;
        return spec;
    }

    @Test
    public void moduleSpecGivesTheWirelessSetupItsBandType() {
        // wlanBandInfo is static and each call overwrites it, so each assertion reads only the
        // call just before it.
        MainApplication.setRouterModuleSpec(spec(0, 0, 0));
        assertEquals(0, MainApplication.wlanBandInfo);
        MainApplication.setRouterModuleSpec(spec(1, 0, 0));
        assertEquals(1, MainApplication.wlanBandInfo);
        MainApplication.setRouterModuleSpec(spec(0, 1, 0));
        assertEquals(2, MainApplication.wlanBandInfo);
        MainApplication.setRouterModuleSpec(spec(1, 0, 1));
        assertEquals(4, MainApplication.wlanBandInfo);
        MainApplication.setRouterModuleSpec(spec(0, 1, 1));
        assertEquals(5, MainApplication.wlanBandInfo);
    }

    @Test
    public void onlyModuleSpecsUpToTheAppsMajorVersionAreSupported() {
        // A bare major number and a dotted version with major 1 both pass; major 2, null and a
        // non-numeric string are all refused rather than throwing.
        assertTrue(MainApplication.isModuleSpecVersionSupported("1"));
        assertTrue(MainApplication.isModuleSpecVersionSupported("1.3.0"));
        assertFalse(MainApplication.isModuleSpecVersionSupported("2.0"));
        assertFalse(MainApplication.isModuleSpecVersionSupported(null));
        assertFalse(MainApplication.isModuleSpecVersionSupported("x"));
    }
}
