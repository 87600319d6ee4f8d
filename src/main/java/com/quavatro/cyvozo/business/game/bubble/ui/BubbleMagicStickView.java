/*
 * Builds the panel for buying hammers with diamonds: a horizontal list of preset bundles, a
 * free-quantity input capped at 500, the running cost and the user's balance. The presenter
 * supplies prices, bundle sizes, hammer and diamond counts, and it performs the purchase. Until
 * setPresenter is called, refresh and most helpers return without doing anything. Picking a bundle
 * and typing a number exclude each other: selectedHammer holds the picked bundle, and typing
 * clears it so buyHammer falls back to the typed quantity. Back and background clicks go to the
 * listener given to setClickListener.
 */
package com.quavatro.cyvozo.business.game.bubble.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog2.ToastUtil;
import com.quavatro.cyvozo.base.ui.recycleview.SafeLinearLayoutManager;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.ui.recycleview.helper.OnItemClickListener;
import com.quavatro.cyvozo.base.utils.android.ClickFilter;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.business.game.bubble.adapter.BubbleStickAdapter;
import com.quavatro.cyvozo.business.game.bubble.entity.BubbleStickItem;
import com.quavatro.cyvozo.business.game.bubble.presenter.BubbleAction;
import com.quavatro.cyvozo.business.game.bubble.presenter.IGameBubblePresenter;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.logger.IKLog;
import com.quavatro.cyvozo.mechanism.servicecenter.ServiceCenter;
import com.quavatro.cyvozo.mechanism.servicecenter.charge.ChargeService;

