/*
 * Holds a row's image view and two text views, found by id once when the holder is created so that
 * binding does not search the row again.
 */
package com.zallalio.HandNovel;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ViewHolder extends RecyclerView.ViewHolder {
    ImageView img;
    TextView msg;
    TextView msg2;
    public ViewHolder(@NonNull View itemView) {
        super(itemView);
        img = itemView.findViewById(R.id.imageView);
        msg = itemView.findViewById(R.id.textView2);
        msg2 = itemView.findViewById(R.id.textView3);
    }
}
