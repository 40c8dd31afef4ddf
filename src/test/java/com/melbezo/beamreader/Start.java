/*
 * Launches FileList, or Open with a VIEW intent for the file named by the pdf system property, and
 * lets the main looper run for about four seconds. It then prints the title, any showing dialog,
 * the latest toast and, for a list activity, each row's two texts. Finally it draws the window
 * into a bitmap and writes it as a PNG to the path in the shot property, by default
 * target/start.png.
 */
package com.melbezo.beamreader;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric, the app's host here, starts the real activity as Android would and this
 * prints what it shows and saves a screenshot. FileList by default; with -Dpdf=PATH, Open with a
 * VIEW intent for that file and extra exit=false, as FileList sends it. Not a test of the suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    @Test
    public void start() throws Exception {
        String pdf = System.getProperty("pdf", "");
        Activity activity;
        if (pdf.isEmpty()) {
            activity = Robolectric.buildActivity(FileList.class).setup().get();
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(pdf))).putExtra("exit", false);
            activity = Robolectric.buildActivity(Open.class, intent).setup().get();
        }
        // Forty rounds of idling plus a 100 ms sleep give background loading about four seconds to
        // post its results before anything is read.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("Title: " + activity.getTitle());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog: " + shadowOf(dialog).getMessage());
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
        }
        if (activity instanceof ListActivity) {
            ListView list = ((ListActivity) activity).getListView();
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Each row is built fresh from the adapter with no recycled view, so it is read
                // even if never laid out on screen.
                View row = list.getAdapter().getView(i, null, list);
                System.out.println("Row: " + ((TextView) row.findViewById(R.id.text)).getText()
                        + " | " + ((TextView) row.findViewById(R.id.subText)).getText());
            }
        }
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; native graphics mode lets draw produce
        // real pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        String path = System.getProperty("shot", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + path);
    }
}
