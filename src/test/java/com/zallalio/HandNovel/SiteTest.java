package com.zallalio.HandNovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 and 7: searching the site and a hit's details, and the site being down. */
public class SiteTest extends AppTest {

    /** The stand-in's covers are orange; the app's placeholder is grey. */
    static boolean showsCover(View view, int id) {
        BitmapDrawable cover = (BitmapDrawable) ((ImageView) view.findViewById(id)).getDrawable();
        return cover.getBitmap().getPixel(1, 1) == 0xFFD67828;
    }

    @Test
    public void searchListsEveryHitWithItsCover() throws Exception {
        SreachBookPage page = search("星河");
        assertEquals(2, rows(page, R.id.searchresultrecyclerview));
        View first = row(page, R.id.searchresultrecyclerview, 0);
        assertEquals("星河小记", text(first, R.id.textView4));
        assertEquals("林间的老旅人", text(first, R.id.textView5));
        assertEquals("402", text(first, R.id.textView6));
        assertEquals("连载", text(first, R.id.textView7));
        assertTrue(showsCover(first, R.id.imageView2));
        View second = row(page, R.id.searchresultrecyclerview, 1);
        assertEquals("星河旧梦", text(second, R.id.textView4));
        assertEquals("完结", text(second, R.id.textView7));
        assertTrue(showsCover(second, R.id.imageView2));

        // The first two pages repeat and the third can't be fetched. The first list returned must
        // give the cover URL twice, then an empty string.
        ArrayList<String> pages = new ArrayList<>(Arrays.asList(site + "/book/1/", site + "/book/1/", nowhere() + "/book/2/"));
        FutureTask<ArrayList<ArrayList<String>>> lookup = new FutureTask<>(() -> SreachBookPage.BookInformations(pages, true));
        // Runs under a name that does not match Thread-\d+, so settle() does not wait on it. The
        // 30-second get turns a hang into a failure.
        new Thread(lookup, "cover lookup").start();
        assertEquals("the cover lookup ends when hits share a page or a page can't be fetched",
                Arrays.asList(site + "/cover/1.jpg", site + "/cover/1.jpg", ""), lookup.get(30, TimeUnit.SECONDS).get(0));
    }

    /** An address where nothing listens. */
    static String nowhere() throws IOException {
        // Binds a free port and closes it again, leaving an address with nothing listening a
        // moment later.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }

    @Test
    public void searchWithoutHitsOrSite() throws Exception {
        SreachBookPage page = search("无此书");
        assertEquals(0, rows(page, R.id.searchresultrecyclerview));
        assertEquals("没有搜索结果", ShadowToast.getTextOfLatestToast());

        System.setProperty("handnovel.site", nowhere());
        page = search("星河");
        assertEquals(0, rows(page, R.id.searchresultrecyclerview));
        // showedToast checks every toast shown, not only the latest, so a later toast can't hide
        // 无网络.
        assertTrue(ShadowToast.showedToast("无网络"));
    }

    @Test
    public void detailsShowTheBookAndItsChaptersPastTheNewestNine() throws Exception {
        SreachBookPage page = search("星河");
        row(page, R.id.searchresultrecyclerview, 0).performClick();
        BookInformationPage details = next(page);
        View root = details.getWindow().getDecorView();
        assertEquals("星河小记", text(root, R.id.textView9));
        // The details page cuts the six-character author to five characters plus "..", while a
        // short author such as 阿月 shows whole.
        assertEquals("林间的老旅..", text(root, R.id.textView10));
        assertEquals("402", text(root, R.id.textView11));
        assertEquals("连载", text(root, R.id.textView12));
        assertEquals("一艘旧货船在星河边缘漂流。\n船上只有一位老船长和一只猫, 他们要找回丢失的航图。", text(root, R.id.textView14));
        assertTrue(showsCover(root, R.id.imageView3));
        assertTrue(details.findViewById(R.id.button5).isEnabled());

        GetData data = (GetData) RuntimeEnvironment.getApplication();
        // The book page links the nine newest chapters and then all twelve in order, 21 links in
        // all. The app keeps only the twelve in reading order, from 第一章 to 第十二章.
        assertEquals(12, data.getTitles().size());
        assertEquals("第一章 星港的早晨", data.getTitles().get(0));
        assertEquals("第十二章 归港", data.getTitles().get(11));
        assertEquals(site + "/book/1/1.html", data.getUrls().get(0));

        page = search("星河旧梦");
        row(page, R.id.searchresultrecyclerview, 0).performClick();
        details = next(page);
        assertEquals("阿月", text(details.getWindow().getDecorView(), R.id.textView10));

        Process down = siteToStop();
        page = search("星河");
        stop(down);
        row(page, R.id.searchresultrecyclerview, 0).performClick();
        details = next(page);
        assertEquals("无网络", ShadowToast.getTextOfLatestToast());
        assertFalse("no read button without the book's chapters", details.findViewById(R.id.button5).isEnabled());
    }
}
