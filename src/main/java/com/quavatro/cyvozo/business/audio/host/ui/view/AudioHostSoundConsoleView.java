/*
 * Sound console chooser with four options: one option is highlighted as selected, and Confirm is
 * active only when the selection differs from the applied option. Two static indices hold this
 * state. selectedIndex is the highlighted option and is saved on every selection; currentIndex is
 * the applied option and is saved only on Confirm. Both are restored from PreferenceManager in
 * initViews. Taps on the four option containers, the confirm button and the root container pass
 * through RoomVisitorAspect's around advice via AudioHostSoundConsoleViewClickClosure into
 * handleClick, which matches the view by identity. Confirm and root taps are reported to a
 * SoundConsoleListener through onConfirm and onClose.
 */
package com.quavatro.cyvozo.business.audio.host.ui.view;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewLinear;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.mechanism.preference.PreferenceManager;

import java.util.ArrayList;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class AudioHostSoundConsoleView extends CustomBaseViewLinear implements View.OnClickListener {
    private static JoinPoint.StaticPart onClickStaticPart;
    public Button confirmButton;
    /**
     * Applied option, 0 to 3; it is static, so every instance shares it and it outlives a single
     * view.
     */
    public static int currentIndex;
    /**
     * Highlighted option, 0 to 3, also static and shared; it is saved on every selectItem call.
     */
    public static int selectedIndex;
    private RelativeLayout rootContainer;
    private RelativeLayout bgContainer1;
    private RelativeLayout bgContainer2;
    private RelativeLayout bgContainer3;
    private RelativeLayout bgContainer4;
    private ImageView bgImage1;
    private ImageView bgImage2;
    private ImageView bgImage3;
    private ImageView bgImage4;
    private Button bgButton1;
    private Button bgButton2;
    private Button bgButton3;
    private Button bgButton4;
    /**
     * Parallel lists in which index i holds option i's button and border image, so selectItem
     * needs both filled in the same order.
     */
    public ArrayList<Button> bgButtons;
    public ArrayList<ImageView> bgImages;
    /**
     * May be null; then Confirm applies nothing and root taps close nothing.
     */
    private SoundConsoleListener listener;

    public interface SoundConsoleListener {
        void onClose();

        void onConfirm(int index);
    }

    static {
        initStaticParts();
    }

    private static void initStaticParts() {
        Factory factory = new Factory("AudioHostSoundConsoleView.java", AudioHostSoundConsoleView.class);
        onClickStaticPart = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.host.ui.view.AudioHostSoundConsoleView", "android.view.View", "v", "", "void"), 89);
    }

    public AudioHostSoundConsoleView(Activity context) {
        super(context);
    }

    public void setOnItemClickListener(SoundConsoleListener soundConsoleListener) {
        this.listener = soundConsoleListener;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.audio_host_sound_console_view;
    }

    @Override
    protected void initViews() {
        this.rootContainer = (RelativeLayout) findViewById(R.id.contain);
        this.rootContainer.setOnClickListener(this);
        this.bgContainer1 = (RelativeLayout) findViewById(R.id.rl_container1);
        this.bgContainer1.setOnClickListener(this);
        this.bgContainer2 = (RelativeLayout) findViewById(R.id.rl_container2);
        this.bgContainer2.setOnClickListener(this);
        this.bgContainer3 = (RelativeLayout) findViewById(R.id.rl_container3);
        this.bgContainer3.setOnClickListener(this);
        this.bgContainer4 = (RelativeLayout) findViewById(R.id.rl_container4);
        this.bgContainer4.setOnClickListener(this);
        this.bgImage1 = (ImageView) findViewById(R.id.iv_bg1);
        this.bgImage2 = (ImageView) findViewById(R.id.iv_bg2);
        this.bgImage3 = (ImageView) findViewById(R.id.iv_bg3);
        this.bgImage4 = (ImageView) findViewById(R.id.iv_bg4);
        this.bgButton1 = (Button) findViewById(R.id.btn_bg1);
        this.bgButton2 = (Button) findViewById(R.id.btn_bg2);
        this.bgButton3 = (Button) findViewById(R.id.btn_bg3);
        this.bgButton4 = (Button) findViewById(R.id.btn_bg4);
        this.bgButtons = new ArrayList<>();
        this.bgImages = new ArrayList<>();
        this.bgButtons.add(this.bgButton1);
        this.bgButtons.add(this.bgButton2);
        this.bgButtons.add(this.bgButton3);
        this.bgButtons.add(this.bgButton4);
        this.bgImages.add(this.bgImage1);
        this.bgImages.add(this.bgImage2);
        this.bgImages.add(this.bgImage3);
        this.bgImages.add(this.bgImage4);
        this.confirmButton = (Button) findViewById(R.id.btn_confirm);
        this.confirmButton.setOnClickListener(this);
        // Missing values default to 0, the first option; a stored index outside 0 to 3 would make
        // selectItem throw IndexOutOfBoundsException.
        currentIndex = PreferenceManager.getInstance().getInt("AUDIO_SOUND_CONSOLE_CURRENT_INDEX", 0);
        selectedIndex = PreferenceManager.getInstance().getInt("AUDIO_SOUND_CONSOLE_SELECTED_INDEX", 0);
        // Must come after the lists are filled, since selectItem indexes them; it also saves
        // selectedIndex back.
        selectItem(selectedIndex);
        // Example: an applied 1 with a selected 3 highlights option 3 and enables Confirm; if both
        // are 1, Confirm is disabled.
        refreshConfirm(currentIndex, selectedIndex);
    }

    static final void handleClick(AudioHostSoundConsoleView audioHostSoundConsoleView, View v, JoinPoint joinPoint) {
        if (v == audioHostSoundConsoleView.confirmButton) {
            if (audioHostSoundConsoleView.listener != null) {
                // The selection becomes the applied option and is saved before the listener hears
                // of it.
                currentIndex = selectedIndex;
                PreferenceManager.getInstance().putInt("AUDIO_SOUND_CONSOLE_CURRENT_INDEX", currentIndex);
                PreferenceManager.getInstance().save();
                audioHostSoundConsoleView.listener.onConfirm(currentIndex);
            }
        } else if (v == audioHostSoundConsoleView.bgContainer1) {
            // Each option tap highlights its index and compares it with the applied one. With
            // currentIndex 2, tapping the third container (index 2) disables Confirm, and any
            // other container enables it.
            audioHostSoundConsoleView.selectItem(0);
            audioHostSoundConsoleView.refreshConfirm(currentIndex, 0);
        } else if (v == audioHostSoundConsoleView.bgContainer2) {
            audioHostSoundConsoleView.selectItem(1);
            audioHostSoundConsoleView.refreshConfirm(currentIndex, 1);
        } else if (v == audioHostSoundConsoleView.bgContainer3) {
            audioHostSoundConsoleView.selectItem(2);
            audioHostSoundConsoleView.refreshConfirm(currentIndex, 2);
        } else if (v == audioHostSoundConsoleView.bgContainer4) {
            audioHostSoundConsoleView.selectItem(3);
            audioHostSoundConsoleView.refreshConfirm(currentIndex, 3);
        } else if (v == audioHostSoundConsoleView.rootContainer) {
            // A tap on the root container asks the listener to close.
            if (audioHostSoundConsoleView.listener != null) {
                audioHostSoundConsoleView.listener.onClose();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The click body runs through the visitor aspect's around advice.
        JoinPoint point = Factory.makeJP(onClickStaticPart, this, this, v);
        RoomVisitorAspect aspect = RoomVisitorAspect.getInstance();
        Object[] state = {this, v, point};
        aspect.aroundOnClick(new AudioHostSoundConsoleViewClickClosure(state).linkClosureAndJoinPoint(69648));
    }

    /**
     * Resets all four options to the normal border with enabled buttons, then gives the chosen one
     * the selected border and a disabled button, so exactly one option looks selected. The new
     * selection is saved at once, so it persists even if never confirmed.
     */
    public void selectItem(int index) {
        for (int i = 0; i < this.bgButtons.size(); i++) {
            this.bgButtons.get(i).setEnabled(true);
            this.bgImages.get(i).setImageResource(R.drawable.audio_sound_console_border_normal);
        }
        this.bgImages.get(index).setImageResource(R.drawable.audio_sound_console_border);
        this.bgButtons.get(index).setEnabled(false);
        selectedIndex = index;
        PreferenceManager.getInstance().putInt("AUDIO_SOUND_CONSOLE_SELECTED_INDEX", selectedIndex);
        PreferenceManager.getInstance().save();
    }

    /**
     * The parameters shadow the static fields, so callers pass the pair to compare. Equal indices
     * leave nothing to apply, so the button is disabled with the normal background and
     * divider-coloured text; otherwise it is enabled with the select background and
     * accept-coloured text.
     */
    public void refreshConfirm(int currentIndex, int selectedIndex) {
        if (currentIndex == selectedIndex) {
            this.confirmButton.setEnabled(false);
            this.confirmButton.setBackgroundResource(R.drawable.audio_ok_normal_bg);
            this.confirmButton.setTextColor(getResources().getColor(R.color.audio_link_apply_divider));
            return;
        }
        this.confirmButton.setEnabled(true);
        this.confirmButton.setBackgroundResource(R.drawable.audio_ok_select_bg);
        this.confirmButton.setTextColor(getResources().getColor(R.color.audio_linklist_accept));
    }
}
