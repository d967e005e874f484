package com.zallalio.HandNovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8 to 13: reading online, downloading, turning pages, the chapter list, history, back. */
public class ReadingTest extends AppTest {
    /**
     * An online book's history folder is title + 0.0 + author. The path is relative, so book() and
     * WEB_BOOK.getPath() resolve it under home().
     */
    static final File WEB_BOOK = new File("NovelHistory/山城夜话0.0南风");

    static String title(Reader reader) {
        return ((TextView) reader.findViewById(R.id.textView00)).getText().toString();
    }

    static String chapter(Reader reader) {
        return ((TextView) reader.findViewById(R.id.textView15)).getText().toString();
    }

    static Reader webRead() throws Exception {
        ReadChoosePage choose = choose("山城");
        click(choose, "在线阅读");
        return next(choose);
    }

    /**
     * Downloads 山城夜话 and opens it from the first shelf row, giving a Reader on the saved copy.
     */
    static Reader offlineRead() throws Exception {
        FirstPage shelf = download("山城");
        row(shelf, R.id.FirstPageBooksRecyclerview, 0).performClick();
        return next(shelf);
    }

    static File book(String path) {
        return new File(home(), path);
    }

    @Test
    public void webReadSavesHistoryAndShowsTheSiteChapter() throws Exception {
        Reader reader = webRead();
        File settings = book(WEB_BOOK + "/Settings");
        assertEquals("山城夜话", read(new File(settings, "Name.txt")));
        assertEquals("南风", read(new File(settings, "Author.txt")));
        // Online reading starts at chapter index 0.
        assertEquals("0", read(new File(settings, "Process.txt")));
        List<String> titles = Files.readAllLines(new File(settings, "BookTitles.txt").toPath());
        List<String> urls = Files.readAllLines(new File(settings, "BookURLSList.txt").toPath());
        assertEquals(12, titles.size());
        assertEquals("第一章 茶馆开张", titles.get(0));
        assertEquals(site + "/book/3/12.html", urls.get(11));
        // The cover is saved under the doubled name Image.jpg.jpg.
        assertTrue(book(WEB_BOOK + "/Image/Image.jpg.jpg").isFile());
        assertEquals("第一章 茶馆..", title(reader));
        assertTrue(chapter(reader).startsWith("第一章 茶馆开张\n\n"));
        assertTrue(chapter(reader).contains("讲故事的人说起茶馆开张。"));
    }

    @Test
    public void downloadSavesEveryChapterInOrderAndListsTheBook() throws Exception {
        ReadChoosePage choose = choose("星河小记");
        // Clears earlier starts so the loop below sees only the bookshelf started by this
        // download. performClick is called directly instead of click() to skip settle(). The loop
        // then idles the main looper while download threads run, and checks the files at the
        // moment the bookshelf is started.
        shadowOf(choose).clearNextStartedActivities();
        find(choose.getWindow().getDecorView(), "下载").performClick();
        File items = book("SaveNovels/星河小记!~!林间的老旅人/Items");
        long end = System.currentTimeMillis() + 30000;
        while (shadowOf(choose).peekNextStartedActivity() == null) {
            assertTrue("no bookshelf after the download", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(1);
        }
        // 14 entries: the 12 chapter files plus ItemSet.txt and process.txt.
        assertEquals("every chapter is saved when the bookshelf comes back", 14, items.list().length);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("下载完成"));
        FirstPage shelf = next(choose);
        assertEquals("星河小记", read(book("SaveNovels/星河小记!~!林间的老旅人/Settings/Name.txt")));
        assertEquals("林间的老旅人", read(book("SaveNovels/星河小记!~!林间的老旅人/Settings/Author.txt")));
        assertTrue(book("SaveNovels/星河小记!~!林间的老旅人/Image/Image.jpg.jpg").isFile());
        List<String> order = Files.readAllLines(new File(items, "ItemSet.txt").toPath());
        assertEquals(12, order.size());
        assertEquals("第二章 旧货船", order.get(1));
        for (String name : order) {
            // Each chapter file begins with its own title line.
            assertTrue(name, read(new File(items, name + ".txt")).startsWith(name + "\n"));
        }
        assertEquals("0", read(new File(items, "process.txt")));
        assertEquals(1, rows(shelf, R.id.FirstPageBooksRecyclerview));

        Process down = siteToStop();
        choose = choose("山城");
        stop(down);
        shadowOf(choose).clearNextStartedActivities();
        click(choose, "下载");
        assertEquals("下载失败,请重试", ShadowToast.getTextOfLatestToast());
        assertNull("no bookshelf after a failed download", shadowOf(choose).getNextStartedActivity());
    }

    /** Previous at the first chapter, next, next, previous, then next up to the last. */
    static void turnPages(Reader reader, File process) throws Exception {
        // Trace: previous at index 0 gives a toast; next twice reaches index 2 (第三章 雾); previous
        // returns to 1. Ten more nexts reach 11, the twelfth and last chapter, and one more next
        // gives a toast and leaves progress at 11.
        click(reader, "<- 上一章");
        assertEquals("已是首章", ShadowToast.getTextOfLatestToast());
        click(reader, "下一章 ->");
        click(reader, "下一章 ->");
        assertEquals("第三章 雾", title(reader));
        assertEquals("2", read(process));
        click(reader, "<- 上一章");
        assertEquals("第二章 石阶..", title(reader));
        assertTrue(chapter(reader).contains("讲故事的人说起石阶上的人。"));
        assertEquals("1", read(process));
        // i runs 1 to 10: ten clicks, taking the index from 1 to 11.
        for (int i = 1; i < 11; i++) {
            click(reader, "下一章 ->");
        }
        assertEquals("第十二章 天..", title(reader));
        assertEquals("11", read(process));
        click(reader, "下一章 ->");
        assertEquals("已是末章", ShadowToast.getTextOfLatestToast());
        assertEquals("11", read(process));
    }

