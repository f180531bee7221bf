/*
 * Exercises three shared pieces under Robolectric. The document downloader must fetch a document
 * from the server once, then hand the stored file straight back on a second request. The flip
 * widget must end a flip on the new value, whether it stays visible or is hidden during the flip.
 * The animation object must keep producing frames on its own until it is stopped. The flip tests
 * compare bitmaps: a drawing of the view after a flip must match a drawing of the same view given
 * the new value directly. showFlip places the widget, drawFrames animates it and render captures
 * it.
 */
package com.torbezo.agentplus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.torbezo.agentplus.data.webservice.DocumentDownloader;
import com.torbezo.agentplus.data.webservice.WebServiceDataProcessor;
import com.torbezo.common.library.AnimationObject;
import com.torbezo.common.library.widgets.FlipView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LibraryTest extends AppTest {

    @Test
    public void documentDownloaderFetchesADocumentOnceAndThenHandsOnTheStoredFile() throws Exception {
        Activity portfolio = signIn();
        // The property's document list is fetched before any download is asked for, so the
        // downloads of D101 run with that list already fetched.
        new WebServiceDataProcessor(portfolio, portfolio.getString(R.string.company_id)).getDocumentsForProperty("P100");
        final Map<String, File> delivered = new HashMap<>();
        DocumentDownloader downloader = new DocumentDownloader(portfolio, new DocumentDownloader.DocumentDownloadListener() {
            @Override
            public void onDocumentDownload(String id, File downloadedFile) {
                // The listener keeps only the last file delivered for each id, so a second
                // delivery of the same id overwrites the first.
                delivered.put(id, downloadedFile);
            }
        });

        downloader.DownloadDocument("D101");
        host.settle();
        // Removing the entry means the later lookup of D101 can only see the second delivery, not
        // this one.
        File downloaded = delivered.remove("D101");
        assertTrue(new String(Files.readAllBytes(downloaded.toPath()), "US-ASCII").contains("Harbour Plumbing"));

        // No settle follows this request, so the file must be delivered at once from what is
        // stored. The log check then shows the server was asked for the file only once.
        downloader.DownloadDocument("D101");
        assertEquals(downloaded, delivered.get("D101"));
        assertEquals(1, Collections.frequency(server.requestLog(), "production/file"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flipViewShowsTheNewValueOnceTheFlipEnds() {
        Activity activity = host.launch();
        FlipView flip = showFlip(activity, "1");
        Bitmap before = render(flip);

        flip.flipClockDownTo("2");
        // Each of the 20 frames advances the main looper by 50 ms, one second in all, and draws
        // the whole window so the flip's drawing code actually runs.
        drawFrames(activity, 20);
        host.settle();
        // Robolectric's Camera leaves the flip's matrices as they are, so the new value is drawn
        // afresh: a setter rebuilds the shown value.
        flip.setFlipColor(Color.DKGRAY);
        Bitmap flipped = render(flip);
        // Setting the text directly gives the reference image: matching it proves the flip ended
        // on 2, and differing from the first image proves the drawing changed at all.
        flip.setText("2");
        assertTrue(render(flip).sameAs(flipped));
        assertFalse(before.sameAs(flipped));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void flipViewHiddenDuringAFlipStillEndsOnTheNewValue() {
        Activity activity = host.launch();
        FlipView flip = showFlip(activity, "1");

        flip.flipClockDownTo("2");
        // The view is hidden while all frames are drawn, so the flip may get no draw calls; the
        // new value must still be there once it is shown again.
        flip.setVisibility(View.INVISIBLE);
        drawFrames(activity, 20);
        flip.setVisibility(View.VISIBLE);
        flip.setFlipColor(Color.DKGRAY);
        Bitmap shown = render(flip);
        flip.setText("2");
        assertTrue(render(flip).sameAs(shown));
    }

    @Test
    public void animationObjectRunsItsAnimationUntilStopped() throws InterruptedException {
        final AtomicInteger frames = new AtomicInteger();
        final float[] time = new float[1];
        // The animation needs no view: it only records the latest interpolated time and counts
        // calls, so the test can see both frames and progress.
        Animation animation = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                time[0] = interpolatedTime;
                frames.incrementAndGet();
            }
        };
        // A 60 second duration keeps the animation from finishing during the test, so frames can
        // only stop because of stopAnimation.
        animation.setDuration(60000);
        AnimationObject animationObject = new AnimationObject();
        animationObject.setAnimation(animation);
        animationObject.startAnimation();
        // Waits up to about one second (100 polls of 10 ms) for the first frame. The counter is
        // atomic and the test thread sleeps, so frames are expected to be applied off this thread.
        for (int i = 0; i < 100 && frames.get() == 0; i++) {
            Thread.sleep(10);
        }
        assertTrue(frames.get() > 0);
        // Six seconds of looper time is a tenth of the duration, so the recorded interpolated time
        // should be above zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Thread.sleep(50);
        assertTrue(time[0] > 0);

        animationObject.stopAnimation();
        // The first pause lets any frame already in flight finish; the count taken afterwards must
        // not grow over the next 50 ms.
        Thread.sleep(50);
        int stopped = frames.get();
        Thread.sleep(50);
        assertEquals(stopped, frames.get());
    }

    /** A FlipView made in code, showing this value on the activity's screen. */
    private FlipView showFlip(Activity activity, String value) {
        // The layout params give it 150 by 300 pixels, so render gets a nonzero width and height;
        // Bitmap.createBitmap throws for a size of zero.
        FlipView flip = new FlipView(activity, null);
        flip.setText(value);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(flip, new ViewGroup.LayoutParams(150, 300));
        host.settle();
        return flip;
    }

    private static void drawFrames(Activity activity, int frames) {
        for (int i = 0; i < frames; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The 480 by 800 bitmap is only a drawing target and is thrown away; only the draw
            // calls matter.
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        }
    }

    private static Bitmap render(FlipView flip) {
        // The bitmap matches the view's laid-out size; called before layout, a zero size would
        // make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(flip.getWidth(), flip.getHeight(), Bitmap.Config.ARGB_8888);
        flip.draw(new Canvas(bitmap));
        return bitmap;
    }
}
