/*
 * Plain holder for one tagged search result; all four fields start as empty strings.
 */
package com.lz.social.data;

public class SearchTagWorks {
    public String mid = "";
    public String murl = "";
    public String title = "";
    public String coverURL = "";
}
