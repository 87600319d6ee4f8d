/*
 * A selectable list row with a title and a check mark that is visible only while the row is
 * selected.
 */
package com.quavatro.cyvozo.business.user.account.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

public class MyLikeItemView extends RelativeLayout {

    public Context context;

    public LayoutInflater inflater;

    private String title;

    private boolean selected;

    private TextView titleText;

    private ImageView checkImage;

    private View dividerLine;

    /**
     * Inflates no layout, so the child views stay null; only the three-argument constructor builds
     * the row.
     */
    public MyLikeItemView(Context context) {
        super(context);
    }

    public MyLikeItemView(Context context, String title, boolean selected) {
        super(context);
        this.context = context;
        this.title = title;
        this.selected = selected;
        inflater = LayoutInflater.from(this.context);
        inflater.inflate(R.layout.my_like_item_view, this, true);
        titleText = (TextView) findViewById(R.id.my_like_title);
        titleText.setText(title);
        checkImage = (ImageView) findViewById(R.id.my_like_image);
        if (selected) {
            checkImage.setVisibility(VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the check mark's space, so the row layout does not
            // shift on selection.
            checkImage.setVisibility(INVISIBLE);
        }
        dividerLine = findViewById(R.id.line_divider);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Only stores the value; the shown text keeps the constructor's title.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Selection lives in this field; super is not called, so View's own selected state is
     * untouched.
     */
    @Override
    public boolean isSelected() {
        return selected;
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        if (selected) {
            checkImage.setVisibility(VISIBLE);
        } else {
            checkImage.setVisibility(INVISIBLE);
        }
    }

    public void hideDivider() {
        dividerLine.setVisibility(INVISIBLE);
    }
}
