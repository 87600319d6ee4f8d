/*
 * A one-button dialog whose button counts down and which closes itself when the count runs out.
 * show starts an RxJava interval that ticks every second from 0, and takeUntil ends it after the
 * tick equal to countDownTimes. Each tick relabels the button on the main thread, and completion
 * or an error dismisses the dialog. dismiss unsubscribes, so closing early stops the timer.
 */
package com.quavatro.cyvozo.base.ui.dialog;

import android.content.Context;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class InkeDialogCountDownOneButton extends InkeDialogOneButton {
    /**
     * Seconds to count down. The field is read on every tick, so set it before show.
     */
    private int countDownTimes = 5;
    private String btnText;
    private Subscription subscription;

    public InkeDialogCountDownOneButton(Context context) {
        super(context);
    }

    @Override
    public void setBtnText(String btnText) {
        this.btnText = btnText;
        super.setBtnText(btnText);
    }

    public void setCountDownTimes(int countDownTimes) {
        this.countDownTimes = countDownTimes;
    }

    @Override
    public void show() {
        super.show();
        subscription = Observable.interval(0L, 1L, TimeUnit.SECONDS).takeUntil(new Func1<Long, Boolean>() {

            @Override
            public Boolean call(Long aLong) {
                return isCountFinished(aLong);
            }

            public Boolean isCountFinished(Long aLong) {
                // The Long unboxes to compare with the int. takeUntil also emits the matching
                // tick, so a value of 5 gives ticks 0 to 5, labelled 5s down to 0s.
                return aLong == countDownTimes;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onNext(Long aLong) {
                updateCountDown(aLong);
            }

            @Override
            public void onCompleted() {
                subscription = null;
                dismiss();
            }

            @Override
            public void onError(Throwable e) {
                subscription = null;
                dismiss();
            }

            public void updateCountDown(Long aLong) {
                // The label is built from the text last given to setBtnText.
                btn_confirm.setText(btnText + "(" + (countDownTimes - aLong) + "s)");
            }
        });
    }

    @Override
    public void dismiss() {
        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = null;
        super.dismiss();
    }
}
