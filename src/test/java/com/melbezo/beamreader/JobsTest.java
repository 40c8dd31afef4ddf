/*
 * Drives the reader app under Robolectric the way a user would, one job per test. Each test builds
 * an activity, clicks views and menu items, and sends touches. It then waits on background work
 * through idleUntil, which advances the main looper, draws the page view and sleeps until a
 * condition holds. setUp empties the test folder and writes a three-page sample through
 * Pdfs.write. open() does the app's one-time setup by hand and resets the static state shared with
 * the app, so one reader does not leak into the next. exits() turns System.exit into an exception
 * so an exit with status 0 can be checked.
 */
package com.melbezo.beamreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** One test a job, started the way a user starts it. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Folder every test writes its PDFs to; setUp deletes its entries before each test.
     */
    static final String DIR = "/sdcard/bt-jobs";
    static final String SAMPLE = DIR + "/sample.pdf";
    /**
     * The Open activity that tearDown still has to finish and destroy; tests that destroy it
     * themselves set it to null so it is not destroyed twice.
     */
    ActivityController<Open> controller;

    @Before
    public void setUp() throws Exception {
        // Static flags survive between tests in one run: closing sets Open.closing, and setupDone
        // must start false so demoExpiryStaysInForce meets the real startup.
        Open.closing = false;
        Open.setupDone = false;
        // listFiles returns null while the folder does not exist yet, as on the first run, so an
        // empty array takes its place.
        for (File file : new File(DIR).listFiles() == null ? new File[0] : new File(DIR).listFiles()) {
            file.delete();
        }
        // With extras on, the sample carries the two page-one links and the outline that links and
        // bookmarks rely on; three pages give the "1 of 3" titles.
        Pdfs.write(SAMPLE, Pdfs.HELVETICA, true, "Page one alpha", "Page two beta", "Page three gamma");
    }

    @After
    public void tearDown() {
        // Null when the test never started Open through a controller or already destroyed it.
        if (controller != null) {
            controller.get().finish();
            controller.destroy();
        }
    }

    /** Idles the main looper and, as the screen would, draws the page view each round. */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 400 rounds, each advancing the looper clock 20 ms and sleeping 20 ms of real
        // time, so about 8 s of each before the test fails.
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            PDFView view = ReaderPanel.pdfView;
            // A view not yet laid out has zero width, and Bitmap.createBitmap rejects a zero size,
            // so the view is drawn only once measured.
            if (view != null && view.getWidth() > 0) {
                view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            if (done.getAsBoolean()) {
                return;
            }
            // Idling the looper only runs main-thread messages; the real sleep gives worker
            // threads time to finish rendering or loading.
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /** The test does what the one-time setup would, so it begins behind the demo check. */
    Open open(String path, boolean agreed) {
        // Cleared so page() waits for this activity's view rather than finding one left by an
        // earlier Open.
        Open.viewHandler = null;
        ReaderPanel.pdfView = null;
        AgreementStore.init(RuntimeEnvironment.getApplication());
        Open.setupDone = true;
        // The working folders the one-time setup would create: textView reads
        // /sdcard/tmp/page.html and the font test installs into /sdcard/.br.
        new File("/sdcard/.br/tmp").mkdirs();
        new File("/sdcard/tmp").mkdirs();
        // Left unagreed, the licence panel shows first, as licenceAgreement expects.
        if (agreed) {
            AgreementStore.setAgreed();
        }
        // An "exit" of false keeps the activity's destruction from ending the process; closing
        // removes the extra to see the exit happen.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(path))).putExtra("exit", false);
        // setup() takes the activity through create, start and resume, so its layout and first
        // load are under way on return.
        controller = Robolectric.buildActivity(Open.class, intent).setup();
        return controller.get();
    }

    /**
     * Waits until the given page (numbered from 1) is current, has a bitmap, and has no render or
     * page load pending, then returns the shared view.
     */
    static PDFView page(int page) throws InterruptedException {
        idleUntil(() -> ReaderPanel.pdfView != null && ReaderPanel.pdfView.currentPage == page
                && ReaderPanel.pdfView.pageBitmap != null && ReaderPanel.pdfView.renderIdle
                && !ReaderPanel.pdfView.pageLoading);
        return ReaderPanel.pdfView;
    }

    static String dialogMessage() {
        // Latest dialog shown anywhere in the run, or null when none has been shown.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta keys, which is all the view's touch
        // handling reads here.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    /**
     * Drags in steps of dy until a page turn starts (a fast render may end its first phase
     * between two steps), then comes to rest and lifts once the view takes touches again (it
     * drops them while the new page has no bitmap).
     */
    static void drag(PDFView view, int dy) throws InterruptedException {
        touch(view, MotionEvent.ACTION_DOWN, 100, 200);
        int page = view.currentPage;
        int y = 200;
        // At most 59 moves; the loop stops as soon as a turn starts or the page has already
        // changed. With dy = -30 the finger goes 200, 170, 140 and on, which pageView expects to
        // reach the next page, while dy = 30 goes back.
        for (int i = 1; i < 60 && !view.pageLoading && view.currentPage == page; i++) {
            y = 200 + i * dy;
            touch(view, MotionEvent.ACTION_MOVE, 100, y);
        }
        // Waits up to 200 times 10 ms, 2 s, for the new page's bitmap, since until then the view
        // ignores touches.
        for (int i = 0; i < 200 && view.pageBitmap == null; i++) {
            Thread.sleep(10);
        }
        // A last move one pixel on and a lift at the same point end the gesture at rest.
        touch(view, MotionEvent.ACTION_MOVE, 100, y + 1);
        touch(view, MotionEvent.ACTION_UP, 100, y + 1);
    }

    /**
     * Runs the action and passes only if it calls System.exit with status 0; returning normally
     * fails the test.
     */
    static void exits(Runnable action) {
        SecurityManager before = System.getSecurityManager();
        // A manager that allows every permission but turns any exit into a SecurityException
        // carrying the status, so the JVM running the tests keeps going.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            action.run();
            // fail throws an AssertionError, not a SecurityException, so the catch below does not
            // swallow it.
            fail("no exit");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // Restored even when the assertion fails, so later tests and the runner can exit
            // normally.
            System.setSecurityManager(before);
        }
    }

    @Test
    public void browseFiles() throws Exception {
        // An empty subfolder so the listing shows a folder before the PDF.
        new File(DIR + "/sub").mkdirs();
        FileList list = Robolectric.buildActivity(FileList.class).setup().get();
        FileListAdapter adapter = (FileListAdapter) list.getListAdapter();
        // Names carry a leading space; row 0 leads back to the card root.
        assertEquals(" <SD Card Root>", adapter.getEntry(0).name);
        int row = 0;
        // Scans the root listing for the test folder's row.
        while (!adapter.getEntry(row).path.equals(DIR)) {
            row++;
        }
        // Clicking a folder row replaces the listing with that folder's entries.
        shadowOf(list.getListView()).performItemClick(row);
        assertEquals(" sub", adapter.getEntry(1).name);
        assertEquals(" sample.pdf", adapter.getEntry(2).name);
        // Clicking the PDF row starts Open on its file URI with "exit" false.
        shadowOf(list.getListView()).performItemClick(2);
        Intent started = shadowOf(list).getNextStartedActivity();
        assertEquals(Open.class.getName(), started.getComponent().getClassName());
        assertEquals(Uri.fromFile(new File(SAMPLE)), started.getData());
        assertFalse(started.getBooleanExtra("exit", true));
        list.onMenuItemSelected(0, new RoboMenuItem(R.id.aboutMenu));
        assertEquals(AboutActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
        // Back is consumed and moves up one level, so the row found earlier again points under
        // /sdcard.
        assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals("/sdcard", adapter.getEntry(row).path.substring(0, 7));
        // Back again from there ends the process with status 0.
        exits(() -> list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void demoExpiryStaysInForce() {
        // Built without open(), so setupDone stays false and the real startup with its demo check
        // runs.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(SAMPLE))).putExtra("exit", false);
        controller = Robolectric.buildActivity(Open.class, intent).setup();
        assertEquals("This demo version has expired.", dialogMessage());
        // The reader layout is not shown and setup is not marked done.
        assertNull(controller.get().findViewById(R.id.ScrollView));
        assertFalse(Open.setupDone);
        assertTrue(AgreementStore.isExpired());
    }

    @Test
    public void licenceAgreement() throws Exception {
        Open activity = open(SAMPLE, false);
        // Until the user agrees, the licence panel shows the bundled licence page and the about
        // panel is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.LicensePanel).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.AboutPanel).getVisibility());
        assertEquals("file:///android_asset/license.html",
                shadowOf((WebView) activity.findViewById(R.id.license_wv)).getLastLoadedUrl());
        // Declining ends the process with status 0.
        exits(() -> activity.findViewById(R.id.DeclineButton).performClick());
        // Agreeing records the choice and goes on to load the document; the title then reads page,
        // count and file name.
        activity.findViewById(R.id.AgreeButton).performClick();
        assertTrue(AgreementStore.isAgreed());
        page(1);
        assertEquals("1 of 3 - sample.pdf", activity.getTitle().toString());
    }

    @Test
    public void passwordDocument() throws Exception {
        File locked = new File(DIR + "/locked.pdf");
        // The test resource is a one-page document locked with the password "secret".
        Files.copy(getClass().getResourceAsStream("/locked.pdf"), locked.toPath(),
                java.nio.file.StandardCopyOption.REPLACE_EXISTING);
        Open activity = open(locked.getPath(), true);
        // The password dialog appears only after the document is opened in the background.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Encryption", shadowOf(dialog).getTitle().toString());
        ((EditText) dialog.findViewById(R.id.password_edit)).setText("wrong");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the toast and the finish that the wrong password posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // Destroyed here because the next open() overwrites the controller field.
        controller.destroy();

        activity = open(locked.getPath(), true);
        // The first dialog stays the latest one until the new activity shows its own, so the wait
        // is for a different instance.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != dialog);
        AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) second.findViewById(R.id.password_edit)).setText("secret");
        second.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page(1);
        assertEquals("1 of 1 - locked.pdf", activity.getTitle().toString());
    }

    @Test
    public void pageView() throws Exception {
        Open activity = open(SAMPLE, true);
        PDFView view = page(1);
        assertEquals("1 of 3 - sample.pdf", activity.getTitle().toString());
        // Scans the pixels until one is not white, which shows that text was drawn on the page.
        boolean ink = false;
        for (int x = 0; x < view.pageBitmap.getWidth() && !ink; x++) {
            for (int y = 0; y < view.pageBitmap.getHeight() && !ink; y++) {
                ink = view.pageBitmap.getPixel(x, y) != Color.WHITE;
            }
        }
        assertTrue(ink);
        // An upward drag turns to page 2 and a downward one back to page 1.
        drag(view, -30);
        page(2);
        assertEquals("2 of 3 - sample.pdf", activity.getTitle().toString());
        drag(view, 30);
        page(1);

        // Ended before open() clears the statics for the next activity.
        controller.get().finish();
        controller.destroy();
        File broken = new File(DIR + "/broken.pdf");
        // Bytes that are not a PDF make the open fail: a toast shows and the activity finishes.
        Files.write(broken.toPath(), "not a PDF".getBytes());
        Open failed = open(broken.getPath(), true);
        idleUntil(failed::isFinishing);
        assertEquals("Error opening file.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goToPage() throws Exception {
        Open activity = open(SAMPLE, true);
        page(1);
        // Go-to-page through the inline chooser: its button shows an entry row labelled with the
        // page range.
        ChangePageView chooser = Open.viewHandler.pageChanger;
        chooser.chooserButton.performClick();
        assertEquals(View.VISIBLE, chooser.pageTextLayout.getVisibility());
        assertEquals("Page (1 to 3)", chooser.pageTextView.getText().toString());
        chooser.pageEditText.setText("3");
        chooser.okPageButton.performClick();
        page(3);
        // After OK the row hides again.
        assertEquals(View.GONE, chooser.pageTextLayout.getVisibility());
        chooser.chooserButton.performClick();
        // When reopened, the field holds the current page, 3.
        assertEquals("3", chooser.pageEditText.getText().toString());
        chooser.pageEditText.setText("2");
        // Enter in the field submits like OK.
        chooser.pageEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        page(2);
        // Dialog id 1 asks for a page number in the same range.
        activity.showDialog(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Page Number (1 to 3)", ((TextView) dialog.findViewById(R.id.gotopage_view)).getText().toString());
        ((EditText) dialog.findViewById(R.id.gotopage_edit)).setText("1");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        page(1);
    }

    @Test
    public void zoom() throws Exception {
        Open activity = open(SAMPLE, true);
        PDFView view = page(1);
        // Zoom at which the first page was shown, the baseline for the checks below.
        float fit = view.zoom;
        int w = view.getWidth();
        int h = view.getHeight();
        // A tap near the bottom right corner, then, 400 ms later, a drag along the bottom from the
        // middle to three quarters across must lift the zoom above 1.5 times the baseline.
        touch(view, MotionEvent.ACTION_DOWN, w - 20, h - 20);
        touch(view, MotionEvent.ACTION_UP, w - 20, h - 20);
        Thread.sleep(400);
        touch(view, MotionEvent.ACTION_DOWN, w / 2, h - 40);
        touch(view, MotionEvent.ACTION_MOVE, w * 3 / 4, h - 40);
        touch(view, MotionEvent.ACTION_UP, w * 3 / 4, h - 40);
        idleUntil(() -> view.zoom > fit * 1.5f);
        // After the zoom menu item and an 800 ms pause, a drag the other way along the same row
        // must leave the zoom above that mark.
        shadowOf(activity).clickMenuItem(R.id.zoomMenu);
        Thread.sleep(800);
        touch(view, MotionEvent.ACTION_DOWN, w / 2, h - 40);
        touch(view, MotionEvent.ACTION_MOVE, 40, h - 40);
        touch(view, MotionEvent.ACTION_UP, 40, h - 40);
        // A condition that is always true runs one looper round and one draw.
        idleUntil(() -> true);
        assertTrue(view.zoom > fit * 1.5f);
    }

    /** Taps just inside a link's bottom right corner, where drawPages drew it. */
    static void tap(PDFView view, LinkInfo link) {
        // Link rectangles scale by the zoom and shift by the render offset into view pixels;
        // taking off 3 pixels puts the tap inside the rectangle.
        float x = link.right * view.zoom + view.renderOffsetX - 3;
        float y = link.bottom * view.zoom + view.renderOffsetY - 3;
        touch(view, MotionEvent.ACTION_DOWN, x, y);
        touch(view, MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void links() throws Exception {
        Open activity = open(SAMPLE, true);
        PDFView view = page(1);
        // Page 1 of the sample has two link annotations.
        assertEquals(2, view.links.length);
        // The web link has no target page (0); the internal one targets page 3, the last page.
        LinkInfo web = view.links[0].page == 0 ? view.links[0] : view.links[1];
        LinkInfo internal = view.links[0].page == 0 ? view.links[1] : view.links[0];
        assertEquals(3, internal.page);
        tap(view, web);
        // Runs the click handler, which starts a view intent on the link's address.
        shadowOf(Looper.getMainLooper()).idle();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://example.com/", browser.getDataString());
        tap(view, internal);
        page(3);
        // The internal jump leaves one entry in the link history and the view at its left edge.
        assertEquals(1, view.linkHistory.size());
        assertEquals(0f, view.scrollX, 0f);
    }

    @Test
    public void find() throws Exception {
        Open activity = open(SAMPLE, true);
        PDFView view = page(1);
        // The find menu item shows the find panel.
        shadowOf(activity).clickMenuItem(R.id.findMenu);
        TransparentPanel panel = Open.findPanel;
        assertEquals(View.VISIBLE, panel.getVisibility());
        panel.findEditText.setText("gamma");
        // Next searches forward from page 1; "gamma" is only on page 3.
        panel.nextButton.performClick();
        page(3);
        // Waits for the highlight and for the search dialog to close.
        idleUntil(() -> view.foundLink != null && !view.searchDialog.isShowing());
        // The highlight sits on "gamma" (from 113 pt across, 37 pt down) at the page's 150 dpi.
        assertTrue(view.foundLink.left > 200 && view.foundLink.left < 270);
        assertTrue(view.foundLink.top > 60 && view.foundLink.top < 95);
        panel.findEditText.setText("alpha");
        // Back searches backward and finds "alpha" on page 1.
        panel.backButton.performClick();
        page(1);
        // A word found on no page gives a toast and leaves the page unchanged.
        panel.findEditText.setText("delta");
        panel.nextButton.performClick();
        idleUntil(() -> "No matches were found".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, view.currentPage);
        // Back in the field hides the panel.
        panel.findEditText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void bookmarks() throws Exception {
        Open activity = open(SAMPLE, true);
        PDFView view = page(1);
        shadowOf(activity).clickMenuItem(R.id.bookmarksMenu);
        // The bookmarks screen is started once the outline is read in the background.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BookmarksActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric records the start without running it, so the test builds the activity from
        // the same intent.
        BookmarksActivity bookmarks = Robolectric.buildActivity(BookmarksActivity.class, intent).setup().get();
        SectionListView list = bookmarks.bookmarkList;
        // Two rows: Chapter 1 and Chapter 2, with Section 1.1 under Chapter 1 not among the
        // visible rows.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Chapter 2", ((TreeNodeView) list.getAdapter().getItem(1)).label.getText().toString());
        // Clicking Chapter 2 closes the list and the reader moves to page 3.
        shadowOf(list).performItemClick(1);
        assertTrue(bookmarks.isFinishing());
        page(3);

        controller.get().finish();
        controller.destroy();
        // A document without an outline.
        Open other = open(Pdfs.write(DIR + "/plain.pdf", Pdfs.HELVETICA, false, "No outline").getPath(), true);
        page(1);
        shadowOf(other).clickMenuItem(R.id.bookmarksMenu);
        // Instead of starting the list, the reader only shows a toast.
        idleUntil(() -> "No bookmarks found in this document".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void textView() throws Exception {
        Open activity = open(SAMPLE, true);
        page(1);
        // The text menu item converts the page to HTML in /sdcard/tmp/page.html and shows it in
        // the text panel; busy clears once that is done.
        shadowOf(activity).clickMenuItem(R.id.textMenu);
        PageControlPanel text = Open.viewHandler.textPanel;
        idleUntil(() -> !text.busy);
        assertEquals("file:///sdcard/tmp/page.html", shadowOf(text.webView).getLastLoadedUrl());
        assertTrue(new String(Files.readAllBytes(new File("/sdcard/tmp/page.html").toPath())).contains("Page one alpha"));
        // While the text panel shows, the same menu item is titled "PDF View".
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals("PDF View", menu.findItem(R.id.textMenu).getTitle().toString());
        // Two quick clicks on next advance one page only: the panel ends on page 2, and the title
        // follows.
        text.nextButton.performClick();
        text.nextButton.performClick();
        idleUntil(() -> !text.busy);
        assertEquals(2, text.getPage());
        assertEquals("2 of 3 - sample.pdf", activity.getTitle().toString());
        assertTrue(new String(Files.readAllBytes(new File("/sdcard/tmp/page.html").toPath())).contains("Page two beta"));
        // The toolbar shows after the clicks, and the panel's inactivity watcher hides it once a
        // few seconds pass without use.
        assertEquals(View.VISIBLE, text.toolbar.getVisibility());
        Thread.sleep(3300);
        idleUntil(() -> text.toolbar.getVisibility() == View.GONE);
        // The same menu item returns to the page view, and its title goes back to "Text View".
        shadowOf(activity).clickMenuItem(R.id.textMenu);
        assertEquals(View.GONE, text.getVisibility());
        page(2);
        activity.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals("Text View", menu.findItem(R.id.textMenu).getTitle().toString());

        // Another file opened meanwhile reuses the panel; its text view shows the new file.
        File other = Pdfs.write(DIR + "/other.pdf", Pdfs.HELVETICA, false, "Other one", "Other two");
        Open second = Robolectric.buildActivity(Open.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(other)).putExtra("exit", false)).setup().get();
        page(1);
        shadowOf(second).clickMenuItem(R.id.textMenu);
        // The same panel instance is reused, so its busy flag is watched again.
        idleUntil(() -> !text.busy);
        assertEquals("1 of 2 - other.pdf", second.getTitle().toString());
    }

    @Test
    public void saveCopy() throws Exception {
        // Saving copies into /sdcard; both possible targets are removed before and after the test.
        File copy = new File("/sdcard/sample.pdf");
        File second = new File("/sdcard/Copy of sample.pdf");
        copy.delete();
        second.delete();
        Open activity = open(SAMPLE, true);
        page(1);
        shadowOf(activity).clickMenuItem(R.id.saveMenu);
        // The first save writes a byte-identical copy under the original name.
        assertEquals("File has been saved to /sdcard/sample.pdf", dialogMessage());
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File(SAMPLE).toPath()), Files.readAllBytes(copy.toPath())));
        // With that name taken, the next save writes "Copy of sample.pdf".
        shadowOf(activity).clickMenuItem(R.id.saveMenu);
        assertEquals("File has been saved to /sdcard/Copy of sample.pdf", dialogMessage());
        assertEquals(copy.length(), second.length());
        // With the source gone, saving reports an error.
        new File(SAMPLE).delete();
        shadowOf(activity).clickMenuItem(R.id.saveMenu);
        assertEquals("Error saving file.", dialogMessage());
        copy.delete();
        second.delete();
    }

    @Test
    public void missingFontIsInstalled() throws Exception {
        // Local server on a free port that serves files from stubs/downloads by request path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-element array so the handler lambda can clear the flag.
        boolean[] broken = {true};
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(new File("stubs/downloads" + exchange.getRequestURI().getPath()).toPath());
            if (broken[0]) {
                // The first download breaks off halfway.
                broken[0] = false;
                // A length of 0 asks for a chunked reply with no declared size, so the client
                // learns of the break only when the connection drops.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body, 0, body.length / 2);
                exchange.getResponseBody().flush();
                throw new java.io.IOException("connection lost");
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Points the app's downloads at the local server.
        System.setProperty("beamreader.downloads", "http://127.0.0.1:" + server.getAddress().getPort());
        // Each case gives the font definition, the font file the install must produce, and the
        // archive served for it.
        String[][] cases = {{Pdfs.MISSING_FONT, "UnicodeFont.otf", "unicode-font.zip"},
            {Pdfs.CID_FONT, "UnicodeCID.otf", "unicode.zip"}};
        try {
            for (String[] c : cases) {
                File font = new File("/sdcard/.br/" + c[1]);
                // Removed so the document needs the install.
                font.delete();
                open(Pdfs.write(DIR + "/font.pdf", c[0], false, "Needs a font").getPath(), true);
                // Opening warns about the missing font; the positive button starts the download.
                idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
                AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
                assertEquals("Warning", shadowOf(warning).getTitle().toString());
                warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Waits until the font file exists and the progress dialog has closed.
                idleUntil(() -> font.exists() && !ReaderPanel.pdfView.progressDialog.isShowing());
                // The broken download is not unpacked; the install runs again and the font is whole.
                try (java.util.zip.ZipFile zip = new java.util.zip.ZipFile("stubs/downloads/" + c[2])) {
                    // The installed file must match the archive entry's uncompressed size.
                    assertEquals(zip.getEntry(c[1]).getSize(), font.length());
                }
                page(1);
                // After the page renders, the latest dialog is still the progress dialog, so no
                // new warning appeared.
                Thread.sleep(300);
                idleUntil(() -> true);
                assertEquals(ReaderPanel.pdfView.progressDialog, ShadowAlertDialog.getLatestAlertDialog());
                controller.get().finish();
                controller.destroy();
                // Already destroyed, so tearDown must skip it.
                controller = null;
                font.delete();
                // Clears the recorded dialogs so the next case waits for its own warning.
                ShadowAlertDialog.reset();
            }
            // No downloaded archive is left behind in /sdcard/.br.
            assertEquals(0, new File("/sdcard/.br").list((dir, name) -> name.endsWith(".zip")).length);
        } finally {
            // The server stops even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void about() {
        // About opens on the about panel with the licence hidden.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals(View.VISIBLE, about.findViewById(R.id.AboutPanel).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.LicensePanel).getVisibility());
        // The link text starts an activity on the site's address.
        about.findViewById(R.id.SlgLinkTextView).performClick();
        assertEquals("http://www.vendor.example", shadowOf(about).getNextStartedActivity().getDataString());
        // The licence text swaps the panels and loads the bundled licence page.
        about.findViewById(R.id.LicenseTextView).performClick();
        assertEquals(View.VISIBLE, about.findViewById(R.id.LicensePanel).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.AboutPanel).getVisibility());
        WebView license = about.findViewById(R.id.license_wv);
        assertEquals("file:///android_asset/license.html", shadowOf(license).getLastLoadedUrl());
        // What View.dispatchKeyEvent does with a key for the focused web view.
        View.OnKeyListener back = ReflectionHelpers.getField(ReflectionHelpers.getField(license, "mListenerInfo"), "mOnKeyListener");
        // Back on the licence page returns to the about panel.
        assertTrue(back.onKey(license, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.VISIBLE, about.findViewById(R.id.AboutPanel).getVisibility());
        assertEquals(View.GONE, about.findViewById(R.id.LicensePanel).getVisibility());
    }

    @Test
    public void closing() throws Exception {
        Open activity = open(SAMPLE, true);
        PDFView view = page(1);
        // Captured before destroy so the test can check that both threads end.
        Thread poll = Open.viewHandler.pollThread;
        Thread watcher = Open.viewHandler.textPanel.inactivityWatcher;
        // Without the extra, destroying the finishing activity ends the process with status 0.
        activity.getIntent().removeExtra("exit");
        activity.finish();
        // Cleared so tearDown does not destroy it a second time.
        ActivityController<Open> closing = controller;
        controller = null;
        exits(() -> closing.destroy());
        // Each thread gets up to 1 s to end.
        poll.join(1000);
        watcher.join(1000);
        assertFalse(poll.isAlive() || watcher.isAlive());
        // The page view drops its document and the app marks itself as closing.
        assertNull(view.document);
        assertTrue(Open.closing);
    }

    @Test
    public void registrationAndMain() {
        // Registration shows the three name and email fields.
        Activity registration = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        assertTrue(registration.findViewById(R.id.FirstEditText) instanceof EditText);
        assertTrue(registration.findViewById(R.id.LastEditText) instanceof EditText);
        assertTrue(registration.findViewById(R.id.EmailEditText) instanceof EditText);
        Activity main = Robolectric.buildActivity(Main.class).setup().get();
        // Main sets no content of its own.
        assertEquals(0, ((ViewGroup) main.findViewById(android.R.id.content)).getChildCount());
    }
}