import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class BubbleMagicStickView extends CustomBaseViewLinear implements View.OnClickListener, BubbleAction {
    private RecyclerView recycleView;
    private TextView hammerNumText;
    private TextView needDiamondText;
    private TextView balanceText;
    private EditText numberInput;
    private IGameBubblePresenter presenter;
    private BubbleStickAdapter stickAdapter;
    private RelativeLayout hammerLayout;
    private ImageView needDiamondIcon;
    /**
     * Receives the clicks this view does not handle itself, such as the back button and the root
     * area.
     */
    private View.OnClickListener clickListener;
    /**
     * Bundle currently picked in the list, or null while a typed quantity is in use; buyHammer and
     * hasEnoughDiamonds branch on it.
     */
    private BubbleStickItem selectedHammer;
    private ImageView deleteIcon;

    public BubbleMagicStickView(Context context) {
        super(context);
    }

    public BubbleMagicStickView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BubbleMagicStickView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_magic_stick;
    }

    @Override
    protected void initViews() {
        this.findViewById(R.id.bubble_stick_back).setOnClickListener(this);
        this.findViewById(R.id.stick_root).setOnClickListener(this);

        recycleView = (RecyclerView) this.findViewById(R.id.recycle_view);
        SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(getContext());
        // Bundles scroll sideways in a single row.
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycleView.setLayoutManager(layoutManager);

        hammerNumText = (TextView) this.findViewById(R.id.tv_num);
        balanceText = (TextView) this.findViewById(R.id.tv_diamond_balance);
        needDiamondText = (TextView) this.findViewById(R.id.tv_need_diamond);
        needDiamondIcon = (ImageView) this.findViewById(R.id.iv_need_diamond);
        deleteIcon = (ImageView) this.findViewById(R.id.iv_del);
        // The delete icon is shown only while the input holds a valid quantity; updateTotalPrice
        // toggles it.
        deleteIcon.setVisibility(GONE);
        deleteIcon.setOnClickListener(this);

        numberInput = (EditText) this.findViewById(R.id.et_num);
        // Turning off long-press keeps the input from offering its long-press text actions, such
        // as paste.
        numberInput.setLongClickable(false);
        numberInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the price and selection logic, including the setText calls
                // made by this class.
                updateTotalPrice();
            }
        });

        this.findViewById(R.id.btn_buy_confirm).setOnClickListener(this);
        hammerLayout = (RelativeLayout) findViewById(R.id.rl_hammer);
    }

    public void setClickListener(View.OnClickListener onClickListener) {
        clickListener = onClickListener;
    }

    @Override
    public void onClick(final View v) {
        // Rapid repeated taps are dropped before any handling.
        if (ClickFilter.isFastClick(v)) return;

        switch (v.getId()) {
            case R.id.btn_buy_confirm:
                // The keyboard is hidden before buying so it does not stay over the panel.
                hideKeyboard();
                buyHammer();
                break;
            case R.id.iv_del:
                // Clearing the text fires the watcher, which reselects the first bundle and resets
                // the cost to 0.
                numberInput.setText("");
                break;
            default:
                hideKeyboard();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
                break;
        }
    }

    /**
     * Sends the purchase to the presenter, with this view as its BubbleAction callback. Without
     * enough diamonds it opens the charge screen instead and buys nothing. The quantity is the
     * picked bundle's count, or the parsed input when no bundle is picked. With no presenter
     * nothing happens.
     */
    private void buyHammer() {
        if (presenter != null) {
            if (!hasEnoughDiamonds()) {
                ServiceCenter.resolve(ChargeService.class).openCharge(context, "live", "click_charge");
                return;
            }
            presenter.buyHammers(selectedHammer == null ? Integer.valueOf(numberInput.getText().toString().trim()) : selectedHammer.count,
                    this);
        }
    }

    /**
     * Purchase callback from the presenter; the bundle is ignored here.
     */
    @Override
    public void onAction(Bundle itemBundle) {
    }

    /**
     * Compares the presenter's balance with the cost of the current choice. A zero or negative
     * balance always fails. For a typed quantity the cost is read back from needDiamondText, and
     * an empty value breaks out of the do-while(false) block and counts as enough. For a picked
     * bundle the cost is count times price: 10 hammers at 20 diamonds need 200, so a balance of
     * 150 fails.
     */
    private boolean hasEnoughDiamonds() {
        boolean result = true;
        int currentDiamond = presenter.getDiamonds();
        do {
            if (currentDiamond <= 0) {
                result = false;
            } else if (selectedHammer == null) {
                String diyDiamond = needDiamondText.getText().toString().trim();
                if (TextUtils.isEmpty(diyDiamond)) {
                    break;
                }
                if (currentDiamond < Integer.valueOf(diyDiamond)) {
                    result = false;
                }
            } else if (currentDiamond < selectedHammer.count * selectedHammer.price) {
                result = false;
            }
        } while (false);

        return result;
    }

    /**
     * Reloads every part of the panel from the presenter. The list is rebuilt before clearInput
     * because clearing the input reselects the first bundle through the watcher, and that
     * selection must come from the new list. Passing false for isHasHammers only adds a toast.
     */
    public void refresh(boolean isHasHammers) {
        setHammerNum();
        refreshHammerList();
        setUserDiamond();
        clearInput();
        setHammers(isHasHammers);
    }

    public void setHammerNum() {
        if (presenter == null)
            return;

        if (null != hammerNumText) {
            hammerNumText.setText(presenter.getHammers() + " ");
        }
    }

    private void clearInput() {
        if (presenter == null)
            return;

        if (null != numberInput) {
            numberInput.setText("");
        }
    }

    /**
     * Checks the typed quantity and keeps the selection, cost and delete icon in step. Empty text
     * falls back to the first bundle with a cost of 0. Text that parses to 0, or fails to parse,
     * such as a number past the int range, is cleared with a limit toast. Values from 1 to 500
     * deselect every bundle and show value times unit price, so 7 at price 20 shows 140. Anything
     * above 500 is replaced with 500, which re-enters this method through the watcher and lands in
     * the priced branch.
     */
    private void updateTotalPrice() {
        if (presenter == null || numberInput == null)
            return;

        String num = numberInput.getText().toString().trim();
        if (TextUtils.isEmpty(num)) {
            selectHammer(0);
            needDiamondText.setText("0");
            needDiamondIcon.setImageResource(R.drawable.bubble_diamond_gray);
            deleteIcon.setVisibility(GONE);
        } else {
            Integer value = 0;
            try {
                value = Integer.valueOf(num);
            } catch (Exception e) {
                IKLog.error("BubbleMagicStickView:input" + "-" + e.getMessage());
            }
            if (value == 0) {//最小只能输入一位，不能为0
                numberInput.setText("");
                ToastUtil.show(getContext().getResources().getString(R.string.bubble_limit));
            } else if (value <= 500 && num.length() <= 9) {
                selectHammer(-1);
                // selectHammer(-1) only clears the flags, so selectedHammer must be set to null
                // here for buyHammer to use the typed count.
                selectedHammer = null;
                deleteIcon.setVisibility(VISIBLE);
                needDiamondText.setText(value * presenter.getHammerPrice() + "");
                needDiamondIcon.setImageResource(R.drawable.bubble_diamond_small);
            } else {
                numberInput.setText("500");
                ToastUtil.show(getContext().getResources().getString(R.string.bubble_limit));
                // After the text is replaced, the caret moves to the end.
                numberInput.setSelection(numberInput.getText().toString().length());
            }
        }
    }

    /**
     * Marks the item at position as selected and clears every other flag; a negative position
     * clears them all. A non-negative position also stores that item in selectedHammer, and if the
     * item is already marked the method returns without a redraw. While no adapter exists nothing
     * changes.
     */
    private void selectHammer(int position) {
        if (stickAdapter != null) {
            final List<BubbleStickItem> modelList = stickAdapter.getItems();
            if (position >= 0) {
                selectedHammer = modelList.get(position);
                if (selectedHammer.selected)
                    return;
            }

            for (int i = 0; i < modelList.size(); i++) {
                final BubbleStickItem model = modelList.get(i);
                model.selected = (i == position);
            }

            stickAdapter.notifyDataSetChanged();
        }
    }

    public void setUserDiamond() {
        if (presenter == null)
            return;

        if (null != balanceText) {
            // The balance is shown in shortened form through formatSilver.
            balanceText.setText("" + formatSilver(presenter.getDiamonds()));
        }
    }

    /**
     * Rebuilds the bundle list from the presenter's sold sizes, all at the same unit price, with
     * the first bundle preselected. An empty list empties the existing adapter but keeps it
     * attached.
     */
    private void refreshHammerList() {
        if (presenter == null)
            return;

        final List<Integer> soldHammers = presenter.getSoldHammers();
        if (CollectionUtils.isEmpty(soldHammers)) {
            if (stickAdapter != null)
                stickAdapter.removeAllItems();
            return;
        }

        final List<BubbleStickItem> list = buildHammerItems(soldHammers, presenter.getHammerPrice());
        initAdapter();
        stickAdapter.setItems(list);
        stickAdapter.notifyDataSetChanged();
    }

    private List<BubbleStickItem> buildHammerItems(List<Integer> soldHammers, int hammer_price) {
        final List<BubbleStickItem> list = new ArrayList<>();
        if (CollectionUtils.isEmpty(soldHammers))
            return list;

        int size = soldHammers.size();
        for (int i = 0; i < size; ++i) {
            // Only index 0 starts out selected.
            list.add(new BubbleStickItem(soldHammers.get(i).intValue(), hammer_price, i == 0));
        }

        return list;
    }

    /**
     * Creates and attaches the adapter once; later calls do nothing. A click on an item in range
     * clears the input first and then selects the tapped bundle, so the watcher's fallback to the
     * first bundle is replaced at once by the tapped one.
     */
    private void initAdapter() {
        if (stickAdapter == null) {
            stickAdapter = new BubbleStickAdapter(getContext());
            stickAdapter.setItems(new ArrayList<BubbleStickItem>());
            recycleView.setAdapter(stickAdapter);
            stickAdapter.setOnItemClick(new OnItemClickListener() {
                @Override
                public void onItemClick(View view, BaseRecycleViewHolder baseViewHolder, int position) {
                    if (!CollectionUtils.isEmpty(stickAdapter.getItems()) && position < stickAdapter.getItems().size()) {
                        if (numberInput != null) {
                            numberInput.setText("");
                        }
                        selectHammer(position);
                    }
                }
            });
        }
    }

    public void setPresenter(IGameBubblePresenter present) {
        presenter = present;
    }

    public void setHammers(boolean isHasHammers) {
        // Only a false flag produces the toast; true does nothing.
        if (!isHasHammers) {
            // 显示全部赠送完毕的提示
            ToastUtil.show(getContext().getResources().getString(R.string.bubble_stick_no_more));
        }
    }

    /**
     * Works only when the context is an Activity; otherwise it returns and leaves the keyboard
     * alone. It dismisses the keyboard using the input's window token.
     */
    public void hideKeyboard() {
        if (context == null || !(context instanceof Activity)) {
            return;
        }
        InputMethodManager inputManager = (InputMethodManager) ((Activity) context).getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(numberInput.getWindowToken(), 0);
    }

    /**
     * Shortens a count using 万 (ten thousand) and 亿 (hundred million), rounding down. Below 100000
     * it prints the plain integer. Up to 1000000 it prints one decimal in 万, so 123456 becomes
     * 12.3万. Up to 100000000 it prints whole 万, so 1234567 becomes 123万. Below 100亿 it prints one
     * decimal in 亿, so 150000000 becomes 1.5亿. Below 999亿 it prints whole 亿, and above that 999+亿.
     */
    private String formatSilver(double silver) {
        String silverStr = "0";
        if (silver < 100000) {
            silverStr = String.valueOf((int) silver);
        } else if (silver >= 100000 && silver < 1000000) {
            silver = silver / 10000;
            DecimalFormat decimalFormat = new DecimalFormat("###.0");
            decimalFormat.setRoundingMode(RoundingMode.DOWN);
            silverStr = decimalFormat.format(silver) + "万";
        } else if (silver >= 1000000 && silver < 100000000) {
            silverStr = (int) (silver / 10000) + "万";
        } else if (silver >= 100000000 && silver < 100.0 * 100000000) {
            silver = silver / 100000000;
            DecimalFormat decimalFormat = new DecimalFormat("###.0");
            decimalFormat.setRoundingMode(RoundingMode.DOWN);
            silverStr = decimalFormat.format(silver) + "亿";
        } else if (silver < 999.0 * 100000000) {
            silverStr = (int) (silver / 100000000) + "亿";
        } else {
            silverStr = "999+亿";
        }
        return silverStr;
    }
}
