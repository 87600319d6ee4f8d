/*
 * Shows and edits the signed-in user's profile: portrait, nickname, gender, description, a
 * constellation derived from the birth date, hometown and photo album. onLoad finds the views,
 * wires click handlers and creates the three presenters. It then calls initData, which fills the
 * page from UserManager's current user, registers MessageDispatcher and EventBus listeners and
 * requests fresh user info. Edits leave through dialogs and presenters, and results come back
 * through those listeners, which call setData again or patch the album. The listeners stay
 * attached from initData until onDetachedFromWindow, which also clears the static isShowing flag,
 * while onRelease cancels the Rx subscriptions.
 */
package com.quavatro.cyvozo.business.user.account.ui;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogOneButton;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.text.TextChecks;
import com.quavatro.cyvozo.business.user.account.presenter.EditHomePagePresenter;
import com.quavatro.cyvozo.business.user.account.presenter.NickNameStatusPresenter;
import com.quavatro.cyvozo.business.user.account.ui.audit.AvatarEditorView;
import com.quavatro.cyvozo.business.user.account.ui.dialog.EditGenderDialog;
import com.quavatro.cyvozo.business.user.account.ui.dialog.UserPortraitGetDialog;
import com.quavatro.cyvozo.business.user.account.ui.portrait.PortraitUploader;
import com.quavatro.cyvozo.business.user.account.ui.view.NickNameView;
import com.quavatro.cyvozo.business.user.account.ui.widget.date.BirthdayUtils;
import com.quavatro.cyvozo.business.user.account.ui.widget.date.DateDialog;
import com.quavatro.cyvozo.business.user.album.model.AlbumItem;
import com.quavatro.cyvozo.business.user.album.presenter.AlbumPresenter;
import com.quavatro.cyvozo.business.user.album.view.AlbumViewStub;
import com.quavatro.cyvozo.business.user.album.widget.AlbumEditDialog;
import com.quavatro.cyvozo.business.user.album.widget.AlbumView;
import com.quavatro.cyvozo.business.user.entity.NickNameStatusModel;
import com.quavatro.cyvozo.common.audio.StringUtils;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.dialog.InputDialog;
import com.quavatro.cyvozo.common.widget.view.GlobalTitleBar;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.event.SwitchEvent;
import com.quavatro.cyvozo.mechanism.http.FileUploader;
import com.quavatro.cyvozo.mechanism.http.ImageUploader;
import com.quavatro.cyvozo.mechanism.route.DMGT;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;
import com.quavatro.cyvozo.mechanism.user.UserManager;
import com.quavatro.cyvozo.network.http.DefaultSubscriber;
import com.quavatro.cyvozo.widget.selectcity.entity.ChinaModel;
import com.quavatro.cyvozo.widget.selectcity.legacy.ChinaModelTask;
import com.quavatro.cyvozo.widget.selectcity.legacy.DistrictDialog;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import de.greenrobot.event.EventBus;
import rx.Subscription;
import rx.subscriptions.CompositeSubscription;

public class EditHomePageView extends CyvoZoBaseView implements View.OnClickListener, UserProfileView, NickNameView {

    /**
     * Set true in initData and false in onDetachedFromWindow; being static, it is one flag shared
     * by every instance of this page.
     */
    public static boolean isShowing = false;

    /**
     * The anchor that opens this page at its top (the title bar), as the profile block of the home
     * page asks.
     */
    public static final int titleViewId = R.id.titlebar;

    /**
     * Its checkNickName is called from setData and getNickStatus; onNickNameStatus stores the
     * status it uses.
     */
    private NickNameStatusPresenter userPresenter;
    /**
     * Its model sends the nickname and description updates and the user-info request made in
     * initData.
     */
    private EditHomePagePresenter infoPresenter;
    /**
     * Loads album photos and uploads new ones; albumListener receives its callbacks.
     */
    private AlbumPresenter albumPresenter;