    @Test
    public void turnPagesOnline() throws Exception {
        turnPages(webRead(), book(WEB_BOOK + "/Settings/Process.txt"));

        Process down = siteToStop();
        ReadChoosePage choose = choose("星河小记");
        click(choose, "在线阅读");
        Reader reader = next(choose);
        stop(down);
        click(reader, "下一章 ->");
        assertEquals("无网络", ShadowToast.getTextOfLatestToast());
        assertEquals("a chapter that can't be fetched doesn't show the one before", "小说加载中...", chapter(reader));
        click(reader, "<- 上一章");
        assertEquals("小说加载中...", chapter(reader));
    }

    @Test
    public void turnPagesOffline() throws Exception {
        turnPages(offlineRead(), book("SaveNovels/山城夜话!~!南风/Items/process.txt"));
    }

    /** The list's sixth row saves index 5 and reopens the Reader there. */
    static Reader jump(Reader reader, File process) throws Exception {
        click(reader, "目录");
        ListItemView list = next(reader);
        assertEquals("第四章 卖伞的老人", text(row(list, R.id.recyclerviewtoitemlist, 3), R.id.textView16));
        row(list, R.id.recyclerviewtoitemlist, 5).performClick();
        assertEquals("5", read(process));
        Reader reopened = next(list);
        assertEquals("第六章 江边..", title(reopened));
        return reopened;
    }

    @Test
    public void jumpToChapterOnlineAndOffline() throws Exception {
        jump(webRead(), book(WEB_BOOK + "/Settings/Process.txt"));
        Reader offline = jump(offlineRead(), book("SaveNovels/山城夜话!~!南风/Items/process.txt"));
        // A Reader reopened from a saved book's list still carries isdownload true.
        assertTrue(offline.getIntent().getBooleanExtra("isdownload", false));
    }

    @Test
    public void historyReopensAtSavedChapterAndDeletes() throws Exception {
        SreachBookPage page = searchPage(launch());
        // File.delete removes a folder only when it is empty, so this also checks that
        // NovelHistory has no books yet. The history page must then show an empty list.
        assertTrue(book("NovelHistory").delete());
        click(page, "历史");
        assertEquals("no history folder: an empty list", 0, rows(next(page), R.id.recyclercnmb));

        Reader reader = webRead();
        // One next page moves the saved progress to 1, so reopening from history lands on 第二章.
        click(reader, "下一章 ->");
        page = searchPage(launch());
        click(page, "历史");
        BookHistorys history = next(page);
        assertEquals(1, rows(history, R.id.recyclercnmb));
        assertEquals("山城夜话", text(row(history, R.id.recyclercnmb, 0), R.id.textViewff));
        assertEquals("南风", text(row(history, R.id.recyclercnmb, 0), R.id.textViewfff));
        row(history, R.id.recyclercnmb, 0).performClick();
        assertEquals("第二章 石阶..", title(next(history)));

        // 保留 keeps the row and the folder. 删除 removes both.
        row(history, R.id.recyclercnmb, 0).performLongClick();
        dialogButton(R.id.btn_neg, "保留");
        assertEquals(1, rows(history, R.id.recyclercnmb));
        assertTrue(book(WEB_BOOK.getPath()).exists());
        row(history, R.id.recyclercnmb, 0).performLongClick();
        dialogButton(R.id.btn_pos, "删除");
        assertEquals(0, rows(history, R.id.recyclercnmb));
        assertFalse(book(WEB_BOOK.getPath()).exists());

        click(choose("星河小记"), "在线阅读");
        // A history book that has lost its Name.txt still gets a row.
        assertTrue(book("NovelHistory/星河小记0.0林间的老旅人/Settings/Name.txt").delete());
        page = searchPage(launch());
        click(page, "历史");
        assertEquals("a book without its Name.txt keeps its row", 1, rows(next(page), R.id.recyclercnmb));
    }

    @Test
    public void everyBarCloseButtonClosesItsPage() throws Exception {
        SreachBookPage page = search("山城");
        row(page, R.id.searchresultrecyclerview, 0).performClick();
        BookInformationPage details = next(page);
        click(details, "阅读");
        ReadChoosePage choose = next(details);
        click(choose, "在线阅读");
        Reader reader = next(choose);
        click(reader, "目录");
        ListItemView list = next(reader);
        // History is opened from the search page, which is still open under the other pages.
        click(page, "历史");
        BookHistorys history = next(page);
        // Closes the pages from the topmost down. Each 返回 must put its own activity into
        // finishing.
        for (Activity activity : new Activity[] {list, reader, choose, details, history, page}) {
            click(activity, "返回");
            assertTrue(activity.getClass().getSimpleName(), activity.isFinishing());
        }
    }
}
