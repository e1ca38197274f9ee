package com.privedor.easychord;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.getkeepsafe.taptargetview.TapTargetView;
import com.privedor.easychord.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way the host does: Robolectric creates App from the manifest and takes
 * MainActivity through create, start, resume and visible; then the main screen is saved as a PNG
 * and its texts are printed. Run with: mvn test -Dtest=StartMain
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartMain {

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Key and mode: " + text(activity, R.id.text_key_mode));
        System.out.println("Tempo:        " + text(activity, R.id.text_bpm));
        for (int row : new int[]{R.id.linear_chord_pick_1, R.id.linear_chord_pick_2}) {
            ViewGroup cards = activity.findViewById(row);
            for (int i = 0; i < cards.getChildCount(); i++) {
                LinearLayout card = (LinearLayout) ((ViewGroup) cards.getChildAt(i)).getChildAt(0);
                System.out.println("Card:         " + switcherText(card.getChildAt(0)) + " / " + switcherText(card.getChildAt(1)));
            }
        }
        RecyclerView sequence = activity.findViewById(R.id.sequence_recycler);
        System.out.println("Sequence:     " + (sequence.getAdapter().getItemCount() - 1) + " chords and the add slot");
        System.out.println("Tutorial up:  " + hasTapTarget(root));
        System.out.println("Screenshot:   " + png.getAbsolutePath());
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String switcherText(View switcher) {
        return ((TextView) ((TextSwitcher) switcher).getCurrentView()).getText().toString();
    }

    private static boolean hasTapTarget(View view) {
        if (view instanceof TapTargetView) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasTapTarget(((ViewGroup) view).getChildAt(i))) return true;
            }
        }
        return false;
    }
}
