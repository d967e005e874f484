/*
 * Callback for a long press on a list row, given its view and position.
 */
package com.zallalio.HandNovel;

import android.view.View;

public interface OnItemLongClickListener {
    void onItemLongClick(View view,int position);
}
