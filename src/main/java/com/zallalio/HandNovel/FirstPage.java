/*
 * Shows the bookshelf. onCreate first runs initialize_system and makes sure the HandNovel,
 * SaveNovels and NovelHistory folders exist. It then scans SaveNovels and fills four parallel
 * lists, one entry per book folder, and hands them to a RecyclerAdapter. A row's index is the same
 * in FileName, BookName, BookAuthor and Image, and both row handlers rely on that. A tap sends the
 * folder name to Reader. A long press opens a dialog that either deletes the folder and drops that
 * index from all four lists, or exports the book's Items folder through copyFolder.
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
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

public class FirstPage extends AppCompatActivity {
    
    /**
     * One entry per book folder: its Settings/Name.txt, lines joined, or "" when it can't be read.
     */
    public List<String> BookName = new ArrayList<>();
    /**
     * Author per book folder from Settings/Author.txt, lines joined, or "" when it can't be read;
     * same index as BookName.
     */
    public List<String> BookAuthor = new ArrayList<>();
    /**
     * Cover path per folder, built as <folder>/Image/Image.jpg.jpg whether or not that file
     * exists.
     */
    public List<String> Image = new ArrayList<>();
    /**
     * Folder name per row; this, not the displayed title, identifies the book to Reader, deletion
     * and export.
     */
    public ArrayList<String> FileName = new ArrayList<>();
    /**
     * Created in initialize_system and used there to read and write the "isdown" and "time"
     * values.
     */
    sp_usercolor sp_usercolor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Runs before the shelf is built, so the stored values it checks are updated on each
        // onCreate of this screen.
        initialize_system();

        //拿取存在本地的SaveNovels文件里小说详细信息
        RequestPre.verifyStoragePermissions(FirstPage.this);
        // Base folder for everything this screen reads or writes; every path below is built by
        // appending to it.
        String rootpath = Environment.getExternalStorageDirectory().getAbsoluteFile().toString() + "/HandNovel";
        System.out.println(rootpath);
        File rootdir = new File(rootpath);
        File bookdir = new File(rootpath + "/SaveNovels");
        File HistoryBook = new File(rootpath + "/NovelHistory");
        // mkdirs also creates missing parents, so each check only creates what is absent; any
        // exception here leads only to another call to RequestPre.verifyStoragePermissions.
        try {
            if (!rootdir.exists()) {
                rootdir.mkdirs();
            }
            if (!bookdir.exists()) {
                bookdir.mkdirs();
            }
            if(!HistoryBook.exists()){
                HistoryBook.mkdirs();
            }
        } catch (Exception e) {
            RequestPre.verifyStoragePermissions(FirstPage.this);
        }

        // Every entry directly under SaveNovels is treated as one book folder. Its name is used
        // as-is to build the Settings and Image paths. listFiles gives null when SaveNovels can't
        // be listed, and the shelf is then empty.
        File fs[] = new File(rootpath + "/SaveNovels").listFiles();
        for (File file : fs != null ? fs : new File[0]) {
            // Starts empty so a folder without a readable Name.txt still adds "" and keeps its
            // row.
            String bookname = "";
            try {
                // Added before any read can fail, so FileName gets exactly one entry per folder,
                // like the other three lists.
                FileName.add(file.getName());

                // A read error for Name.txt is only logged. The folder still adds one name, one
                // author and one image path, so the four lists stay aligned.
                BufferedReader bufferedReader5 = new BufferedReader(new FileReader(rootpath + "/SaveNovels/" + file.getName() + "/Settings/Name.txt"));
                String str_bookname = null;
                while ((str_bookname = bufferedReader5.readLine()) != null) {
                    // Lines are concatenated with no separator: a file with lines "A" and "B"
                    // yields "AB".
                    bookname += str_bookname;
                }
                bufferedReader5.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            BookName.add(bookname);

            String bookauthor = "";
            try {
                BufferedReader bufferedReader6 = new BufferedReader(new FileReader(rootpath + "/SaveNovels/" + file.getName() + "/Settings/Author.txt"));
                String str_bookaut = null;
                while ((str_bookaut = bufferedReader6.readLine()) != null) {
                    bookauthor += str_bookaut;
                }
                bufferedReader6.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            BookAuthor.add(bookauthor);
            Image.add(rootpath + "/SaveNovels/" + file.getName() + "/Image/Image.jpg.jpg");
        }
        //加载ActionBar
        ActionBar actionBar = Objects.requireNonNull(getSupportActionBar());
        // Setting DISPLAY_SHOW_CUSTOM alone turns off the title and home options, so only the
        // custom view set next is shown.
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        actionBar.setCustomView(R.layout.firstpageactionbarview);

        //RecyclerView和适配器关联
        RecyclerAdapter recyclerAdapter = new RecyclerAdapter(FirstPage.this, BookName, BookAuthor, Image);
        // Found only after setContentView has inflated activity_main.
        RecyclerView recyclerView = findViewById(R.id.FirstPageBooksRecyclerview);
        recyclerAdapter.setClickListener(new TextClickListener() {
            @Override
            public void OnClick(View view, int position) {
                Intent reader_intent = new Intent();
                // The folder name, not the book title, goes in "filepath", together with
                // isdownload set to true.
                reader_intent.putExtra("filepath", FileName.get(position));
                reader_intent.putExtra("isdownload", true);
                reader_intent.setClass(FirstPage.this, Reader.class);
                startActivity(reader_intent);
            }
        });
        recyclerAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int position) {
                LayoutInflater factory = LayoutInflater.from(FirstPage.this);
                // Inflated with a null parent and shown at once; the buttons are looked up on this
                // view after show(), and their handlers dismiss this dialog.
                View dialogView = factory.inflate(R.layout.dialogview, null);
                Dialog dialog = new AlertDialog.Builder(FirstPage.this).setView(dialogView).show();
                Button delete_book = dialogView.findViewById(R.id.btn_pos);
                delete_book.setText("删除");
                delete_book.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the folder by its name, then removes the same index from all
                        // four lists so they stay aligned; the lists are updated whatever the
                        // delete call does.
                        DeleteFileUtil.delete(rootpath + "/SaveNovels/" + FileName.get(position));
                        BookName.remove(position);
                        BookAuthor.remove(position);
                        Image.remove(position);
                        FileName.remove(position);
                        // notifyItemRemoved animates the removal, and notifyItemRangeChanged from
                        // that index rebinds later rows so their positions shift down by one. For
                        // example, after removing row 2 of 5, the old row 3 is rebound as row 2.
                        recyclerAdapter.notifyItemRemoved(position);
                        recyclerAdapter.notifyItemRangeChanged(position, recyclerAdapter.getItemCount());
                        dialog.dismiss();
                    }
                });
                TextView textView = dialogView.findViewById(R.id.ccccc);
                textView.setText("请选择操作");
                Button export_word = dialogView.findViewById(R.id.btn_neg);
                export_word.setText("导出");
                export_word.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The export runs only when a HankMi/noteplus folder exists under the
                        // storage root; otherwise a toast is shown and nothing is copied.
                        File note_file=new File(Environment.getExternalStorageDirectory().getAbsoluteFile().toString() + "/HankMi/noteplus");
                        if (note_file.exists()) {
                            // Copies the book's Items folder into HankMi/noteplus under the public
                            // Pictures directory; the toast follows copyFolder's boolean.
                            if (copyFolder(rootpath + "/SaveNovels/" + FileName.get(position) + "/Items", Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsoluteFile().toString() + "/HankMi/noteplus")) {
                                Toast.makeText(FirstPage.this, "导出成功!", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(FirstPage.this, "导出失败", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(FirstPage.this, "未安装抬腕笔记", Toast.LENGTH_SHORT).show();
                        }
                        // Dismissed in every branch, after the toast.
                        dialog.dismiss();
                    }
                });
                Window dialogWind = dialog.getWindow();
                WindowManager.LayoutParams params = dialogWind.getAttributes();
                Point point = new Point();
                getWindowManager().getDefaultDisplay().getSize(point);
                // Width is 80% of the display width in pixels, e.g. a 400 px wide display gives
                // 320, and height is fixed at 106 px; both are applied after show().
                params.width = (int) (point.x * 0.8);
                params.height = 106;
                dialog.getWindow().setAttributes(params);
            }
        });

        recyclerView.setAdapter(recyclerAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    //跳转至SearchPage
    public void tosearch(View view) {
        Intent intent = new Intent();
        intent.setClass(FirstPage.this, SreachBookPage.class);
        startActivity(intent);
    }

    //按钮提示框
    public void exit(View view) {
        LayoutInflater factory = LayoutInflater.from(FirstPage.this);
        View dialogView = factory.inflate(R.layout.dialogview, null);
        Dialog dialog = new AlertDialog.Builder(FirstPage.this).setView(dialogView).show();
        Button btn_sure = dialogView.findViewById(R.id.btn_pos);
        btn_sure.setText("退出");
        btn_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ends the whole process, not just this activity.
                System.exit(0);
            }
        });
        TextView textView = dialogView.findViewById(R.id.ccccc);
        textView.setText("退出腕上小说?");
        Button btn_cancle = dialogView.findViewById(R.id.btn_neg);
        btn_cancle.setText("取消");
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        Window dialogWind = dialog.getWindow();
        WindowManager.LayoutParams params = dialogWind.getAttributes();
        Point point = new Point();
        getWindowManager().getDefaultDisplay().getSize(point);
        // Same sizing as the long-press dialog but at 75% width, e.g. 400 px gives 300.
        params.width = (int) (point.x * 0.75);
        params.height = 106;
        dialog.getWindow().setAttributes(params);
    }

    //文件夹拷贝方法; false when anything could not be copied
    public boolean copyFolder(String oldPath, String newPath) {
        // Creates the destination and any parents first; files already there with the same names
        // are overwritten.
        try {
            (new File(newPath)).mkdirs();
            File oldDir = new File(oldPath);
            // list() gives null when oldPath is not a readable directory; file.length then throws
            // and the catch returns false.
            String[] file = oldDir.list();
            File temp = null;
            for (int i = 0; i < file.length; i++) {
                // Avoids a doubled separator when oldPath already ends with one.
                if (oldPath.endsWith(File.separator)) {
                    temp = new File(oldPath + file[i]);
                } else {
                    temp = new File(oldPath + File.separator + file[i]);
                }
                if (temp.isFile()) {
                    FileInputStream input = new FileInputStream(temp);
                    FileOutputStream output = new FileOutputStream(newPath + "/" + temp.getName());
                    // Copies in 5120-byte chunks; read returns -1 only at end of file, and only
                    // len bytes of each chunk are written.
                    byte[] buffer = new byte[1024 * 5];
                    int len;
                    while ((len = input.read(buffer)) != -1) {
                        output.write(buffer, 0, len);
                    }
                    output.flush();
                    output.close();
                    input.close();
                }
                // Subfolders are copied recursively into the same-named subfolder of newPath; a
                // failure there returns false at once and leaves the remaining entries uncopied.
                if (temp.isDirectory() && !copyFolder(oldPath + "/" + file[i], newPath + "/" + file[i])) {
                    return false;
                }
            }
            return true;
        } catch (Exception e) {
            System.out.println("复制整个文件夹内容操作出错");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Keeps two stored values, "isdown" and "time", through sp_usercolor, where "time" is a day
     * written as a yyyyMMdd number. When "isdown" is 0 to 3, both are rewritten (isdown to 3, time
     * to today) only if the stored time is earlier than today, so this happens at most once per
     * day. Any other isdown value rewrites them on every call.
     */
    private void initialize_system(){
        //判断是否下载
        sp_usercolor = new sp_usercolor();
        // The yyyyMMdd pattern makes the day parse as a Long whose numeric order matches calendar
        // order; the device's default time zone decides the day.
        SimpleDateFormat simpleDateFormat1=new SimpleDateFormat("yyyyMMdd");
        Date date1=new Date(System.currentTimeMillis());

        // The result is cast to Long here and to int below, so the stored types must match or a
        // ClassCastException follows.
        Long current = (Long) sp_usercolor.getValue(FirstPage.this, "time",89L);
        switch (((int)sp_usercolor.getValue(FirstPage.this,"isdown",89))){
            // Cases 0 to 3 all do the same date check and update.
            case 0:
                if(current<Long.valueOf(simpleDateFormat1.format(date1))) {
                    sp_usercolor.putValue(FirstPage.this,"isdown",3);
                    sp_usercolor.putValue(FirstPage.this, "time", Long.valueOf(simpleDateFormat1.format(date1)));
                }
                break;
            case 1:
                if(current<Long.valueOf(simpleDateFormat1.format(date1))) {
                    sp_usercolor.putValue(FirstPage.this,"isdown",3);
                    sp_usercolor.putValue(FirstPage.this, "time", Long.valueOf(simpleDateFormat1.format(date1)));
                }
                break;
            case 2:
                if(current<Long.valueOf(simpleDateFormat1.format(date1))){
                    sp_usercolor.putValue(FirstPage.this,"isdown",3);
                    sp_usercolor.putValue(FirstPage.this, "time", Long.valueOf(simpleDateFormat1.format(date1)));
                }
                break;
            case 3:
                if(current<Long.valueOf(simpleDateFormat1.format(date1))){
                    sp_usercolor.putValue(FirstPage.this,"isdown",3);
                    sp_usercolor.putValue(FirstPage.this, "time", Long.valueOf(simpleDateFormat1.format(date1)));
                }
                break;
            // Any value outside 0 to 3 is replaced without the date check.
            default:
                sp_usercolor.putValue(FirstPage.this,"isdown",3);
                sp_usercolor.putValue(FirstPage.this, "time", Long.valueOf(simpleDateFormat1.format(date1)));
                break;
        }
    }
}
