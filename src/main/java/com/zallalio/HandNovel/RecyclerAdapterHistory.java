/*
 * Adapter for the reading-history list. Each row of the historypageitemlist layout shows a book
 * name, an author and a cover loaded from a file path, all taken from the same index of three
 * caller-supplied lists. Rows are counted from the name list, so the other two must be at least as
 * long. Clicks report the name view and the position captured at binding, and long clicks report
 * the row view and its position at the moment of the press. Handlers are attached only while
 * binding, so listeners must be set before rows bind.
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

public class RecyclerAdapterHistory extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Values of the last row bound, replaced on each bind.
     */
    public String Name, Author,img;
    //获取点击监听对象
    private TextClickListener clickListener;

    public List<String>BookName=new ArrayList<>();
    public List<String>BookAuthor=new ArrayList<>();
    /**
     * File paths of the covers, read with Uri.fromFile during binding.
     */
    public List<String>Image;  //图片资源名

    public Context context;
    /**
     * Stores references to the given lists, so the adapter reads whatever the caller's lists hold
     * at bind time.
     */
    public RecyclerAdapterHistory(Context contexts, List<String> names, List<String>authors, List<String>images) {
        context = contexts;
        BookName = names;
        BookAuthor=authors;
        Image = images;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.historypageitemlist, parent, false);

        return new ViewHolderHistory(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        Name = BookName.get(position);
        Author = BookAuthor.get(position);
        img = Image.get(position);
        // The typeface is rebuilt from the bundled font for each bound row.
        Typeface fontFace = Typeface.create(ResourcesCompat.getFont(context.getApplicationContext(), R.font.ttf), Typeface.NORMAL);
        ((ViewHolderHistory) holder).msg.setTypeface(fontFace);
        ((ViewHolderHistory) holder).msg.setText(Name);

        ((ViewHolderHistory) holder).msg2.setTypeface(fontFace);
        ((ViewHolderHistory) holder).msg2.setText(Author);
        ((ViewHolderHistory) holder).img.setImageURI(Uri.fromFile(new File(img)));
        if(clickListener!=null){
            //为什么要写成holder.itemView.setOnClickListener 而不是 ((ViewHolder) holder).msg.setOnClickListener
            //这样我们就把监听点设置的区域扩大了，把整个itemView都设置成了一个监听点
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The position here is fixed when the row is bound, unlike the long-click
                        // path, which reads getLayoutPosition when pressed.
                        clickListener.OnClick(((ViewHolderHistory) holder).msg, position);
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
                    // Consuming the long press keeps the click handler from also firing.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Row count comes from the name list alone.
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
