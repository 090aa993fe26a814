/*
 * Fills a dialog with collaboration content for one CollaborationItem. showCollaboration inflates
 * the layout, builds drawable and string resource names from item.appName, looks them up by name,
 * and picks an install-button gradient color from a fixed per-app list. If any lookup fails or no
 * color matches, it dismisses and clears the dialog held by the shared DecoController and binds
 * nothing. Otherwise it sets the images and texts and attaches the close and install listeners.
 */
package apps.android.dita.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.InflateException;
import android.widget.ImageView;
import android.widget.TextView;

import apps.android.dita.customView.CustomImageButton;

import com.privinex.decopic.R;

/**
 * コラボダイアログ
 *
 */
class CollaborationDialog extends Dialog {
    /**
     * Used for resource lookup and the button drawable, and read by CollaborationInstallListener
     * through the dialog to open links.
     */
    final DecoController controller;

    /**
     * コンストラクタ
     */
    public CollaborationDialog(DecoController controller, Context context) {
        super(context, R.style.Theme_ShotDialog);
        this.controller = controller;
    }

    /**
     * コラボダイアログの内容を設定する
     * @param item 表示するコラボ情報
     */
    public void showCollaboration(CollaborationItem item) {
        try {
            // The layout must be set before any findViewById below; an inflation failure here is
            // caught at the end of the method.
            setContentView(R.layout.dialog_collaboration);
            // Line and all-stamp images use a suffix that can differ from appName, while title and
            // text always use appName. For example, appName "ycalendar_ja" yields title
            // "dialog_collaboration_img_title_ycalendar_ja", line
            // "dialog_collaboration_line_petapic" and all-stamp
            // "dialog_collaboration_img_allstamp_ycalendar".
            String lineDrawableSuffix = item.appName;
            if (item.appName.equals("ycalendar_ja")) {
                // ycalendar_ja は petapic のライン画像を使う
                lineDrawableSuffix = "petapic";
            }
            String sampleAllstampDrawableSuffix = item.appName;
            if ("ycalendar_ja".equals(item.appName)) {
                // ycalendar_ja は ycalendar のオールスタンプ画像を使う
                sampleAllstampDrawableSuffix = "ycalendar";
            }

            // getIdentifier returns 0 when no resource of that name and type exists in the
            // controller's package; the check below relies on this.
            int titleImgResId = controller.getResources().getIdentifier("dialog_collaboration_img_title_"+item.appName, "drawable", controller.getPackageName());

            int lineImgResId = controller.getResources().getIdentifier("dialog_collaboration_line_"+lineDrawableSuffix, "drawable", controller.getPackageName());

            int textResId = controller.getResources().getIdentifier("collaboration_dialog_text_"+item.appName, "string", controller.getPackageName());

            int sampleAllStampResId = controller.getResources().getIdentifier("dialog_collaboration_img_allstamp_"+sampleAllstampDrawableSuffix, "drawable", controller.getPackageName());

            // An empty string means no color was found. Any appName not listed below keeps it and
            // makes the method return early; "ycalendar_ja" shares the color of "petapic".
            String gradColorStr = "";
            if ( "petapic".equals(item.appName) || "ycalendar_ja".equals(item.appName) ) {
                gradColorStr = "#F15EB4";
            }
            else if ( "cunpic".equals(item.appName) ) {
                gradColorStr = "#EAB1FF";
            }
            else if ( "petatto".equals(item.appName) ) {
                gradColorStr = "#E66878";
            }
            else if ( "coletto".equals(item.appName) ) {
                gradColorStr = "#FF8CB5";
            }
            else if ( "chatee".equals(item.appName) ) {
                gradColorStr = "#EA5F66";
            }
            else if ( "ycalendar".equals(item.appName) ) {
                // ycalendar の色はリソースから取得する
                gradColorStr = controller.getString(R.string.collaboration_dialog_color_ycalendar);
            }

            // All four resources and a color are required; with any one missing, no view is bound.
            if ( titleImgResId == 0 || lineImgResId == 0 || textResId == 0 || sampleAllStampResId == 0
                    || "".equals(gradColorStr) ) {
                // Only a dialog that is currently showing is dismissed and cleared from the
                // controller; a dialog that is not showing stays referenced.
                if ( controller.collaborationDialog != null && controller.collaborationDialog.isShowing() ){
                    controller.collaborationDialog.dismiss();
                    controller.collaborationDialog = null;
                }
                return;
            }

            {
                // タイトル画像
                final ImageView titleImgView = (ImageView) findViewById(R.id.collaboration_title_image);
                titleImgView.setImageResource(titleImgResId);
            }
            {
                // ライン画像
                final ImageView lineImgView = (ImageView) findViewById(R.id.collaboration_line_image);
                lineImgView.setImageResource(lineImgResId);
            }
            {
                // オールスタンプ画像
                final ImageView stampImgView = (ImageView) findViewById(R.id.collaboration_sample_image);
                stampImgView.setImageResource(sampleAllStampResId);
            }
            {
                // ライン画像
                final ImageView line2ImgView = (ImageView) findViewById(R.id.collaboration_line_image2);
                // The same line drawable is used for both separator images.
                line2ImgView.setImageResource(lineImgResId);
            }
            {
                // テキスト
                final TextView textView = (TextView) findViewById(R.id.collaboration_text);
                textView.setText(textResId);
            }
            {
                // インストールボタンテキスト
                final TextView btnTextView = (TextView) findViewById(R.id.collaboration_install_text);
                btnTextView.setText(R.string.dialog_free_download);
            }

            // クローズボタン
            findViewById(R.id.btn_close_collaboration_dlg).setOnClickListener(new CollaborationCloseListener(this));

            // インストール ボタンに色つけ
            final CustomImageButton btn = (CustomImageButton)findViewById(R.id.collaboration_install);
            // The color string comes from the list above and cannot be empty here because of the
            // earlier check.
            btn.setGradientDrawable(controller.createGradientDrawable(gradColorStr, 25));

            // The listener keeps the item so each click can choose between its link and
            // alternateLink.
            btn.setOnClickListener(new CollaborationInstallListener(this, item));

        } catch (InflateException e) {
            // Both inflation failures and memory errors leave the method as a new
            // OutOfMemoryError, so callers handle a single error type.
            throw new OutOfMemoryError();
        } catch (OutOfMemoryError e) {
            throw new OutOfMemoryError();
        }
    }
}
