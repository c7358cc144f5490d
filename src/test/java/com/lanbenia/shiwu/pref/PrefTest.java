/*
 * Checks the SmartPref and DataPref helpers under Robolectric. SmartPref's Context-taking and
 * plain methods must reach the same store. Doubles are kept as strings and read back as numbers,
 * with 0.0 for a missing key. DataPref writes into the ir_data_pref file under a key joined from a
 * base key and a device id. The @Before step empties SPUtils's cached instances, so each test's
 * preferences belong to its own Application.
 */
package com.lanbenia.shiwu.pref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.blankj.utilcode.util.SPUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PrefTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void forgetEarlierTestsSpUtils() throws Exception {
        // SPUtils keeps the SharedPreferences of the first Application it saw; each test has a new one.
        Field instances = SPUtils.class.getDeclaredField("SP_UTILS_MAP");
        // The field is private and static, so setAccessible is needed first, and get(null) reads
        // it without an instance.
        instances.setAccessible(true);
        ((Map<?, ?>) instances.get(null)).clear();
    }

    @Test
    public void bothGroupsShareTheSmartPrefFile() {
        SmartPref.put("text", "甲");
        assertEquals("甲", SmartPref.getString(ctx, "text", null));

        // setInt reports success, and getSPUtils sees the value, which shows both paths use one
        // store.
        assertTrue(SmartPref.setInt(ctx, "int", 7));
        assertEquals(7, SmartPref.getSPUtils().getInt("int"));
        assertTrue(SmartPref.removeKey(ctx, "int"));
        assertFalse(SmartPref.getSPUtils().contains("int"));
    }

    @Test
    public void doublesAreStoredAsText() {
        assertEquals(0.0, SmartPref.getDouble("none"), 0);
        SmartPref.putDouble("d", 2.5);
        assertEquals("2.5", SmartPref.getString(ctx, "d", null));
        assertEquals(2.5, SmartPref.getDouble("d"), 0);

        // The key joins KEY_AIR_STATE and "a1" with an underscore, as the raw lookup of
        // "KEY_AIR_STATE_a1" below confirms.
        String key = DataPref.deviceCombineKey(DataPref.KEY_AIR_STATE, "a1");
        DataPref.putDouble(key, 1.25);
        assertEquals("1.25", ctx.getSharedPreferences("ir_data_pref", Context.MODE_PRIVATE)
                .getString("KEY_AIR_STATE_a1", null));
        assertEquals(1.25, DataPref.getDouble(key), 0);
        // "d" was written to SmartPref's file, not DataPref's, so DataPref reads the 0.0 default.
        assertEquals(0.0, DataPref.getDouble("d"), 0);
    }
}
