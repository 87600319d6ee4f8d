/*
 * Shows one account's coin amount above a contributor list, and keeps the view gone unless a
 * successful response reports a positive amount. loadContribution picks a day, week or total
 * request from the period code given at construction. The matching private callback unpacks its
 * own response type, then either hides the header or shows it with the amount formatted into
 * coinText. A failed request leaves the header exactly as it was.
 */
package com.quavatro.cyvozo.business.room.ui.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.common.widget.CustomBaseViewLinear;
import com.quavatro.cyvozo.network.http.HttpCallback;
import com.quavatro.cyvozo.network.http.response.BaseHttpResponse;
import com.quavatro.cyvozo.network.http.response.ObjectResponse;
import com.quavatro.cyvozo.user.account.contribution.list.ContributeListCtrl;
import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;
import com.quavatro.cyvozo.user.account.contribution.list.UserAccountInOutResultModel;
import com.quavatro.cyvozo.user.account.contribution.list.UserDayAccountInOutModel;
import com.quavatro.cyvozo.user.account.contribution.list.UserWeekAccountInOutModel;

import java.util.ArrayList;

public class GiftContributorListHeader extends CustomBaseViewLinear {

	private TextView coinText;
	/**
	 * Period code set only by the two-argument constructor: 1 is day, 2 is week, anything else is
	 * total.
	 */
	private int contributionType;

	/**
	 * This constructor leaves contributionType at 0, so loadContribution takes the total path, and
	 * it does not hide the view first.
	 */
	public GiftContributorListHeader(Context context) {
		super(context);
	}

	public GiftContributorListHeader(Context context, int contributionType) {
		super(context);
		this.contributionType = contributionType;
		// Starting hidden means an empty header takes no room in the list until a positive amount
		// arrives.
		this.setHeaderVisible(false);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.gift_contributor_header;
	}

	@Override
	protected void initViews() {
		this.coinText = (TextView) this.findViewById(R.id.txt_total_coin);
	}

	/**
	 * The uid is sent as its decimal string, so 42 becomes "42". The returned subscription is not
	 * kept, so this view cannot cancel a request it started.
	 */
	public void loadContribution(int uid) {
		// 1 = day, 2 = week, anything else = total
		switch (contributionType) {
		case 1:
			ContributeListCtrl.getDayInOut(new DayCallback(), uid + "").subscribe();
			break;
		case 2:
			ContributeListCtrl.getWeekInOut(new WeekCallback(), uid + "").subscribe();
			break;
		// Case 3 shares the default branch, so an unknown code such as 0 also requests the total.
		case 3:
		default:
			ContributeListCtrl.getInOut(new TotalCallback(), uid + "").subscribe();
			break;
		}
	}

	public void setData(ArrayList<GiftContributorModel> models) {
	}

	private void setHeaderVisible(boolean visible) {
		if (visible) {
			this.setVisibility(View.VISIBLE);
		} else {
			this.setVisibility(View.GONE);
		}
	}

	/**
	 * Casts the generic response to the week model. onFail is empty, so after a failure the header
	 * keeps its previous visibility and text.
	 */
	private class WeekCallback implements HttpCallback {

		@Override
		public void onSuccess(BaseHttpResponse base) {
			ObjectResponse<UserWeekAccountInOutModel> result = (ObjectResponse<UserWeekAccountInOutModel>) base;
			handleWeekResponse(result);
		}

		@Override
		public void onFail(int error, String msg) {
		}

		public void handleWeekResponse(ObjectResponse<UserWeekAccountInOutModel> result) {
			if (result == null || result.getData() == null) {
				return;
			}
			UserWeekAccountInOutModel inoutResultModel = result.getData();
			if (inoutResultModel == null) {
				return;
			}
			// A nonzero dm_error changes nothing. An inout of 0 or less hides the header, while
			// 150 shows it with 150 formatted into the string.
			if (inoutResultModel.dm_error == 0) {
				if (inoutResultModel.inout <= 0) {
					setHeaderVisible(false);
				} else {
					setHeaderVisible(true);
					coinText.setText(ResourceUtils.getString(R.string.room_contributors_contribution_all, inoutResultModel.inout));
				}
			}
		}

	}

	/**
	 * Same handling as the week callback, applied to the day model.
	 */
	private class DayCallback implements HttpCallback {

		@Override
		public void onSuccess(BaseHttpResponse base) {
			ObjectResponse<UserDayAccountInOutModel> result = (ObjectResponse<UserDayAccountInOutModel>) base;
			handleDayResponse(result);
		}

		@Override
		public void onFail(int error, String msg) {
		}

		public void handleDayResponse(ObjectResponse<UserDayAccountInOutModel> result) {
			if (result == null || result.getData() == null) {
				return;
			}
			UserDayAccountInOutModel inoutResultModel = result.getData();
			if (inoutResultModel == null) {
				return;
			}
			if (inoutResultModel.dm_error == 0) {
				if (inoutResultModel.inout <= 0) {
					setHeaderVisible(false);
				} else {
					setHeaderVisible(true);
					coinText.setText(ResourceUtils.getString(R.string.room_contributors_contribution_all, inoutResultModel.inout));
				}
			}
		}

	}

	/**
	 * Unlike the day and week models, the amount is nested in inout.point, and a null inout
	 * returns before anything is shown.
	 */
	private class TotalCallback implements HttpCallback {

		@Override
		public void onSuccess(BaseHttpResponse base) {
			ObjectResponse<UserAccountInOutResultModel> result = (ObjectResponse<UserAccountInOutResultModel>) base;
			handleTotalResponse(result);
		}

		@Override
		public void onFail(int error, String msg) {
		}

		public void handleTotalResponse(ObjectResponse<UserAccountInOutResultModel> result) {
			if (result == null || result.getData() == null) {
				return;
			}
			UserAccountInOutResultModel resultModel = result.getData();
			if (resultModel == null || resultModel.inout == null) {
				return;
			}
			if (resultModel.dm_error == 0) {
				if (resultModel.inout.point <= 0) {
					setHeaderVisible(false);
				} else {
					setHeaderVisible(true);
					coinText.setText(ResourceUtils.getString(R.string.room_contributors_contribution_all, resultModel.inout.point));
				}
			}
		}

	}
}
