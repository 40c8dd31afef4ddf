/*
 * Robolectric tests that pin down rules the app relies on: page-number entry in ChangePageView and
 * the go-to-page dialog, file names taken from URIs, the two stored agreement flags, one-shot
 * background tasks, the section tree list, the zoom slider's mapping and the folders-then-PDFs
 * file list. Shared helpers build a set-up activity, read and clear the latest alert, and pump the
 * main looper until a condition holds. Each test drives the views directly and checks what they
 * report back through recording listeners or overrides.
 */
package com.melbezo.beamreader;

import static org.junit.Assert.*;
import static android.view.KeyEvent.*;
import static android.view.View.MeasureSpec.*;
import static com.melbezo.beamreader.AgreementStore.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.view.*;
import android.widget.*;
import java.io.File;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

/** Rules the app's jobs rest on: page checks, file names, flags, tasks, trees, zoom, file list. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * Exact alert text expected for every rejected page entry; steps compare against it verbatim.
     */
    static final String BAD = "Please enter valid page number.";

    /**
     * setup() runs the activity through create, start and resume before any views are inflated
     * against it.
     */
    static Activity activity() { return Robolectric.buildActivity(Activity.class).setup().get(); }

    /** Latest alert's message since the last call, or null. */
    static String alert() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Reset after reading, so a later call returns null unless a new dialog was raised since.
        ShadowAlertDialog.reset();
        return d == null ? null : String.valueOf(shadowOf(d).getMessage());
    }

    /**
     * Polls at most 300 times, idling the main looper and sleeping 10 ms per round (about 3 s in
     * all), then idles once more so work posted in the last round still runs; on timeout it
     * returns quietly and leaves the failure to the caller's assertion.
     */
    static void pumpUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** ChangePageView from doc_view on `page` of 5, recording reported page changes. */
    static ChangePageView chooser(Activity a, List<Integer> changes, int page) {
        // Inflated without a parent, so the view is never attached to the activity's window.
        ChangePageView v = LayoutInflater.from(a).inflate(R.layout.doc_view, null).findViewById(R.id.ChangePageView);
        // Only page changes are recorded and selections are ignored; the chooser starts at the
        // given page with a page count of 5.
        v.attach(new ZoomListener() {
            public void onPageChanged(int p) { changes.add(p); }
            public void onPageSelected(int p) { }
        }, page, 5);
        return v;
    }

    @Test
    public void pageNumberMustBeWithinOneToPageCount() {
        Activity a = activity();
        ShadowAlertDialog.reset();
        // The same inputs through the OK button, then the Enter key.
        List<Consumer<ChangePageView>> submits = Arrays.asList(v -> v.okPageButton.performClick(),
                v -> v.pageEditText.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_ENTER)));
        // Each submit path gets a fresh chooser at page 1, so its recorded changes start empty.
        for (Consumer<ChangePageView> submit : submits) {
            List<Integer> changes = new ArrayList<>();
            ChangePageView v = chooser(a, changes, 1);
            // Repeating 3 adds no second report, so only a change of page is reported; every
            // rejected entry leaves the field open.
            String[][] steps = { // text, alert?, pages reported so far
                {"3", "", "[3]"}, {"3", "", "[3]"}, {"0", BAD, "[3]"}, {"6", BAD, "[3]"},
                {"", BAD, "[3]"}, {"x", BAD, "[3]"}, // unparseable: the rejected 6 is kept
                {"5", "", "[3, 5]"}, {"x", "", "[3, 5]"}, // keeps 5: accepted, same page
                {"1", "", "[3, 5, 1]"}};
            for (String[] s : steps) {
                // The field is forced visible before each submit, so the check afterwards shows
                // whether this step closed it.
                v.pageTextLayout.setVisibility(View.VISIBLE);
                v.pageEditText.setText(s[0]);
                submit.accept(v);
                boolean ok = s[1].isEmpty();
                // The input text is the assertion message, so a failure names its step.
                assertEquals(s[0], ok ? null : BAD, alert());
                assertEquals(s[0], s[2], changes.toString());
                assertEquals(s[0], ok ? View.GONE : View.VISIBLE, v.pageTextLayout.getVisibility());
            }
        }

        // Enter acts on key-down only; Back closes field and chooser and is consumed.
        List<Integer> changes = new ArrayList<>();
        ChangePageView v = chooser(a, changes, 2);
        v.showChooser();
        v.pageEditText.setText("4");
        // A key-up Enter must not submit 4; the empty change list checked below proves it.
        v.pageEditText.dispatchKeyEvent(new KeyEvent(ACTION_UP, KEYCODE_ENTER));
        // A true return from dispatchKeyEvent shows the Back press was consumed.
        assertTrue(v.pageEditText.dispatchKeyEvent(new KeyEvent(ACTION_DOWN, KEYCODE_BACK)));
        assertEquals(View.GONE, v.pageTextLayout.getVisibility());
        assertEquals(View.GONE, v.chooserLayout.getVisibility());
        assertTrue(changes.isEmpty());
        assertNull(alert());

        // PDFView's go-to-page dialog: invalid input alerts, a valid other page is loaded.
        List<Integer> loads = new ArrayList<>();
        // loadPage is overridden to record requests instead of rendering, so the dialog's choice
        // is checked without a document.
        PDFView pdf = new PDFView(a, null) {
            @Override public void loadPage(int page, boolean kill) { loads.add(page); }
        };
        // Page count 5 and current page 2 give the valid range 1 to 5 and the one page that must
        // not be reloaded.
        pdf.pageCount = 5;
        pdf.currentPage = 2;
        pdf.gotoPageView = LayoutInflater.from(a).inflate(R.layout.goto_page, null);
        EditText edit = pdf.gotoPageView.findViewById(R.id.gotopage_edit);
        for (String in : new String[] {"", "abc", "0", "6", "-1", "2", "5", "1"}) {
            edit.setText(in);
            // Called directly with a null dialog, as if its button were pressed.
            new GoToPageDialogClickListener(pdf).onClick(null, 0);
            // Only 1, 2 and 5 pass without an alert; 2 is accepted but, being the current page, is
            // not loaded.
            assertEquals(in, in.matches("[125]") ? null : BAD, alert());
        }
        assertEquals(Arrays.asList(5, 1), loads); // current page 2 is not reloaded
    }

    @Test
    public void fileNameComesFromPdfPathsOnly() {
        // Built without setup, so onCreate never runs and getFileName is exercised on its own.
        Open open = Robolectric.buildActivity(Open.class).get();
        Function<String, String> name = u -> open.getFileName(Uri.parse(u));
        assertEquals("x.pdf", name.apply("file:///a/b/x.pdf"));
        assertEquals("Y.PDF", name.apply("file:///a/Y.PDF"));
        // The percent-encoded space comes back decoded.
        assertEquals("my doc.pdf", name.apply("content://h/d/my%20doc.pdf"));
        // A path not ending in .pdf, in either case, falls back to unknown.pdf, and so does a
        // .pdf.bak name.
        assertEquals("unknown.pdf", name.apply("file:///a/b/x.txt"));
        assertEquals("unknown.pdf", name.apply("file:///a/x.pdf.bak"));
    }

    @Test
    public void agreementFlagsAreStoredSeparately() {
        Context c = RuntimeEnvironment.getApplication();
        // Both flags start false; setting each twice is harmless, and a second init reads both
        // back as true, so they persist and neither overwrites the other.
        init(c);
        assertFalse(isAgreed());
        assertFalse(isExpired());
        setAgreed();
        assertTrue(isAgreed());
        assertFalse(isExpired());
        setAgreed();
        setExpired();
        setExpired();
        init(c);
        assertTrue(isAgreed());
        assertTrue(isExpired());
    }

    /**
     * Blocks in the background until go is counted down, so the test acts while the task is known
     * to be running; each callback records which thread it ran on.
     */
    static class Task extends BackgroundTask<Void, Void, Integer> {
        final CountDownLatch started = new CountDownLatch(1), go = new CountDownLatch(1);
        final List<String> calls = new CopyOnWriteArrayList<>();
        public Integer runInBackground(Void... p) {
            started.countDown();
            // An interrupt, as from cancel(true), ends the wait with -1, a value that must never
            // reach onResult.
            try { go.await(); } catch (InterruptedException e) { return -1; }
            return 42;
        }
        public void onResult(Integer r) { calls.add("result " + r + main()); }
        public void onCancelled() { calls.add("cancelled" + main()); }
        static String main() { return Looper.getMainLooper().isCurrentThread() ? " on main" : " elsewhere"; }
    }

    @Test
    public void backgroundTaskRunsOnceAndReportsOnMainThread() throws Exception {
        Task t = new Task();
        t.execute();
        assertTrue(t.started.await(5, TimeUnit.SECONDS));
        // execute throws while running and again after completion, so each task runs at most once.
        assertThrows(IllegalStateException.class, t::execute);
        t.go.countDown();
        // The result arrives through the main looper, so it is pumped until the callback has
        // recorded.
        pumpUntil(() -> !t.calls.isEmpty());
        assertEquals(Arrays.asList("result 42 on main"), t.calls);
        assertThrows(IllegalStateException.class, t::execute);

        Task c = new Task();
        c.execute();
        assertTrue(c.started.await(5, TimeUnit.SECONDS));
        assertTrue(c.cancel(true));
        pumpUntil(() -> !c.calls.isEmpty());
        // The extra sleep and idle give a stray onResult time to appear before the list is checked
        // for cancellation alone.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("cancelled on main"), c.calls);
    }

    /**
     * Items must be exactly these views in order, and one past the end must give null rather than
     * throw.
     */
    static void assertRows(ListView list, View... rows) {
        ListAdapter ad = list.getAdapter();
        assertEquals(rows.length, ad.getCount());
        for (int i = 0; i < rows.length; i++) assertSame("row " + i, rows[i], ad.getItem(i));
        assertNull(ad.getItem(rows.length));
    }

    static void clickRow(ListView list, int pos) {
        // Measured and laid out at 480×800 so rows exist as children; the child found must be the
        // adapter's item view itself.
        list.measure(makeMeasureSpec(480, EXACTLY), makeMeasureSpec(800, EXACTLY));
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(pos - list.getFirstVisiblePosition());
        assertSame(list.getAdapter().getItem(pos), row);
        list.performItemClick(row, pos, pos);
    }

    @Test
    public void sectionListShowsVisibleNodesDepthFirst() {
        Activity a = activity();
        TreeNodeView[] n = new TreeNodeView[5];
        for (int i = 0; i < 5; i++) (n[i] = new TreeNodeView(a)).setLabel("node " + i);
        TreeNodeView r1 = n[0], c1 = n[1], c2 = n[2], g1 = n[3], r2 = n[4];
        r1.addChild(c1);
        r1.addChild(c2);
        c1.addChild(g1);
        // Each depth adds 16 px of left padding: root 0, children 16, grandchild 32.
        assertEquals(Arrays.asList(0, 16, 16, 32), Arrays.asList(r1.getPaddingLeft(),
                c1.getPaddingLeft(), c2.getPaddingLeft(), g1.getPaddingLeft()));
        // A collapsed root lists only itself.
        assertEquals(Arrays.asList(r1), new ArrayList<Object>(r1.getVisibleNodes()));

        SectionListView list = new SectionListView(a);
        a.setContentView(list);
        list.setSections(new Vector<Object>(Arrays.asList(r1, r2)));
        assertRows(list, r1, r2);
        clickRow(list, 0);
        assertRows(list, r1, c1, c2, r2);
        clickRow(list, 0); // a click only expands
        assertTrue(r1.isExpanded());
        clickRow(list, 1);
        // Expanded c1 puts g1 right after it and before c2, giving depth-first order.
        assertRows(list, r1, c1, g1, c2, r2);
        // Collapsing r1 hides all its descendants even though c1 itself stays expanded.
        r1.toggleExpanded();
        assertRows(list, r1, r2);
    }

    @Test
    public void zoomSliderMapsTrackToRange() {
        List<Integer> targets = new ArrayList<>();
        // The listener records every zoom target the control sends.
        ZoomControl z = new ZoomControl(new View(activity()), new PageChangeListener() {
            public void setZoomTarget(int p) { targets.add(p); }
            public void requestRedraw() { }
        });
        z.setRange(0.5f, 4f);
        z.layout(480, 800);
        // 464-px panel, 38-px buttons (32-px icons scaled): track 54..406, less 10 = 342 px.
        float span = 342;
        // Mapping position 1 onto 0..1000 yields 1000/342, so positions are pixels along the
        // 342-px span.
        assertEquals(1000f / span, z.mapToRange(1, 0f, 1000f), 1e-4);

        // A position far past the track end clamps to the maximum 4.
        assertEquals(4f, z.mapToRange(100000, 0.5f, 4f), 0f);
        // Position p maps to p·3.5/342 clamped into 0.5..4; for example p = 100 gives about 1.023,
        // p = 342 gives 3.5, and every p below about 49 gives 0.5.
        for (int p = 0; p <= 2 * span; p++) // linear, no min offset, clamped
            assertEquals("p " + p, Math.max(0.5f, Math.min(4f, p * 3.5f / span)), z.mapToRange(p, 0.5f, 4f), 1e-4);
        // Setting a zoom must send a position that maps back within one pixel step (3.5/342) of
        // the value set.
        for (float x : new float[] {1f, 2f, 3.4f}) {
            z.setPositionFromX(x);
            int p = targets.get(targets.size() - 1);
            assertEquals("x " + x, x, z.mapToRange(p, 0.5f, 4f), 3.5f / span + 1e-4);
        }
        z.setPositionFromX(0f);
        // Each earlier call sent exactly one target, and zoom 0 sends position 1.
        assertEquals(Arrays.asList(1), targets.subList(3, targets.size()));
    }

    static List<String> names(FileList fl) {
        // Names are read from the adapter's entries rather than from drawn rows.
        FileListAdapter ad = (FileListAdapter) fl.getListAdapter();
        List<String> out = new ArrayList<>();
        for (int i = 0; i < ad.getCount(); i++) out.add(ad.getEntry(i).name);
        return out;
    }

    @Test
    public void fileListShowsFoldersThenPdfsIgnoringCase() throws Exception {
        // /sdcard is created only if missing, and that result decides whether it is removed
        // afterwards.
        File sd = new File("/sdcard"), dir = new File(sd, "bt-rules"), sub = new File(dir, "sub");
        boolean madeSd = sd.mkdir();
        String[] files = {"a.pdf", "B.PDF", "notes.txt"};
        try {
            assertTrue(sub.mkdirs() || sub.isDirectory());
            for (String f : files) new File(dir, f).createNewFile();
            FileList fl = Robolectric.buildActivity(FileList.class).setup().get();
            ListView lv = fl.getListView();
            // The root entry comes first, and entry names carry a leading space.
            assertEquals(" <SD Card Root>", names(fl).get(0));
            int pos = names(fl).indexOf(" bt-rules");
            // A null view is enough for the click to open the folder.
            lv.performItemClick(null, pos, pos);
            // The folder precedes the PDFs, a.pdf sorts before B.PDF regardless of case, the
            // uppercase name is still shown, and notes.txt is excluded.
            assertEquals(Arrays.asList(" <SD Card Root>", " sub", " a.pdf", " B.PDF"), names(fl));
        } finally {
            for (String f : files) new File(dir, f).delete();
            // The chain short-circuits, so /sdcard is deleted only when both inner folders are
            // gone and the test created it.
            if (sub.delete() && dir.delete() && madeSd) sd.delete();
        }
    }
}
