/*
 * Holds a row's image view and two text views, looked up by their own ids once when the holder is
 * created so that each bind reuses them.
 */
package com.zallalio.HandNovel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderHistory extends RecyclerView.ViewHolder {
    ImageView img;
    TextView msg;
    TextView msg2;

    public ViewHolderHistory(@NonNull View itemView) {
        super(itemView);
        img = itemView.findViewById(R.id.imageView8);
        msg = itemView.findViewById(R.id.textViewff);
        msg2 = itemView.findViewById(R.id.textViewfff);
    }
}