    private GlobalTitleBar titleBar;
    private AvatarEditorView avatarEditor;
    private View nicknameEdit, nicknameStatus, nicknameStatusLine;
    private TextView nicknameText;
    private View genderEdit;
    private TextView genderText;
    private View descriptionEdit, descriptionStatus;
    private TextView descriptionText;
    private View constellationEdit;
    private TextView constellationText;
    private View hometownEdit;
    private TextView hometownText;
    private DistrictDialog districtDialog;
    private PortraitUploader portraitUploader;

    /**
     * Last non-null user given to setData; most edit taps and the album preview need it set.
     */
    private UserModel user = null;

    /**
     * Last model passed to onNickNameStatus, possibly null; showNickNameDialog and checkNickName
     * read it to decide whether a confirmation comes before the nickname update.
     */
    private NickNameStatusModel nickNameStatus;

    private AlbumView albumView;
    private AlbumEditDialog albumEditDialog;

    /**
     * Collects the Rx subscriptions started here so onRelease can cancel them together.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    public EditHomePageView(Context context) {
        super(context);
    }

    @Override
    public void onLoad() {
        super.onLoad();

        setContentView(R.layout.homepage_view_edit);

        userPresenter = new NickNameStatusPresenter(this);
        infoPresenter = new EditHomePagePresenter(this);
        // albumListener is a field initializer, so it already exists when the presenter is built
        // here.
        albumPresenter = new AlbumPresenter(albumListener);

        titleBar = (GlobalTitleBar) findViewById(R.id.titlebar);

        titleBar.setTitle(AppContexts.getString4(R.string.userhome_edit_info));
        titleBar.setStyle(0);

        // The back arrow hands off to the host activity's back handling; the cast requires the
        // page to be hosted by UserInfoEditActivity.
        titleBar.setOnClick(new GlobalTitleBar.BackClickListener() {
            @Override
            public void onBackClick() {
                ((UserInfoEditActivity) getContext()).onBackPressed();
            }
        });

        avatarEditor = (AvatarEditorView) findViewById(R.id.avatarEditorView);
        albumView = (AlbumView) findViewById(R.id.user_album_view);

        albumView.setOnItemClickListener(new AlbumView.ItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, boolean isPhoto) {
                // Photo cells open the preview with every image URL and the tapped position; any
                // other cell opens the album edit dialog.
                if (isPhoto) {
                    DMGT.openAlbumPreview(getContext(), albumView.getImgUrls(), position, "type_edit", user.id);
                } else if (albumEditDialog != null) {
                    albumEditDialog.show();
                }
            }
        });

        nicknameEdit = findViewById(R.id.nickname_edit);
        nicknameEdit.setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.txt_nickname);
        nicknameStatus = findViewById(R.id.txt_nickname_status);
        nicknameStatusLine = findViewById(R.id.txt_nickname_status_line);

        genderEdit = findViewById(R.id.gender_edit);
        genderText = (TextView) findViewById(R.id.txt_gender);
        genderEdit.setOnClickListener(this);

        descriptionEdit = findViewById(R.id.description_edit);
        descriptionEdit.setOnClickListener(this);
        descriptionText = (TextView) findViewById(R.id.txt_description);
        descriptionStatus = findViewById(R.id.txt_description_status);

        hometownEdit = findViewById(R.id.hometown_edit);
        hometownEdit.setOnClickListener(this);
        hometownText = (TextView) findViewById(R.id.txt_hometown);

        constellationEdit = findViewById(R.id.user_constellation);
        constellationEdit.setOnClickListener(this);
        constellationText = (TextView) findViewById(R.id.txt_constellation);
        albumEditDialog = new AlbumEditDialog(getContext(), true);

        // initData has to run after every view above is found, because setData writes into them.
        initData();

        // Posted so the scroll runs after layout, when getTop reports the target's laid-out
        // position.
        this.post(new Runnable() {
            @Override
            public void run() {
                scrollToTarget();
            }
        });
    }

    private void updateAlbum(ArrayList<AlbumItem> items) {
        albumView.updateItems(items);
    }

    /**
     * The view param's index is read as a view id to scroll to. -1 means no target, and an id
     * missing from this layout is ignored.
     */
    private void scrollToTarget() {
        int target = this.getViewParam().index;
        if (target != -1) {
            View imageView = findViewById(target);
            ScrollView scrollView = (ScrollView) findViewById(R.id.scroll_view);
            if (imageView != null) {
                scrollView.smoothScrollTo(0, imageView.getTop());
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs once from onLoad. setData shows the cached current user straight away; getUserInfo then
     * asks for fresh data, and its result goes only to a DefaultSubscriber, with the subscription
     * kept so onRelease can cancel it.
     */
    private void initData() {
        portraitUploader = new PortraitUploader(getContext(), false);
        isShowing = true;
        registerListeners();
        this.setData(UserManager.getInstance().getCurrentUser());

        Subscription getUserSub = infoPresenter.getModel().getUserInfo().subscribe(new DefaultSubscriber("EditHomePageView getUserInfo()"));
        subscriptions.add(getUserSub);
    }

    /**
     * Reads the stored flag with a default of true and clears it on the first true read. The first
     * call returns true and later calls return false, so the review toasts shown by callers appear
     * once.
     */
    public boolean isFirstEdit() {
        boolean bool = LocalStorage.getInstance().getBoolean2("FIRST_EDIT_USER_INFO", true);
        if (bool) {
            LocalStorage.getInstance().putBoolean("FIRST_EDIT_USER_INFO", false);
            LocalStorage.getInstance().commit();
        }
        return bool;
    }

    @Override
    public void onRelease() {
        // Cancels the pending user-info request; the dispatcher and EventBus listeners are removed
        // separately in onDetachedFromWindow.
        super.onRelease();
        if (subscriptions != null) {
            subscriptions.unsubscribe();
        }
    }

    /**
     * 0 shows female and 1 male; any other value leaves the previous text in place.
     */
    private void setGender(int sex) {
        switch (sex) {
            case 0:
                genderText.setText(getResources().getString(R.string.phone_login_setting_female));
                break;
            case 1:
                genderText.setText(getResources().getString(R.string.phone_login_setting_male));
                break;
        }
    }

    /**
     * A pending nickname in the verify extra is shown with the status line and label visible;
     * otherwise the plain nickname is shown and both are hidden.
     */
    private void setNickname(String nick, UserModel.UserAuthExtra verify_extra) {
        if (verify_extra != null && !TextUtils.isEmpty(verify_extra.nick_extra)) {
            nicknameText.setText(verify_extra.nick_extra);
            nicknameStatusLine.setVisibility(View.VISIBLE);
            nicknameStatus.setVisibility(View.VISIBLE);
        } else {
            nicknameText.setText(nick);
            nicknameStatusLine.setVisibility(View.GONE);
            nicknameStatus.setVisibility(View.GONE);
        }
    }

    /**
     * Removes every '&' separator, so a stored 'A&B' displays as 'AB'.
     */
    private void setHome(String hometown) {
        hometownText.setText(hometown.replace("&", ""));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        unregisterListeners();
        isShowing = false;
    }

    @Override
    public void onClick(View v) {
        // Drops taps that come too soon after the previous one, so a quick double tap cannot open
        // two dialogs.
        if (ClickFilter.isFastClick(this)) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                ((CyvoZoBaseActivity) getContext()).onBackPressed();
                break;
            // Every editing case except hometown requires user, so before setData has received a
            // non-null user those taps do nothing.
            case R.id.nickname_edit:
                if (user != null) {
                    showNickNameDialog();
                }
                break;
            case R.id.portrait_edit:
                if (user != null) {
                    UserPortraitGetDialog portraitGetDialog = new UserPortraitGetDialog(getContext());
                    portraitGetDialog.show();
                }
                break;
            case R.id.gender_edit:
                if (user != null) {
                    // 是否已经变更过一次性别
                    boolean bool = LocalStorage.getInstance().getBoolean2(UserManager.getInstance().getUid() + "update_gender", false);
                    if (bool) {
                        ToastUtil.show("您已经变更过一次性别");
                    } else {
                        EditGenderDialog editGenderDialog = new EditGenderDialog(getContext(), user.gender);
                        editGenderDialog.show();
                    }
                }
                break;
            case R.id.description_edit:
                if (user != null) {
                    showDescriptionDialog();
                }
                break;
            case R.id.user_constellation:
                if (user != null) {
                    DateDialog dialog = new DateDialog(getContext(), user);
                    dialog.show();
                }
                break;
            case R.id.hometown_edit:

                // A new district dialog is made on each tap and shown at once; HometownTask loads
                // the region data in the background and fills the dialog only if it is still
                // showing when the data arrives.
                districtDialog = new DistrictDialog(getContext());
                new HometownTask().execute();

                districtDialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public void setNickname(String nick) {
        // This one-argument form comes through NickNameView and only shows the text as a tip; the
        // private two-argument form updates the nickname label.
        DialogUtils.showTip(getContext(), nick);
    }

    @Override
    public void getNickStatus() {
        userPresenter.checkNickName();
    }

    /**
     * Shows the status label and line and makes the nickname row unclickable, so tapping it no
     * longer opens the editor.
     */
    private void showNickNameLocked() {
        nicknameStatus.setVisibility(View.VISIBLE);
        nicknameStatusLine.setVisibility(VISIBLE);
        nicknameEdit.setClickable(false);
    }

    @Override
    public void hasData() {

    }

    @Override
    public void onNickNameStatus(NickNameStatusModel nickNameStatusModel) {
        // The row is locked only for status_code 2 with status_desc "0"; the model is stored in
        // every case, null included, for later checks.
        if (nickNameStatusModel != null
                && nickNameStatusModel.data != null
                && nickNameStatusModel.data.status_code == 2
                && nickNameStatusModel.data.status_desc.equals("0")) {
            showNickNameLocked();
        }
        nickNameStatus = nickNameStatusModel;
    }

    /**
     * Reached only from showNickNameDialog when the stored status has code 2 and a desc. With
     * residue above 0 it shows desc with cancel and confirm and updates only on confirm. With
     * residue 0 or less it shows desc with a single button and sends no update. A null status or
     * null data does nothing.
     */
    private void checkNickName(final String nick_name, final Dialog mdialog, final int leftCount) {
        if ((this.nickNameStatus != null) && (this.nickNameStatus.data != null)) {
            if (this.nickNameStatus.data.residue > 0) {
                DialogUtils.showTwoButtonDialog(
                        getContext(),
                        this.nickNameStatus.data.desc,
                        getContext().getString(R.string.global_cancel),
                        getContext().getString(R.string.confirm),
                        new InkeDialogTwoButton.OnButtonClickListener() {
                            @Override
                            public void onCancel(InkeDialogTwoButton dialog) {
                                dialog.dismiss();
                            }

                            @Override
                            public void onConfirm(InkeDialogTwoButton dialog) {
                                dialog.dismiss();
                                updateNickName(nick_name, mdialog, leftCount);
                            }
                        }
                );
            } else {
                DialogUtils.showOneButtonNoTitle(getContext(),
                        this.nickNameStatus.data.desc,
                        getContext().getString(R.string.known),
                        new InkeDialogOneButton.OnConfirmListener() {
                            @Override
                            public void onConfirm(Dialog dialog) {
                                dialog.dismiss();
                            }
                        });
            }
        }
    }

    /**
     * On completion it seeds the open district dialog with the current hometown split at '&'. For
     * example 'A&B' gives 'A' and 'B', 'A' gives 'A' and '', and an empty hometown gives two empty
     * values.
     */
    private class HometownTask extends ChinaModelTask {

        @Override
        protected void onPostExecute(ChinaModel result) {
            super.onPostExecute(result);

            if (result != null) {
                // Reads the field at completion time, so the data goes to the dialog most recently
                // created by a tap, and is dropped if that dialog is no longer showing.
                DistrictDialog districtDialog = EditHomePageView.this.districtDialog;
                if (districtDialog != null && districtDialog.isShowing()) {
                    String hometown = "";
                    UserModel userModel = UserManager.getInstance().getCurrentUser();
                    if (userModel != null) {
                        hometown = userModel.hometown;
                    }
                    if (TextUtils.isEmpty(hometown)) {
                        districtDialog.setData(result, "", "");
                    } else {
                        String[] hometowns = splitHome(hometown, "&");
                        if (hometowns.length <= 0) {
                            districtDialog.setData(result, "", "");
                        } else if (hometowns.length <= 1) {
                            districtDialog.setData(result, hometowns[0], "");
                        } else {
                            districtDialog.setData(result, hometowns[0], hometowns[1]);
                        }
                    }
                }
            }
        }
    }

    /**
     * Splits at each occurrence of the separator and keeps empty pieces: 'A&&B' gives ['A', '',
     * 'B'], and a string without the separator gives a one-element array. A non-null input
     * therefore yields at least one element.
     */
    private static String[] splitHome(String str, String splitsign) {
        if ((str == null) || (splitsign == null)) {
            return null;
        }
        ArrayList<String> al = new ArrayList<String>();
        int i = 0;
        while ((i = str.indexOf(splitsign)) != -1) {
            al.add(str.substring(0, i));
            str = str.substring(i + splitsign.length());
        }
        al.add(str);
        return al.toArray(new String[0]);
    }

    /**
     * Opens an input dialog prefilled with the shown nickname; 16 matches the display-length limit
     * that updateNickName enforces.
     */
    private void showNickNameDialog() {
        InputDialog.OnEditConfirmListener onEditListener = new InputDialog.OnEditConfirmListener() {
            @Override
            public void onEdit(String nick_name, Dialog dialog, int leftCount) {
                // Goes on unless the trimmed input equals the current nickname, so an unchanged
                // name does nothing here; blank input and a missing current user always go on.
                if (UserManager.getInstance().getCurrentUser() == null || StringUtils.isBlank(nick_name) || !TextUtils.equals(UserManager.getInstance().getCurrentUser().nick, nick_name.trim())) {
                    // A status with code 2 and a desc routes through the confirmation in
                    // checkNickName; otherwise the update is sent straight away.
                    if ((nickNameStatus != null) && (nickNameStatus.data != null)
                            && (2 == nickNameStatus.data.status_code)
                            && (nickNameStatus.data.desc != null)) {
                        checkNickName(nick_name, dialog, leftCount);
                    } else {
                        updateNickName(nick_name, dialog, leftCount);
                    }
                }
            }
        };

        DialogUtils.showInputDialogWithCount(getContext(),
                AppContexts.getString4(R.string.userhome_update_nickname),
                16, nicknameText.getText().toString().trim(), "", 2, true, onEditListener);
    }

    /**
     * The length comes from UserViewHelper's display length. Above 16 or below 1 shows a tip and
     * keeps the dialog open. Otherwise, if the name differs from user's nickname or no user is
     * set, the dialog closes and the update is sent; an equal name does nothing.
     */
    private void updateNickName(String nick_name, Dialog dialog, int leftCount) {
        int nickNameLength = UserViewHelper.getDisplayLength(nick_name);
        if (nickNameLength > 16) {
            DialogUtils.showTip(getContext(), AppContexts.getString4(R.string.userhome_nickname_format_error));
        } else if (nickNameLength < 1) {
            DialogUtils.showTip(getContext(), "昵称不能为空");
        } else if (user == null || !nick_name.equals(user.nick)) {
            UserViewHelper.dismissDialog(dialog);
            infoPresenter.getModel().updateUserNickName(nick_name);
        }
    }

    @Override
    public void setData(UserModel user) {
        // A null user is ignored, so the page keeps the last data it showed.
        if (user != null) {
            this.user = user;
            setPortrait(this.user.verify_extra, user.getPortrait());
            setNickname(user.nick, this.user.verify_extra);
            setGender(user.gender);
            setDescription(user.description, this.user.verify_extra);
            try {
                // birth is parsed as yyyy-MM-dd; a value that fails to parse leaves the
                // constellation text unchanged and the exception is only printed.
                Calendar day = new GregorianCalendar();
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Date date = df.parse(this.user.birth);
                day.setTime(date);
                constellationText.setText(BirthdayUtils.getConstellation(day));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // An empty or null hometown shows the default string instead.
            setHome(TextUtils.isEmpty(user.hometown) ? getResources().getString(R.string.live_homepage_hometown_default) : user.hometown);
            // Nickname status is fetched only when rank_veri is 1 or 2 or inke_verify is 1.
            if(1 == user.rank_veri || 2 == user.rank_veri || 1 == user.inke_verify) {
                userPresenter.checkNickName();
            }

            // The album reloads on every setData call, including each refresh from
            // userInfoHandler.
            albumPresenter.loadAlbum(this.user.id, true);
        }
    }

    /**
     * EventBus delivers SwitchEvent here on the main thread; when the event is enabled, a user is
     * set and the album has not loaded yet, loading is retried.
     */
    public void onEventMainThread(SwitchEvent event) {
        if (user != null && event.isEnabled() && !albumPresenter.isDataLoaded()) {
            albumPresenter.loadAlbum(user.id, true);
        }
    }

    public void setDescription(String description, UserModel.UserAuthExtra extra) {
        // A pending description in the verify extra hides the text and shows the status label
        // instead.
        if (extra != null && !TextUtils.isEmpty(extra.desc_extra)) {
            descriptionText.setVisibility(View.GONE);
            descriptionStatus.setVisibility(View.VISIBLE);
        } else {
            descriptionText.setVisibility(View.VISIBLE);
            descriptionStatus.setVisibility(View.GONE);
            // A null description shows the default text. A text of 16 or more characters shows its first
            // 15 plus "...", so 20 characters become 15 + "...".
            if (description != null && description.length() >= 16) {
                descriptionText.setText(description.substring(0, 15) + "...");
            } else {
                if (TextUtils.isEmpty(description)) {
                    descriptionText.setText(AppContexts.getAppContext().getString(R.string.mine_like_default_description));
                } else {
                    descriptionText.setText(description);
                }
            }
        }

    }

    private void setPortrait(UserModel.UserAuthExtra extra, String portraitImage) {
        avatarEditor.setPortraitImage(portraitImage);
    }

    private MessageListener userInfoHandler = new MessageListener() {
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            // Any message on this id refreshes the page from the current user; arg1 equal to 1
            // also shows the review toast, but only while isFirstEdit still returns true.
            if (arg1 == 1 && isFirstEdit()) {
                ToastUtil.show(AppContexts.getString4(R.string.user_data_review));
            }
            setData(UserManager.getInstance().getCurrentUser());
        }
    };

    private MessageListener portraitUploadHandler = new MessageListener() {

        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {
            // dataobj carries the local path of the chosen portrait. A missing file shows a toast
            // and stops; otherwise the uploader gets the path and portrait info, and the file is
            // uploaded.
            final String portraitSavePath = (String) dataobj;
            File sourceFile = new File(portraitSavePath);
            if (!sourceFile.exists()) {
                ToastUtil.show(AppContexts.getString4(R.string.userhome_pic_noexsists));
                return;
            }
            // Upload progress is received but not shown.
            ImageUploader.ProgressListener progressListener = new ImageUploader.ProgressListener() {
                public void onProgress(int progress) {
                }
            };
            portraitUploader.setPortraitSavePath(portraitSavePath);
            portraitUploader.setPortraitInfo(avatarEditor.getCurrent(),getViewParam().title);
            FileUploader.uploadFile(portraitSavePath, portraitUploader, progressListener);
        }
    };

    private MessageListener portraitUpdateHandler = new MessageListener() {

        public void handleMessage(int what, int errorCode, int arg2, Object dataobj) {
            // An errorCode of 0 means success: the review toast may show once, and the portrait is
            // set from the view param's title rather than from the user model. Any other code
            // shows a failure toast.
            if (errorCode == 0) {
                if(isFirstEdit()) {
                    ToastUtil.show(AppContexts.getString4(R.string.user_data_review));
                }
                UserModel userInfo = UserManager.getInstance().getCurrentUser();
                if (userInfo != null) {
                    setPortrait(userInfo.verify_extra, getViewParam().title);
                }
            } else {
                ToastUtil.show(AppContexts.getString4(R.string.userhome_update_portrait_fail));
            }
        }
    };

    private MessageListener albumUploadHandler = new MessageListener() {
        @Override
        public void handleMessage(int what, int errorCode, int arg2, Object obj) {
            // obj carries the picked photo's path; the upload position is the last album index,
            // clamped to 0 for an empty album, so 3 items give position 2.
            final String portraitSavePath = (String) obj;
            File sourceFile = new File(portraitSavePath);
            if (!sourceFile.exists()) {
                ToastUtil.show(AppContexts.getString4(R.string.userhome_pic_noexsists));
                return;
            } else {
                int position = albumView.getCount() - 1;
                albumPresenter.uploadNewPhoto(user.id, portraitSavePath, position < 0 ? 0 : position);
            }
        }
    };


    private MessageListener albumChangeHandler = new MessageListener() {
        @Override
        public void handleMessage(int what, int type, int index, Object object) {
            // type 1: photo deleted, type 2: photo replaced
            if (type == 1) {
                albumView.deletePhoto(index);
            } else if (type == 2) {
                albumView.replacePhoto(index, (AlbumItem) object);
            }
        }
    };

    /**
     * A loaded list replaces the album items; an added photo is appended with its state after a
     * toast saying it is under review until approved.
     */
    private AlbumViewStub albumListener = new AlbumViewStub() {
        @Override
        public void onAlbumLoaded(ArrayList<AlbumItem> albumItems) {
            updateAlbum(albumItems);
        }

        @Override
        public void onPhotoAdded(String url, int state) {
            ToastUtil.show("照片审核中，审核通过后他人可查看");
            albumView.addPhoto(url, state);
        }
    };


    /**
     * Each id here must match the one used in unregisterListeners, or the listener stays attached
     * after the page detaches.
     */
    private void registerListeners() {
        MessageDispatcher.getInstance().addListener(50103, userInfoHandler);
        MessageDispatcher.getInstance().addListener(2070, portraitUploadHandler);
        MessageDispatcher.getInstance().addListener(1011, portraitUpdateHandler);

        MessageDispatcher.getInstance().addListener(2099, albumUploadHandler);
        MessageDispatcher.getInstance().addListener(2102, albumChangeHandler);

        // Skips registering twice, which EventBus rejects with an exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    private void unregisterListeners() {
        MessageDispatcher.getInstance().removeListener(50103, userInfoHandler);
        MessageDispatcher.getInstance().removeListener(2070, portraitUploadHandler);
        MessageDispatcher.getInstance().removeListener(1011, portraitUpdateHandler);

        MessageDispatcher.getInstance().removeListener(2099, albumUploadHandler);
        MessageDispatcher.getInstance().removeListener(2102, albumChangeHandler);

        // Called from onDetachedFromWindow as the counterpart of registerListeners in initData.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Prefills the input with a pending description from the verify extra when there is one, else
     * the saved description, with 32 passed as the limit. On confirm the dialog always closes, and
     * the update is sent only when the text differs from the saved description.
     */
    private void showDescriptionDialog() {
        InputDialog.OnEditConfirmListener onEditListener = new InputDialog.OnEditConfirmListener() {
            @Override
            public void onEdit(String description, Dialog dialog, int leftCount) {
                UserViewHelper.dismissDialog(dialog);
                if (!description.equals(user.description)) {
                    infoPresenter.getModel().updateUserDescription(description);
                }

            }
        };
        String description = user.description;
        if(user.verify_extra!=null && !TextChecks.isEmpty(user.verify_extra.desc_extra)){
            description = user.verify_extra.desc_extra;
        }
        DialogUtils.showInputDialog(getContext(), AppContexts.getString4(R.string.userhome_update_sign), 32,
                description, "", 5, onEditListener);
    }
}
