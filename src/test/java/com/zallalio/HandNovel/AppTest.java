package com.zallalio.HandNovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Runs the app as its host does: the launcher activity from the manifest, real clicks, the site
 * stand-in from stubs/ on a free port, and each started activity built from its own intent.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /** The stand-in's address: the one given as handnovel.site, or one started here. */
    static String site = System.getProperty("handnovel.site");

    @BeforeClass
    public static void startSite() throws IOException {
        if (site == null) {
            site = address(standIn());
        }
        System.setProperty("handnovel.site", site);
    }

    @After
    public void restoreSite() {
        System.setProperty("handnovel.site", site);
    }

    static Process standIn() throws IOException {
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/NovelSite.java", "0")
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
        return p;
    }

    /** The address that a stand-in prints once it listens. */
    static String address(Process standIn) throws IOException {
        String line = new BufferedReader(new InputStreamReader(standIn.getInputStream(), StandardCharsets.UTF_8)).readLine();
        assertTrue(line, line != null && line.startsWith("NovelSite "));
        return line.substring("NovelSite ".length());
    }

    /** Points the app at a stand-in of its own, for a case where the site goes down midway. */
    static Process siteToStop() throws IOException {
        Process standIn = standIn();
        System.setProperty("handnovel.site", address(standIn));
        return standIn;
    }

    static void stop(Process standIn) throws InterruptedException {
        standIn.destroy();
        standIn.waitFor();
    }

    static File home() {
        return new File(Environment.getExternalStorageDirectory(), "HandNovel");
    }

    static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
    }

    /** Starts the activity that the manifest names as the launcher. */
    static FirstPage launch() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zallalio.HandNovel");
        assertNotNull(intent);
        return (FirstPage) start(intent);
    }

    /** Builds the activity that the app last started, from the intent it started it with. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from) throws Exception {
        settle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        return (T) start(intent);
    }

    static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /**
     * Waits until the app's own background threads have ended, running what they post to the
     * main thread, until neither is left.
     */
    static void settle() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        do {
            while (appThreadRunning()) {
                assertTrue("app threads still running", System.currentTimeMillis() < end);
                Thread.sleep(10);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } while (appThreadRunning());
    }

    static boolean appThreadRunning() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t != Thread.currentThread() && t.getName().matches("Thread-\\d+") && t.isAlive()) {
                return true;
            }
        }
        return false;
    }

    /** Clicks the button with this text in the activity's window, its action bar included. */
    static void click(Activity activity, String text) throws Exception {
        View button = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, button);
        button.performClick();
        settle();
    }

    static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.hasOnClickListeners()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    static View row(Activity activity, int list, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) activity.findViewById(list)).findViewHolderForAdapterPosition(position);
        assertNotNull("no row " + position, holder);
        return holder.itemView;
    }

    /** How many rows the list with this id holds. */
    static int rows(Activity activity, int list) {
        return ((RecyclerView) activity.findViewById(list)).getAdapter().getItemCount();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** From the bookshelf: the search page, with this title searched. */
    static SreachBookPage search(String title) throws Exception {
        SreachBookPage page = searchPage(launch());
        ((EditText) page.findViewById(R.id.editTextTextPersonName)).setText(title);
        click(page, "搜索");
        return page;
    }

    static SreachBookPage searchPage(FirstPage shelf) throws Exception {
        click(shelf, "搜索");
        return next(shelf);
    }

    /** Search, then the details of its first hit, then the read-choice page. */
    static ReadChoosePage choose(String title) throws Exception {
        SreachBookPage page = search(title);
        row(page, R.id.searchresultrecyclerview, 0).performClick();
        BookInformationPage details = next(page);
        click(details, "阅读");
        return next(details);
    }

    /** Downloads the first hit of this search; the app then goes back to the bookshelf. */
    static FirstPage download(String title) throws Exception {
        ReadChoosePage choose = choose(title);
        click(choose, "下载");
        return next(choose);
    }

    /** Clicks a button of the dialog last shown, after checking its label. */
    static void dialogButton(int id, String label) throws Exception {
        TextView button = ShadowDialog.getLatestDialog().findViewById(id);
        assertEquals(label, button.getText().toString());
        button.performClick();
        settle();
    }
}
