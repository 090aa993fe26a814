/*
 * Holds the ID of the newly posted blog entry; null until set.
 */
package jp.melvoza.amebasp.core.platform.blog;

/**
 * ブログ記事の投稿結果です。
 */
public class PostEntryResult {

    private String entryId;

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }
}
