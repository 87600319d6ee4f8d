/*
 * Wraps the web page's right-side button, letting the hosting activity take its clicks and change
 * its visibility, except that visitor users never see a visibility change.
 */
package com.quavatro.cyvozo.common.widget.webkit;

import android.view.View;
import android.widget.ImageButton;

import com.quavatro.cyvozo.mechanism.user.UserManager;

public class RightButtonController {

    private final View rightButton;

    RightButtonController(ImageButton rightBtn) {
        rightButton = rightBtn;
    }

    public void setClickListener(InKeWebActivity onClickListener) {

        rightButton.setOnClickListener(onClickListener);
    }


    public void setRightButtonVisibility(int visibility) {

      // For a visitor, the button keeps whatever visibility it already had.
      if(!UserManager.getInstance().isVisitor()) {
          rightButton.setVisibility(visibility);
      }

    }
}
