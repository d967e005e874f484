/*
 * Lists the saved reading histories, which are folders under HandNovel/NovelHistory on external
 * storage, and shows each one's name, author and cover path in a RecyclerView. onCreate reads
 * every folder's Settings/Name.txt and Settings/Author.txt into three parallel lists that share
 * their indexes with the fs array. A tap reads that folder's BookTitles.txt and BookURLSList.txt
 * into the shared GetData object and starts Reader with the folder name. A long press opens a
 * confirm dialog; confirming deletes the folder and removes the same index from fs and all three
 * lists, so the four always stay the same length.
 */
package com.zallalio.HandNovel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Objects;

public class BookHistorys extends AppCompatActivity {

    /**
     * Application object cast to GetData; the tap handler passes chapter titles and urls to the
     * next screen through it rather than through the intent.
     */
    GetData getData;
    /**
     * Folders in listFiles order, so adapter position i stands for fs[i]; on delete it is replaced
     * by a shorter array, not edited in place.
     */
    File[] fs;
    /**
     * Only used as the loop's current folder name while the lists are built.
     */
    String filename;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_historys);

        // requireNonNull throws at once if the theme supplies no action bar, instead of failing
        // later at setDisplayOptions.
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.historybarview);

        getData = (GetData)getApplication();

        final String rootpath = Environment.getExternalStorageDirectory().toString() + "/HandNovel";

        final ArrayList<String> NAMEs = new ArrayList<>();
        final ArrayList<String> Authors = new ArrayList<>();
        final ArrayList<String> ImageUrl = new ArrayList<>();
        final ArrayList<String> titles = new ArrayList<>();
        final ArrayList<String> urls = new ArrayList<>();

        BufferedReader bufferedReader;
        File book = new File(rootpath+ "/NovelHistory");
        // listFiles returns null when the folder is missing or unreadable; the list is then empty.
        fs = book.listFiles();
        if(fs != null && fs.length != 0){
            // Each folder adds one name, one author and one image path, so every row stays aligned
            // with fs: a missing Name.txt or Author.txt gives "", and a file's lines are joined.
            for (File f : fs) {
                filename = f.getName();
                // For a folder named X this resolves to rootpath/NovelHistory/X/Settings/Name.txt.
                File n_name = new File(rootpath+ "/NovelHistory/" + filename+"/Settings/Name.txt");
                String name = "";
                // A read error is only printed, so name keeps whatever lines were joined before
                // it.
                try{
                    bufferedReader = new BufferedReader(new FileReader(n_name));
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        name += line;
                    }
                    bufferedReader.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                NAMEs.add(name);

                File n_author = new File(rootpath+ "/NovelHistory/" + filename+"/Settings/Author.txt");
                String author = "";
                try{
                    bufferedReader = new BufferedReader(new FileReader(n_author));
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        author += line;
                    }
                    bufferedReader.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                Authors.add(author);

                // The cover path is only built here; nothing checks that the file exists.
                ImageUrl.add(rootpath+ "/NovelHistory/" + filename+"/Image/Image.jpg.jpg");
            }
        }
        final RecyclerView recyclerView = findViewById(R.id.recyclercnmb);
        // The adapter receives the same list objects that the delete handler later shrinks, so its
        // row count follows those removals.
        final RecyclerAdapterHistory recyclerAdapterHistory = new RecyclerAdapterHistory(this,NAMEs,Authors,ImageUrl);
        recyclerAdapterHistory.setClickListener(new TextClickListener() {
            @Override
            public void OnClick(View view, int position) throws IOException {
                // Indexing fs with the adapter position works only because fs is trimmed together
                // with the lists on every delete.
                String The_Name = fs[position].getName();
                File titlesFile = new File(rootpath+"/NovelHistory/"+The_Name+"/Settings/BookTitles.txt");
                // Cleared first so that tapping a second book does not append to the first book's
                // chapters.
                titles.clear();
                try{
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(titlesFile));
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        titles.add(line);
                    }
                    bufferedReader.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // Stored before the empty check, so even a failed read replaces the titles held in
                // GetData.
                getData.setTitles(titles);
                File urlsFile = new File(rootpath+"/NovelHistory/"+The_Name+"/Settings/BookURLSList.txt");
                urls.clear();
                try{
                    BufferedReader bufferedReader = new BufferedReader(new FileReader(urlsFile));
                    String line = null;
                    while ((line = bufferedReader.readLine()) != null) {
                        urls.add(line);
                    }
                    bufferedReader.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                getData.setUrls(urls);
                // A book whose chapter lists can't be read isn't opened.
                if (titles.isEmpty() || urls.isEmpty()) {
                    Toast.makeText(BookHistorys.this, "章节目录读取失败", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                // Only the folder name is passed; Reader gets no full path in the intent.
                intent.putExtra("filepath",The_Name);
                intent.setClass(BookHistorys.this,Reader.class);
                startActivity(intent);
            }
        });
        recyclerAdapterHistory.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, final int position) {
                View outerView = LayoutInflater.from(BookHistorys.this).inflate(R.layout.dialogview, null);
                // show() returns a dialog that is already displayed; its window size is changed
                // further down.
                final Dialog dialog = new AlertDialog.Builder(BookHistorys.this).setView(outerView).show();
                Button btn_pos = outerView.findViewById(R.id.btn_pos);
                btn_pos.setText("删除");
                btn_pos.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // DeleteFileUtil.delete receives the folder path of the pressed row.
                        DeleteFileUtil.delete(rootpath+ "/NovelHistory/" + fs[position].getName());
                        // keep the folder array aligned with the adapter lists
                        ArrayList<File> remaining = new ArrayList<>(Arrays.asList(fs));
                        // remove(int) removes by index, matching the removals from the three lists
                        // below.
                        remaining.remove(position);
                        fs = remaining.toArray(new File[0]);
                        NAMEs.remove(position);
                        Authors.remove(position);
                        ImageUrl.remove(position);
                        recyclerAdapterHistory.notifyItemRemoved(position);
                        // Rows from position onward are rebound so their stored positions shift
                        // down. Example: with three rows, deleting row 1 leaves fs as [f0, f2],
                        // and old row 2 now reports position 1.
                        recyclerAdapterHistory.notifyItemRangeChanged(position,recyclerAdapterHistory.getItemCount());
                        dialog.dismiss();
                    }
                });
                TextView textView = outerView.findViewById(R.id.ccccc);
                textView.setText("删除该历史?");
                Button btn_neg = outerView.findViewById(R.id.btn_neg);
                btn_neg.setText("保留");
                btn_neg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                Window window = dialog.getWindow();
                WindowManager.LayoutParams layoutParams = window.getAttributes();
                Point p = new Point();
                //获取手机宽高
                getWindowManager().getDefaultDisplay().getSize(p);
                // Sets the width to three quarters of the screen width, e.g. 1080 px becomes 810.
                // The height is a fixed 106 pixels.
                layoutParams.width = (int) (p.x * 0.75);//设置弹窗宽高
                layoutParams.height = 106;
                dialog.getWindow().setAttributes(layoutParams);
            }
        });
        recyclerView.setAdapter(recyclerAdapterHistory);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * The public method with a View parameter has the shape an android:onClick handler in the
     * layout needs; finish returns to the previous screen.
     */
    public void exit_history(View v){
        finish();
    }
}
