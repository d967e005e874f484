/*
 * Application-wide holder for two string lists, titles and URLs. Each setter replaces the contents
 * in place by clear then addAll, so a list returned earlier by a getter sees the new contents.
 */
package com.zallalio.HandNovel;

import android.app.Application;

import java.util.ArrayList;

public class GetData extends Application {
    ArrayList<String> BookItemTitle = new ArrayList<String>();
    ArrayList<String> BookItemUrl = new ArrayList<String>();

    public void setTitles(ArrayList<String> titles) {
        this.BookItemTitle.clear();
        this.BookItemTitle.addAll(titles);
    }
    public void setUrls(ArrayList<String> urls){
        this.BookItemUrl.clear();
        this.BookItemUrl.addAll(urls);
    }
    public ArrayList<String> getTitles(){
        return this.BookItemTitle;
    }
    public ArrayList<String> getUrls(){
        return this.BookItemUrl;
    }
}
