/*
 * Holds one blog theme's ID and display name as plain getter-setter properties; both stay null
 * until their setters run.
 */
package jp.melvoza.amebasp.core.platform.blog;

/**
 * ブログのテーマです。
 */
public class ThemeDto {

    private String themeId;

    private String themeName;

    public String getThemeId() {
        return themeId;
    }

    public void setThemeId(String themeId) {
        this.themeId = themeId;
    }

    public String getThemeName() {
        return themeName;
    }

    public void setThemeName(String themeName) {
        this.themeName = themeName;
    }
}
