/*
 * Holds one blog entry's ID, theme ID, title and body text as plain getter-setter properties, each
 * null until set. GetEntryResult extends it without adding fields, so any change here also changes
 * that result.
 */
package jp.melvoza.amebasp.core.platform.blog;

/**
 * ブログ記事です。
 */
public class EntryDto {

    private String entryId;

    private String themeId;

    private String title;

    private String entryText;

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getEntryText() {
        return entryText;
    }

    public void setEntryText(String entryText) {
        this.entryText = entryText;
    }
}
