package com.quavatro.cyvozo.business.login.ui.dialog.country;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Map;

/**
 * A list with a bar of letters at its right edge: touching a letter scrolls the list to the row
 * that the alphabet index gives for it, and shows the letter in the overlay while the finger is
 * down.
 */
public class AlphabetListView extends FrameLayout {
    private static final String[] LETTERS = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public final ListView listView;
    public final LinearLayout alphabetBar;
    /** The bar under the name the city choice uses. */
    public final LinearLayout alphabetView;
    private TextView overlay;
    private Map<String, Integer> alphabetIndex;

    public AlphabetListView(Context context) {
        this(context, null);
    }

    public AlphabetListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        alphabetBar = new LinearLayout(context);
        alphabetBar.setOrientation(LinearLayout.VERTICAL);
        for (String letter : LETTERS) {
            TextView text = new TextView(context);
            text.setText(letter);
            text.setTextSize(11);
            text.setGravity(Gravity.CENTER);
            alphabetBar.addView(text, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1));
        }
        alphabetView = alphabetBar;
        addView(alphabetBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT, Gravity.END));
        alphabetBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int height = v.getHeight();
                int index = height <= 0 ? 0 : (int) (event.getY() / height * LETTERS.length);
                index = Math.max(0, Math.min(LETTERS.length - 1, index));
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                        selectLetter(LETTERS[index]);
                        break;
                    default:
                        if (overlay != null) {
                            overlay.setVisibility(View.GONE);
                        }
                        break;
                }
                return true;
            }
        });
    }

    public void setOverlay(TextView overlay) {
        this.overlay = overlay;
        if (overlay != null) {
            overlay.setVisibility(View.GONE);
        }
    }

    /** letter -> first row of that letter; read when a letter is touched, so it may fill later. */
    public void setAlphabetIndex(Map<String, Integer> alphabetIndex) {
        this.alphabetIndex = alphabetIndex;
    }

    public void setAlphabetViewMargin(int right, int vertical) {
        LayoutParams params = (LayoutParams) alphabetBar.getLayoutParams();
        params.setMargins(0, vertical, right, vertical);
        alphabetBar.setLayoutParams(params);
    }

    /** Scrolls to the letter's first row (header rows before it counted) and shows the letter. */
    public void selectLetter(String letter) {
        if (overlay != null) {
            overlay.setText(letter);
            overlay.setVisibility(View.VISIBLE);
        }
        Integer position = alphabetIndex == null ? null : alphabetIndex.get(letter);
        if (position != null) {
            listView.setSelection(position + listView.getHeaderViewsCount());
        }
    }
}
