/*
 * Holds the Twitter consumer key pair and the API keys for image hosting services. The private
 * constructor keeps the class from being instantiated.
 */
package jp.melvoza.amebasp.common.android.twitter;

/**
 * TwitterのコンシューマキーとメディアプロバイダのAPIキーです。
 */
public class TwitterConst {

    private TwitterConst() {
    }

    /**
     * Each of these is a static final String initialised with a literal, so Java inlines the value
     * into every class that uses it. A changed value therefore takes effect only after those
     * classes are recompiled.
     */
    public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";

    public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";

    public static final String IMG_LY_API_KEY = "YOUR_IMG_LY_API_KEY";

    public static final String MOBYPICTURE_API_KEY = "YOUR_MOBYPICTURE_API_KEY";

    public static final String PLIXI_API_KEY = "YOUR_PLIXI_API_KEY";

    public static final String POSTEROUS_API_KEY = "YOUR_POSTEROUS_API_KEY";

    public static final String TWIPL_API_KEY = "YOUR_TWIPL_API_KEY";

    public static final String TWIPPLE_API_KEY = "YOUR_TWIPPLE_API_KEY";

    public static final String TWITGOO_API_KEY = "YOUR_TWITGOO_API_KEY";

    public static final String TWITPIC_API_KEY = "YOUR_TWITPIC_API_KEY";

    public static final String YFROG_API_KEY = "YOUR_YFROG_API_KEY";

    public static final String LOCKERZ_API_KEY = "YOUR_LOCKERZ_API_KEY";
}
