/*
 * Holds a blog's title through a plain getter and setter; null until set.
 */
package jp.melvoza.amebasp.core.platform.blog;

/**
 * ブログ情報の取得結果です。
 */
public class GetBlogInfoResult {

    private String blogTitle;

    public String getBlogTitle() {
        return blogTitle;
    }

    public void setBlogTitle(String blogTitle) {
        this.blogTitle = blogTitle;
    }
}
