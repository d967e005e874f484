/*
 * Row-click callback given the clicked view and the row position; it may throw IOException.
 */
package com.zallalio.HandNovel;

import android.view.View;

import java.io.IOException;

public interface TextClickListener {

    void OnClick(View v,int position) throws IOException;
}
