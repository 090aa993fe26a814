/*
 * Builds the share-target picker, which has a friends section, a recent share target section drawn
 * from history, a non-member section filled from the device contacts, and a dialog of past share
 * groups. makeInnerData loads the non-members. An initShareMenuArea call then runs initContent,
 * which resets counters and lists and calls getShareFriendView, and that method draws each row
 * through addFriendOrNotMemberView. Row builders queue IconSetters in iconSetterList, and
 * initContent, the show-more listeners and ShowHistoryListener each start that queue and then
 * replace it. The visible counters, shareUserIdList and animationLock are read and changed
 * directly by the package's listeners.
 */
package apps.android.common.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apps.android.dita.data.ContactInfo;
import apps.android.dita.data.ShareHistoryItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ShareMenuView extends RelativeLayout {
    // チェックボックスとボタンの利用パターン別の定数
    static final int REMOVE_CURRENT_SHARE_TARGET = 1;
    /**
     * Message.what codes sent to handler along with a row's toggle icon.
     */
    static final int ADD_CURRENT_SHARE_TARGET = 0;
    // 友達関係の表示上制限
    private static final int FRIENDS_NAME_LIMIT = 25;
    // 共有相手一覧の履歴参照における表示上制限
    static final int HISTORY_NUM_IN_PAGE = 5;
    // 最近の共有相手欄に出す最大数
    private static final int RECENT_SEND_SHOW_AMOUNT = 10;
    // 一回の描画における友達（と過去の共有相手）の描画数
    static final int THRESHOLD_ONE_DRAW_FRIEND = 5;
    // 一回の描画における非会員の描画数
    static final int THRESHOLD_ONE_DRAW_NOT_MEMBER = 20;
    // 一回の描画における履歴の描画数
    static final int THRESHOLD_ONE_DRAW_HISTORY = 3;
    // 最大共有先人数
    static final int MAX_MEMBER_NUM = 20;
    /**
     * Cap on non-member selections, phone and mail together.
     */
    static final int MAX_NOT_MEMBER_NUM = 10;
    // アニメーション時間(ms)
    private static final int ANIMATION_TIME = 500;

    /**
     * Number of rows checked right now. initContent resets them to 0, and
     * ShareTargetCheckListener raises and lowers them to enforce the caps.
     */
    int nowSelectedMemberNum = 0;
    int nowSelectedNotMemberNum = 0;

    /**
     * Created anew by each initContent, shown by ShowHistoryListener, and dismissed and dropped by
     * destroyShareMenuView.
     */
    ProgressDialog waitDialog;
    /**
     * Set by the three-argument initShareMenuArea. While it is true, rows for ids already in
     * shareUserIdList are drawn checked, but without the highlight and the delete button.
     */
    private boolean historyShowMode = false;
    /**
     * Read from preferences in makeInnerData; it picks the song or album title for the non-member
     * section.
     */
    private boolean modeSms;
    /**
     * Source of view ids. initContent resets it to 0, and it is incremented before each id is set,
     * so ids in one build run 1, 2, 3 and so on across rows and history icons.
     */
    private int logicalViewId = 0;
    /**
     * Index that the next row's toggle icon gets in currentShareTargetPreparation. initContent
     * resets both together, and each row adds one icon and one increment, so between rows this
     * index equals the list's size.
     */
    private int prepareListIndex = 0;
    /**
     * May be replaced by the caller's list or by a history group's list (HistorySubmitListener), so
     * it can be the same object as a list held elsewhere.
     */
    List shareUserIdList;
    List shareNotMemberList;
    /**
     * The three-argument initShareMenuArea builds only while this list and shareUserIdList are
     * both empty.
     */
    List shareNotMemberIdList;
    /**
     * Non-member contacts, filled by makeInnerData or setNotMemberList. The five-argument
     * initShareMenuArea replaces it with an empty list before building.
     */
    List notMemberList;
    /**
     * Toggle icons in row order, one per row, looked up by SharingToggleButton.prepareListIndex.
     * They are not placed in any row; they are sent to handler instead.
     */
    List currentShareTargetPreparation;
    ContentResolver contentResolver;
    /**
     * A ShareTargetHandler for this view. addFriendOrNotMemberView sends it
     * ADD_CURRENT_SHARE_TARGET messages carrying a toggle icon.
     */
    Handler handler;
    Handler iconSetterHandler;
    /**
     * Ids of every checkbox created since the last initContent.
     */
    List checkboxIdList;
    /**
     * One set per direction, shared by the arrows of every history group; HistoryNextListener sets
     * the next set's listener again on each tap.
     */
    AnimationSet nextAnimation;
    AnimationSet prevAnimation;
    /**
     * Two dp converted to pixels by initContent, and row sizes are multiples of it. For example,
     * at density 1.5 it is 3, so a 15 × layoutMargin icon is 45 px.
     */
    int layoutMargin;
    // 現在画面に出している個数（ボタンを押せば増える）
    int numFriendVisible = 0;
    int numNotMemberVisible = 0;
    /**
     * Not reset by initContent; ShowHistoryListener sets it to 0 before each build of the history
     * dialog.
     */
    int numHistoryVisible = 0;
    // アニメーション中の多重実行を防ぐロック
    boolean animationLock;
    UserDeleteListener delUserEventListener;

    /**
     * Both sets fade from full alpha to 0.1 over 500 ms using one shared AlphaAnimation; next also
     * slides left by the view's own width, and prev slides right. iconSetterList is created in
     * getShareFriendView, not here, so row builders need that method to have run first.
     */
    public ShareMenuView(Context context, AttributeSet attrs){
        super(context, attrs);
        nextAnimation = new AnimationSet(true);
        prevAnimation = new AnimationSet(true);
        Animation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
        alphaAnimation.setDuration(ANIMATION_TIME);
        nextAnimation.addAnimation(alphaAnimation);
        prevAnimation.addAnimation(alphaAnimation);
        Animation buttonAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        buttonAnimation.setDuration(ANIMATION_TIME);
        nextAnimation.addAnimation(buttonAnimation);
        buttonAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f,
                Animation.RELATIVE_TO_SELF, 0f,
                Animation.RELATIVE_TO_SELF, 0f);
        buttonAnimation.setDuration(ANIMATION_TIME);
        prevAnimation.addAnimation(buttonAnimation);
        shareUserIdList = new ArrayList();
        shareNotMemberList = new ArrayList();
        shareNotMemberIdList = new ArrayList();
        notMemberList = new ArrayList();
        handler = new ShareTargetHandler(this);
        iconSetterHandler = new IconSetterHandler(this);
    }

    /**
     * メインメニューのシェア対象エリアを初期化する
     * @param themeName　未使用
     * @param friendList　友人リスト
     * @param sharedUserIdList 共有先に決定されたユーザＩＤのリスト
     * @param delUserEventListener「削除」ボタンのイベントリスナ
     * @param tapFromShareButton シェアボタンから面が飛び出しているか否か
     */
    public void initShareMenuArea(String themeName, List friendList, List sharedUserIdList,
                                  UserDeleteListener delUserEventListener, boolean tapFromShareButton) {
        this.delUserEventListener = delUserEventListener;

        ((ImageView) findViewById(2131231410)).setVisibility(VISIBLE);
        RelativeLayout helpFrame = (RelativeLayout) findViewById(R.id.MAIN_MENU_SHARE_HELP_FRAME);
        helpFrame.setVisibility(VISIBLE);
        // A null list keeps the current shareUserIdList; otherwise the caller's list object itself
        // becomes the field, not a copy.
        if (sharedUserIdList != null) {
            shareUserIdList = sharedUserIdList;
        }
        // Empties the non-members first, so the build below draws no non-member rows, whatever
        // makeInnerData loaded.
        notMemberList = new ArrayList();
        if (friendList == null) {
            friendList = new ArrayList();
        }
        // With no history passed, this returns null. initContent then adds no history button, and
        // in send mode it hides the current target title.
        List historyList = makeHistoryListWithTumbnailUrl(friendList, null);
        initContent(friendList, historyList, tapFromShareButton);
    }

    /**
     * 共有先が未選択の場合に、履歴表示モードで初期化する
     * @param friendList 友人リスト
     * @param shareHistoryList 共有履歴
     * @param tapFromShareButton シェアボタンから面が飛び出しているか否か
     */
    public void initShareMenuArea(List friendList, List shareHistoryList, boolean tapFromShareButton) {
        // Does nothing once any member or non-member target is chosen; for example, with one id in
        // shareUserIdList the call returns without building.
        if (shareUserIdList.size() <= 0 && shareNotMemberIdList.size() <= 0) {
            findViewById(2131231409).setBackgroundColor(Color.argb(0, 0, 0, 0));
            // Makes the following build draw chosen rows plainly, without the highlight and the
            // delete button.
            historyShowMode = true;
            // A null friendList reaches makeHistoryListWithTumbnailUrl unchanged, and that method
            // then returns the history as is; only initContent gets the empty list.
            initContent(friendList != null ? friendList : new ArrayList(),
                    makeHistoryListWithTumbnailUrl(friendList, shareHistoryList), tapFromShareButton);
        }
    }

    /**
     * 非会員（電話あるいはメールアドレスだけ）のデータを作る
     */
    public void makeInnerData(Context context) {
        // Rebuilds notMemberList from every device contact. In SMS mode there is one entry per
        // phone number of each contact that has one; otherwise, when the mail flag is set, there
        // is one entry per nonempty email address. A contact with several numbers or addresses
        // yields several entries that share its contact id.
        notMemberList = new ArrayList();
        SharedPreferences sharedPref = context.getSharedPreferences("NOT_MEMBER_MODE_TITLE", 0);
        modeSms = sharedPref.getBoolean("NOT_MEMBER_MODE_VALUE_SMS", false);
        contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                // The else branch also catches SMS-mode contacts that have no phone number, so
                // with both flags set such a contact is listed by its email addresses.
                if (sharedPref.getBoolean("NOT_MEMBER_MODE_VALUE_SMS", false) && Integer.parseInt(cursor.getString(cursor.getColumnIndex(Phone.HAS_PHONE_NUMBER))) > 0) {
                    Cursor phone = contentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = ?", new String[] {cursor.getString(cursor.getColumnIndex(Contacts._ID))}, null);
                    if (phone.moveToFirst()) {
                        do {
                            String phoneNumber = phone.getString(phone.getColumnIndex(Phone.NUMBER));
                            boolean exceptedOtherThanMobile = false;
                            // Under a Japanese default locale only numbers starting with 080 or
                            // 090 are kept, so 090… is listed and 03… is skipped. In other locales
                            // every number is kept.
                            if("JPN".equals(Locale.getDefault().getISO3Country())){
                                if(!phoneNumber.startsWith("080") && !phoneNumber.startsWith("090")){
                                    exceptedOtherThanMobile = true;
                                }}
                            if(!exceptedOtherThanMobile) {
                                ContactInfo notMember = new ContactInfo();
                                notMember.setUserId(cursor.getString(cursor.getColumnIndex(Contacts._ID)));
                                notMember.setName(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
                                // Contacts without a photo get photo id -1.
                                if(cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID)) > 0){
                                    notMember.setPhotoId(String.valueOf(cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID))));
                                }else{
                                    notMember.setPhotoId("-1");
                                }
                                notMember.setTel(phoneNumber);
                                notMemberList.add(notMember);
                            }
                        } while (phone.moveToNext());
                    }
                    phone.close();
                } else if (sharedPref.getBoolean("NOT_MEMBER_MODE_VALUE_MAIL", false)) {
                    Cursor email = contentResolver.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = ?", new String[] {cursor.getString(cursor.getColumnIndex(Contacts._ID))}, null);
                    if (email.moveToFirst()) {
                        do {
                            String emailAddress = email.getString(email.getColumnIndex(Email.DATA));
                            if (emailAddress != null && emailAddress.length() > 0) {
                                ContactInfo notMember = new ContactInfo();
                                notMember.setUserId(cursor.getString(cursor.getColumnIndex(Contacts._ID)));
                                notMember.setName(cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)));
                                if(cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID)) > 0){
                                    notMember.setPhotoId(String.valueOf(cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID))));
                                }else{
                                    notMember.setPhotoId("-1");
                                }
                                notMember.setMail(emailAddress);
                                notMemberList.add(notMember);

                            }
                        } while (email.moveToNext());
                    }
                    email.close();
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    /**
     * 保持しているビューやダイアログの参照を解放する
     */
    public void destroyShareMenuView() {
        // Drops references for teardown: it dismisses the spinner, strips images and click
        // listeners from the toggle icons, and detaches the dialog from queued IconSetters.
        // initContent recreates currentShareTargetPreparation and getShareFriendView recreates
        // iconSetterList, so both must run before rows are built again.
        if (waitDialog != null &&
                waitDialog.isShowing()) {
            waitDialog.dismiss();
        }
        waitDialog = null;
        if (currentShareTargetPreparation != null) {
            for (Iterator deleteImageId = currentShareTargetPreparation.iterator(); deleteImageId.hasNext();) {
                ImageView targetPrepareIcon = (ImageView)deleteImageId.next();
                targetPrepareIcon.setImageDrawable(null);
                targetPrepareIcon.setBackgroundDrawable(null);
                targetPrepareIcon.setOnClickListener(null);
                targetPrepareIcon.removeCallbacks(null);
            }
            currentShareTargetPreparation.clear();
        }
        currentShareTargetPreparation = null;
        if (iconSetterList != null) {
            for (Iterator destroy = iconSetterList.iterator(); destroy.hasNext();) {
                IconSetter setter = (IconSetter)destroy.next();
                setter.dialog = null;
            }
            iconSetterList.clear();
        }
        iconSetterList = null;
        iconSetterHandler = null;
        contentResolver = null;
    }

    /**
     * Queue of IconSetters made by row builders and not yet started. Each consumer (initContent,
     * the show-more listeners and ShowHistoryListener) starts or posts every entry and then swaps
     * in a new empty list.
     */
    List iconSetterList;

    public List getNotMemberList() {
        return notMemberList;
    }

    public List getShareNotMemberIdList() {
        return shareNotMemberIdList;
    }

    public List getShareNotMemberList() {
        return shareNotMemberList;
    }

    /**
     * Never returns null; when the field is null, a new empty list is returned but not stored.
     */
    public List getShareUserIdList() {
        return shareUserIdList == null ? new ArrayList() : shareUserIdList;
    }

    /**
     * The caller's list is kept as is, not copied. makeInnerData and the five-argument
     * initShareMenuArea later replace it.
     */
    public void setNotMemberList(List notMemberList) {
        this.notMemberList = notMemberList;
    }

    /**
     * Builds one row for a friend or a non-member, with a thumbnail, a name and a checkbox, and
     * puts it into the section that contentView identifies. Each row takes three view ids: from
     * logicalViewId 6, the thumbnail gets 7, the toggle icon 8 and the checkbox 9. It also queues
     * two IconSetters with the contact's photo URL. It needs iconSetterList,
     * currentShareTargetPreparation and checkboxIdList to exist.
     */
    final void addFriendOrNotMemberView(ContactInfo contact, View contentView) {
        logicalViewId++;
        RelativeLayout myChoiceView = new RelativeLayout(getContext());
        LinearLayout.LayoutParams choiceLayoutParam = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        choiceLayoutParam.setMargins(layoutMargin * 2, 1, layoutMargin * 2, 0);
        myChoiceView.setLayoutParams(choiceLayoutParam);
        ImageView thumb = new ImageView(this.getContext());
        thumb.setId(logicalViewId);
        RelativeLayout.LayoutParams thumbParam = new RelativeLayout.LayoutParams(15 * layoutMargin, 15 * layoutMargin);
        thumbParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        thumbParam.addRule(RelativeLayout.CENTER_VERTICAL);
        thumbParam.setMargins(layoutMargin, 1, 0, 1);
        thumb.setLayoutParams(thumbParam);
        IconSetter iconSetter = new IconSetter(this);
        iconSetter.viewId = logicalViewId;
        iconSetter.iconUrl = contact.getPhotoUrl();
        iconSetterList.add(iconSetter);
        logicalViewId++;
        // The toggle icon is not added to the row; it is kept in currentShareTargetPreparation at
        // prepareListIndex for the handler.
        ImageView toggleIcon = new ImageView(this.getContext());
        toggleIcon.setId(logicalViewId);
        LinearLayout.LayoutParams toggleIconParam = new LinearLayout.LayoutParams(15 * layoutMargin, 15 * layoutMargin);
        toggleIcon.setLayoutParams(toggleIconParam);
        iconSetter = new IconSetter(this);
        iconSetter.viewId = logicalViewId;
        iconSetter.iconUrl = contact.getPhotoUrl();
        iconSetter.prepareListIndex = prepareListIndex;
        iconSetterList.add(iconSetter);
        currentShareTargetPreparation.add(toggleIcon);
        TextView nameView = new TextView(this.getContext());
        nameView.setTextColor(Color.rgb(101, 86, 79));
        nameView.setTypeface(Typeface.DEFAULT);
        String nameStr = contact.getName();
        // Names over 25 characters become their first 25 characters plus three dots, so a
        // 30-character name shows as 28 characters.
        if (nameStr.length() > FRIENDS_NAME_LIMIT) {
            nameStr = nameStr.substring(0, FRIENDS_NAME_LIMIT);
            nameStr += "...";
        }
        // A second line shows the phone number, or else the email address cut like the name,
        // unless it equals the name. tel is read without a null check, and mail with one.
        if (contact.getTel().length() > 0) {
            if (!contact.getTel().equals(contact.getName())) {
                nameStr = nameStr + "\n" + contact.getTel();
            }
        } else if (contact.getMail() != null &&
                contact.getMail().length() > 0) {
            if (!contact.getMail().equals(contact.getName())) {
                nameStr = nameStr + "\n" + ((contact.getMail().length() > FRIENDS_NAME_LIMIT) ? (contact.getMail().substring(0, FRIENDS_NAME_LIMIT) + "..."): contact.getMail());
            }
        }
        nameView.setText(nameStr);
        RelativeLayout.LayoutParams nameViewParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        nameViewParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        nameViewParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nameViewParams.setMargins(20 * layoutMargin, 1, 0, 1);
        nameView.setLayoutParams(nameViewParams);
        logicalViewId++;
        SharingToggleButton checkBox = new SharingToggleButton(this, this.getContext(), contact.getUserId(), prepareListIndex, contact.getTel(),
                contact.getMail());
        // The checkbox keeps the index this row's toggle icon got, and then the counter moves on
        // for the next row.
        prepareListIndex++;
        checkBox.setId(logicalViewId);
        checkboxIdList.add(logicalViewId);
        // The checked state is set before the listener is attached, so restoring it does not run
        // ShareTargetCheckListener or move the counters.
        if (shareUserIdList.contains(contact.getUserId())) {
            checkBox.setChecked(true);
        } else {
            checkBox.setChecked(false);
        }
        checkBox.setText("");
        RelativeLayout.LayoutParams checkboxParams = new RelativeLayout.LayoutParams(layoutMargin * 24/2, layoutMargin * 23/2);
        checkboxParams.addRule(RelativeLayout.CENTER_VERTICAL);
        checkboxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        checkboxParams.setMargins(1, 1, 1, 1);
        checkBox.setLayoutParams(checkboxParams);
        checkBox.setOnCheckedChangeListener(new ShareTargetCheckListener(this, checkBox));
        myChoiceView.addView(thumb);
        myChoiceView.addView(nameView);
        // ラインを選択した際にチェックボックスを切り替えられるようにする
        myChoiceView.setOnClickListener(new RowToggleListener(this, checkBox));

        // Outside history mode, rows for already chosen ids are highlighted and send their toggle
        // icon to handler as ADD_CURRENT_SHARE_TARGET. Their visible checkbox is replaced by a
        // delete button, and the row tap is rerouted to that button.
        if (!historyShowMode && shareUserIdList.contains(contact.getUserId())) {
            myChoiceView.setBackgroundColor(Color.rgb(255, 232, 215));
            if (!shareUserIdList.contains(checkBox.sharingUserId)) {
                shareUserIdList.add(checkBox.sharingUserId);
            }
            Message msg = new Message();
            msg.what = ADD_CURRENT_SHARE_TARGET;
            // The checkbox's prepareListIndex was taken before the increment, so this is the icon
            // created for this row.
            msg.obj = currentShareTargetPreparation.get(checkBox.prepareListIndex);
            handler.sendMessage(msg);
            DisablingSharingButton delButton = new DisablingSharingButton(this, this.getContext(), contact.getUserId(), contact.getName());
            RelativeLayout.LayoutParams delButtonParams = new RelativeLayout.LayoutParams(layoutMargin * 40, layoutMargin * 20);
            delButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            delButtonParams.setMargins(1, 1, 1, 1);
            delButton.setBackgroundResource(R.drawable.delet_btn);
            delButton.setLayoutParams(delButtonParams);
            delButton.setText(R.string.delete);
            delButton.setOnClickListener(new DeleteButtonListener(this, delButton, checkBox, myChoiceView));
            // INVISIBLE keeps the checkbox in the layout and checked, so a later click on it can
            // still run its listener.
            checkBox.setVisibility(INVISIBLE);
            myChoiceView.addView(delButton);
            // ラインを選択した際に削除ボタンを押させるようにする(共有におけるユーザIDの場合のみ)
            myChoiceView.setOnClickListener(new RowDeleteListener(this, delButton));
        }
        myChoiceView.addView(checkBox);

        // ここで配置をしている
        if (contentView.findViewById(R.id.MyFriendLayout) != null) {
            numFriendVisible++;
            LinearLayout myFriendsLayout = (LinearLayout)contentView.findViewById(R.id.MyFriendLayout);
            myFriendsLayout.addView(myChoiceView);
        } else if (contentView.findViewById(R.id.CURRENT_SHARE_TARGET) != null) {
            LinearLayout nowSendMemberLayout = (LinearLayout)contentView.findViewById(R.id.CURRENT_SHARE_TARGET);
            nowSendMemberLayout.addView(myChoiceView);
        } else {
            numNotMemberVisible++;
            LinearLayout notMemberLayout = (LinearLayout)contentView.findViewById(R.id.NOT_MEMBER_LAYOUT);
            notMemberLayout.addView(myChoiceView);
        }
    }

    /**
     * Adds one history group followed by a gray separator one margin high; the single-group case
     * calls addHistoryViewNoLine directly to leave out the line.
     */
    final void addHistoryView(List shareHistoryList, View contentView, Dialog dialog) {
        // numHistoryVisibleの記述はaddHistoryViewNoLineでもあるからここで書くとダブる
        addHistoryViewNoLine(shareHistoryList, contentView, dialog);
        TextView nextSecondPartLine = new TextView(this.getContext());
        LinearLayout.LayoutParams lineLayoutPrams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1 * layoutMargin);
        nextSecondPartLine.setLayoutParams(lineLayoutPrams);
        nextSecondPartLine.setBackgroundColor(Color.GRAY);
        LinearLayout allHistoryLayout = (LinearLayout)contentView.findViewById(R.id.ALL_HISTORY_LAYOUT);
        allHistoryLayout.addView(nextSecondPartLine);
    }

    /**
     * Builds one history group row, with the date on the left, a horizontally scrollable strip of
     * user icons, and a submit button on the right whose HistorySubmitListener adopts the group's
     * ids. Each item adds one icon with its own view id and one queued IconSetter. The group must
     * not be empty, because the date comes from item 0.
     */
    private void addHistoryViewNoLine(List shareHistoryList, View contentView, Dialog dialog) {
        numHistoryVisible++;
        List shareHistoryUserIdList = new ArrayList();
        // 配置
        LinearLayout sharedHistoryBody = new LinearLayout(this.getContext());
        RelativeLayout.LayoutParams rowLayoutParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rowLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rowLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rowLayoutParams.setMargins(20 * layoutMargin + layoutMargin, layoutMargin, 0, layoutMargin);
        sharedHistoryBody.setLayoutParams(rowLayoutParams);
        sharedHistoryBody.setGravity(Gravity.CENTER_VERTICAL);
        int addTargetIndex = 0;
        // Icons past the fifth start as GONE; HistoryNextListener and HistoryPrevListener page
        // through them.
        for (Iterator shareHistoryListIte = shareHistoryList.iterator(); shareHistoryListIte.hasNext();) {
            logicalViewId++;
            ShareHistoryItem data = (ShareHistoryItem)shareHistoryListIte.next();
            ImageView imageView = new ImageView(this.getContext());
            imageView.setId(logicalViewId);
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(15 * layoutMargin, 15 * layoutMargin);
            imageView.setLayoutParams(imageParams);
            if (addTargetIndex >= HISTORY_NUM_IN_PAGE) {
                imageView.setVisibility(GONE);
            }
            sharedHistoryBody.addView(imageView);
            IconSetter iconSetter = new IconSetter(this);
            iconSetter.viewId = logicalViewId;
            iconSetter.iconUrl = data.getIconUrl();
            iconSetterList.add(iconSetter);
            // Ids are collected in item order; submit (HistorySubmitListener) adopts this list.
            shareHistoryUserIdList.add(data.getUserId());
            addTargetIndex++;
        }
        HistoryLinearLayout historyArea = new HistoryLinearLayout(this, this.getContext(), shareHistoryUserIdList);
        LinearLayout.LayoutParams historyAreaParams =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        historyAreaParams.setMargins(5, 5, 5, 5);
        historyArea.setLayoutParams(historyAreaParams);
        historyArea.setOrientation(LinearLayout.HORIZONTAL);
        historyArea.setClickable(true);
        TextView dateView = new TextView(this.getContext());
        dateView.setTextColor(Color.rgb(248, 115, 167));
        // 文字列の調整を行う（折り返し）
        String timeTexted = ((ShareHistoryItem)shareHistoryList.get(0)).getDateText();
        // Text longer than 6 characters is split on dots and shown as the first part, a line
        // break, then second/third; for example, aaaa.bb.cc becomes aaaa above bb/cc. Such text
        // needs at least three dot-separated parts.
        if (timeTexted.length() > 6) {
            timeTexted = "" + timeTexted.split("\\.")[0] + "\n" + timeTexted.split("\\.")[1] + "/" + timeTexted.split("\\.")[2];
        }
        dateView.setText(timeTexted);
        dateView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);

        RelativeLayout historyBodyFrame = new RelativeLayout(this.getContext());
        RelativeLayout.LayoutParams historyBodyFrameParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        historyBodyFrame.setLayoutParams(historyBodyFrameParams);
        HorizontalScrollView historyBodyScrollView = new HorizontalScrollView(this.getContext());
        RelativeLayout.LayoutParams historyBodyScrollParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // 縦中央・左寄せに設定する
        historyBodyScrollParams.addRule(RelativeLayout.CENTER_VERTICAL);
        historyBodyScrollParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        historyBodyScrollView.setLayoutParams(historyBodyScrollParams);
        historyBodyScrollView.setVerticalScrollBarEnabled(false);
        historyBodyScrollView.setHorizontalScrollBarEnabled(false);
        RelativeLayout scrollHistoryBody = new RelativeLayout(this.getContext());
        RelativeLayout.LayoutParams scrollHistoryBodyParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        scrollHistoryBody.setLayoutParams(scrollHistoryBodyParams);

        // At this point the child count is the icon count. With more than 5 icons, the prev arrow
        // is placed at child 0 (GONE) and the next arrow last, the layout that
        // HistoryNextAnimationListener and HistoryPrevAnimationListener depend on.
        if (sharedHistoryBody.getChildCount() > HISTORY_NUM_IN_PAGE) {
            ImageView nextImage = new ImageView(this.getContext());
            nextImage.setImageResource(R.drawable.next_item);
            LinearLayout.LayoutParams nextImageParams = new LinearLayout.LayoutParams(7 * layoutMargin, 7 * layoutMargin);
            nextImageParams.setMargins(1, 0, 0, 0);
            nextImage.setLayoutParams(nextImageParams);
            nextImage.setOnClickListener(new HistoryNextListener(this, sharedHistoryBody));
            ImageView beforeImage = new ImageView(this.getContext());
            beforeImage.setVisibility(GONE);
            beforeImage.setBackgroundResource(R.drawable.next_item_before);
            LinearLayout.LayoutParams beforeImageParams = new LinearLayout.LayoutParams(7 * layoutMargin, 7 * layoutMargin);
            beforeImageParams.setMargins(0, 0, 1, 0);
            beforeImage.setLayoutParams(beforeImageParams);
            beforeImage.setOnClickListener(new HistoryPrevListener(this, sharedHistoryBody));
            sharedHistoryBody.addView(nextImage);
            // The prev arrow is inserted after the next arrow is appended, which shifts the icons
            // to 1..n; with 7 icons, prev is at 0, the icons at 1–7 and next at 8.
            sharedHistoryBody.addView(beforeImage, 0);
        }
        scrollHistoryBody.addView(sharedHistoryBody);
        historyBodyScrollView.addView(scrollHistoryBody);
        historyBodyFrame.addView(historyBodyScrollView);

        RelativeLayout submitButtonBaseLayout = new RelativeLayout(this.getContext());
        RelativeLayout.LayoutParams submitButtonBaseLayoutParams =
                new RelativeLayout.LayoutParams(25 * layoutMargin, 15 * layoutMargin);
        submitButtonBaseLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        submitButtonBaseLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        submitButtonBaseLayout.setLayoutParams(submitButtonBaseLayoutParams);
        ImageButton submitButton = new ImageButton(this.getContext());
        RelativeLayout.LayoutParams submitButtonParams = new RelativeLayout.LayoutParams(25 * layoutMargin, 15 * layoutMargin);
        submitButton.setLayoutParams(submitButtonParams);
        submitButton.setImageResource(R.drawable.go_next);
        submitButton.setBackgroundResource(R.drawable.btn_orange);
        submitButton.setOnClickListener(new HistorySubmitListener(this, historyArea, dialog));
        TextView yesButton = new TextView(this.getContext());
        RelativeLayout.LayoutParams yesLayoutParams = new RelativeLayout.LayoutParams(25 * layoutMargin, 15 * layoutMargin);
        yesButton.setLayoutParams(yesLayoutParams);
        yesButton.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        yesButton.setText(R.string.submit);
        yesButton.setTextColor(Color.WHITE);
        yesButton.setTextSize(10);
        submitButtonBaseLayout.addView(submitButton);
        submitButtonBaseLayout.addView(yesButton);
        historyBodyFrame.addView(submitButtonBaseLayout);

        historyArea.addView(dateView);
        historyArea.addView(historyBodyFrame);
        LinearLayout allHistoryLayout = (LinearLayout)contentView.findViewById(R.id.ALL_HISTORY_LAYOUT);
        allHistoryLayout.addView(historyArea);
    }

    /**
     * Inflates the menu content and fills it in one of two modes. Without pressSendButton it draws
     * up to 5 friends plus a show-more button. With it, it hides the title banner and draws the
     * recent share targets found in the history. Both modes end by drawing the non-member section,
     * except for the early return when there are no friends.
     */
    private View getShareFriendView(List friendList, List shareHistoryList, boolean pressSendButton) {

        View contentView = View.inflate(getContext(), R.layout.send_setting_menu, null);
        if (modeSms) {
            ((TextView)contentView.findViewById(R.id.NOT_MEMBER_TITLE)).setText(R.string.non_member_song);
        } else {
            ((TextView)contentView.findViewById(R.id.NOT_MEMBER_TITLE)).setText(R.string.non_member_album);
        }

        // A new queue for this build: every row added below puts its IconSetters here, and
        // initContent posts them.
        iconSetterList = new ArrayList();

        if (!pressSendButton) {
            // With no friends, it shows a no_using_member notice, adds the non-member section only
            // if there are non-members, and returns.
            if (friendList.size() == 0) {
                TextView noFriendText = new TextView(this.getContext());
                RelativeLayout.LayoutParams noFriendTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                noFriendText.setLayoutParams(noFriendTextParams);
                noFriendText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                noFriendText.setText(R.string.no_using_member);
                noFriendText.setTextColor(Color.BLACK);
                LinearLayout myFriendsLayout = (LinearLayout)contentView.findViewById(R.id.MyFriendLayout);
                myFriendsLayout.addView(noFriendText);
                if (notMemberList.size() > 0) {
                    View notMemberView = contentView.findViewById(R.id.NOT_MEMBER_TITLE);
                    notMemberView.setVisibility(VISIBLE);
                    notMemberView = contentView.findViewById(R.id.NOT_MEMBER_LAYOUT);
                    notMemberView.setVisibility(VISIBLE);
                    setNotMemberView(contentView);
                }
                return contentView;
            }
            for (Iterator friends = friendList.iterator(); friends.hasNext();) {
                ContactInfo contact = (ContactInfo)friends.next();
                addFriendOrNotMemberView(contact, contentView);
                // A separator one margin high follows every friend unless the list has only one
                // friend.
                if (friendList.size() != 1) {
                    TextView thisLine = new TextView(this.getContext());
                    RelativeLayout.LayoutParams thisLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                            1 * layoutMargin);
                    thisLine.setLayoutParams(thisLineParams);
                    thisLine.setBackgroundColor(getResources().getColor(2131296270));
                    LinearLayout myFriendsLayout = (LinearLayout)contentView.findViewById(R.id.MyFriendLayout);
                    myFriendsLayout.addView(thisLine);
                }
                // Stops at 5; FriendShowMoreListener carries on from numFriendVisible.
                if (numFriendVisible >= THRESHOLD_ONE_DRAW_FRIEND) {
                    break;
                }
            }
            // For example, with 12 friends, 5 are drawn here and the button is added;
            // FriendShowMoreListener draws the rest.
            if (numFriendVisible < friendList.size()) {
                LinearLayout myFriendsLayout = (LinearLayout)contentView.findViewById(R.id.MyFriendLayout);
                myFriendsLayout.addView(new ShowMoreButton(this, this.getContext(), contentView,
                        new FriendShowMoreListener(this, contentView, friendList)));
            }
        } else {
            contentView.findViewById(R.id.MAIN_TITLE_BANNER).setVisibility(GONE);
            // With no history, or an empty first group, the current target title is hidden and no
            // rows are drawn.
            if (shareHistoryList == null ||
                    shareHistoryList.size() == 0 || ((List)shareHistoryList.get(0)).size() == 0) {
                contentView.findViewById(R.id.CURRENT_SHARE_TARGET_TITLE).setVisibility(GONE);
            } else {
                int exposureSharePersonNum = 0;
                // Walks the groups from last to first, and the items in each from last to first.
                // Each item's user id is matched to a non-member (share type SHARE_ID_NOT_MEMBER)
                // or to a friend. A matched contact gets a row in CURRENT_SHARE_TARGET once per
                // matching item, so a user in three items gets three rows. Items without a match
                // add nothing and are not counted.
                for (int i = shareHistoryList.size() - 1; i >= 0; i--) {
                    for (int j = ((List)shareHistoryList.get(i)).size() - 1; j >= 0; j--) {
                        ShareHistoryItem shareHistoryListData = (ShareHistoryItem)((List)shareHistoryList.get(i)).get(j);
                        List checkTargetList = null;
                        if ("SHARE_ID_NOT_MEMBER".equals(shareHistoryListData.getShareType())) {
                            checkTargetList = notMemberList;
                        } else {
                            checkTargetList = friendList;
                        }
                        for (Iterator friendIte = checkTargetList.iterator(); friendIte.hasNext();) {
                            ContactInfo tmpFriend = (ContactInfo)friendIte.next();
                            if (tmpFriend.getUserId().equals(shareHistoryListData.getUserId())) {
                                addFriendOrNotMemberView(tmpFriend, contentView.findViewById(R.id.CURRENT_SHARE_TARGET));
                                // Separators are drawn only when there is more than one group and
                                // this item's group has more than one item.
                                if (shareHistoryList.size() != 1) {
                                    if (((List)shareHistoryList.get(i)).size() != 1) {
                                        TextView thisLine = new TextView(this.getContext());
                                        RelativeLayout.LayoutParams thisLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                                                1 * layoutMargin);
                                        thisLine.setLayoutParams(thisLineParams);
                                        thisLine.setBackgroundColor(getResources().getColor(2131296270));
                                        LinearLayout currentShareTargetLayoutEasy = (LinearLayout)contentView.findViewById(R.id.CURRENT_SHARE_TARGET);
                                        currentShareTargetLayoutEasy.addView(thisLine);
                                    }
                                }
                                exposureSharePersonNum++;
                                // After 10 rows, setting i and j to -1 ends both loops: j-- makes
                                // j -2, which ends the inner loop, and then i-- makes i -2, which
                                // ends the outer one. The break only leaves the contact scan.
                                if (exposureSharePersonNum >= RECENT_SEND_SHOW_AMOUNT) {
                                    i = -1;
                                    j = -1;
                                }
                                break;
                            }
                        }
                    }
                }
            }
        }
        View categoryDevideBar = contentView.findViewById(R.id.NOT_MEMBER_TITLE);
        categoryDevideBar.setVisibility(VISIBLE);
        categoryDevideBar = contentView.findViewById(R.id.NOT_MEMBER_LAYOUT);
        categoryDevideBar.setVisibility(VISIBLE);
        setNotMemberView(contentView);


        return contentView;
    }

    /**
     * Builds the history dialog content; shareHistoryList must not be null. Groups are drawn 3 at
     * a time with show-more (HistoryShowMoreListener), counted by numHistoryVisible, which the
     * caller must reset first.
     */
    final View getShareHistoryView(final Dialog dialog, final List shareHistoryList) {

        View contentView = View.inflate(getContext(), R.layout.send_history_setting_menu, null);

        Button closeButton = (Button)contentView.findViewById(R.id.SHARE_HISTORY_CANCEL_BUTTON);
        closeButton.setOnClickListener(new HistoryCloseListener(this, dialog));
        // Empty history (no groups, or an empty first group) shows only the no_share_history
        // notice.
        if (shareHistoryList.size() == 0 ||
                ((List)shareHistoryList.get(0)).size() == 0) {
            TextView noHistoryText = new TextView(this.getContext());
            RelativeLayout.LayoutParams noHistoryTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            noHistoryText.setLayoutParams(noHistoryTextParams);
            noHistoryText.setText(R.string.no_share_history);
            noHistoryText.setTextColor(Color.BLACK);
            noHistoryText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            LinearLayout cardListLayout = (LinearLayout)contentView.findViewById(R.id.ALL_HISTORY_LAYOUT);
            cardListLayout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            cardListLayout.addView(noHistoryText);
        } else if (shareHistoryList.size() == 1) {
            addHistoryViewNoLine((List)shareHistoryList.get(0), contentView, dialog);
        } else {
            for (Iterator shareHistory = shareHistoryList.iterator(); shareHistory.hasNext();) {
                addHistoryView((List)shareHistory.next(), contentView, dialog);
                // For example, with 8 groups, 3 are drawn with a show-more button, and
                // HistoryShowMoreListener then adds 4–6 and then 7–8.
                if (numHistoryVisible >= THRESHOLD_ONE_DRAW_HISTORY) {
                    break;
                }
            }
            if (numHistoryVisible < shareHistoryList.size()) {
                LinearLayout allHistoryLayout = (LinearLayout)contentView.findViewById(R.id.ALL_HISTORY_LAYOUT);
                allHistoryLayout.addView(new ShowMoreButton(this, this.getContext(), contentView,
                        new HistoryShowMoreListener(this, contentView, shareHistoryList, dialog)));
            }
        }
        return contentView;
    }

    /**
     * Rebuilds the whole menu. It resets the per-build counters, ids and lists, clears the two
     * base layouts, and fills a new vertical container from getShareFriendView. numHistoryVisible
     * is left to ShowHistoryListener.
     */
    private void initContent(List friendList, List shareHistoryList, boolean pressSendButton) {
        prepareListIndex = 0;
        numFriendVisible = 0;
        numNotMemberVisible = 0;
        nowSelectedMemberNum = 0;
        nowSelectedNotMemberNum = 0;
        // A new spinner for each build; ShowHistoryListener shows it.
        waitDialog = new ProgressDialog(this.getContext());
        waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        waitDialog.setMessage(this.getContext().getString(R.string.now_loading));
        waitDialog.setCancelable(false);
        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        // Two dp rounded down to pixels: density 1.5 gives 3, and density 0.75 gives 1.
        layoutMargin = (int)((float)2 * metrics.density);
        RelativeLayout myFriendsLayoutBase = (RelativeLayout) findViewById(R.id.FRIENDS_LAYOUT_BASE);
        myFriendsLayoutBase.removeAllViews();
        LinearLayout currentShareTargetLayoutBase = (LinearLayout) findViewById(R.id.CURRENT_SHARE_TARGET_LAYOUT_BASE);
        currentShareTargetLayoutBase.removeAllViews();
        currentShareTargetPreparation = new ArrayList();
        checkboxIdList = new ArrayList();

        logicalViewId = 0;
        // ユーザアイコンを設定するレイアウトを作成する
        LinearLayout contentView = new LinearLayout(this.getContext());
        RelativeLayout.LayoutParams contentViewParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
        contentView.setLayoutParams(contentViewParams);
        contentView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        contentView.setOrientation(LinearLayout.VERTICAL);
        // Send mode passes the history on so that current targets are drawn. Otherwise history is
        // reachable only through a button added to FRIENDS_LAYOUT_ACCESS_HISTORY_BASE, and only
        // when the history is non-null.
        if (pressSendButton) {
            contentView.addView(getShareFriendView(friendList, shareHistoryList, pressSendButton));
        } else {
            contentView.addView(getShareFriendView(friendList, null, pressSendButton));
            if (shareHistoryList != null ) {
                RelativeLayout sendHistoryArea = new RelativeLayout(this.getContext());
                LinearLayout.LayoutParams sendHistoryAreaParams =
                        new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                sendHistoryAreaParams.setMargins(10, 10, 0, 0);
                sendHistoryArea.setLayoutParams(sendHistoryAreaParams);
                ImageButton sendHistoryButton = new ImageButton(this.getContext());
                RelativeLayout.LayoutParams sendHistoryButtonParams =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 15 * layoutMargin);
                sendHistoryButton.setLayoutParams(sendHistoryButtonParams);
                sendHistoryButton.setImageResource(R.drawable.go_next);
                sendHistoryButton.setBackgroundResource(R.drawable.btn_orange);
                // Opens the history dialog (ShowHistoryListener).
                sendHistoryButton.setOnClickListener(new ShowHistoryListener(this, shareHistoryList));
                // テキストも入れる
                TextView sendHistoryText = new TextView(this.getContext());
                RelativeLayout.LayoutParams sendHistoryTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                sendHistoryTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
                sendHistoryTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                sendHistoryText.setLayoutParams(sendHistoryTextParams);
                sendHistoryText.setTextColor(Color.WHITE);
                sendHistoryText.setText(R.string.show_send_history);
                sendHistoryArea.addView(sendHistoryButton);
                sendHistoryArea.addView(sendHistoryText);
                ((RelativeLayout)findViewById(R.id.FRIENDS_LAYOUT_ACCESS_HISTORY_BASE)).addView(sendHistoryArea);
                ((RelativeLayout)findViewById(R.id.FRIENDS_LAYOUT_ACCESS_HISTORY_BASE)).setVisibility(VISIBLE);
            }
        }
        // ベースレイアウトに入れる
        ((RelativeLayout)findViewById(R.id.FRIENDS_LAYOUT_BASE)).addView(contentView);
        // post queues each IconSetter as a Runnable on this view's message queue, so they run
        // later on the UI thread, after this method returns. The queue is then replaced so they
        // are not posted twice.
        for (IconSetter iconSetter : (List<IconSetter>) iconSetterList) {
            post(iconSetter);
        }
        iconSetterList = new ArrayList();
    }

    /**
     * 友達リストの履歴に対してユーザーアイコンのURLを付与する
     * @param friendList
     * @param shareHistoryList
     * @return
     */
    private List makeHistoryListWithTumbnailUrl(List friendList, List shareHistoryList) {

        if (shareHistoryList != null) {
            // 履歴からURLを抜き取るまでのループを回すときに使う
            Map userId_Tumbnail = new HashMap();
            List newShareHistoryList = new ArrayList();
            if (friendList != null && friendList.size() != 0) {
                // ユーザID→ユーザーアイコンURLに格納しなおす
                for (Iterator friendListIterator = friendList.iterator(); friendListIterator.hasNext();) {
                    ContactInfo data = (ContactInfo)friendListIterator.next();
                    // If a friend id appears twice, the URL of the last such friend is kept.
                    userId_Tumbnail.put(data.getUserId(), data.getPhotoUrl());
                }
                // ユーザIDからユーザーアイコンURLに解析してデータを再構築する
                for (Iterator shareHistoryListIterator = shareHistoryList.iterator(); shareHistoryListIterator.hasNext();) {
                    List tmpGroup = (List)shareHistoryListIterator.next();
                    List tmpSortedList = new ArrayList();
                    for (Iterator tmpGroupIterator = tmpGroup.iterator(); tmpGroupIterator.hasNext();) {
                        ShareHistoryItem tmpHistory = (ShareHistoryItem)tmpGroupIterator.next();
                        if (userId_Tumbnail.containsKey(tmpHistory.getUserId())) {
                            tmpHistory.setIconUrl((String)userId_Tumbnail.get(tmpHistory.getUserId()));
                            tmpSortedList.add(tmpHistory);
                        } else {
                            tmpSortedList.add(tmpHistory);
                        }
                    }
                    newShareHistoryList.add(tmpSortedList);
                }
                shareHistoryList = newShareHistoryList;
            }
        }
        return shareHistoryList;
    }

    /**
     * Draws non-members 20 at a time into NOT_MEMBER_LAYOUT, then either the empty text or a
     * show-more button (NotMemberShowMoreListener).
     */
    private void setNotMemberView(View contentView) {
        LinearLayout notMemberLayoutBase = (LinearLayout)contentView.findViewById(R.id.NOT_MEMBER_LAYOUT);
        TextView thisLine = null;
        for (Iterator notMember = notMemberList.iterator(); notMember.hasNext();) {
            ContactInfo contact = (ContactInfo)notMember.next();
            // The section layout itself is passed, so addFriendOrNotMemberView raises
            // numNotMemberVisible and the loop can stop at 20.
            addFriendOrNotMemberView(contact, notMemberLayoutBase);
            if (notMemberList.size() != 1) {
                thisLine = new TextView(this.getContext());
                RelativeLayout.LayoutParams thisLineParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
                        1 * layoutMargin);
                thisLine.setLayoutParams(thisLineParams);
                thisLine.setBackgroundColor(getResources().getColor(2131296270));
                LinearLayout notMemberLayout = (LinearLayout)contentView.findViewById(R.id.NOT_MEMBER_LAYOUT);
                notMemberLayout.addView(thisLine);
            }
            if (numNotMemberVisible >= THRESHOLD_ONE_DRAW_NOT_MEMBER) {
                break;
            }
        }
        // With no non-members, a no_not_member notice fills an area with a fixed height of 400
        // pixels.
        if (notMemberList.size() == 0) {
            TextView textView = new TextView(this.getContext());
            RelativeLayout.LayoutParams noNotMemberTextParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
            noNotMemberTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
            noNotMemberTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            noNotMemberTextParams.height = 400;
            textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            textView.setLayoutParams(noNotMemberTextParams);
            textView.setTextColor(Color.BLACK);
            textView.setText(R.string.no_not_member);
            notMemberLayoutBase.addView(textView);
        } else {
            // For example, with 45 non-members, 20 are drawn and a show-more button is added.
            if (numNotMemberVisible < notMemberList.size()) {
                notMemberLayoutBase.addView(new ShowMoreButton(this, this.getContext(), contentView,
                        new NotMemberShowMoreListener(this, notMemberLayoutBase)));
            }
        }
    }
}
