/*
 * Collects identity-document details: the holder's name from the view's extras, a document type
 * from a spinner, the number, an expiry date or a long-term flag, and photos of two sides. Tapping
 * a photo area records which side is being picked and opens ImageGetWayDialog. The saved picture
 * path then arrives through MessageDispatcher, is uploaded with ImageUploader, and its URL is
 * stored in imageUrls under that side. Once both sides have URLs, the presenter is asked to
 * recognize the card, and the recognized data pre-fills the number and date fields. Submitting
 * validates the fields and, when both URLs are present, passes everything to
 * IdCardUploadPresenter.uploadIdCard.
 */
package com.quavatro.cyvozo.business.commercial.gain.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.toast.ToastUtils;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.base.utils.text.StringUtils;
import com.quavatro.cyvozo.business.commercial.gain.entity.IDCardRecognizeModel;
import com.quavatro.cyvozo.business.commercial.gain.presenter.IdCardUploadPresenter;
import com.quavatro.cyvozo.business.user.account.ui.dialog.ImageGetWayDialog;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseActivity;
import com.quavatro.cyvozo.common.widget.base.CyvoZoBaseView;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.event.MessageDispatcher;
import com.quavatro.cyvozo.mechanism.event.MessageListener;
import com.quavatro.cyvozo.mechanism.http.HttpUploader;
import com.quavatro.cyvozo.mechanism.http.ImageUploader;
import com.quavatro.cyvozo.mechanism.image.ImageLoader;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;

import java.io.File;
import java.util.Arrays;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONException;
import org.json.JSONObject;

public class UploadIdCardView extends CyvoZoBaseView implements View.OnClickListener, IdCardRecognizeCallback {

    private int currentSide = 0;// 0左图，1右图
    private EditText idCardNumEdit;
    private EditText yearEdit;
    private EditText monthEdit;
    private EditText dayEdit;
    private String name;
    private Button longTimeButton;
    private SimpleDraweeView leftIconView;
    private SimpleDraweeView rightIconView;
    private IdCardUploadPresenter presenter;
    private ImageGetWayDialog imageDialog;
    /**
     * Keyed by side, 0 or 1. It holds the URL of each successfully uploaded photo, so a size of 2
     * means both sides are done.
     */
    private SparseArray<String> imageUrls = new SparseArray<>();
    private Spinner typeSpinner;
    private int idType = 1;// 证件类型，为下拉框位置+1

    public UploadIdCardView(Context context) {
        super(context);
    }

    @Override
    public void init() {
        super.init();
        setContentView(R.layout.view_uploadidcard);

        ImageButton back = (ImageButton) findViewById(R.id.back);
        back.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(ResourceUtils.getString(R.string.business_ft_uploadodcard_title));

        TextView nameView = (TextView) findViewById(R.id.uploadidcard_name);
        // The name is only displayed here; it is kept so the submit step can send it unchanged.
        name = viewParam.extras.getString("name");
        nameView.setText(name);

        // This must be looked up before setupTypeSpinner and the date watchers, because both use
        // longTimeButton.
        longTimeButton = (Button) findViewById(R.id.uploadidcard_longtime_btn);

        typeSpinner = (Spinner) findViewById(R.id.uploadidcard_type_spinner);
        setupTypeSpinner();

        this.idCardNumEdit = (EditText) findViewById(R.id.idcard_num);
        this.yearEdit = (EditText) findViewById(R.id.idcard_data_year);
        this.monthEdit = (EditText) findViewById(R.id.idcard_data_month);
        this.dayEdit = (EditText) findViewById(R.id.idcard_data_day);
        //监听输入文本
        bindDateWatcher(yearEdit);
        bindDateWatcher(monthEdit);
        bindDateWatcher(dayEdit);

        ViewGroup leftIconContainer = (ViewGroup) findViewById(R.id.uploadidcard_leftcontainer);
        leftIconContainer.setOnClickListener(this);

        ViewGroup rightIconContainer = (ViewGroup) findViewById(R.id.uploadidcard_rightcontainer);
        rightIconContainer.setOnClickListener(this);

        Button submitBtn = (Button) findViewById(R.id.uploadidcard_btn);
        submitBtn.setOnClickListener(this);

        leftIconView = (SimpleDraweeView) findViewById(R.id.uploadidcard_lefticon);
        rightIconView = (SimpleDraweeView) findViewById(R.id.uploadidcard_righticon);

        // The presenter, the picker dialog and the message listener are set up only after every
        // view is bound, because their callbacks write to those views.
        initPresenter();
        registerMessageHandler();
    }

