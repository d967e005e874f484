/*
 * Shelf adapter that turns three parallel lists (book names, authors and cover image file paths)
 * into rows of the firstpageitemlist layout. The row count follows the name list, and
 * onBindViewHolder reads the same position from all three lists, so the author and image lists
 * need at least as many entries. Click and long-click handlers are attached while binding, so they
 * reach only rows bound after the setters are called.
 */
package com.zallalio.HandNovel;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

//顶部书架
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Hold the values of the most recently bound row; every bind overwrites them.
     */
    public String Name, Author,img;
    //获取点击监听对象
    private TextClickListener clickListener;

    public List<String>BookName=new ArrayList<>();
    public List<String>BookAuthor=new ArrayList<>();
    /**
     * Each entry is a file path, turned into a file URI for the cover during binding.
     */
    public List<String>Image;  //图片资源名

    public Context context;
    /**
     * Keeps the caller's lists themselves, not copies, so the caller's later changes show up once
     * the adapter is notified.
     */
    public RecyclerAdapter(Context contexts, List<String> names, List<String>authors, List<String>images) {
        context = contexts;
        BookName = names;
        BookAuthor=authors;
        Image = images;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.firstpageitemlist, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Name = BookName.get(position);
        Author = BookAuthor.get(position);
        img = Image.get(position);
        // A typeface is built from the bundled font on every bind.
        Typeface fontFace = Typeface.create(ResourcesCompat.getFont(context.getApplicationContext(), R.font.ttf), Typeface.NORMAL);
        ((ViewHolder) holder).msg.setTypeface(fontFace);
        ((ViewHolder) holder).msg.setText(Name);

        ((ViewHolder) holder).msg2.setTypeface(fontFace);
        ((ViewHolder) holder).msg2.setText(Author);
        ((ViewHolder) holder).img.setImageURI(Uri.fromFile(new File(img)));
        if(clickListener!=null){
            //为什么要写成holder.itemView.setOnClickListener 而不是 ((ViewHolder) holder).msg.setOnClickListener
            //这样我们就把监听点设置的区域扩大了，把整个itemView都设置成了一个监听点
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Passes the position captured at bind time, while the long-click handler
                        // below asks the holder for its current layout position.
                        clickListener.OnClick(((ViewHolder) holder).msg, position);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        if (mOnItemLongClickListener != null) {
            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();
                    mOnItemLongClickListener.onItemLongClick(holder.itemView, position);
                    // Returning true consumes the long press, so no plain click follows it.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Only the name list sets the row count.
        return BookName.size();
    }
    public void setClickListener(TextClickListener listener){
        this.clickListener=listener;
    }

    private OnItemLongClickListener mOnItemLongClickListener;
    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        mOnItemLongClickListener = itemLongClickListener;
    }
}
