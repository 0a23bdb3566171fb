/*
 * Checks two rules of IabResult. Its message falls back to the response-code description when none
 * or only blanks are given, and only code 0 counts as success.
 */
package anti.rain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import anti.rain.util.IabHelper;
import anti.rain.util.IabResult;

import org.junit.Test;

public class IabResultTest {

    @Test
    public void messageIsCodeDescriptionUnlessOneIsGiven() {
        String desc = IabHelper.getResponseDesc(3);
        assertEquals(desc, new IabResult(3, null).getMessage());
        assertEquals(desc, new IabResult(3, "  ").getMessage());
        // A real message keeps the description as a suffix, giving "No store (response: 3: billing
        // unavailable)".
        assertEquals("No store (response: " + desc + ")", new IabResult(3, "No store").getMessage());
    }

    @Test
    public void onlyZeroIsSuccess() {
        assertTrue(new IabResult(0, "").isSuccess());
        assertTrue(new IabResult(7, "").isFailure());
        assertTrue(new IabResult(-1001, "").isFailure());
    }
}
