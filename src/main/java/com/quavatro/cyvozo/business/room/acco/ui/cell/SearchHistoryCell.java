/*
 * List cell that inflates the search-history layout and shows one word. bind ignores the position
 * and uses String.valueOf, so a null entry shows the text "null" instead of throwing.
 */
package com.quavatro.cyvozo.business.room.acco.ui.cell;

import android.content.Context;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.cell.BindableCell;
import com.quavatro.cyvozo.base.ui.view.CustomBaseViewRelative;

public class SearchHistoryCell extends CustomBaseViewRelative
        implements
        BindableCell<String> {
    private TextView wordText;

    public SearchHistoryCell(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_history_cell;
    }

    @Override
    protected void initViews2() {
        wordText = (TextView) findViewById(R.id.txt_word);
    }

    @Override
    public void bind(String data, int position) {
        wordText.setText(String.valueOf(data));
    }
}
