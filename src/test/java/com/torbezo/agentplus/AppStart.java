/*
 * Launches the app once through Host and walks the decor view tree, printing each visible,
 * laid-out TextView's text, or its hint in brackets when the text is empty. It then draws the
 * decor view into an ARGB bitmap and writes it as a PNG; native graphics mode makes the drawing
 * produce real pixels.
 */
package com.torbezo.agentplus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The app's start: the launcher activity, with the stub web service up and the host's part
 * played. It prints the texts on screen and saves the screen as target/screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws IOException {
        Activity activity = new Host().launch();
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(screen);
        save(screen, new File("target/screen.png"));
    }

    static void printTexts(View view) {
        // A hidden view ends the walk for its whole subtree, since the children of a view that
        // isn't visible are not on screen either.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Width 0 skips text views that were never laid out.
        if (view instanceof TextView && view.getWidth() > 0) {
            TextView text = (TextView) view;
            System.out.println("  " + view.getClass().getSimpleName() + ": "
                    + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    static void save(View view, File file) throws IOException {
        // The bitmap takes the decor view's laid-out size; a size of zero would make createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
