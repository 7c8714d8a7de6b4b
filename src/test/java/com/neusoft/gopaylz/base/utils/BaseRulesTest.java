/*
 * Pins down the ID-card and masking helpers with fixed inputs: which 15- and 18-character numbers
 * validateCard accepts, the M, F and N results of getGenderByIdCard, and how ID, mobile and person
 * numbers are masked.
 */
package com.neusoft.gopaylz.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseRulesTest {

    @Test
    public void idCardValidationAndGender() {
        for (String ok : new String[]{"450202198503150013", "450202198708080020", "11010519491231002x", "450202850315001"}) {
            assertTrue(ok, IdcardUtils.validateCard(ok));
        }
        // Each rejected value differs from an accepted one by a digit, by its length or by a
        // letter. Null is rejected as false rather than raising an exception.
        for (String bad : new String[]{"450202198503150014", "990202198503150019", "450202198502300016",
                "45020219850315001", "450202850230001", "45020285031500A", null}) {
            assertFalse(bad, IdcardUtils.validateCard(bad));
        }
        assertEquals("M", IdcardUtils.getGenderByIdCard("450202198503150013"));
        assertEquals("F", IdcardUtils.getGenderByIdCard("450202198708080020"));
        assertEquals("M", IdcardUtils.getGenderByIdCard("450202850315001"));
        // A number that fails validation yields N rather than a gender.
        assertEquals("N", IdcardUtils.getGenderByIdCard("450202198503150014"));
    }

    @Test
    public void masking() {
        assertEquals("4502**********0013", StringUtil.getMaskedIdNo("450202198503150013"));
        assertEquals("138****1234", StrUtil.getMaskedMobileNo("13807721234"));
        assertEquals("12******90", StringUtil.getMaskedPersonnum("1234567890"));
        // A four-character person number comes back unmasked, and a null mobile number yields an
        // empty string.
        assertEquals("1234", StringUtil.getMaskedPersonnum("1234"));
        assertEquals("", StrUtil.getMaskedMobileNo(null));
    }
}
