/*
 * Holds the path of an image registered with a thumbnail; null until its setter runs.
 */
package jp.melvoza.amebasp.core.platform.image;

/**
 * 画像登録(サムネイル付き)の結果です。imageUrlは登録した画像のパスです。
 */
public class RegistMiscImageResult {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
