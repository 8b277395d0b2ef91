/*
 * Exercises ClearEditText on its own, without an activity. The input type set on the field selects
 * the rule, e-mail or phone, that isValid applies. After a passing check getError is null, and
 * after a failing one it is set.
 */
package com.evvinex.caredroid.careapp.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvinex.caredroid.careapp.AppTestRunner;

import android.text.InputType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The e-mail and phone fields of the invitation and order forms.
 */
@RunWith(AppTestRunner.class)
public class ClearEditTextTest {

    @Test
    public void emailFieldChecksItsTrimmedText() throws Exception {
        final ClearEditText email = new ClearEditText(RuntimeEnvironment.application);
        email.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Leading and trailing spaces are dropped by getTrimmedText and do not make the address
        // invalid.
        email.setText("  ann@example.com ");
        assertEquals("ann@example.com", email.getTrimmedText());
        assertTrue(email.isValid());
        assertNull(email.getError());

        // An address with nothing after the at sign fails and leaves an error on the field.
        email.setText("ann@");
        assertFalse(email.isValid());
        assertNotNull(email.getError());

        final ClearEditText phone = new ClearEditText(RuntimeEnvironment.application);
        phone.setInputType(InputType.TYPE_CLASS_PHONE);
        // Letters fail the phone rule, while digits with spaces and a leading plus pass.
        phone.setText("call me");
        assertFalse(phone.isValid());
        phone.setText("+1 650 555 0100");
        assertTrue(phone.isValid());
    }
}
