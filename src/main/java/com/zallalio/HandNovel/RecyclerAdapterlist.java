/*
 * Adapter for a chapter list. Each row of the worditemlist layout shows one chapter name from the
 * caller's list, cut to ten characters. The row count follows that list. Click and long-click
 * handlers are wired to the whole row during binding, so listeners must be set before rows bind.
 */
package com.zallalio.HandNovel;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class RecyclerAdapterlist extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Name of the last row bound, after any truncation; each bind overwrites it.
     */
    public String itemName;
    //获取点击监听对象
    private TextClickListener clickListener;

    public List<String> ItemName = new ArrayList<>();

    public Context context;
    /**
     * Keeps the caller's list itself rather than a copy.
     */
    public RecyclerAdapterlist(Context contexts, List<String> names) {
        context = contexts;
        ItemName = names;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.worditemlist, parent, false);
        return new ViewHolderlist(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        itemName = ItemName.get(position);


        // Names over ten characters keep the first ten plus "..", so "Chapter 1000" shows as
        // "Chapter 10..". The view handed to the click listener shows this shortened text, so only
        // the position identifies the full name.
        if(itemName.length()>10){
            itemName =itemName.substring(0,10)+"..";
        }

        // A new typeface is built from the bundled font on each bind.
        Typeface fontFace = Typeface.create(ResourcesCompat.getFont(context.getApplicationContext(), R.font.ttf), Typeface.NORMAL);
        ((ViewHolderlist) holder).msg.setTypeface(fontFace);
        ((ViewHolderlist) holder).msg.setText(itemName);

        if(clickListener!=null){
            //为什么要写成holder.itemView.setOnClickListener 而不是 ((ViewHolder) holder).msg.setOnClickListener
            //这样我们就把监听点设置的区域扩大了，把整个itemView都设置成了一个监听点
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Reports the position captured at bind time along with the name view.
                        clickListener.OnClick(((ViewHolderlist) holder).msg, position);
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
                    // Returning true consumes the long press, so no click follows.
                    return true;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One row per entry in the caller's name list.
        return ItemName.size();
    }
    public void setClickListener(TextClickListener listener){
        this.clickListener=listener;
    }

    private OnItemLongClickListener mOnItemLongClickListener;
    public void setOnItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        mOnItemLongClickListener = itemLongClickListener;
    }
}
