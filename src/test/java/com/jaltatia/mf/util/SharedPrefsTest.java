/*
 * Checks what SharedPrefs keeps. The router token and the cloud token are held under separate
 * entries and clear independently. The chosen router's IP and MAC come from a saved discovery
 * datagram, and the caller's default is returned until one is saved.
 */
package com.jaltatia.mf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.jaltatia.mf.bean.RouterDiscoverDatagram;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefsTest {

    @Test
    public void routerAndCloudSessionsAreKeptAndClearedApart() {
        assertNull(SharedPrefs.getRouterAccessToken());
        assertNull(SharedPrefs.getCloudAccessToken());

        // The router token is saved under an explicit key. getRouterAccessToken reads that same
        // entry, as the getAccessToken call with the key shows.
        SharedPrefs.saveAccessToken("com_mercury_preference_router", "stok-1");
        SharedPrefs.setCloudAccessToken("cloud-1");
        assertEquals("stok-1", SharedPrefs.getRouterAccessToken());
        assertEquals("stok-1", SharedPrefs.getAccessToken("com_mercury_preference_router"));

        SharedPrefs.clearCloudAccessToken();
        assertNull(SharedPrefs.getCloudAccessToken());
        assertEquals("stok-1", SharedPrefs.getRouterAccessToken());
        SharedPrefs.clearRouterAccessToken();
        assertNull(SharedPrefs.getRouterAccessToken());
    }

    @Test
    public void theChosenRouterIsRememberedWithDefaultsUntilThen() {
        // The argument is the default returned while nothing is stored.
        assertEquals("192.168.1.1", SharedPrefs.getRouterIp("192.168.1.1"));
        assertEquals("", SharedPrefs.getRouterMac(""));

        // Only the MAC and the IP of this datagram are checked below.
        RouterDiscoverDatagram router = new RouterDiscoverDatagram(1, "aa-bb-cc-dd-ee-ff", "model", "192.168.0.1", "home", "1.0", 0, "admin");
        SharedPrefs.saveRouterDatagram(router);
        // Once a router is saved the default is ignored, so even a null default gives the stored
        // MAC.
        assertEquals("aa-bb-cc-dd-ee-ff", SharedPrefs.getRouterMac(null));
        assertEquals("192.168.0.1", SharedPrefs.getRouterIp("192.168.1.1"));
    }
}
