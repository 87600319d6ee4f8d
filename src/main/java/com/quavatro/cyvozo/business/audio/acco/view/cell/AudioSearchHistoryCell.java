/*
 * Row that shows one search-history word in a single TextView.
 */
package com.quavatro.cyvozo.business.audio.acco.view.cell;

import android.content.Context;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.cell.BindableCell;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;

/**
 * 历史词条
 */
public class AudioSearchHistoryCell extends CustomBaseViewRelative implements BindableCell<String> {

	private TextView wordView;

	public AudioSearchHistoryCell(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.audio_acco_search_history_cell;
	}

	@Override
	protected void initViews2() {
		this.wordView = (TextView) this.findViewById(R.id.txt_word);
	}

	@Override
	public void bind(String data, int position) {
		// String.valueOf turns a null word into the text "null" instead of throwing.
		this.wordView.setText(String.valueOf(data));
	}
}
