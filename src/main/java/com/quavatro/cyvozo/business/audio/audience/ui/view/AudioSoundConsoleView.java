/*
 * Picker for one of four sound-wave light styles, with a confirm button that applies the choice.
 * Tapping a tile highlights it through selectIndex, then updateConfirmState compares it with the
 * applied index to enable or grey out confirm. Confirm copies the selected index to the current
 * one, stores it and reports it to the listener. Both indices are static fields also saved in
 * LocalStorage, so every instance shares them and initViews restores them. A tap on the outer
 * container is reported as onContainerClicked.
 */
package com.quavatro.cyvozo.business.audio.audience.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.mechanism.storage.LocalStorage;

import java.util.ArrayList;

/**
 * 功能:声浪灯View
 */
public class AudioSoundConsoleView extends CustomBaseViewLinear implements View.OnClickListener {
    private RelativeLayout containerAll;
    private RelativeLayout containerOne;
    private RelativeLayout containerTwo;
    private RelativeLayout containerThree;
    private RelativeLayout containerFour;
    private ImageView bgImageOne;
    private ImageView bgImageTwo;
    private ImageView bgImageThree;
    private ImageView bgImageFour;
    private Button bgButtonOne;
    private Button bgButtonTwo;
    private Button bgButtonThree;
    private Button bgButtonFour;
    private SoundConsoleItemListener itemListener;

    public AudioSoundConsoleView(Activity context) {
        super(context);
    }

    /**
     * Without a listener, confirm does nothing at all: the selected index is not applied or stored
     * as current.
     */
    public void setOnItemClickListener(SoundConsoleItemListener onItemClickListener) {
        itemListener = onItemClickListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_host_sound_console_view;
    }

    @Override
    protected void initViews() {

        containerAll = (RelativeLayout) findViewById(R.id.contain);
        // A tap on one of the four inner tiles goes to that tile's own listener, so only taps
        // elsewhere in the outer container reach this branch of onClick.
        containerAll.setOnClickListener(this);

        containerOne = (RelativeLayout) findViewById(R.id.rl_container1);
        containerOne.setOnClickListener(this);
        containerTwo = (RelativeLayout) findViewById(R.id.rl_container2);
        containerTwo.setOnClickListener(this);
        containerThree = (RelativeLayout) findViewById(R.id.rl_container3);
        containerThree.setOnClickListener(this);
        containerFour = (RelativeLayout) findViewById(R.id.rl_container4);
        containerFour.setOnClickListener(this);

        bgImageOne = (ImageView) findViewById(R.id.iv_bg1);
        bgImageTwo = (ImageView) findViewById(R.id.iv_bg2);
        bgImageThree = (ImageView) findViewById(R.id.iv_bg3);
        bgImageFour = (ImageView) findViewById(R.id.iv_bg4);

        //边框显示和背景切换
        bgButtonOne = (Button) findViewById(R.id.btn_bg1);
        bgButtonTwo = (Button) findViewById(R.id.btn_bg2);
        bgButtonThree = (Button) findViewById(R.id.btn_bg3);
        bgButtonFour = (Button) findViewById(R.id.btn_bg4);

        // Both lists are filled in the same order, so position i in each refers to the same tile;
        // selectIndex depends on that pairing.
        bgButtons = new ArrayList<>();
        bgImages = new ArrayList<>();

        bgButtons.add(bgButtonOne);
        bgButtons.add(bgButtonTwo);
        bgButtons.add(bgButtonThree);
        bgButtons.add(bgButtonFour);

        bgImages.add(bgImageOne);
        bgImages.add(bgImageTwo);
        bgImages.add(bgImageThree);
        bgImages.add(bgImageFour);

        confirmButton = (Button) findViewById(R.id.btn_confirm);
        confirmButton.setOnClickListener(this);

        /*初始化之前选择的button索引号，进入房间的第一次初始化为0*/
        currentIndex = LocalStorage.getInstance().getInt2("AUDIO_SOUND_CONSOLE_CURRENT_INDEX", 0);
        selectedIndex = LocalStorage.getInstance().getInt2("AUDIO_SOUND_CONSOLE_SELECTED_INDEX", 0);
        //选择打开时显示的索引页面
        selectIndex(selectedIndex);
        //根据索引号更改确定按钮的背景主题
        updateConfirmState(currentIndex, selectedIndex);

    }

    public Button confirmButton;
    public ArrayList<Button> bgButtons;
    public ArrayList<ImageView> bgImages;
    /**
     * Static, so every instance shares these values and they outlive the view; initViews
     * overwrites them from storage each time.
     */
    public static int currentIndex = 0;
    public static int selectedIndex = 0;

    @Override
    public void onClick(View v) {

        if (v == confirmButton) {
            if (itemListener != null) {
                // After this copy the two indices are equal, so the updateConfirmState call below
                // always disables confirm and turns it grey.
                currentIndex = selectedIndex;

                LocalStorage.getInstance().putInt("AUDIO_SOUND_CONSOLE_CURRENT_INDEX", currentIndex);
                LocalStorage.getInstance().commit();

                itemListener.onItemSelected(currentIndex);
                updateConfirmState(currentIndex, selectedIndex);
                ToastUtil.show("更换成功");
            }
        } else if (v == containerOne) {
            selectIndex(0);
            updateConfirmState(currentIndex, 0);
        } else if (v == containerTwo) {
            selectIndex(1);
            updateConfirmState(currentIndex, 1);
        } else if (v == containerThree) {
            selectIndex(2);
            updateConfirmState(currentIndex, 2);
        } else if (v == containerFour) {
            selectIndex(3);
            updateConfirmState(currentIndex, 3);
        } else if (v == containerAll) {
            if (itemListener != null) {
                itemListener.onContainerClicked();
            }
        }
    }

    public void selectIndex(int index) {
        // Every tile is reset first, then only the chosen one is marked. The index must be 0 to 3,
        // or the list lookups throw IndexOutOfBoundsException.
        for (int i = 0; i < bgButtons.size(); i++) {
            bgButtons.get(i).setEnabled(true);
            bgImages.get(i).setImageResource(R.drawable.audio_sound_console_border_normal);
        }
        bgImages.get(index).setImageResource(R.drawable.audio_sound_console_border);
        // The disabled button marks the chosen tile and stops it from being picked again.
        bgButtons.get(index).setEnabled(false);

        selectedIndex = index;

        // The pick is saved on every tap, not only on confirm.
        LocalStorage.getInstance().putInt("AUDIO_SOUND_CONSOLE_SELECTED_INDEX",
                selectedIndex);
        LocalStorage.getInstance().commit();
    }

    /**
     * The parameters shadow the static fields of the same names. Equal values mean there is
     * nothing new to apply.
     */
    public void updateConfirmState(int currentIndex, int selectIndex) {
        if (currentIndex == selectIndex) {
            confirmButton.setEnabled(false);
            confirmButton.setBackgroundResource(R.drawable.audio_ok_normal_bg);
            confirmButton.setTextColor(getResources().getColor(R.color.audio_link_apply_divider));
        } else {
            confirmButton.setEnabled(true);
            confirmButton.setBackgroundResource(R.drawable.inke_btn_1);
            confirmButton.setTextColor(getResources().getColor(R.color.audio_linklist_accept));
        }
    }

    public interface SoundConsoleItemListener {
        void onItemSelected(int position);

        void onContainerClicked();
    }
}
