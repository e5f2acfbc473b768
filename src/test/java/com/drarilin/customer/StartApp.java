/*
 * Brings up the app in Robolectric at a fixed 360x640dp xhdpi size, gives it time to settle, then
 * renders the window into a bitmap for the screenshot and the text dump.
 */
package com.drarilin.customer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The start: launches MainActivity against the back-end replacement, writes target/screen.png and prints the texts shown. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        launch();
        // Fifty 20 ms sleeps, each followed by idle(), give work off the main thread about a
        // second of wall time, and run on the main looper whatever it posts.
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            idle();
        }
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Erasing to white first means areas the views leave undrawn come out white in the PNG
        // instead of transparent.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png.getAbsolutePath() + "\nTexts shown:\n" + texts(root));
    }
}
