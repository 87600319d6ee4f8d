/*
 * Displays one search-history word in a list row inflated from its own layout. bind writes the
 * word through String.valueOf, so a null word shows as the text "null" instead of failing.
 */
package com.quavatro.cyvozo.business.audio.playlist.search.cell;

import android.content.Context;
import android.widget.TextView;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.listview.cell.ListCell;
import com.quavatro.cyvozo.common.widget.CustomBaseViewRelative;

public class AudioSearchHistoryCell extends CustomBaseViewRelative implements ListCell<String> {
    private TextView wordText;

    public AudioSearchHistoryCell(Context context) {
        super(context);
    }

    @Override // com.quavatro.cyvozo.common.widget.CustomBaseViewRelative
    protected int getLayoutId() {
        return R.layout.audio_acco_search_history_cell;
    }

    @Override // com.quavatro.cyvozo.common.widget.CustomBaseViewRelative
    protected void initViews() {
        this.wordText = (TextView) findViewById(R.id.txt_word);
    }

    @Override // com.quavatro.cyvozo.base.ui.listview.cell.ListCell
    public void bind(String word, int position) {
        this.wordText.setText(String.valueOf(word));
    }
}
