/*
 * Builds one-second countdowns on RxJava 1. createCountdown returns an Observable of remaining
 * seconds. startCountdown subscribes at once: it turns each remaining value into a call on a
 * CountdownCallback, made through CountdownTickMapper on the Android main thread, and feeds the
 * stream to a CountdownSubscriber that requests one item at a time. The returned Subscription is
 * what a caller unsubscribes to stop the countdown.
 */
package com.quavatro.cyvozo.business.room.roompk;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;

public class CountdownHelper {

    @Deprecated
    public static Observable<Long> createCountdown(final long times) {
        // A negative input is clamped to zero, so the stream then emits a single 0.
        final long countTime = times < 0 ? 0 : times;
        // Ticks start with no initial delay; for times 3, take(4) lets ticks 0..3 through and the
        // map below turns them into 3, 2, 1, 0.
        return Observable.interval(0, 1, TimeUnit.SECONDS)
                .take((int) (countTime + 1))
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long increaseTime) {
                        return countTime - increaseTime.intValue();
                    }
                });
    }

    /**
     * 计时器
     *
     * @param timeSecond      执行时间，单位(秒)
     * @param callback        计时器回调接口
     */
    public static Subscription startCountdown(final int timeSecond, final CountdownCallback callback) {
        // For timeSecond 3, range emits 0..3 and the map yields 3, 2, 1, 0. The callback runs
        // inside the mapper on the main thread, before the delay is applied.
        return Observable.range(0, timeSecond + 1)//加1是为了最后回调0
                .map(new Func1<Integer, Integer>() {
                    @Override
                    public Integer call(Integer increaseTime) {
                        return timeSecond - increaseTime;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .map(new CountdownTickMapper(callback))
                //延迟1秒发出
                .delay(1000, TimeUnit.MILLISECONDS)
                .subscribe(new CountdownSubscriber());
    }

    /**
     * Pulls items one by one: onStart asks for the first and each onNext asks for the next. Errors
     * are only printed and completion does nothing.
     */
    public static class CountdownSubscriber extends Subscriber<Object> {

        @Override
        public void onStart() {
            //设置初始化时订阅的个数。这里是设置1，也可以是其它数字。也可以设置为0,作用就是不会立即执行
            request(1);
        }

        @Override
        public void onCompleted() {

        }

        @Override
        public void onError(Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }

        @Override
        public void onNext(Object o) {
            //每执行完一次事件，使用request(1)来设置下一次订阅的个数。也就是每次来设置订阅个数，最开始来请求一次
            request(1);
        }

    }

    /**
     * Hands each remaining value to the callback and emits the milliseconds the callback took;
     * with a null callback it only measures two clock reads.
     */
    public static class CountdownTickMapper implements Func1<Integer, Long> {

        private CountdownCallback callback;

        public CountdownTickMapper(CountdownCallback callback) {
            this.callback = callback;
        }

        @Override
        public Long call(Integer integer) {
            long beforeTime = System.currentTimeMillis();
            if (this.callback != null) {
                this.callback.onCountDown(integer);
            }
            long afterTime = System.currentTimeMillis();
            return afterTime - beforeTime;
        }
    }

    /**
     * 计时器开始计时的回调接口
     */
    public interface CountdownCallback {

        void onCountDown(Integer time);
    }
}
