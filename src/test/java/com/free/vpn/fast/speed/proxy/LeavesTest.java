/*
 * Checks small pieces the app offers outside its screens: the summary of the hosts preference, the
 * settings key-value store backed by a Room database, the name service proxy and the hex digit
 * table. The backend starts once for the class, and Host.endTest runs after each test.
 */
package com.free.vpn.fast.speed.proxy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.preference.EditTextPreference;
import androidx.room.Room;

import app.net.nameservice.ProxyNameServiceDescriptor;
import app.text.hex.HexDigits;
import com.github.shadowsocks.Core;
import com.github.shadowsocks.database.PrivateDatabase;
import com.github.shadowsocks.preference.DataStore;
import com.github.shadowsocks.preference.HostsSummaryProvider;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.Host;
import sun.net.spi.nameservice.NameService;

/** The parts the app offers its callers: hosts summary, settings store, name service, hex digits. */
@RunWith(RobolectricTestRunner.class)
public class LeavesTest {
    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend("stubs/backend/data.json");
    }

    @After
    public void workManager() {
        Host.endTest();
    }

    @Test
    public void hostsSummaryCountsOneEntryPerName() {
        EditTextPreference hosts = new EditTextPreference(RuntimeEnvironment.getApplication());
        // The text mixes a comment line, a blank line and a trailing comment. Each name after an
        // address counts once: localhost, loopback and ip6-localhost make 3.
        hosts.setText("# local names\n127.0.0.1 localhost loopback\n\n::1 ip6-localhost # v6\n");
        assertEquals("3 entries", HostsSummaryProvider.INSTANCE.provideSummary(hosts).toString());
        // Null text gives 0 entries.
        hosts.setText(null);
        assertEquals("0 entries", HostsSummaryProvider.INSTANCE.provideSummary(hosts).toString());
    }

    @Test
    public void theSettingsStoreKeepsALongInItsDatabase() {
        DataStore.INSTANCE.getStore().putLong("assetUpdateTime", 1_700_000_000_123L);
        // A second Room instance is opened on the same config.db file to show the value reached
        // storage. allowMainThreadQueries is needed because Room otherwise refuses queries on the
        // main thread the test runs on.
        PrivateDatabase reopened = Room.databaseBuilder(Core.INSTANCE.getDeviceStorage(), PrivateDatabase.class, "config.db")
                .allowMainThreadQueries().build();
        assertEquals(Long.valueOf(1_700_000_000_123L), reopened.keyValuePairDao().findByKey("assetUpdateTime").getAsLong());
        reopened.close();
        // A key never written returns the default passed in.
        assertEquals(-1L, DataStore.INSTANCE.getStore().getLong("never written", -1L));
    }

    @Test
    public void theNameServiceProxyAnswersLoopbackLookups() throws Exception {
        NameService names = new ProxyNameServiceDescriptor().createNameService();
        assertEquals(NameService.class, ProxyNameServiceDescriptor.nameServiceClass);
        assertTrue(names.lookupAllHostAddr("localhost")[0].isLoopbackAddress());
        assertEquals("localhost", names.getHostByAddr(new byte[]{127, 0, 0, 1}));
    }

    @Test
    public void hexDigitsAreUpperCaseByNibble() {
        // The digit for nibble i sits at index i, so 10 gives 'A' and 15 gives 'F'.
        assertEquals("0123456789ABCDEF", new String(HexDigits.hexChars));
    }
}
