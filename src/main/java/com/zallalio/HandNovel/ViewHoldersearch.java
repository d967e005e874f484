/*
 * Holds the views of one search-result row, looked up once by id when the holder is created.
 * RecyclerAdaptersreach fills img with the cover, and msg to msg4 with the title, author, word
 * count and status.
 */
package com.zallalio.HandNovel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ViewHoldersearch extends RecyclerView.ViewHolder {
    ImageView img;
    TextView msg;
    TextView msg2;
    TextView msg3;
    TextView msg4;

    public ViewHoldersearch(@NonNull View itemView) {
        super(itemView);
        img = itemView.findViewById(R.id.imageView2);
        msg = itemView.findViewById(R.id.textView4);
        msg2 = itemView.findViewById(R.id.textView5);
        msg3 = itemView.findViewById(R.id.textView6);
        msg4 = itemView.findViewById(R.id.textView7);
    }
}
