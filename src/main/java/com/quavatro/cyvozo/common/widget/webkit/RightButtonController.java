package com.quavatro.cyvozo.common.widget.webkit;

import android.view.View;
import android.widget.ImageButton;

import com.quavatro.cyvozo.mechanism.user.UserSessionManager;

public class RightButtonController {

    private final View rightButton;

    RightButtonController(ImageButton rightBtn) {
        rightButton = rightBtn;
    }

    public void setClickListener(InKeWebActivity onClickListener) {

        rightButton.setOnClickListener(onClickListener);
    }


    public void setRightButtonVisibility(int visibility) {

      if(!UserSessionManager.getInstance().isVisitor()) {
          rightButton.setVisibility(visibility);
      }

    }
}
