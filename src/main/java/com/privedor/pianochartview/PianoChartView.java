package com.privedor.pianochartview;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.privedor.pianochartview.PianoChartAttrs.PianoChartViewStyleable;

/**
 * A piano keyboard of size octaves from a C. Checked keys are filled in the checked colour and
 * carry their label; additional checked keys are filled in their own colour.
 */
public class PianoChartView extends View {
    //Index of the white key at or after each pitch class; a black key sits on that key's left edge
    private static final int[] WHITE_INDEX = {0, 1, 1, 2, 2, 3, 4, 4, 5, 5, 6, 6};
    /**
     * A '1' marks a black pitch class, indexed like WHITE_INDEX from C.
     */
    private static final String BLACK_KEYS = "010100101010";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int checkedKeysColor;
    private int additionalCheckedKeysColor;
    private int darkKeysColor;
    private int lightKeysColor;
    private int size;
    private int[] checkedKeys = {};
    private int[] additionalCheckedKeys = {};
    private String[] namesOfKeys = {};

    public PianoChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The literals carry attr type 0x04; the built resources give attrs another type byte,
        // taken here from the app's R.
        int[] styleable = new int[PianoChartViewStyleable.PianoChartView.length];
        for (int i = 0; i < styleable.length; i++) {
            // 0xff00ffff keeps the package byte and the entry index of each literal and replaces
            // only bits 16 to 23.
            styleable[i] = (PianoChartViewStyleable.PianoChartView[i] & 0xff00ffff)
                    | (com.privedor.easychord.R.attr.size & 0x00ff0000);
        }
        // The indices of the returned array follow PianoChartView, so the PianoChartView_
        // constants below read from it.
        TypedArray a = context.obtainStyledAttributes(attrs, styleable);
        checkedKeysColor = a.getColor(PianoChartViewStyleable.PianoChartView_checkedKeysColor, 0xFF2196F3);
        additionalCheckedKeysColor = a.getColor(PianoChartViewStyleable.PianoChartView_additionalCheckedKeysColor, Color.GRAY);
        darkKeysColor = a.getColor(PianoChartViewStyleable.PianoChartView_darkKeysColor, Color.BLACK);
        lightKeysColor = a.getColor(PianoChartViewStyleable.PianoChartView_lightKeysColor, Color.WHITE);
        // The octave count. onDraw divides the width by 7 * size, so it must be at least 1.
        size = a.getInt(PianoChartViewStyleable.PianoChartView_size, 2);
        int id = a.getResourceId(PianoChartViewStyleable.PianoChartView_checkedKeys, 0);
        if (id != 0) {
            checkedKeys = getResources().getIntArray(id);
        }
        id = a.getResourceId(PianoChartViewStyleable.PianoChartView_additionalCheckedKeys, 0);
        if (id != 0) {
            additionalCheckedKeys = getResources().getIntArray(id);
        }
        id = a.getResourceId(PianoChartViewStyleable.PianoChartView_namesOfKeys, 0);
        if (id != 0) {
            namesOfKeys = getResources().getStringArray(id);
        }
        // The TypedArray is returned to the pool only after every attribute has been read.
        a.recycle();
    }

    /**
     * @param checkedKeys Offsets in semitones from the first C; an empty array clears
     */
    public void setCheckedKeys(int[] checkedKeys) {
        // Must not be null, because onDraw scans it on every frame.
        this.checkedKeys = checkedKeys;
        invalidate();
    }

    /**
     * @param namesOfKeys One label per offset, "" for none
     */
    public void setNamesOfKeys(String[] namesOfKeys) {
        // Indexed by key offset. A shorter array leaves the higher keys unlabelled.
        this.namesOfKeys = namesOfKeys;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A width of 700 with size 2 gives white keys 50 wide and black keys 30 wide.
        float whiteWidth = getWidth() / (7f * size);
        float blackWidth = whiteWidth * 0.6f;
        float height = getHeight();
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(whiteWidth * 0.4f);

        // White keys first, then the black keys on top of them
        for (int pass = 0; pass < 2; pass++) {
            // Pass 0 draws the white keys and pass 1 the black keys. Each pass skips keys of the
            // other colour.
            for (int key = 0; key < 12 * size; key++) {
                boolean black = BLACK_KEYS.charAt(key % 12) == '1';
                if (black != (pass == 1)) {
                    continue;
                }
                // Key 13 (C# of the second octave) gives 1 * 7 + 1 = 8, so it is centred on the
                // left edge of white key 8.
                float x = (key / 12 * 7 + WHITE_INDEX[key % 12]) * whiteWidth;
                float left = black ? x - blackWidth / 2 : x;
                float right = black ? x + blackWidth / 2 : x + whiteWidth;
                // Black keys reach 60% of the height.
                float bottom = black ? height * 0.6f : height;
                boolean checked = contains(checkedKeys, key);

                paint.setStyle(Paint.Style.FILL);
                // Checked wins over additional checked, which wins over the plain key colour.
                paint.setColor(checked ? checkedKeysColor : contains(additionalCheckedKeys, key)
                        ? additionalCheckedKeysColor : black ? darkKeysColor : lightKeysColor);
                canvas.drawRect(left, 0, right, bottom, paint);
                if (!black) {
                    // Only white keys get an outline. It separates adjacent white keys that share
                    // a fill.
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(darkKeysColor);
                    canvas.drawRect(left, 0, right, bottom, paint);
                }
                // Labels are drawn only on checked keys. A null entry or an index past the array
                // is skipped.
                if (checked && key < namesOfKeys.length && namesOfKeys[key] != null) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(lightKeysColor);
                    // The text sits 0.3 white-key widths above the bottom of the key.
                    canvas.drawText(namesOfKeys[key], (left + right) / 2, bottom - whiteWidth * 0.3f, paint);
                }
            }
        }
    }

    /**
     * A linear scan. An empty array gives false, and duplicate entries do no harm.
     */
    private static boolean contains(int[] keys, int key) {
        for (int k : keys) {
            if (k == key) {
                return true;
            }
        }
        return false;
    }
}
