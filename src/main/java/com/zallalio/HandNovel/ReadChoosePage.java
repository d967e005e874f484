/*
 * Lets the user either open a novel for online reading or save the whole novel to external
 * storage, using the name, author and cover URL passed in the launching Intent plus chapter URL
 * and title lists held by the GetData application object. Online reading seeds a history folder
 * once and then hands its folder name to Reader. Saving spends one unit of a stored counter,
 * writes metadata, then fetches the cover and every chapter on background threads. It waits for
 * all chapter threads before reporting and opening FirstPage. Both paths share DownLoadImage and
 * the two OkHttp clients held as fields.
 */
package com.zallalio.HandNovel;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class ReadChoosePage extends AppCompatActivity {

    /**
     * Application-wide object, cast from getApplication in onCreate, that supplies the chapter URL
     * and title lists read by both reading paths.
     */
    GetData getData;

    /**
     * Helper used only in tosaveread to read and store the remaining download count under the key
     * "isdown".
     */
    sp_usercolor sp_usercolor;

    /**
     * Cover images and chapter pages use separate clients, both built with default settings.
     */
    OkHttpClient ImageClient = new OkHttpClient.Builder()
            .build();

    OkHttpClient WordsClient = new OkHttpClient.Builder()
            .build();

    @SuppressLint("WrongConstant")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_choose_page);
        // requireNonNull makes a missing action bar fail here rather than on the next two calls.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.readchoosepagrbarview);
        getData = (GetData) getApplication();
        sp_usercolor = new sp_usercolor();
    }

    public void exit_choose(View v) {
        finish();
    }

    /**
     * Named as a View click handler; each call re-reads name, author and image from the Intent
     * that started this activity.
     */
    public void towebread(View v) {
        Intent intent = getIntent();
        final String name = intent.getStringExtra("name");
        final String author = intent.getStringExtra("author");
        final String image = intent.getStringExtra("image");
        final String rootpath = Environment.getExternalStorageDirectory().toString() + "/HandNovel";
        // The history folder name joins name and author with "0.0", so name "A" and author "B"
        // give NovelHistory/A0.0B; the same string is later passed to Reader as "filepath".
        File file = new File(rootpath + "/NovelHistory/" + name + "0.0" + author);
        // Setup runs only when the folder is absent; for a book read before, the existing files
        // are kept and the method goes straight to Reader.
        if (!file.exists()) {
            file.mkdirs();
            File file1 = new File(rootpath + "/NovelHistory/" + name + "0.0" + author + "/Image");
            if (!file1.exists()) {
                file1.mkdirs();
            }
            File file2 = new File(rootpath + "/NovelHistory/" + name + "0.0" + author + "/Settings");
            if (!file2.exists()) {
                file2.mkdirs();
            }
            // Only the cover download runs off the calling thread; the text files below are
            // written on it, and Reader may start before the image is saved.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        DownLoadImage(image, rootpath + "/NovelHistory/" + name + "0.0" + author + "/Image/", "Image.jpg");
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
            try {
                BufferedWriter fileWriter = new BufferedWriter(new FileWriter(new File(rootpath + "/NovelHistory/" + name + "0.0" + author + "/Settings/Name.txt")));
                fileWriter.write(name);
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                BufferedWriter fileWriter = new BufferedWriter(new FileWriter(new File(rootpath + "/NovelHistory/" + name + "0.0" + author + "/Settings/Author.txt")));
                fileWriter.write(author);
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                // A new history entry starts its Process.txt at "0".
                BufferedWriter fileWriter = new BufferedWriter(new FileWriter(new File(rootpath + "/NovelHistory/" + name + "0.0" + author + "/Settings/Process.txt")));
                fileWriter.write("0");
                fileWriter.flush();
                fileWriter.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Each URL reopens BookURLSList.txt in append mode and adds one line, so the file
            // holds one URL per line in list order; a failed write skips only that line.
            for (String url : getData.getUrls()) {
                try {
                    BufferedWriter writer = new BufferedWriter(new FileWriter(new File(rootpath + "/NovelHistory/" + name + "0.0" + author + "/Settings/BookURLSList.txt"), true));
                    writer.write(url + "\n");
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            for (String title : getData.getTitles()) {
                try {
                    BufferedWriter writer = new BufferedWriter(new FileWriter(new File(rootpath + "/NovelHistory/" + name + "0.0" + author + "/Settings/BookTitles.txt"), true));
                    writer.write(title + "\n");
                    writer.flush();
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        Intent intent1 = new Intent();
        intent1.setClass(ReadChoosePage.this, Reader.class);
        intent1.putExtra("filepath", name + "0.0" + author);
        startActivity(intent1);
    }

//    保存格式 HandNovel/SaveNovels/名字!~!作者/(Settings(名字与作者) Image(图片) Items(章节列表ItemSet.txt与每个章节文件))

    public void tosaveread(View v) throws IOException {
        // Reads the stored count, treating a missing value as 89; the count is lowered and saved
        // before any download work begins, so a later failure still uses it up.
        int downloadsLeft = (int) sp_usercolor.getValue(ReadChoosePage.this, "isdown", 89);
        if (downloadsLeft > 0) {
            --downloadsLeft;
            sp_usercolor.putValue(ReadChoosePage.this, "isdown", downloadsLeft);
            Intent intent = getIntent();
            final String name = intent.getStringExtra("name");
            final String author = intent.getStringExtra("author");
            final String image = intent.getStringExtra("image");
            // Shown as soon as the download starts; the final toast comes from the background
            // thread once all work has ended.
            Toast.makeText(ReadChoosePage.this, "下载中,在弹窗提示前请勿退出", Toast.LENGTH_SHORT).show();
            final String basicpath = Environment.getExternalStorageDirectory().toString() + "/HandNovel/SaveNovels";
            // The saved-book folder joins name and author with "!~!", so name "A" and author "B"
            // give SaveNovels/A!~!B.
            File basic = new File(basicpath + "/" + name + "!~!" + author);
            if (!basic.exists()) {
                basic.mkdirs();
            }
            File file = new File(basicpath + "/" + name + "!~!" + author + "/Settings");
            File imageDir = new File(basicpath + "/" + name + "!~!" + author + "/Image");
            File items = new File(basicpath + "/" + name + "!~!" + author + "/Items");
            if (!file.exists()) {
                file.mkdirs();
            }
            if (!imageDir.exists()) {
                imageDir.mkdirs();
            }
            if (!items.exists()) {
                items.mkdirs();
            }
            // Name.txt and Author.txt are written on the calling thread, and an IOException here
            // leaves this handler before any background work starts.
            BufferedWriter writer = new BufferedWriter(new FileWriter(new File(basicpath + "/" + name + "!~!" + author + "/Settings/Name.txt")));
            writer.write(name);
            writer.flush();
            writer.close();
            BufferedWriter writer1 = new BufferedWriter(new FileWriter(new File(basicpath + "/" + name + "!~!" + author + "/Settings/Author.txt")));
            writer1.write(author);
            writer1.flush();
            writer1.close();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // DownLoadImage handles its own errors and does not rethrow, so a failed
                        // cover does not stop the chapter list and chapter downloads below.
                        DownLoadImage(image, basicpath + "/" + name + "!~!" + author + "/Image/", "Image.jpg");
                        ArrayList<String> url = getData.getUrls();
                        for (String str : getData.getTitles()) {
                            // One title per line is appended to ItemSet.txt in the order GetData
                            // returns them.
                            BufferedWriter writer = new BufferedWriter(new FileWriter(new File(basicpath + "/" + name + "!~!" + author + "/Items/ItemSet.txt"), true));
                            writer.write(str + "\n");
                            writer.flush();
                            writer.close();
                        }
                        // The download is done only once every chapter thread has ended, and failed
                        // if any chapter could not be fetched or saved.
                        ArrayList<Thread> chapters = new ArrayList<>();
                        // Set by any chapter thread that hits an IOException; the atomic flag lets
                        // all chapter threads write it and the UI thread read it after the joins.
                        final AtomicBoolean failed = new AtomicBoolean();
                        for (String str : url) {
                            // One thread per chapter URL; all of them run at once against the same
                            // client, so a book with 300 URLs starts 300 threads.
                            Thread chapter = new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        String MessageArray[] = NovelItemWord(str);
                                        String content = MessageArray[1];
                                        String title = MessageArray[0];
                                        File itemsDir = new File(basicpath + "/" + name + "!~!" + author + "/Items");
                                        // The chapter file is named after the h1 title fetched
                                        // from the page, not after the GetData title, and
                                        // fileInside rejects names that would land outside Items.
                                        BufferedWriter writer = new BufferedWriter(new FileWriter(fileInside(itemsDir, title + ".txt")));
                                        writer.write(content);
                                        writer.flush();
                                        writer.close();
                                    } catch (IOException e) {
                                        failed.set(true);
                                        e.printStackTrace();
                                    }
                                }
                            });
                            chapter.start();
                            chapters.add(chapter);
                        }
                        for (Thread chapter : chapters) {
                            // Joining every thread ensures the failed flag is final before it is
                            // read below; an interrupt here skips process.txt and the toast
                            // entirely.
                            chapter.join();
                        }
                        // process.txt is written with "0" whether or not a chapter failed.
                        BufferedWriter writer2 = new BufferedWriter(new FileWriter(new File(basicpath + "/" + name + "!~!" + author + "/Items/process.txt")));
                        writer2.write("0");
                        writer2.flush();
                        writer2.close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // On failure the user stays on this page; only a full success
                                // opens FirstPage.
                                if (failed.get()) {
                                    Toast.makeText(ReadChoosePage.this, "下载失败,请重试", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                Toast.makeText(ReadChoosePage.this, "下载完成,请在首页查看\n为了防止网站封IP导致永久无法使用\n每天只能下载3本小说", Toast.LENGTH_SHORT).show();
                                Intent intent1 = new Intent();
                                intent1.setClass(ReadChoosePage.this, FirstPage.class);
                                startActivity(intent1);
                            }
                        });
                    } catch (IOException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Shown when the stored count is zero or below; nothing is written in this
                    // branch.
                    Toast.makeText(ReadChoosePage.this, "为防止IP封禁,今日下载次数已用完", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    //获取image
    public void DownLoadImage(String downloadUrl, String file_path, String fileName) throws IOException {
        try {
            // The default User-Agent header is removed and replaced with a browser-style one.
            Request imageRequest = new Request.Builder()
                    .url(downloadUrl)
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/72.0.3626.121 Safari/537.36Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/72.0.3626.121 Safari/537.36")
                    .get()
                    .build();
            Response response1 = ImageClient.newCall(imageRequest).execute();
            // The saved name is file_path + fileName + ".jpg", so both callers, which pass
            // "Image.jpg", produce a file named Image.jpg.jpg.
            File file0 = new File(file_path + fileName + ".jpg");
            if (!file0.exists()) {
                file0.createNewFile();
            }
            try (FileOutputStream outputStream = new FileOutputStream(file0)) {
                outputStream.write(response1.body().bytes());
            }
        } catch (Exception e) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(ReadChoosePage.this, "请勿频繁搜索,冷却后重试", Toast.LENGTH_SHORT).show();
                }
            });
            finish();
        }

    }

    /**
     * Resolves child inside dir and rejects names that escape it after canonicalization; with dir
     * /x/Items, child "../a.txt" resolves to /x/a.txt, which lacks the "/x/Items/" prefix and
     * throws.
     */
    private static File fileInside(File dir, String child) throws IOException {
        File target = new File(dir, child);
        // The trailing separator keeps a sibling such as /x/ItemsOther from passing the prefix
        // test.
        String base = dir.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(base)) {
            throw new IOException("Invalid file name: " + child);
        }
        return target;
    }

    //获取小说章节内容
    public String[] NovelItemWord(String str) throws IOException {
        String messageArray[] = new String[2];
        Request okhttpUrlRequest = new Request.Builder().url(str).get().build();
        Response okhttpUrlResponse = WordsClient.newCall(okhttpUrlRequest).execute();
        String body = okhttpUrlResponse.body().string();
        Document message = Jsoup.parse(body);
        // If the page has no div with id content, eq(0) yields an empty set and the content
        // becomes an empty string rather than an error.
        Elements links = message.select("div[id=content]");
        String title = message.select("h1").eq(0).text();
        // toString gives the outer HTML of the first match, so the opening div tag is still
        // present and is stripped below.
        String content = links.eq(0).toString();
        messageArray[0] = title;
        // Each line break becomes two spaces and non-breaking space entities are dropped, so "<div
        // id=\"content\">a<br>b</div>" becomes "a  b".
        content = content.replaceAll("<br>","  ");
        content = content.replaceAll("&nbsp;","");
        content = content.replaceAll("<div id=\"content\">","");
        // Every closing div is removed, including any nested inside the content.
        content = content.replaceAll("</div>","");
        messageArray[1] = title + "\n\n" + content;
        return messageArray;
    }

    /**
     * Writes Words to ItemUrl/<title>.txt after removing characters Windows forbids in file names,
     * with colons turned into spaces.
     */
    public static void SaveWords(final String Words, final String ItemUrl, final String title) throws IOException {
        String properTitle = title.replace("\\","");
        properTitle = properTitle.replaceAll("/","");
        properTitle = properTitle.replaceAll(":"," ");
        // replace is used for *, ? and | because replaceAll would read them as regex
        // metacharacters; /, :, < and > have no regex meaning, so replaceAll treats them
        // literally.
        properTitle = properTitle.replace("*","");
        properTitle = properTitle.replace("?","");
        properTitle = properTitle.replace("\"","");
        properTitle = properTitle.replaceAll("<","");
        properTitle = properTitle.replaceAll(">","");
        properTitle = properTitle.replace("|","");
        BufferedWriter fileWriter = new BufferedWriter(new FileWriter(new File(ItemUrl + "/" + properTitle + ".txt")));
        fileWriter.write(Words);
        fileWriter.flush();
        fileWriter.close();
    }
}