    /**
     * 监听输入文本
     */
    private void bindDateWatcher(EditText editText){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only non-empty text cancels the long-term choice. The long-term button clears
                // the fields with setText(null), which leaves length 0, so its own clearing does
                // not undo it. Dates filled by onIdCardRecognized do cancel it.
                if(s.length()>0){
                    longTimeButton.setBackgroundColor(Color.GRAY);
                    longTimeButton.setTag(false);
                }
            }
        });
    }

    private void setupTypeSpinner() {
        // Each spinner row shows one entry of R.array.idcard_type, using the item layout's text
        // view.
        String[] str = getResources().getStringArray(R.array.idcard_type);
        ArrayAdapter<String> spinnerAadapter = new ArrayAdapter<>(getContext()
                , R.layout.view_uploadidcard_item
                , R.id.view_uploadidcard_item_tv
                , Arrays.asList(str));
        typeSpinner.setAdapter(spinnerAadapter);
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // For example, the first entry (position 0) gives idType 1, which is the only type
                // that gets the 18-character number check on submit.
                idType = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The tag starts as false here. handleClick casts this tag to boolean on submit, so it
        // must be set before any click.
        longTimeButton.setTag(false);
        longTimeButton.requestFocus();
        longTimeButton.setOnClickListener(this);
    }

    private void initPresenter() {
        presenter = new IdCardUploadPresenter(this);
        imageDialog = new ImageGetWayDialog(getContext());
    }

    // 监听证件照片保存路径的消息
    private void registerMessageHandler() {
        MessageDispatcher.getInstance().register(2097, messageHandler);
    }

    private MessageListener messageHandler = new MessageListener() {
        @Override
        public void handleMessage(int what, int arg1, int arg2, Object dataobj) {

            // dataobj is expected to be the saved file path; any other object type would throw a
            // ClassCastException at this cast.
            String IDcardSavePath = (String) dataobj;

            File file = new File(IDcardSavePath);
            if (!file.exists()) {
                ToastUtils.show(ResourceUtils.getString(R.string.userhome_pic_noexsists));
            } else {
                // Upload progress is received but ignored.
                HttpUploader.UploadProgressListener progressListener = new HttpUploader.UploadProgressListener() {
                    @Override
                    public void onProgress(int progress) {
                    }
                };

                // The side is read from currentSide when the message arrives and then fixed inside
                // the listener, so tapping the other area while the upload runs does not change
                // where this response is stored.
                ImageUploader.uploadImage(IDcardSavePath, UploadIdCardView.this.createUploadListener(currentSide), progressListener);
            }
        }
    };

    /**
     * side is captured as a final value; the response handlers below use it to pick both the
     * imageUrls key and the preview view.
     */
    private HttpUploader.UploadHandler createUploadListener(final int side) {
        return new HttpUploader.UploadHandler() {
        @Override
        public void onResponse(int statusCode, String responseString) {

            JSONObject json = null;
            try {
                json = new JSONObject(responseString);
            } catch (JSONException e1) {
                // A body that is not valid JSON leaves json null, so it falls into the failure
                // branch below.
                ThrowableExtension.printStackTrace(e1);
            }
            // optInt returns 0 when dm_error is absent, so a JSON body without that field counts
            // as a success.
            if (json != null && json.optInt("dm_error") == 0) {
                String url = json.optString("url");
                // put replaces any earlier URL for the same side, so picking a side again
                // overwrites it.
                UploadIdCardView.this.imageUrls.put(side, url);

                String imageurl = ImageUrlBuilder.resolveUrl(url);
                ImageLoader.load(side == 0 ? leftIconView : rightIconView, imageurl, ImageRequest.CacheChoice.DEFAULT);

                // For example, left done gives size 1 and nothing happens; right done then gives
                // size 2 and recognition starts. Re-uploading either side keeps the size at 2, so
                // recognition runs again.
                if (imageUrls.size() == 2) {
                    presenter.recognizeIdCard(imageUrls.get(0), imageUrls.get(1));
                }
            } else {
                // Dropping the side's URL means recognition will not run, and submit will show the
                // photo tip, until that side is uploaded again.
                UploadIdCardView.this.imageUrls.remove(side);
                ToastUtils.show(ResourceUtils.getString(R.string.business_ft_uploadodcard_fail));
            }
        }

        @Override
        public void onFailure(int statusCode, String responseString, Throwable throwable) {
            // A transport failure is handled the same way as an error response: that side's URL is
            // dropped and a failure toast is shown.
            UploadIdCardView.this.imageUrls.remove(side);
            ToastUtils.show(ResourceUtils.getString(R.string.business_ft_uploadodcard_fail));
        }
        };
    }

    /**
     * 统一点击事件
     */
    private static JoinPoint.StaticPart clickJoinPoint;

    static {
        initJoinPoints();
    }

    private static void initJoinPoints() {
        Factory factory = new Factory("UploadIdCardView.java", UploadIdCardView.class);
        clickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1",
                "onClick", "com.quavatro.cyvozo.business.commercial.gain.ui.view.UploadIdCardView", "android.view.View", "v", "", "void"), 174);
    }

    @Override
    public void onClick(View v) {
        // The join point records this view and the clicked view. The actual per-button logic is in
        // the static handleClick, which takes the instance explicitly.
        JoinPoint point = Factory.makeJP(clickJoinPoint, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] args = {this, v, point};
        aspect.aroundOnClick(new UploadIdCardViewClosure(args).linkClosureAndJoinPoint(69648));
    }
    static final void handleClick(UploadIdCardView view, View v, JoinPoint point) {

        switch (v.getId()) {
            // Back finishes the hosting activity, which must be a CyvoZoBaseActivity for the cast
            // to succeed.
            case R.id.back:
                ((CyvoZoBaseActivity) view.getContext()).finish();
                return;
            case R.id.uploadidcard_leftcontainer:
                // currentSide must be set before the picker opens, because the later path message
                // uploads the photo for whatever side is current.
                view.currentSide = 0;
                view.imageDialog.startPick(15);
                view.imageDialog.show();
                return;
            case R.id.uploadidcard_rightcontainer:
                view.currentSide = 1;
                view.imageDialog.startPick(16);
                view.imageDialog.show();
                return;
            case R.id.uploadidcard_longtime_btn:
                // The tag is set to true and the three date fields are emptied. Because the
                // watcher ignores empty text, the tag stays true after clearing.
                view.longTimeButton.setTag(true);
                view.yearEdit.setText(null);
                view.monthEdit.setText(null);
                view.dayEdit.setText(null);
                v.requestFocus();
                // The button is shown in the highlight color while the long-term choice is active;
                // typing a date turns it gray again.
                view.longTimeButton.setBackgroundColor(view.getResources().getColor(R.color.inke_color_73));
                return;
            case R.id.uploadidcard_btn:
                final String idcardNum = view.idCardNumEdit.getText().toString().trim();
                // For type 1, the trimmed number needs at least 18 characters: 17 is rejected,
                // while 18 or more passes. Every other type only needs a non-empty number.
                if (view.idType == 1) {
                    //身份证长度验证(18位)
                    if (StringUtils.isEmpty(idcardNum) || idcardNum.length() < 18) {
                        final Context context = view.getContext();
                        TipDialogs.showTipNoTitle(context,
                                context.getString(R.string.business_ft_uploadodcardinfo_tipdialog_idcardnumerror),
                                context.getString(R.string.business_ft_uploadodcardinfo_tipdialog_btn),
                                null);
                        return;
                    }
                } else {
                    if (StringUtils.isEmpty(idcardNum)) {
                        final Context context = view.getContext();
                        TipDialogs.showTipNoTitle(context,
                                context.getString(R.string.business_ft_uploadodcardinfo_tipdialog_idcardnum_empty_error),
                                context.getString(R.string.business_ft_uploadodcardinfo_tipdialog_btn),
                                null);
                        return;
                    }

                }

                String year = view.yearEdit.getText().toString().trim();
                String month = view.monthEdit.getText().toString().trim();
                String day = view.dayEdit.getText().toString().trim();

                // This relies on the Boolean tag set in setupTypeSpinner, the long-term click or
                // the date watcher.
                final boolean isClickLongTime = (boolean) view.longTimeButton.getTag();
                /**
                 * 长期有效后，时间设置为2999年12月31日
                 */
                if(isClickLongTime){
                    year = "2999";
                    month = "12";
                    day = "31";
                }else {
                    // All three date parts are required only when long-term was not chosen.
                    if (StringUtils.isEmpty(year) || StringUtils.isEmpty(month) || StringUtils.isEmpty(day)) {
                        final Context context = view.getContext();
                        TipDialogs.showTipNoTitle(context,
                                context.getString(R.string.business_ft_uploadodcardinfo_tipdialog_idcarddateerror),
                                context.getString(R.string.business_ft_uploadodcardinfo_tipdialog_btn),
                                null);
                        return;
                    }
                }

                // The photo check comes after field validation, so its tip shows only once the
                // typed fields pass.
                if (view.imageUrls.size() == 2) {
                    // The date is joined without padding, so month "3" and day "5" are sent as
                    // "-3-5" after the year. idType is sent as its decimal string, for example
                    // "1".
                    view.presenter.uploadIdCard(view.name, "" + view.idType, view.imageUrls.get(0), view.imageUrls.get(1), idcardNum, year + "-" + month + "-" + day);
                } else {
                    final Context context = view.getContext();
                    TipDialogs.showTipNoTitle(context,
                            context.getString(R.string.business_ft_uploadodcardinfo_tipdialog_content),
                            context.getString(R.string.business_ft_uploadodcardinfo_tipdialog_btn),
                            null);
                }
                return;
        }

    }

    /**
     * RESULT_OK is reported to the caller before the activity finishes.
     */
    @Override
    public void onRecognizeStart() {
        ((CyvoZoBaseActivity) this.getContext()).setResult(Activity.RESULT_OK);
        ((CyvoZoBaseActivity) this.getContext()).finish();
    }

    @Override
    public void onRecognizeError(int errorCode, String errorMsg) {
        String tipMsg = this.getContext().getString(R.string.business_ft_uploadodcardinfo_fail);
        if (!StringUtils.isEmpty(errorMsg)) {
            // A non-empty server message replaces the default failure text.
            tipMsg = errorMsg;
        }
        ToastUtils.show(tipMsg);
    }

    @Override
    public void onIdCardRecognized(IDCardRecognizeModel.IdCardRecDataModel data) {
        // The recognized number always overwrites whatever was typed.
        idCardNumEdit.setText(data.card_num);
        String expire_time = data.expire_time.trim();
        if (!TextUtils.isEmpty(expire_time)) {
            // Only a value with exactly three dash-separated parts fills the fields; any other
            // format leaves the date fields as they were. Filling them triggers the date watcher,
            // which cancels a long-term choice.
            String[] date = expire_time.split("-");
            if (date != null && date.length == 3) {
                yearEdit.setText(date[0]);
                monthEdit.setText(date[1]);
                dayEdit.setText(date[2]);
            }
        }
    }
}
