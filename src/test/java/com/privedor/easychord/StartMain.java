package com.privedor.easychord;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.privedor.easychord.main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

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
        MainActivity activity = Screen.start();

        View root = activity.getWindow().getDecorView();
        // The bitmap matches the laid-out decor view. NATIVE graphics mode makes draw() produce
        // real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which under Maven is the project root.
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Key and mode: " + Screen.text(activity, R.id.text_key_mode));
        System.out.println("Tempo:        " + Screen.text(activity, R.id.text_bpm));
        for (int i = 0; i < 8; i++) {
            System.out.println("Card " + i + ":       " + Screen.cardText(activity, i, 0) + " / " + Screen.cardText(activity, i, 1));
        }
        RecyclerView sequence = activity.findViewById(R.id.sequence_recycler);
        // One adapter item is always the add slot, so it is not counted as a chord.
        System.out.println("Sequence:     " + (sequence.getAdapter().getItemCount() - 1) + " chords and the add slot");
        // The tutorial is up exactly when a tap target sits in the view tree.
        System.out.println("Tutorial up:  " + (Screen.tapTarget(root) != null));
        System.out.println("Screenshot:   " + png.getAbsolutePath());
    }
}
