package apps.android.dita.bean;

/**
 * ボタンが持つスタンプ情報
 */
public class StampInfoBean {
}
