/*
 * Checks that PianoChartAttrs' literal styleable ids match the built R.attr ids in order, apart
 * from the type byte.
 */
package com.privedor.pianochartview;

import com.privedor.easychord.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class PianoChartAttrsTest {

    /** The built attr ids equal PianoChartAttrs' literals with the type byte of the built R.attr. */
    @Test
    public void builtAttrIdsMatchLiteralsButTypeByte() {
        int[] built = {R.attr.additionalCheckedKeys, R.attr.additionalCheckedKeysColor, R.attr.checkedKeys, R.attr.checkedKeysColor,
                R.attr.darkKeysColor, R.attr.lightKeysColor, R.attr.namesOfKeys, R.attr.size};
        int[] literals = PianoChartAttrs.PianoChartViewStyleable.PianoChartView;
        assertEquals(built.length, literals.length);
        for (int i = 0; i < built.length; i++) {
            // The mask 0xff00ffff keeps a literal's package and entry bits, and R.attr.size
            // supplies the type bits from the build.
            assertEquals((literals[i] & 0xff00ffff) | (R.attr.size & 0x00ff0000), built[i]);
        }
    }
}
