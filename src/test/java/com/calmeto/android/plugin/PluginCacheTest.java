/*
 * Robolectric tests of PluginCache: loading the bundled config fills every section version and the
 * card tables, while saveConfig stores only the sections it can convert and rejects text it cannot
 * parse, leaving earlier state in place.
 */
package com.calmeto.android.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginCacheTest {

    @Before
    public void init() {
        // Runs before each test, so every test starts from an initialised cache on the Robolectric
        // application.
        PluginCache.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void bundledConfigGivesVersionsAndCardLists() throws Exception {
        assertFalse(PluginCache.hasAllVersions());
        assertTrue(PluginCache.getInstance().loadBundledConfig());
        assertTrue(PluginCache.hasAllVersions());
        JSONObject versions = new JSONObject(PluginCache.getVersionJson());
        assertEquals(4, versions.length());
        assertEquals("1", versions.getString("sms"));
        assertEquals("plugin.apk", PluginCache.getInstance().getServiceInfo().get("name"));
        String[][] credit = PluginCache.getCreditCards();
        assertEquals(3, credit.length);
        assertEquals("ICBCCREDIT", credit[0][0]);
        assertEquals("工商银行信用卡", credit[0][1]);
        assertEquals("CCBDEBIT", PluginCache.getDebitCards()[2][0]);
        assertEquals("联通充值卡", PluginCache.getMobileCards()[1][1]);
        assertEquals("", PluginCache.getGameCards()[1][2]);
        assertEquals("ABC", PluginCache.getBankItems(4)[3][0]);
        assertNull(PluginCache.getBankItems(5));
    }

    @Test
    public void partialConfigKeepsVersionsIncompleteAndBrokenOneStoresNothing() {
        // The saved bank section has one credit card and a debit count of 0, and the game section
        // is the text "null": bank's version is the only one kept, the zero count gives a null
        // debit table and the "null" section gives a null game table.
        assertTrue(PluginCache.getInstance().saveConfig("{\"bank\":{\"version\":\"3\",\"creditcount\":\"1\","
                + "\"credit\":{\"1\":\"CMBCREDIT,招商银行信用卡\"},\"debitcount\":\"0\",\"idtype\":\"\",\"item\":\"\"},"
                + "\"game\":\"null\"}"));
        assertFalse(PluginCache.hasAllVersions());
        assertEquals("{\"bank\":\"3\"}", PluginCache.getVersionJson());
        assertEquals("招商银行信用卡", PluginCache.getCreditCards()[0][1]);
        assertNull(PluginCache.getDebitCards());
        assertNull(PluginCache.getGameCards());

        // A non-numeric count and cut-off JSON both make saveConfig return false, and the checks
        // that follow show the bank-only versions and the absent mobile table survive.
        assertFalse(PluginCache.getInstance().saveConfig("{\"mobile\":{\"version\":\"2\",\"count\":\"x\"}}"));
        assertFalse(PluginCache.getInstance().saveConfig("{\"sms\":{\"version\":\"2\""));
        assertEquals("{\"bank\":\"3\"}", PluginCache.getVersionJson());
        assertNull(PluginCache.getMobileCards());
    }
}
