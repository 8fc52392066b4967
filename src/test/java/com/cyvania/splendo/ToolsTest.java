/*
 * Checks two number and text helpers from the kernel and util packages, and the drop-down text
 * size of SaSpinnerAdapter at a set screen density.
 */
package com.cyvania.splendo;

import android.widget.TextView;

import com.cyvania.kernel.SaSpinnerAdapter;
import com.cyvania.kernel.SaSpinnerPair;
import com.cyvania.kernel.tools.NumberTool;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.util.ArrayList;

import app.util.TextUtil;

import static org.junit.Assert.*;

public class ToolsTest extends TestBase {

    @Test
    public void md5HexAndFractionsKeepTheirZeros() {
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", new TextUtil().computeMd5(""));
        // With 2 digits, 3.05 keeps its inner zero, while 3.001 rounds to 3.00 and its trailing
        // zeros and point are dropped, leaving "3".
        assertEquals("3.05", new NumberTool().getFloatClearZeros(3.05f, 2));
        assertEquals("3", new NumberTool().getFloatClearZeros(3.001f, 2));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void spinnerDropDownTextIsTwelveSp() {
        MainActivity act = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<SaSpinnerPair> values = new ArrayList<>();
        values.add(new SaSpinnerPair(1, "One"));
        TextView tv = (TextView) new SaSpinnerAdapter(0, values, act).getDropDownView(0, null, null);
        // The expected size is 12 sp converted to pixels with the density's scaledDensity (24 px
        // at xhdpi with the default font scale), within 0.01.
        assertEquals(12 * act.getResources().getDisplayMetrics().scaledDensity, tv.getTextSize(), 0.01f);
    }
}
