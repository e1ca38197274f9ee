/*
 * Holds, as constants, the attribute indexes and the attribute id array for the PianoChartView
 * styleable.
 */
package com.privedor.pianochartview;

public final class PianoChartAttrs {
    public static final class PianoChartViewStyleable {
        /**
         * Each index constant selects one entry of the PianoChartView array, so 0 to 7 match its
         * eight values in order. Changing either side requires changing the other.
         */
        public static final int PianoChartView_additionalCheckedKeys = 0;
        public static final int PianoChartView_additionalCheckedKeysColor = 1;
        public static final int PianoChartView_checkedKeys = 2;
        public static final int PianoChartView_checkedKeysColor = 3;
        public static final int PianoChartView_darkKeysColor = 4;
        public static final int PianoChartView_lightKeysColor = 5;
        public static final int PianoChartView_namesOfKeys = 6;
        public static final int PianoChartView_size = 7;
        public static final int[] PianoChartView = {2130968610, 2130968611, 2130968669, 2130968670, 2130968731, 2130968820, 2130968881, 2130968930};
    }
}
