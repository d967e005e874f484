/*
 * Shows one book's detail page. The name, word count and status come straight from the launching
 * intent. A background thread fetches the book's web page with OkHttp and parses it with Jsoup
 * into cover, description, author, chapter titles and chapter urls. It stores the titles and urls
 * in GetData and downloads the cover to HandNovel/temp/picturetemp.jpg. Back on the UI thread it
 * shows the author, description and cover and enables the read button, which opens ReadChoosePage.
 * BookInformations also has a cover-only mode that fetches several pages in parallel.
 */
package com.zallalio.HandNovel;

import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class BookInformationPage extends AppCompatActivity {

    /**
     * Replaced by a new list on each BookInformations call and returned, so the caller's
     * bookDetails is this same object.
     */
    ArrayList<ArrayList<String>> BookInformationLists;
    /**
     * Written on the worker thread; the UI thread reads it only inside the runOnUiThread block
     * posted after that write.
     */
    ArrayList<ArrayList<String>> bookDetails;
    /**
     * All come from the intent except imageurl, which the worker thread fills with the cover url.
     */
    String url,name,wordnum,isend,author,imageurl;
    String rootpath = Environment.getExternalStorageDirectory().toString() + "/HandNovel";
    /**
     * Holds only the intent's url, wrapped in a list because BookInformations takes one.
     */
    ArrayList<String> URls = new ArrayList<>();
    /**
     * Used only for the cover download; BookInformations creates its own clients.
     */
    OkHttpClient ImageClient = new OkHttpClient.Builder().build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_information_page);

        final GetData getData = (GetData)getApplication();

        final Button readButton = findViewById(R.id.button5);
        // Kept off until the details arrive, so readchoose cannot run while imageurl is still
        // unset.
        readButton.setEnabled(false);

        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.bookinformationpagrbarview);


        Intent intent = getIntent();
        url = intent.getStringExtra("chooseurl");
        name = intent.getStringExtra("name");
        wordnum = intent.getStringExtra("wordnum");
        isend = intent.getStringExtra("isend");
        author = intent.getStringExtra("author");
        URls.add(url);

        final Typeface tf = Typeface.create(ResourcesCompat.getFont(this,R.font.ttf),Typeface.NORMAL);
        TextView textView3 = findViewById(R.id.textView9);
        textView3.setTypeface(tf);
        textView3.setText(name);
        TextView textView5 = findViewById(R.id.textView11);
        textView5.setTypeface(tf);
        textView5.setText(wordnum);
        TextView textView6 = findViewById(R.id.textView12);
        textView6.setTypeface(tf);
        textView6.setText(isend);

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // false selects the full five-list parse. An IOException here skips everything
                    // below it in the try, so bookDetails stays null.
                    bookDetails = BookInformations(URls,false);
                    File file = new File(rootpath+"/temp");
                    if (!file.exists()){
                        file.mkdirs();
                    }
                    // bookDetails index 0 holds the cover, 1 the description, 3 titles, 4 chapter
                    // urls, as built by BookInformations with justimage false.
                    imageurl = bookDetails.get(0).get(0);
                    // The saved file becomes picturetemp.jpg because DownLoadImage appends ".jpg"
                    // to the name.
                    DownLoadImage(bookDetails.get(0).get(0),rootpath+"/temp/","picturetemp");
                    getData.setTitles(bookDetails.get(3));
                    getData.setUrls(bookDetails.get(4));
                } catch (IOException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // bookDetails stays null when the book page couldn't be fetched, and the
                        // read button then stays off.
                        if (bookDetails == null) {
                            Toast.makeText(BookInformationPage.this, "无网络", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        readButton.setEnabled(true);
                        TextView textView = findViewById(R.id.textView10);
                        textView.setTypeface(tf);
                        String authores = author;
                        // Long author names are cut to five characters at a smaller size, e.g.
                        // "ABCDEFG" is shown as "ABCDE..".
                        if (authores.length() > 5){
                            textView.setTextSize(10);
                            authores = authores.substring(0,5) + "..";
                        }
                        textView.setText(authores);
                        TextView textView2 = findViewById(R.id.textView14);
                        textView2.setTypeface(tf);
                        textView2.setText(bookDetails.get(1).get(0));
                        textView2.setTextSize(17);
                        ImageView imageView = findViewById(R.id.imageView3);
                        imageView.setImageURI(Uri.fromFile(new File(rootpath+"/temp/picturetemp.jpg")));
                    }
                });
            }
        }).start();
    }

    /**
     * The public method with a View parameter fits a layout onClick handler; it closes the page.
     */
    public void exit_inf(View v){
        finish();
    }

    /**
     * With justimage true only the cover list is filled and returned; otherwise five lists in
     * fixed order. The first url is always fetched, even when justimage is true.
     */
    public ArrayList<ArrayList<String>> BookInformations(final ArrayList<String> url, boolean justimage) throws IOException {

        // A fresh outer list on every call, so the list from an earlier call is not changed.
        BookInformationLists = new ArrayList<>();

        final ArrayList<String> bookImage = new ArrayList<>();
        ArrayList<String> description = new ArrayList<>();
        ArrayList<String> author = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();

        Document doc;
        OkHttpClient okHttpClient = new OkHttpClient();

        final Request request = new Request.Builder().url(url.get(0)).get().build();

        // execute() blocks until the response arrives, so callers must be off the main thread; a
        // network failure propagates as IOException.
        Response response = okHttpClient.newCall(request).execute();
        String result = response.body().string();
        doc = Jsoup.parse(result);

        if (justimage){
            // Pre-filling with nulls lets each worker set its own slot, and the nulls that remain
            // mark slots that are not yet done.
            for (int i = 0; i < url.size(); i++){
                bookImage.add(null);
            }
            for (final String i : url) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        OkHttpClient client = new OkHttpClient();
                        Call call = client.newCall(new Request.Builder().url(i).get().build());
                        Document document = null;
                        try {
                            document = Jsoup.parse(call.execute().body().string());
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        Elements elements = document.select("meta[property=og:image]");
                        // The slot is found by looking up url i in the input list.
                        int u = url.indexOf(i);
                        bookImage.set(u,elements.eq(0).attr("content"));
                    }
                }).start();
            }
            // wait until every worker thread has filled its slot
            while (bookImage.contains(null));
            BookInformationLists.add(bookImage);
            return BookInformationLists;

        }else {
            Elements Image = doc.select("meta[property=og:image]");
            bookImage.add(Image.eq(0).attr("content"));

            Elements descriptionTags = doc.select("meta[property=og:description]");
            // Double breaks become a newline before single breaks become spaces, e.g.
            // "a<br/><br/>b<br/>c" gives "a\nb c"; in the reverse order a double break would
            // become two spaces.
            description.add(descriptionTags.eq(0).attr("content").replaceAll( "<br/><br/>", "\n").replaceAll( "<br/>", " "));

            Elements author1 = doc.select("meta[property=og:novel:author]");
            author.add(author1.eq(0).attr("content"));

            // Selects links that are direct children of dd elements, in document order.
            Elements title = doc.select("dd>a");
            int count = 0;
            for (Element element : title) {
                count += 1;
                // The first nine links are skipped; with 12 links, links 10 to 12 give three
                // titles and three urls.
                if (count > 9){
                    titles.add(element.text());
                    // href is appended to SreachBookPage.site(), so it is treated as a path on
                    // that site.
                    urls.add(SreachBookPage.site() + element.attr("href"));
                }
            }
            // The author list at index 2 is filled, but onCreate shows the author from the intent
            // instead.
            BookInformationLists.add(bookImage);
            BookInformationLists.add(description);
            BookInformationLists.add(author);
            BookInformationLists.add(titles);
            BookInformationLists.add(urls);
            return BookInformationLists;
        }
    }

    /**
     * Saves the cover as path + name + ".jpg", e.g. rootpath + "/temp/" + "picturetemp" becomes
     * .../temp/picturetemp.jpg.
     */
    public void DownLoadImage(String imageUrl, String path, String name) throws IOException {
        try{
            // The old User-Agent is removed before the new one is added, so the request sends one
            // value.
            Request request = new Request.Builder()
                    .url(imageUrl)
                    .removeHeader("User-Agent")
                    .addHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/72.0.3626.121 Safari/537.36" +
                            "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/72.0.3626.121 Safari/537.36")
                    .get()
                    .build();

            Response response = ImageClient.newCall(request).execute();
            File file = new File(path + name + ".jpg");
            // FileOutputStream truncates an existing file, so a cover from an earlier book is
            // overwritten.
            if (!file.exists()) {
                file.createNewFile();
            }

            // try-with-resources closes the stream even when the write fails.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(response.body().bytes());
            }
        }catch (Exception e){
            // The exception is not rethrown, so onCreate's worker still goes on to store the
            // titles and urls after this toast.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(BookInformationPage.this, "冷却后重试", Toast.LENGTH_SHORT).show();
                }
            });
            // finish is called from the worker thread that ran the download.
            finish();
        }
    }

    /**
     * imageurl is the cover url itself, not the local temp file.
     */
    public void readchoose(View view) {
        Intent intent = new Intent();
        intent.putExtra("name",name);
        intent.putExtra("author",author);
        intent.putExtra("image",imageurl);
        intent.setClass(this,ReadChoosePage.class);
        startActivity(intent);
    }
}
