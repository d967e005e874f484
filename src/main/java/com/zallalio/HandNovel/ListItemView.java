/*
 * Shows a list of item titles, and on a tap saves the tapped index as text and then opens Reader.
 * The "isdownload" extra picks the mode. When it is false, the titles come from the GetData
 * application object and the index goes to NovelHistory/<filepath>/Settings/Process.txt. When it
 * is true, they come from the "array" extra, the index goes to
 * SaveNovels/<filepath>/Items/process.txt, and Reader also gets isdownload true. Both modes use
 * the "filepath" extra as a folder name.
 */
package com.zallalio.HandNovel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;

public class ListItemView extends AppCompatActivity {
    String filePath;
    boolean offline;
    RecyclerView recyclerview;
    RecyclerAdapterlist recyclerAdapterlist;
    Intent intent;
    GetData getData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_item_view);
        // The cast needs GetData to be this app's Application class, or it throws
        // ClassCastException.
        getData = (GetData) getApplication();
        intent = getIntent();
        filePath = intent.getStringExtra("filepath");
        final String rootpath = Environment.getExternalStorageDirectory().getAbsoluteFile().toString() + "/HandNovel";

        // A missing extra reads as false, so the GetData titles are used.
        offline = intent.getBooleanExtra("isdownload", false);

        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.itemlistbarview);

        if (!offline) {
            recyclerAdapterlist = new RecyclerAdapterlist(ListItemView.this, getData.getTitles());
            recyclerview = findViewById(R.id.recyclerviewtoitemlist);
            recyclerAdapterlist.setClickListener(new TextClickListener() {
                @Override
                public void OnClick(View view, int position) throws IOException {
                    // FileWriter truncates, so the file holds only the latest index, e.g. tapping
                    // the 13th row writes "12". An IOException here propagates out of OnClick, and
                    // Reader is then not started.
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(new File(rootpath + "/NovelHistory/" + filePath + "/Settings/" + "Process.txt")));
                    bufferedWriter.write(String.valueOf(position));
                    bufferedWriter.flush();
                    bufferedWriter.close();

                    final Intent reader=new Intent();
                    reader.setClass(ListItemView.this, Reader.class);
                    reader.putExtra("filepath", filePath);
                    // With CLEAR_TOP, if a Reader is already in the task, the activities above it
                    // are closed and it comes to the front instead of another being stacked.
                    reader.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ListItemView.this.startActivity(reader);
                }
            });
            recyclerview.setAdapter(recyclerAdapterlist);
            recyclerview.setLayoutManager(new LinearLayoutManager(ListItemView.this));
        }
        else{
            //获取列表内的文字内容（List<String> ）
            final String str[]=intent.getStringArrayExtra("array");
            final ArrayList<String> booklist = new ArrayList<>();

            for (String item : str) {
                booklist.add(item);
            }

            recyclerAdapterlist=new RecyclerAdapterlist(ListItemView.this, booklist);

            recyclerview = findViewById(R.id.recyclerviewtoitemlist);
            recyclerAdapterlist.setClickListener(new TextClickListener() {
                @Override
                public void OnClick(View view, int s) throws IOException {
                    // Same write as the other branch, but to the book's Items folder and to a
                    // lower-case process.txt.
                    BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(new File(rootpath + "/SaveNovels/" + filePath + "/Items/process.txt")));
                    bufferedWriter.write(String.valueOf(s));
                    System.out.println(String.valueOf(s));
                    bufferedWriter.flush();
                    bufferedWriter.close();

                    Intent reader=new Intent();
                    reader.setClass(ListItemView.this,Reader.class);
                    reader.putExtra("isdownload",true);
                    reader.putExtra("filepath",intent.getStringExtra("filepath"));
                    reader.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ListItemView.this.startActivity(reader);
                }
            });
            recyclerview.setAdapter(recyclerAdapterlist);
            recyclerview.setLayoutManager(new LinearLayoutManager(ListItemView.this));
        }
    }

    public void exit_list(View view){
        // Closes only this screen.
        this.finish();
    }
}
