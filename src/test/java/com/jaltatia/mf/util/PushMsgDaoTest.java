/*
 * Tests the push-message store that MainApplication exposes: saving by message id, one stored copy
 * per id, the per-router badge a newFirmware message raises, and the newApp messages shown at
 * startup. msg() builds messages for one fixed MAC with bootup set, varying only the id and the
 * type.
 */
package com.jaltatia.mf.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jaltatia.mf.MainApplication;
import com.jaltatia.mf.service.AppPushMsgBroadcastEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PushMsgDaoTest {
    private static final String MAC = "aa-bb-cc-dd-ee-ff";

    private static AppPushMsgBroadcastEntity msg(String id, String type) {
        AppPushMsgBroadcastEntity msg = new AppPushMsgBroadcastEntity();
        msg.msgId = id;
        msg.msgType = type;
        msg.mac = MAC;
        msg.bootup = 1;
        // Content comes from the id, so stored rows can be told apart.
        msg.content = "content " + id;
        msg.encodeType = "UTF-8";
        return msg;
    }

    @Test
    public void newFirmwareMessageIsStoredOnceAndRaisesTheRoutersBadgeUntilCleared() {
        PushMsgDao dao = MainApplication.getPushMsgDao();
        assertFalse(dao.isSettingIndicatorOn(MAC));

        assertTrue(dao.saveMessage(msg("1_1", "newFirmware")));
        // A second save with the same id returns false. The size check below confirms only one row
        // is stored.
        assertFalse(dao.saveMessage(msg("1_1", "newFirmware")));
        assertTrue(dao.isMsgIdExist(msg("1_1", "newFirmware")));
        assertTrue(dao.isSettingIndicatorOn(MAC));
        // The badge is kept per MAC; another router's stays off.
        assertFalse(dao.isSettingIndicatorOn("11-22-33-44-55-66"));

        ArrayList<AppPushMsgBroadcastEntity> stored = dao.getMessagesByMac(MAC);
        assertEquals(1, stored.size());
        assertEquals("newFirmware", stored.get(0).msgType);
        // The encoding comes back exactly as saved, with its case unchanged.
        assertEquals("UTF-8", stored.get(0).encodeType);

        // Clearing goes through MainApplication and acts on the store's current MAC, so
        // setCurrentMac must come first.
        dao.setCurrentMac(MAC);
        MainApplication.setUpdateIndicator(false, "newFirmware");
        assertFalse(dao.isSettingIndicatorOn(MAC));
    }

    @Test
    public void onlyTheLatestNewAppMessageStaysABootupMessage() {
        PushMsgDao dao = MainApplication.getPushMsgDao();
        // null, not an empty list, when no newApp message is stored.
        assertNull(dao.getNewAppMessages());

        dao.saveMessage(msg("2_1", "newApp"));
        dao.saveMessage(msg("2_2", "newApp"));
        ArrayList<AppPushMsgBroadcastEntity> bootup = dao.getNewAppMessages();
        // Only the later "2_2" is still a startup message, and SharedPrefs now records that an app
        // update exists.
        assertEquals(1, bootup.size());
        assertEquals("2_2", bootup.get(0).msgId);
        assertTrue(SharedPrefs.hasAppUpdate());

        dao.clearNewAppBootup();
        assertNull(dao.getNewAppMessages());
    }
}
