/*
 * Shows one novel chapter at a time and turns chapters back and forth, using the network or saved
 * files depending on the "isdownload" extra. Online, the index comes from
 * NovelHistory/<folder>/Settings/Process.txt and the URL from the GetData application's list.
 * NovelItemWord then fetches and strips that page on a worker thread, and runOnUiThread puts the
 * result on screen. Offline, chapter names come from SaveNovels/<folder>/Items/ItemSet.txt, the
 * index from Items/process.txt, and the text from the file named after the chapter. Each chapter
 * turn writes the new index back before loading, and tolist hands the mode and folder to the
 * chapter list.
 */
package com.zallalio.HandNovel;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class Reader extends AppCompatActivity {
    /**
     * One client serves every online chapter fetch, so page turns share its connection pool.
     */
    OkHttpClient WordsClient=new OkHttpClient();
    /**
     * True only when the "isdownload" extra is set; onCreate, backitem and nextitem each branch on
     * it between the network path and the saved-file path.
     */
    boolean offline;
    Intent intent;
    /**
     * Filled by NovelItemWord on a worker thread. [0] is the chapter title; [1] is the title, a
     * blank line and the body. A page turn whose fetch fails sets it to null.
     */
    String[] pageTexts;
    /**
     * Base folder on external storage, set only in online mode; the offline branches build the
     * same path locally as rootPath.
     */
    String rootpath;
    /**
     * Value of the "filepath" extra, naming the novel's folder under NovelHistory online; the
     * offline branches read the same extra again for SaveNovels paths.
     */
    String novelFolder;
    /**
     * Online chapter index into getData.getUrls(); stays 0 when Process.txt is missing, and page
     * turns only step it down from above 0 or up from below the list size minus one.
     */
    int ItemProcess;
    /**
     * Worker for the first online fetch only; page turns start their own unnamed threads.
     */
    Thread thread;
    /**
     * The Application object cast to GetData, which supplies the online chapter URL list and is
     * also the toast context at the first and last chapter.
     */
    GetData getData;
    Typeface fontFace;
    /**
     * Offline chapter names in ItemSet.txt line order; stays empty online, so tolist then sends an
     * empty array.
     */
    ArrayList<String> itemNames = new ArrayList<>();
    /**
     * Name of the chapter file onCreate shows in offline mode, including its .txt suffix.
     */
    String fileName;
    /**
     * Offline chapter index into itemNames, read from Items/process.txt and kept there after each
     * turn.
     */
    int itemIndex;
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        intent = getIntent();
        // A missing extra falls back to online mode.
        offline = intent.getBooleanExtra("isdownload",false);
        novelFolder = intent.getStringExtra("filepath");

        // One typeface is built from the bundled font and reused for both buttons and the chapter
        // text.
        fontFace = Typeface.create(ResourcesCompat.getFont(Reader.this, R.font.ttf), Typeface.NORMAL);
        Button btn1 = findViewById(R.id.button4);
        btn1.setText("<- 上一章");
        btn1.setTypeface(fontFace);

        Button btn2 = findViewById(R.id.button6);
        btn2.setText("下一章 ->");
        btn2.setTypeface(fontFace);

        // requireNonNull fails with a NullPointerException right here if the theme gives this
        // activity no action bar.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        // With DISPLAY_SHOW_CUSTOM as the only option, the default title is replaced by the
        // readerbarview layout.
        actionBar.setCustomView(R.layout.readerbarview);

        if(!offline){
            getData=(GetData)getApplication();
            rootpath = Environment.getExternalStorageDirectory().toString() + "/HandNovel";
            //读取小说进度
            try {
                BufferedReader itemIndexInFile = new BufferedReader(new FileReader(new File(rootpath+"/NovelHistory/"+ novelFolder +"/Settings/Process.txt")));
                String tText = null;
                // Every line is parsed and the last one wins, so a file holding "3" resumes at
                // index 3; a missing file leaves ItemProcess at 0.
                while ((tText = itemIndexInFile.readLine()) != null) {
                    ItemProcess =Integer.parseInt(tText);
                }
                itemIndexInFile.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            //加载中。。
            thread =new Thread(new Runnable() {
                @Override
                public void run() {
                    //获取章节正文
                    try {
                        // On a first open pageTexts is still null, so if this fetch throws, the UI
                        // step below throws too and lands in its catch.
                        pageTexts= NovelItemWord(getData.getUrls().get(ItemProcess));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //更换文本
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception in the update, including a null pageTexts, becomes the
                            // toast instead of ending the activity.
                            try{
                                TextView txt=findViewById(R.id.textView15);
                                txt.setText(pageTexts[1]);
                                txt.setTypeface(fontFace);
                                TextView txt2=findViewById(R.id.textView00);
                                String temp=pageTexts[0];
                                // Titles over six characters keep the first six plus ".." and drop
                                // to text size 11, so "Chapter 12" shows as "Chapte..".
                                if(temp.length()>6) {
                                    txt2.setTextSize(11);
                                    temp = temp.substring(0, 6)+"..";
                                }
                                txt2.setText(temp);

                            }catch (Exception e){
                                Toast.makeText(Reader.this,"无网络",Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                }
            });
            thread.start();

        }else{
            // Offline mode does all of its file reading on the calling thread, with no worker.
            String rootPath = Environment.getExternalStorageDirectory().toString() + "/HandNovel";
            try {
                BufferedReader br = new BufferedReader(new FileReader(rootPath + "/SaveNovels/" + intent.getStringExtra("filepath") + "/Items/ItemSet.txt"));
                // Cleared before filling so the list matches ItemSet.txt line for line, one
                // chapter name per line.
                itemNames.clear();
                String tText = null;
                while ((tText = br.readLine()) != null) {
                    itemNames.add(tText);
                }
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                BufferedReader file_Index = new BufferedReader(new FileReader(rootPath + "/SaveNovels/" + intent.getStringExtra("filepath") + "/Items/process.txt"));
                String tText = null;
                // As online, the last parsed line gives the index; a missing process.txt leaves
                // itemIndex at 0.
                while ((tText = file_Index.readLine()) != null) {
                    itemIndex =Integer.parseInt(tText);
                }
                file_Index.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            //获取小说文件夹下的所有文件
            File[] items = new File(rootPath + "/SaveNovels/" + intent.getStringExtra("filepath") + "/Items").listFiles();
            String itemWords = "";
            for (final File item : items) {
                if(item.getName().equals(itemNames.get(itemIndex)+".txt")) {
                    fileName = item.getName();
                    try {
                        BufferedReader br = new BufferedReader(new FileReader(rootPath + "/SaveNovels/" + intent.getStringExtra("filepath") + "/Items/" + item.getName()));
                        String tText =null;
                        //正文
                        while ((tText=br.readLine())!=null){
                            // readLine strips line endings, so each line gets "\n" added back to
                            // keep the chapter's line breaks.
                            itemWords+=tText+"\n";
                        }
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    //更换文本
                    TextView txt=findViewById(R.id.textView15);
                    txt.setText(itemWords);
                    txt.setTypeface(fontFace);
                    //更换标题
                    TextView txt2=findViewById(R.id.textView00);
                    // The header comes from the file name minus ".txt" and uses the same
                    // six-character cut as the online title.
                    String temp=fileName.replace(".txt","");
                    if(temp.length()>6) {
                        txt2.setTextSize(11);
                        temp = temp.substring(0, 6)+"..";
                    }
                    txt2.setText(temp);


                }
            }
        }

    }
    //获得小说内容
    public String[] NovelItemWord(String nsUrl) throws IOException {
        // Blocking HTTP GET, so it must be called off the main thread. The title is the first h1's
        // text. The body is the HTML of the first div with id "content": "<br>" becomes two
        // spaces, "&nbsp;" is removed, and the opening content tag and every "</div>" are
        // stripped. Other markup stays in as text.
        String[] texts=new String[2];
        String ItemTitle="";
        Request request = new Request.Builder().url(nsUrl).get().build();
        Call call =WordsClient.newCall(request);
        Response resp =call.execute();
        // string() reads the whole response body into memory before Jsoup parses it.
        Document document = Jsoup.parse(resp.body().string());
        Elements realTxt = document.select("div[id=content]");
        // A page without any h1 gives an empty title here rather than an exception, since eq(0) on
        // an empty selection yields an empty selection.
        ItemTitle =document.select("h1").eq(0).text();
        texts[0]=ItemTitle;
        // The title is repeated at the top of texts[1] with a blank line before the body.
        ItemTitle+="\n"+"\n";
        // These are plain text replacements on the serialized div: a fragment "<div
        // id="content">a<br>&nbsp;b</div>" ends up as "a  b".
        ItemTitle+=realTxt.eq(0).toString().replaceAll("<br>","  ").replaceAll("&nbsp;","").replaceAll("<div id=\"content\">","").replaceAll("</div>","");
        texts[1]=ItemTitle;
        return texts;
    }
    //上一章
    public void backitem(View view) throws IOException {
        // Online, the index is stepped and saved first and the chapter is fetched in the
        // background; offline, everything runs on the calling thread.
        if(!offline) {
            if (ItemProcess >0) {

                // The index is saved before the fetch, so a failed fetch still leaves the stored
                // progress on the new chapter.
                ItemProcess--;
                //写入进度
                BufferedWriter itemIndexInFile = new BufferedWriter(new FileWriter(new File(rootpath + "/NovelHistory/" + novelFolder + "/Settings/Process.txt")));
                itemIndexInFile.write(String.valueOf(ItemProcess));
                itemIndexInFile.flush();
                itemIndexInFile.close();

                TextView txtitem=findViewById(R.id.textView15);
                TextView txtitem2=findViewById(R.id.textView00);
                // Both views show this loading text until the worker replaces it, and keep it if
                // the fetch fails.
                txtitem.setText("小说加载中...");
                txtitem2.setText("小说加载中...");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //获取章节正文
                        try {
                            pageTexts= NovelItemWord(getData.getUrls().get(ItemProcess));
                        } catch (IOException e) {
                            // Null marks the failure for the UI step, so it can't show the
                            // previous chapter's text under the new index.
                            pageTexts = null;
                            e.printStackTrace();
                        }
                        //更换文本
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A chapter that couldn't be fetched leaves the loading text.
                                if (pageTexts == null) {
                                    Toast.makeText(Reader.this,"无网络",Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                TextView txt=findViewById(R.id.textView15);
                                txt.setText(pageTexts[1]);
                                txt.setTypeface(fontFace);
                                TextView txt2=findViewById(R.id.textView00);
                                String temp=pageTexts[0];
                                if(temp.length()>6) {
                                    txt2.setTextSize(11);
                                    temp = temp.substring(0, 6)+"..";
                                }
                                txt2.setText(temp);

                                ScrollView two=findViewById(R.id.two);
                                // Jumps back to the top so the new chapter opens at its first
                                // line.
                                two.scrollTo(0,0);
                            }
                        });

                    }
                }).start();

            }else{
                // Reached when ItemProcess is already 0.
                Toast.makeText(getData,"已是首章",Toast.LENGTH_SHORT).show();
            }
        }else{
            // The bound check uses the in-memory itemIndex, but the value stepped below is the one
            // reread from process.txt.
            if(itemIndex >0) {
                String rootPath = Environment.getExternalStorageDirectory().toString() + "/HandNovel";
                try {
                    BufferedReader file_Process = new BufferedReader(new FileReader(rootPath + "/SaveNovels/" + intent.getStringExtra("filepath") + "/Items/process.txt"));
                    String tText = null;
                    while ((tText = file_Process.readLine()) != null) {
                        itemIndex =Integer.parseInt(tText);
                    }
                    file_Process.close();
                    // Example: process.txt holding 4 gives 3, which is written back as the
                    // progress and used to pick itemNames.get(3).
                    itemIndex--;
                    BufferedWriter chapter = new BufferedWriter(new FileWriter(new File(rootPath + "/SaveNovels/" + intent.getStringExtra("filepath") + "/Items/process.txt")));
                    chapter.write(String.valueOf(itemIndex));
                    chapter.flush();
                    chapter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //获取小说文件夹下的所有文件
                File[] items = new File(rootPath + "/SaveNovels/" + intent.getStringExtra("filepath") + "/Items").listFiles();
                String itemWords = "";
                System.out.println(itemNames.toString());
                for (final File item : items) {
                    if(item.getName().equals(itemNames.get(itemIndex)+".txt")) {
                        String itemFileName = item.getName();
                        try {
                            BufferedReader br = new BufferedReader(new FileReader(rootPath + "/SaveNovels/" + intent.getStringExtra("filepath") + "/Items/" + item.getName()));
                            String tText =null;
                            //正文
                            while ((tText=br.readLine())!=null){
                                itemWords+=tText+"\n";
                            }
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        //更换文本
                        TextView txt=findViewById(R.id.textView15);
                        txt.setText(itemWords);
                        txt.setTypeface(fontFace);
                        //更换标题
                        TextView txt2=findViewById(R.id.textView00);
                        String temp=itemFileName.replace(".txt","");
                        if(temp.length()>6) {
                            txt2.setTextSize(11);
                            temp = temp.substring(0, 6)+"..";
                        }
                        txt2.setText(temp);
                        ScrollView two=findViewById(R.id.two);
                        // Resets the scroll so the chapter starts at its top.
                        two.scrollTo(0,0);

                    }
                }
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Reader.this,"已是首章",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }
    }
    //下一章
    public void nextitem(View view) throws IOException {
        if(!offline) {
            // With five URLs the last index is 4, so at ItemProcess 4 the end-of-list toast shows
            // instead of a fetch.
            if (ItemProcess < getData.getUrls().size()-1){

                // Same order as backitem: step, save, show loading text, then fetch on a worker.
                ItemProcess++;
                //写入进度
                BufferedWriter itemIndexInFile = new BufferedWriter(new FileWriter(new File(rootpath + "/NovelHistory/"+ novelFolder +"/Settings/Process.txt")));
                System.out.println(ItemProcess);
                itemIndexInFile.write(String.valueOf(ItemProcess));
                itemIndexInFile.flush();
                itemIndexInFile.close();

                TextView txtitem=findViewById(R.id.textView15);
                TextView txtitem2=findViewById(R.id.textView00);
                txtitem.setText("小说加载中...");
                txtitem2.setText("小说加载中...");

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        //获取章节正文
                        try {
                            System.out.println(getData.getUrls());
                            pageTexts= NovelItemWord(getData.getUrls().get(ItemProcess));
                        } catch (IOException e) {
                            // Same null marker as backitem, read by the UI step below.
                            pageTexts = null;
                            e.printStackTrace();
                        }
                        //更换文本
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A chapter that couldn't be fetched leaves the loading text.
                                if (pageTexts == null) {
                                    Toast.makeText(Reader.this,"无网络",Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                TextView txt=findViewById(R.id.textView15);
                                txt.setText(pageTexts[1]);
                                txt.setTypeface(fontFace);
                                TextView txt2=findViewById(R.id.textView00);
                                String temp=pageTexts[0];
                                if(temp.length()>6) {
                                    txt2.setTextSize(11);
                                    temp = temp.substring(0, 6)+"..";
                                }
                                txt2.setText(temp);

                                ScrollView two=findViewById(R.id.two);
                                two.scrollTo(0,0);
                            }
                        });

                    }
                }).start();

            }else{
                // Reached at the last URL index; the toast uses the application context.
                Toast.makeText(getData,"已是末章",Toast.LENGTH_SHORT).show();
            }
        }else{
            // Offline, the upper bound comes from itemNames, so the length of ItemSet.txt decides
            // how far reading can go.
            if(itemIndex < itemNames.size() - 1) {
                String rootPath = Environment.getExternalStorageDirectory().toString() + "/HandNovel";
                try {
                    BufferedReader file_Process = new BufferedReader(new FileReader(rootPath + "/SaveNovels/" + intent.getStringExtra("filepath") + "/Items/process.txt"));
                    String tText = null;
                    while ((tText = file_Process.readLine()) != null) {
                        itemIndex =Integer.parseInt(tText);
                    }
                    file_Process.close();
                    // As in backitem, the index reread from process.txt is stepped and written
                    // back before the chapter is loaded.
                    itemIndex++;
                    BufferedWriter chapter = new BufferedWriter(new FileWriter(new File(rootPath + "/SaveNovels/" + intent.getStringExtra("filepath") + "/Items/process.txt")));
                    chapter.write(String.valueOf(itemIndex));
                    chapter.flush();
                    chapter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                //获取小说文件夹下的所有文件
                File[] items = new File(rootPath + "/SaveNovels/" + intent.getStringExtra("filepath") + "/Items").listFiles();
                String itemWords = "";
                System.out.println(itemNames.toString());
                // Loads the file named after itemNames at the new index; a name with no matching
                // file leaves the old text shown.
                for (final File item : items) {
                    if(item.getName().equals(itemNames.get(itemIndex)+".txt")) {
                        String itemFileName = item.getName();
                        try {
                            BufferedReader br = new BufferedReader(new FileReader(rootPath + "/SaveNovels/" + intent.getStringExtra("filepath") + "/Items/" + item.getName()));
                            String tText =null;
                            //正文
                            while ((tText=br.readLine())!=null){
                                itemWords+=tText+"\n";
                            }
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        //更换文本
                        TextView txt=findViewById(R.id.textView15);
                        txt.setText(itemWords);
                        txt.setTypeface(fontFace);
                        //更换标题
                        TextView txt2=findViewById(R.id.textView00);
                        String temp=itemFileName.replace(".txt","");
                        if(temp.length()>6) {
                            txt2.setTextSize(11);
                            temp = temp.substring(0, 6)+"..";
                        }
                        txt2.setText(temp);
                        ScrollView two=findViewById(R.id.two);
                        // Resets the scroll so the next chapter starts at its top.
                        two.scrollTo(0,0);

                    }
                }
            }else{
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(Reader.this,"已是末章",Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }


    }
    /**
     * 跳转到章节列表
     * @param view 列表Id
     */
    public void tolist(View view) {
        // Hands the chapter list the mode flag as "isdownload", the chapter names as "array"
        // (empty online) and the novel folder as "filepath".
        Intent intent = new Intent();
        // toArray with a sized array yields the String[] sent as the "array" extra.
        String[] itemnames=itemNames.toArray(new String[itemNames.size()]);
        intent.setClass(Reader.this, ListItemView.class);
        intent.putExtra("isdownload",offline);
        intent.putExtra("array",itemnames);
        intent.putExtra("filepath",novelFolder);
        startActivity(intent);
    }

    /**
     * 退出阅读
     * @param view 关闭Id
     */
    public void exit_read(View view) {
        // Ends only this activity; progress was already written on each chapter turn.
        Reader.this.finish();
    }

}
