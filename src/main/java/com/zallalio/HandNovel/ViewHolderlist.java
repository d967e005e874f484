/*
 * Holds one text view from a row, found by id once when the holder is created, for binding to
 * fill.
 */
package com.zallalio.HandNovel;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class ViewHolderlist extends RecyclerView.ViewHolder {
    TextView msg;
    public ViewHolderlist(@NonNull View tview) {
        super(tview);
        msg = tview.findViewById(R.id.textView16);
    }
}
