package com.ralvinex.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StringUtilsTest {

    @Test
    public void phoneNumberIsElevenDigitsStartingWithOne() {
        assertTrue(StringUtils.isPhoneNumberValid("13800138000"));
        String[] bad = {null, "", "23800138000", "1380013800", "138001380001", "1380013800a", " 13800138000"};
        for (String s : bad) {
            assertFalse(s, StringUtils.isPhoneNumberValid(s));
        }
    }
}
