/*
 * Binds search results to RecyclerView rows: each row shows a title, author, word count, status
 * and cover taken from five parallel string lists at the row's index. The lists are the caller's
 * own objects, so the caller changes them and then calls a notify method to redraw. The click and
 * long-click listeners are kept by the setters and attached to row views in onBindViewHolder.
 */
package com.zallalio.HandNovel;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RecyclerAdaptersreach extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Scratch values for the row being bound; every bind overwrites them, so afterwards they hold
     * the last bound row, not any chosen book.
     */
    public String Name;
    public String Author;
    public String Wordnum;
    public String Bookisend;
    public Context context;
    /**
     * These empty lists are replaced by the constructor's arguments.
     */
    public List<String> BookName = new ArrayList<>();
    public List<String> BookAuthor = new ArrayList<>();
    public List<String> Image= new ArrayList<>();
    public List<String> WordNum= new ArrayList<>();
    public List<String> BookIsEnd= new ArrayList<>();


    public String img;
    private TextClickListener clickListener;

    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * Keeps the caller's list references rather than copies, so the caller's adds and clears show
     * up once it calls a notify method. Every list needs at least as many entries as bookname,
     * since binding reads all five lists at each position.
     */
    public RecyclerAdaptersreach(Context context, List<String> bookname, List<String> author,List<String> image,List<String> wordnum,List<String> bookisend)
    {
        this.context = context;
        BookName = bookname;
        BookAuthor = author;
        Image = image;
        WordNum = wordnum;
        BookIsEnd = bookisend;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.searchitemlist,parent,false);

        return new ViewHoldersearch(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // All five lists are read at the same index; a shorter list throws
        // IndexOutOfBoundsException for the later rows.
        Name = BookName.get(position);
        Author = BookAuthor.get(position);
        img = Image.get(position);
        Wordnum = WordNum.get(position);
        Bookisend = BookIsEnd.get(position);
        // Loads the bundled font through the application context on every bind and applies it to
        // all four text views.
        Typeface font  = Typeface.create(ResourcesCompat.getFont(context.getApplicationContext(),R.font.ttf), Typeface.NORMAL);

        ((ViewHoldersearch)holder).msg.setTypeface(font);
        ((ViewHoldersearch)holder).msg.setText(Name);
        ((ViewHoldersearch)holder).msg2.setTypeface(font);
        ((ViewHoldersearch)holder).msg2.setText(Author);
        ((ViewHoldersearch)holder).msg3.setTypeface(font);
        ((ViewHoldersearch)holder).msg3.setText(Wordnum);
        ((ViewHoldersearch)holder).msg4.setTypeface(font);
        ((ViewHoldersearch)holder).msg4.setText(Bookisend);


        // "zhy_code" marks a book whose cover has not been downloaded yet
        if(Objects.equals(img, "zhy_code")){
            ((ViewHoldersearch)holder).img.setImageResource(R.drawable.img);
        }else{
            ((ViewHoldersearch)holder).img.setImageURI(Uri.fromFile(new File(img)));
        }



        // Listeners are attached only if registered before the row is bound; a listener set later
        // reaches only rows bound after that. The click handler reports the position captured at
        // bind time, while the long-click handler reads getLayoutPosition() when pressed.
        if(clickListener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Passes the title view, not the row view, as the clicked view; an
                        // IOException from the listener is printed and the click is dropped.
                        clickListener.OnClick(((ViewHoldersearch)holder).msg,position);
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
                    int layoutPosition = holder.getLayoutPosition();
                    mOnItemLongClickListener.onItemLongClick(holder.itemView, layoutPosition);
                    // Returning true marks the long press as handled, so Android does not also
                    // deliver a click for it.
                    return true;
                }
            });
        }
    }
    @Override
    public int getItemCount() {
        // The row count comes from the title list alone, so entries past it in the other lists,
        // such as extra cover placeholders, are never shown.
        return BookName.size();
    }

    public void setClickListener(TextClickListener clickListener){
        this.clickListener=clickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }
}
