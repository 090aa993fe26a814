package jp.melvoza.amebasp.common.game;

/**
 * アカウントの状態です。
 */
public enum AccountMode {
    /** アメーバ会員 */
    AMEBAMODE,
    /** 非会員 */
    NONMEMBERMODE,
    /** 未決定 */
    UNDECIDEDMODE
}
