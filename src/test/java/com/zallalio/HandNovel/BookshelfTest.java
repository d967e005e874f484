package com.zallalio.HandNovel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 5 and the daily download count. */
public class BookshelfTest extends AppTest {

    /**
     * The default's type picks the getter in sp_usercolor: an Integer default reads with getInt, a
     * Long default with getLong. So "isdown" is read with 89 and "time" with 89L, and the reads
     * match how the app stores each key.
     */
    static Object stored(String key, Object unset) {
        return new sp_usercolor().getValue(RuntimeEnvironment.getApplication(), key, unset);
    }

    @Test
    public void startMakesFoldersSetsCountAndListsSavedBooks() throws Exception {
        // A plain file named SaveNovels sits where the folder should be, so listing it yields
        // nothing. The shelf must then show zero rows instead of failing.
        File unlisted = new File(home(), "SaveNovels");
        assertTrue(home().mkdirs() && unlisted.createNewFile());
        assertEquals("a SaveNovels that can't be listed shows no books", 0, rows(launch(), R.id.FirstPageBooksRecyclerview));
        // Removes the blocking file so the next launch can create the real folder.
        assertTrue(unlisted.delete());

        FirstPage shelf = launch();
        assertTrue(new File(home(), "SaveNovels").isDirectory());
        assertTrue(new File(home(), "NovelHistory").isDirectory());
        // A fresh start sets the allowance to 3 and stores today as its yyyyMMdd digits parsed
        // into one Long.
        assertEquals(3, stored("isdown", 89));
        assertEquals(Long.valueOf(new SimpleDateFormat("yyyyMMdd").format(new Date())), stored("time", 89L));
        assertEquals(0, rows(shelf, R.id.FirstPageBooksRecyclerview));

        // 山城 matches 山城夜话, and 星河旧梦 matches only itself, so this yields exactly two saved books.
        download("山城");
        download("星河旧梦");
        shelf = launch();
        assertEquals(2, rows(shelf, R.id.FirstPageBooksRecyclerview));
        for (int i = 0; i < 2; i++) {
            String name = text(row(shelf, R.id.FirstPageBooksRecyclerview, i), R.id.textView2);
            String author = text(row(shelf, R.id.FirstPageBooksRecyclerview, i), R.id.textView3);
            // The loop pairs each name with its author instead of assuming a row order.
            assertEquals(name.equals("山城夜话") ? "南风" : "阿月", author);
            assertNotNull(((ImageView) row(shelf, R.id.FirstPageBooksRecyclerview, i).findViewById(R.id.imageView)).getDrawable());
        }

        // Saved books live in folders named title!~!author.
        assertTrue(new File(home(), "SaveNovels/山城夜话!~!南风/Settings/Name.txt").delete());
        assertEquals("a book without its Name.txt keeps its row", 2, rows(launch(), R.id.FirstPageBooksRecyclerview));
    }

    @Test
    public void dailyCountAllowsThreeDownloadsADay() throws Exception {
        download("山城");
        download("星河旧梦");
        launch();
        // Two downloads take 3 down to 1. A relaunch on the same day must not reset it.
        assertEquals("a second start on one day keeps the count", 1, stored("isdown", 89));
        // The third download uses the last one. The fourth is refused with a toast, and SaveNovels
        // still holds three folders.
        download("星河小记");
        ReadChoosePage choose = choose("山城");
        click(choose, "下载");
        assertEquals("为防止IP封禁,今日下载次数已用完", ShadowToast.getTextOfLatestToast());
        assertEquals(3, new File(home(), "SaveNovels").list().length);

        // Moving the stored day back by one makes the next launch see a new day. The count resets
        // to 3, and one download leaves 2.
        new sp_usercolor().putValue(RuntimeEnvironment.getApplication(), "time", (Long) stored("time", 89L) - 1);
        launch();
        assertEquals(3, stored("isdown", 89));
        download("星河小记");
        assertEquals(2, stored("isdown", 89));
    }

    @Test
    public void tapOpensSavedBookAtItsChapter() throws Exception {
        FirstPage shelf = download("星河小记");
        row(shelf, R.id.FirstPageBooksRecyclerview, 0).performClick();
        Reader reader = next(shelf);
        // The title bar keeps six characters and appends ".." when the title is longer, so 第一章
        // 星港的早晨 shows as 第一章 星港..
        assertEquals("第一章 星港..", ((TextView) reader.findViewById(R.id.textView00)).getText().toString());
        assertTrue(((TextView) reader.findViewById(R.id.textView15)).getText().toString().startsWith("第一章 星港的早晨\n\n"));
    }

    @Test
    public void deleteRemovesFolderAndRowAndLaterRowsOpenTheirBook() throws Exception {
        download("山城");
        FirstPage shelf = download("星河旧梦");
        String first = text(row(shelf, R.id.FirstPageBooksRecyclerview, 0), R.id.textView2);
        String second = text(row(shelf, R.id.FirstPageBooksRecyclerview, 1), R.id.textView2);
        // A long click opens the dialog whose positive button is 删除. The extra settle lets the
        // list update after the deletion runs.
        row(shelf, R.id.FirstPageBooksRecyclerview, 0).performLongClick();
        dialogButton(R.id.btn_pos, "删除");
        settle();
        assertEquals(1, rows(shelf, R.id.FirstPageBooksRecyclerview));
        assertEquals(1, new File(home(), "SaveNovels").list().length);
        // The one folder left is not the deleted book's.
        assertFalse(new File(home(), "SaveNovels").list()[0].startsWith(first));
        assertEquals(second, text(row(shelf, R.id.FirstPageBooksRecyclerview, 0), R.id.textView2));
        row(shelf, R.id.FirstPageBooksRecyclerview, 0).performClick();
        Reader reader = next(shelf);
        // The surviving row, now at position 0, must open the remaining folder. This checks that
        // row positions follow the removal instead of still pointing at the deleted book.
        assertEquals(new File(home(), "SaveNovels").list()[0], reader.getIntent().getStringExtra("filepath"));
    }

    @Test
    public void exportCopiesChaptersOnlyWithNotesAppPresent() throws Exception {
        FirstPage shelf = download("山城");
        row(shelf, R.id.FirstPageBooksRecyclerview, 0).performLongClick();
        // Export is refused while HankMi/noteplus is absent from external storage.
        dialogButton(R.id.btn_neg, "导出");
        assertEquals("未安装抬腕笔记", ShadowToast.getTextOfLatestToast());

        // Creating that folder is enough for the app to treat the notes app as installed.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "HankMi/noteplus").mkdirs());
        row(shelf, R.id.FirstPageBooksRecyclerview, 0).performLongClick();
        dialogButton(R.id.btn_neg, "导出");
        assertEquals("导出成功!", ShadowToast.getTextOfLatestToast());
        // Chapters are copied into HankMi/noteplus under the public Pictures folder, one .txt per
        // chapter title, and 14 entries land there.
        File out = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "HankMi/noteplus");
        assertTrue(new File(out, "第三章 雾.txt").isFile());
        assertEquals(14, out.list().length);
    }

    @Test
    public void exitAsksAndCancelCloses() throws Exception {
        FirstPage shelf = launch();
        click(shelf, "退出");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("退出腕上小说?", ((TextView) dialog.findViewById(R.id.ccccc)).getText().toString());
        assertEquals("退出", ((TextView) dialog.findViewById(R.id.btn_pos)).getText().toString());
        // Cancel only dismisses the dialog. The shelf stays open.
        dialogButton(R.id.btn_neg, "取消");
        assertFalse(dialog.isShowing());
    }
}
