package apps.android.common.util;

/**
 * Linnoのページから呼び出される画面。LauncherCallListenerの別名
 */
public interface LinnoUtil extends LauncherCallListener {
}
