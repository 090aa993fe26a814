/*
 * Holds one page of blog entries together with the blog title and the offsets of the neighbouring
 * pages. The offsets are strings passed back as they are, with no arithmetic done on them here,
 * and every field stays null until its setter runs.
 */
package jp.melvoza.amebasp.core.platform.blog;

import java.util.List;

/**
 * ブログ記事一覧の取得結果です。prevOffset/nextOffsetを次の取得のoffsetに渡します。
 */
public class GetEntryListResult {

    private String blogTitle;

    private String prevOffset;

    private String nextOffset;

    private List<EntryDto> entryList;

    public String getBlogTitle() {
        return blogTitle;
    }

    public void setBlogTitle(String blogTitle) {
        this.blogTitle = blogTitle;
    }

    public String getPrevOffset() {
        return prevOffset;
    }

    public void setPrevOffset(String prevOffset) {
        this.prevOffset = prevOffset;
    }

    public String getNextOffset() {
        return nextOffset;
    }

    public void setNextOffset(String nextOffset) {
        this.nextOffset = nextOffset;
    }

    public List<EntryDto> getEntryList() {
        return entryList;
    }

    public void setEntryList(List<EntryDto> entryList) {
        this.entryList = entryList;
    }
}
