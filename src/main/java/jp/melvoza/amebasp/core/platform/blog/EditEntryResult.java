/*
 * Holds the ID of the edited blog entry; null until its setter runs.
 */
package jp.melvoza.amebasp.core.platform.blog;

/**
 * ブログ記事の編集結果です。
 */
public class EditEntryResult {

    private String entryId;

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }
}
