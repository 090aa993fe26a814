package apps.android.dita.bean;

/**
 * ボタンが持つスタンプ履歴
 */
public class StampHistoryBean {
}
