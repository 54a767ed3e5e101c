/*
 * Exercises AppPreferences, a singleton over one preference file whose values are written
 * encrypted, and compares it with the same file read directly through raw(). Each test starts from
 * init, getInstance and clear, so nothing written by an earlier test remains. The Bouncy Castle
 * provider is put first before any value is encrypted.
 */
package com.valmeza.android.storepulse.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.valmeza.android.TestServer;
import com.valmeza.android.storepulse.util.HexEncoder;

import java.security.Security;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The StorePulse settings store: every value kept as encrypted text in one preference file. */
@RunWith(RobolectricTestRunner.class)
public class AppPreferencesTest {
    private Context context;
    private AppPreferences prefs;

    @Before
    public void open() throws Exception {
        // an earlier test's work, which reaches the app's preferences, ends first
        TestServer.get();
        // As on Android: the JDK's own provider refuses the cipher's 28-byte salt.
        if (!"BC".equals(Security.getProviders()[0].getName())) {
            // Any earlier BC registration is removed first, because insertProviderAt does nothing
            // for a provider that is already installed, and BC would then stay lower in the list.
            Security.removeProvider("BC");
            Security.insertProviderAt(new BouncyCastleProvider(), 1);
        }
        context = RuntimeEnvironment.getApplication();
        // init must come before getInstance. clear empties the file so that each test sees only
        // its own writes.
        AppPreferences.init(context);
        prefs = AppPreferences.getInstance();
        prefs.clear();
    }

    private SharedPreferences raw() {
        // The file AppPreferences writes to, opened as plain SharedPreferences with mode 0
        // (private), so the test sees values exactly as they are stored.
        return context.getSharedPreferences(HexEncoder.toHex("TEMP_DATA"), 0);
    }

    @Test
    public void valuesOfEachTypeComeBackAndAreNotStoredAsWritten() {
        prefs.putString("106", "https://pulse.example/service");
        prefs.putInt("8", 42);
        prefs.putLong("9", 1765843200000L);
        prefs.putBoolean("10", true);
        prefs.putFloat("11", 2.5f);
        prefs.putObject("33", Arrays.asList("101", "102"));

        assertEquals("https://pulse.example/service", prefs.getString("106"));
        assertEquals(42, prefs.getInt("8"));
        assertEquals(1765843200000L, prefs.getLong("9"));
        assertTrue(prefs.getBoolean("10"));
        assertEquals(2.5f, prefs.getFloat("11"), 0f);
        // The TypeToken carries the List<String> element type, which erasure would otherwise lose,
        // so the elements come back as strings.
        List<String> units = prefs.getObject("33", new TypeToken<List<String>>() { }.getType());
        assertEquals(Arrays.asList("101", "102"), units);

        // Keys are stored as given, since the raw lookup uses "106" directly. Only the value is
        // changed, and the host name does not appear in it.
        String stored = raw().getString("106", null);
        assertNotEquals("https://pulse.example/service", stored);
        assertFalse(stored.contains("pulse.example"));
    }

    @Test
    public void emptyValuesAreNotWrittenAndMissingKeysGiveTheDefaults() {
        // Writing an empty string leaves the key absent, so getString returns the default passed
        // to it.
        prefs.putString("5", "");
        assertFalse(prefs.contains("5"));
        assertEquals("fallback", prefs.getString("5", "fallback"));
        assertEquals(7, prefs.getInt("12", 7));
        // Without a default, a missing key gives false for a boolean and null for an object.
        assertFalse(prefs.getBoolean("13"));
        assertNull(prefs.getObject("14", String.class));

        prefs.putString("5", "jdoe");
        // remove clears a key that was written, and hasKey then reports false.
        prefs.remove("5");
        assertFalse(prefs.hasKey("5"));
    }

    @Test
    public void valuesLeftUnencryptedByAnOlderVersionAreStillRead() {
        // Values written straight to the file without encryption, each of a different type.
        raw().edit().putString("20", "plain").putBoolean("21", true).putInt("22", 3).commit();
        // EncryptedSharedPreferences opened on the same file name still returns these plain values
        // as they were written.
        EncryptedSharedPreferences encrypted = EncryptedSharedPreferences.open(context, HexEncoder.toHex("TEMP_DATA"));
        assertEquals("plain", encrypted.getString("20", null));
        assertTrue(encrypted.getBoolean("21", false));
        assertEquals(3, encrypted.getInt("22", 0));
    }
}
