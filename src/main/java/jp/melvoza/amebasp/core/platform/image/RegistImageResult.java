/*
 * Holds the registered image's path in a single property, null until its setter runs.
 */
package jp.melvoza.amebasp.core.platform.image;

/**
 * 画像登録の結果です。imageUrlは登録した画像のパス(画像サーバのホストからの絶対パス)です。
 */
public class RegistImageResult {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
