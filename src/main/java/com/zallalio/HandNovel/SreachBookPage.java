/*
 * Searches the novel site by title and lists the results with covers. searchbook clears the old
 * results, then a background thread posts the query through SreachBook, which parses the result
 * table into five parallel lists. The UI thread copies these into the activity's lists, which the
 * adapter shares by reference. BookInformations then fetches each result's page in parallel for
 * its og:image URL, and one thread per cover runs DownLoadImage and points that row's Image entry
 * at the saved file. Tapping a row opens BookInformationPage with that row's URL, name, word
 * count, status and author.
 */
package com.zallalio.HandNovel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SreachBookPage extends AppCompatActivity {
    /**
     * Used only by DownLoadImage. SreachBookNameClient serves the search post and each book page's
     * first fetch, and CoverPageClient serves the parallel cover-page fetches; both are static, so
     * every instance of this activity shares them.
     */
    OkHttpClient ImageClient = new OkHttpClient.Builder()
            .build();
    static OkHttpClient SreachBookNameClient = new OkHttpClient.Builder()
            .build();
    static OkHttpClient CoverPageClient = new OkHttpClient.Builder()
            .build();
    /**
     * Covers are saved under rootpath/temp on external storage.
     */
    String rootpath = Environment.getExternalStorageDirectory().toString()+"/HandNovel";
    RecyclerAdaptersreach recyclerAdaptersreach;
    RecyclerView recyclerview;
    /**
     * The adapter receives these lists by reference, so they must stay index-aligned. URLS stays
     * here and supplies each row's book page address on click.
     */
    public List<String> BookName = new ArrayList<>();
    public List<String> BookAuthor = new ArrayList<>();
    public List<String> Image= new ArrayList<>();
    public ArrayList<String> URLS = new ArrayList<>();
    public List<String> WordNum= new ArrayList<>();
    public List<String> BookIsEnd= new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sreach_book_page);
        // requireNonNull makes a missing action bar fail here with NullPointerException.
        Objects.requireNonNull(getSupportActionBar()).setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        Objects.requireNonNull(getSupportActionBar()).setCustomView(R.layout.sreachbookpagrbarview);
        recyclerAdaptersreach = new RecyclerAdaptersreach(SreachBookPage.this,BookName,BookAuthor,Image,WordNum,BookIsEnd);
        recyclerview = findViewById(R.id.searchresultrecyclerview);
        recyclerAdaptersreach.setClickListener(new TextClickListener() {
            @Override
            public void OnClick(View v, int position) {
                Intent intent = new Intent();
                // position indexes URLS and the adapter's lists alike, so they must all hold the
                // same row order.
                intent.putExtra("chooseurl",URLS.get(position));
                intent.putExtra("name",BookName.get(position));
                intent.putExtra("wordnum",WordNum.get(position));
                intent.putExtra("isend",BookIsEnd.get(position));
                intent.putExtra("author",BookAuthor.get(position));
                intent.setClass(SreachBookPage.this,BookInformationPage.class);
                startActivity(intent);
            }
        });
        recyclerview.setAdapter(recyclerAdaptersreach);
        recyclerview.setLayoutManager(new LinearLayoutManager(this));
    }
    /**
     * Clears the previous results and cached covers, then searches on a background thread. That
     * thread posts its changes to the UI thread in order: fill the lists, redraw, then swap in
     * each cover as it downloads.
     */
    public void searchbook(View view) throws IOException, InterruptedException {
        File imgsaveignore = new File(rootpath+"/temp");
        int OldBookNum = BookName.size();
        try {
            if (!imgsaveignore.exists()) {
                imgsaveignore.mkdirs();
            }else{
                // Old cover files are deleted, so each search starts with an empty temp folder.
                File[] fs = imgsaveignore.listFiles();

                for (File f : fs){
                    f.delete();
                }
            }
            BookName.clear();
            BookIsEnd.clear();
            BookAuthor.clear();
            WordNum.clear();
            URLS.clear();
            Image.clear();
            // Image gets OldBookNum+1 placeholders ahead of the new results. For example, after a
            // 3-result search followed by a 5-result one, Image holds 4+5=9 placeholders and rows
            // 0–4 read entries 0–4, which the cover threads then replace.
            for(int i =0;i<OldBookNum+1;i++){
                Image.add("zhy_code");
            }
        }
        catch (Exception e){
            // Any exception from the folder or list steps is handled by calling
            // RequestPre.verifyStoragePermissions, and the search still goes ahead.
            RequestPre.verifyStoragePermissions(this);
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                System.out.println("线程开始运行========");
                EditText et=findViewById(R.id.editTextTextPersonName);
                ArrayList<ArrayList<String>> Informations = null;
                try {
                    System.out.println("开始搜索========");
                    SreachBookPage.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SreachBookPage.this,"搜索中..",Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The network call runs here because Android does not allow blocking network
                    // I/O on the main thread.
                    Informations = SreachBook(et.getText().toString());
                    System.out.println("搜索完毕========");
                } catch (IOException e) {
                    e.printStackTrace();
                }
                System.out.println("线程开始放置========");
                // The adapter's lists are filled on the UI thread, which lays the list out.
                final ArrayList<ArrayList<String>> found = Informations;
                SreachBookPage.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // If the search threw, found is null, so this loop throws and the
                            // catch shows the no-network toast.
                            for(int i=0;i<found.get(0).size();i++){
                                BookName.add(found.get(0).get(i));
                                URLS.add(found.get(1).get(i));
                                BookAuthor.add(found.get(2).get(i));
                                WordNum.add(found.get(3).get(i));
                                BookIsEnd.add(found.get(4).get(i));
                                Image.add("zhy_code");
                            }
                        }catch (Exception e){
                            Toast.makeText(SreachBookPage.this,"无网络", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                System.out.println("线程放置完毕========");
                // This is posted from the same thread after the fill task, so the UI thread runs
                // it only after the lists are filled.
                SreachBookPage.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            recyclerAdaptersreach.notifyDataSetChanged();
                    }
                });
                System.out.println("UI已刷新========");

                System.out.println("开始请求图片========");
                final ArrayList<String> coverUrls = new ArrayList<String>();
                try {
                    // A failed search leaves found null and an empty one leaves list 1 empty. Both
                    // show the no-results toast, and coverUrls stays empty, so no downloads start.
                    if(found != null && found.get(1).size()!=0){
                        // Index i of the returned cover list belongs to row i, because
                        // BookInformations keeps input order.
                        coverUrls.addAll(BookInformations(found.get(1),true).get(0));
                    }else{
                        SreachBookPage.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SreachBookPage.this, "没有搜索结果", Toast.LENGTH_SHORT).show();
                            }
                        });

                    }

                    // One thread per cover URL; each updates only its own row, so rows that share
                    // a cover URL each get it.
                    int row = 0;
                    for (final String coverUrl : coverUrls) {
                        // temp is this cover's row index, fixed for its thread.
                        final int temp = row++;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    DownLoadImage(coverUrl,rootpath + '/'+"temp/",coverUrl.replace("/","").replace(":",""));
                                    SreachBookPage.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // This path must match what DownLoadImage writes:
                                            // savepath + savename + .jpg.
                                            Image.set(temp, rootpath + '/'+"temp/"+coverUrl.replace("/","").replace(":","")+".jpg");
                                            recyclerAdaptersreach.notifyItemChanged(temp);
                                        }
                                    });
                                } catch (IOException e) {
                                    Toast.makeText(SreachBookPage.this,"请勿频繁搜索,冷却后重试",Toast.LENGTH_SHORT).show();
                                    finish();
                                    e.printStackTrace();
                                }
                            }
                        }).start();
                }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // This runs at once on the calling thread, before the background work, so the cleared
        // lists show as an empty list right away.
        recyclerAdaptersreach.notifyDataSetChanged();
    }
    /**
     * Fetches url synchronously on the calling thread and writes the whole body to savepath +
     * savename + .jpg, replacing any file of that name.
     */
    public void DownLoadImage(String url,String savepath,String savename) throws IOException {
        try {
            Request requestOfImage = new Request.Builder()
                    .url(url)
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/72.0.3626.121 Safari/537.36" +
                            "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/72.0.3626.121 Safari/537.36")
                    .get()
                    .build();
            Response r = ImageClient.newCall(requestOfImage).execute();


            File file2 = new File(savepath + savename+".jpg");
            if(!file2.exists()){
                file2.createNewFile();
            }

            try (FileOutputStream outStream2=new FileOutputStream(file2)) {
                outStream2.write(r.body().bytes());
            }

        }catch (Exception e){
            // Any failure, including an empty or malformed url that Request.Builder rejects, posts
            // the cooldown toast and finishes the activity, so one failed cover closes the search
            // page.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SreachBookPage.this,"请勿频繁搜索,冷却后重试",Toast.LENGTH_SHORT).show();
                }
            });
            finish();
        }

    }
    public void exit_search(View view) { finish(); }

    /**
     * The novel site's address. The handnovel.site system property points the app at another
     * copy of the site, such as the stand-in in stubs/.
     */
    static String site() {
        return System.getProperty("handnovel.site", "https://www.aixiaxsw.com");
    }

    /**
     * Posts the search form as a title search. Each call builds its own lists, so two searches at
     * once don't share them.
     */
    public static ArrayList<ArrayList<String>> SreachBook(String bookname) throws IOException {
        ArrayList<ArrayList<String>> AboutBook = new ArrayList<>();
        ArrayList<String> booknamelist = new ArrayList<>();
        ArrayList<String> urllist = new ArrayList<>();
        ArrayList<String> authorlist = new ArrayList<>();
        ArrayList<String> worknumlist = new ArrayList<>();
        ArrayList<String> statuslist = new ArrayList<>();

        FormBody formBody = new FormBody.Builder()
                .add("searchkey",bookname)
                .add("searchtype","articlename")
                .build();

        Request request = new Request.Builder()
                .url(site() + "/modules/article/search.php")
                .post(formBody)
                .build();

        // This blocks until the whole response body has been read, so it must run off the main
        // thread.
        String html = SreachBookNameClient.newCall(request).execute().body().string();
        Document document = Jsoup.parse(html);


        // every table row except the centered header row is one search result
        Elements SreachResult = document.select("tr");
        for (Element elem : SreachResult) {
            String target= elem.attr("align");
            // Each row that is not centered adds one entry to every list, even when a cell is
            // missing, because Jsoup gives an empty string for text or attr of an empty selection.
            // The five lists therefore stay the same length.
            if(!target.equals("center")){
                booknamelist.add(elem.select("td[class=even]>a[target=_blank]").text());
                urllist.add(elem.select("td[class=even]>a[target=_blank]").attr("href"));
                // eq(1) takes the second even cell, the one after the title cell. Among the odd
                // cells, eq(1) gives the word count and eq(2) the status.
                authorlist.add(elem.select("td[class=even]").eq(1).text());
                worknumlist.add(elem.select("td[class=odd]").eq(1).text());
                statuslist.add(elem.select("td[class=odd]").eq(2).text());
            }
        }
        // This order is the index contract searchbook reads: 0 name, 1 URL, 2 author, 3 word
        // count, 4 status.
        AboutBook.add(booknamelist);
        AboutBook.add(urllist);
        AboutBook.add(authorlist);
        AboutBook.add(worknumlist);
        AboutBook.add(statuslist);
        return AboutBook;
    }



    /**
     * With justimage, fetches every URL in parallel and returns a single list of og:image URLs in
     * Urllists order ("" for a page that can't be fetched). Otherwise it parses only the first
     * page into five lists: image, description, author, chapter titles and chapter URLs. The first
     * URL is always fetched, so Urllists must not be empty.
     */
    public static ArrayList<ArrayList<String>> BookInformations(ArrayList<String> Urllists , boolean justimage) throws IOException {
        ArrayList<ArrayList<String>> BookInformationLists = new ArrayList<>();
        ArrayList<String> Image= new ArrayList<>();
        ArrayList<String> BookInformation= new ArrayList<>();
        ArrayList<String> BookAuthor = new ArrayList<>();
        ArrayList<String> BookChapter = new ArrayList<>();
        ArrayList<String> BookChapterUrl = new ArrayList<>();
        Request request1 = new Request.Builder()
                .url(Urllists.get(0))
                .get()
                .build();


        Call call1 = SreachBookNameClient.newCall(request1);

        // This first page is fetched in both modes, though only the detail mode reads document1.
        String jiemian1 = call1.execute().body().string();

        final Document document1 = Jsoup.parse(jiemian1);
        if(justimage){
            // One null slot per URL. A slot stays null until its thread stores a result, so the
            // wait below ends only when every slot is filled. The copy-on-write list lets the
            // waiting thread see each thread's write.
            final CopyOnWriteArrayList<String> CoverUrls = new CopyOnWriteArrayList<>();
            for(int i = 0;i<Urllists.size();i++){
                CoverUrls.add(null);
            }
            int slot = 0;
            for(final String url:Urllists){
                    final int temp = slot++;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Document document = null;
                            Request request = new Request.Builder()
                                    .url(url)
                                    .get()
                                    .build();
                            Call call = CoverPageClient.newCall(request);
                            try {
                                // If the fetch fails, document stays null, so the select below
                                // throws and goes to the catch.
                                document = Jsoup.parse(call.execute().body().string());
                            }catch (IOException e) {
                                e.printStackTrace();
                            }

                            try {
                                Elements link = document.select("meta[property=og:image]");
                                // Each thread fills the slot of its own position in Urllists, so
                                // results land in input order whichever thread finishes first, and
                                // a URL listed twice fills both slots.
                                CoverUrls.set(temp,link.eq(0).attr("content"));
                            }catch (Exception e){
                                // A page that can't be fetched gives an empty cover URL, which
                                // DownLoadImage then reports like any cover it can't fetch.
                                CoverUrls.set(temp,"");
                            }
                        }
                    }).start();
            }
            // wait until every cover URL has been filled in
            while(true){
                // Spins without sleeping, rescanning the whole list on each pass, until the last
                // thread has written its slot.
                if(!CoverUrls.contains(null)){
                    break;
                }
            }
            // Copied into a plain ArrayList so the result has the same type as the detail mode's
            // lists.
            BookInformationLists.add(new ArrayList<>(CoverUrls));
            return BookInformationLists;
        }
        String book_image = document1.select("meta[property=og:image]").eq(0).attr("content");

        Image.add(book_image);
        String bookinformation = document1.select("meta[property=og:description]").eq(0).attr("content");
        // Double breaks are replaced before single ones; for example, a<br/><br/>b<br/>c becomes
        // a, a newline, then b c. In the other order every break would become a space.
        bookinformation= bookinformation.replaceAll("<br/><br/>","\n");
        bookinformation= bookinformation.replaceAll("<br/>"," ");
        BookInformation.add(bookinformation);
        String bookauthor = document1.select("meta[property=og:novel:author]").eq(0).attr("content");
        BookAuthor.add(bookauthor);

        // the first nine chapter links are skipped
        Elements chapterlist = document1.select("dd>a");
        // temp counts links from 1; with 12 dd>a links, only the 10th, 11th and 12th pass the
        // check, so three chapters are kept.
        int temp = 0;
        for (Element test : chapterlist) {

            temp++;
            if (temp > 9) {
                BookChapter.add(test.text());
                // href is appended to site() unchanged, so it must be a site-relative path such as
                // /b/1.html.
                BookChapterUrl.add(site() + test.attr("href"));

            }
        }
        // The order is image, description, author, chapter titles, chapter URLs; the first three
        // lists each hold one entry.
        BookInformationLists.add(Image);
        BookInformationLists.add(BookInformation);
        BookInformationLists.add(BookAuthor);
        BookInformationLists.add(BookChapter);
        BookInformationLists.add(BookChapterUrl);
        return BookInformationLists;
    }

    /**
     * Opens BookHistorys with no extras.
     */
    public void tohistory(View view) {

        Intent intent = new Intent();
        intent.setClass(SreachBookPage.this, BookHistorys.class);
        startActivity(intent);
    }
}
