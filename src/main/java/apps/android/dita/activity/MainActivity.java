package apps.android.dita.activity;

/**
 * トップ画面(MainActivity1と同じ画面)
 */
public class MainActivity extends MainActivity1 {
}
