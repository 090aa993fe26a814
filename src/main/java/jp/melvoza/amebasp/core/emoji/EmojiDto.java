/*
 * Holds one emoji's code and image URL as plain getter-setter properties, both null until set.
 */
package jp.melvoza.amebasp.core.emoji;

/**
 * 絵文字帳の絵文字です。
 */
public class EmojiDto {

    private String code;

    private String imageUrl;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
