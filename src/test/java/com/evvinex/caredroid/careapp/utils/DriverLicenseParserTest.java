/*
 * Checks that the licence parser reads the issuer number and version from the header line, and the
 * names and birth date from the coded lines. It also checks that an absent middle name gives null
 * and that empty input fails with ParseException.
 */
package com.evvinex.caredroid.careapp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.evvinex.caredroid.careapp.AppTestRunner;

import java.text.ParseException;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class DriverLicenseParserTest {

    /**
     * The sample lines are joined with the platform's line separator rather than a fixed newline.
     */
    private static final String NL = System.getProperty("line.separator");

    @Test
    public void readsHeaderNamesAndBirthDate() throws Exception {
        DriverLicenseParser parser = new DriverLicenseParser(
                "ANSI 636000080002DL" + NL + "DACJOHN" + NL + "DCSDOE" + NL + "DBB01151980" + NL + "DCGUSA");
        parser.parse();
        // The header digits 636000080002 split as issuer 636000, then version 08.
        assertEquals("636000", parser.getIssuerId());
        assertEquals("08", parser.getAamvaVersion());
        assertEquals("JOHN", parser.getFirstName().raw);
        assertEquals("DOE", parser.getLastName().raw);
        assertEquals("1980-01-15", parser.formatBirthDate("yyyy-MM-dd"));
        assertNull(parser.getMiddleName());
    }

    @Test(expected = ParseException.class)
    public void emptyInputFails() throws Exception {
        new DriverLicenseParser("").parse();
    }
}
