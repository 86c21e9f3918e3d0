/*
 * Checks CommonUtil's typed preference reads before and after writes. Unset Boolean, String and
 * Integer keys read as false, "" and 0, and a written value reads back with the same type.
 * Robolectric gives each test fresh application state, which is why these keys start unset.
 */
package com.galravio.cloud_comm.bsj.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CommonUtil preferences: keys never set read as false, "" and 0 (callers unbox them). */
@RunWith(RobolectricTestRunner.class)
public class CommonUtilTest {

    @Test
    public void unsetKeysGiveFalseEmptyAndZero() {
        assertEquals(false, CommonUtil.getPreference("isPushState", Boolean.class));
        assertEquals("", CommonUtil.getPreference("CommonUrl", String.class));
        assertEquals(0, CommonUtil.getPreference("count", Integer.class));

        // Each value is then read back through the type passed as the second argument.
        CommonUtil.setPreferences("isPushState", true);
        CommonUtil.setPreferences("CommonUrl", "http://127.0.0.1:18080/common/");
        CommonUtil.setPreferences("count", 3);
        assertEquals(true, CommonUtil.getPreference("isPushState", Boolean.class));
        assertEquals("http://127.0.0.1:18080/common/", CommonUtil.getPreference("CommonUrl", String.class));
        assertEquals(3, CommonUtil.getPreference("count", Integer.class));
    }
}
