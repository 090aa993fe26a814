/*
 * Base URLs for each platform server. Each is read from its own system property once, when the
 * class loads, and falls back to a built-in default, so setting a property later has no effect.
 * The fields are public and non-final, so reassigning one changes only what code reads afterwards.
 */
package jp.melvoza.amebasp.common.platform;

/**
 * アメーバプラットフォームのサーバの設定値です。どれも末尾は"/"です。<br>
 * 各クライアントは作成時にこの値からURLを作ります。
 */
public class MelvozaPlatformConst {

    private MelvozaPlatformConst() {
    }

    public static String PLATFORM_SERVER_URL = System.getProperty("melvoza.platform.url", "https://platform.melvoza.example/");

    public static String PREMIUM_SERVER_URL = System.getProperty("melvoza.premium.url", "https://premium.melvoza.example/");

    public static String SPAPI_SERVER_URL = System.getProperty("melvoza.spapi.url", "https://spapi.melvoza.example/");

    public static String LOG_SERVER_URL = System.getProperty("melvoza.log.url", "https://log.melvoza.example/");

    public static String EMOJI_SERVER_URL = System.getProperty("melvoza.emoji.url", "https://emoji.melvoza.example/");
}
