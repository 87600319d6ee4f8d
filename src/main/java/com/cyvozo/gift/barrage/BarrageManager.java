/*
 * Limits how many barrage views animate at once and feeds waiting messages into them. enqueue adds
 * a message to a first-in-first-out queue and then calls showPendingBarrages, which walks slot
 * indexes below maxBarrage, reuses an idle view or creates one, and binds the next message to it.
 * Each finished animation calls back into onBarrageFinished, which drains the queue again, so
 * waiting messages appear as slots free up. The views sit in a vertical, bottom-aligned
 * LinearLayout that callers get from getContainerView.
 */
package com.cyvozo.gift.barrage;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quavatro.cyvozo.common.plugin.model.UserModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 控制同时最多出现的弹幕个数。
 */

public class BarrageManager implements BarrageView.AnimationListener {

	@NonNull
	private final List<BarrageView> barrageViews;
	@NonNull
	private final WeakReference<LinearLayout> containerRef;
	@NonNull
	private final Queue<BarrageMessage> pendingMessages = new LinkedList<>();
	@NonNull
	private final UserModel user;

	/**
	 * Upper bound on slots; showPendingBarrages visits indexes 0 to maxBarrage-1.
	 */
	private int maxBarrage;
	/**
	 * Chooses the view class in createBarrageView: 1, 2 or 3.
	 */
	private final int viewType;

    public BarrageManager(@NonNull Context context, @NonNull UserModel user, int maxCount, int type) {
        this.user = user;
        this.maxBarrage = maxCount;
        this.barrageViews = new ArrayList<>(maxCount);
        this.viewType = type;

        LinearLayout container = new LinearLayout(context);
        container.setOrientation(LinearLayout.VERTICAL);
        container.setGravity(Gravity.BOTTOM);
        this.containerRef = new WeakReference<>(container);
    }

	public ViewGroup getContainerView() {
		return containerRef.get();
	}

	/**
	 * Drops only queued messages whose sender id matches; messages already bound to a view keep
	 * showing.
	 */
	public void removeBySender(int senderId) {
		for (Iterator<BarrageMessage> iter = pendingMessages.iterator(); iter.hasNext(); ) {
			BarrageMessage msg = iter.next();
			if (msg != null) {
				if (senderId == msg.getSender().id) {
					iter.remove();
				}
			}
		}
	}

	public void enqueue(BarrageMessage msg) {
    	pendingMessages.offer(msg);
		dispatchPending();
	}

	private void dispatchPending() {
		if (!pendingMessages.isEmpty()) {
			showPendingBarrages();
		} else {
			clearQueue();
		}
	}

	private void clearQueue() {
		pendingMessages.clear();
	}

	/**
	 * Returns the slot's view if it exists and is idle, creates a view if the slot was never
	 * filled, and otherwise returns null, so a busy slot is skipped.
	 */
	private BarrageView obtainBarrageView(int index) {
		LinearLayout container = containerRef.get();
		if (container == null) return null;

		BarrageView barrageView = null;
		if (index < barrageViews.size()) {
			// 复用View
			barrageView = barrageViews.get(index);
			if (!barrageView.isAnimating()) {
				return barrageView;
			}
		}

		// 在范围内 && 是第一次出现
		if (index <= maxBarrage && index >= barrageViews.size()) {
			barrageView = createBarrageView(container);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
																		 ViewGroup.LayoutParams.WRAP_CONTENT);
			container.addView(barrageView, lp);
			barrageViews.add(barrageView);
            return barrageView;
		} else {
			return null;
		}
	}

	private BarrageView createBarrageView(LinearLayout container) {
		Context context = container.getContext();
		BarrageView view;
		switch (viewType) {
			case 1:
				view = new BarrageView(context);
				break;
			case 2:
				view = new CreaterBarrageView(context);
				break;
			case 3:
				view = new LargeFontBarrageView(context);
				break;
			default:
				// Any other viewType fails here, at the first view creation, not in the
				// constructor.
				throw new RuntimeException("impossible");
		}
		return view;
	}

	/**
	 * With maxBarrage 3, two busy views and five queued messages, slots 0 and 1 give null, slot 2
	 * gets a new view and the first message, and four wait for a finish callback.
	 */
	private void showPendingBarrages() {
		for (int i = 0; i < maxBarrage; ++i) {
			if (pendingMessages.isEmpty()) return;

			BarrageView barrageView = obtainBarrageView(i);
			if (barrageView != null) {
				BarrageMessage msg = pendingMessages.poll();
				if (msg == null) return;

				barrageView.setVisibility(View.VISIBLE);
				barrageView.setDistance(0);
				barrageView.bindSender(msg, this.user);
				// Attached once per view; releaseView clears it, so a view reused after clearAll
				// gets it again.
				if (barrageView.getBarrageAnimationListener() == null) {
					barrageView.setBarrageAnimationListener(this);
				}
			}
		}
	}

	/**
	 * Views stay in the list and the container, so later messages reuse them.
	 */
	public void clearAll() {
		clearQueue();
		for (BarrageView barrageView : barrageViews) {
			releaseView(barrageView);
		}
	}

	private void releaseView(BarrageView barrageView) {
		barrageView.setBarrageAnimationListener(null);
		barrageView.clearSender();
	}

	@Override
	public void onBarrageFinished(@NonNull BarrageView v) {
		dispatchPending();
	}
}
