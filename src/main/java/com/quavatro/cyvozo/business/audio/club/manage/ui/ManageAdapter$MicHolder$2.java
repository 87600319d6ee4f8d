/*
 * Handles the cut action on a mic row: it asks for confirmation in a two-button dialog and, on
 * confirm, asks the presenter to change the seated user's slot through changeUserSlot with that
 * user's id and the row's slot. onClick routes the click through RoomVisitorAspect.aroundOnClick
 * as a closure over this listener, the view and a new join point, and onCutClicked builds the
 * dialog.
 */
package com.quavatro.cyvozo.business.audio.club.manage.ui;

import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.utils.ResourceUtils;
import com.quavatro.cyvozo.business.user.visitor.aspect.RoomVisitorAspect;
import com.quavatro.cyvozo.common.functional.Optional;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.dialog.TipDialogs;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import rx.functions.Func1;

class ManageAdapter$MicHolder$2
  implements View.OnClickListener
{
  private static JoinPoint.StaticPart clickStaticPart;
  final ManageAdapter.MicHolder holder;
  final ManageAdapter adapter;

  static
  {
    initStaticPart();
  }

  private static void initStaticPart()
  {
    Factory localFactory = new Factory("ManageAdapter.java", ManageAdapter$MicHolder$2.class);
    clickStaticPart = localFactory.makeSJP("method-execution", localFactory.makeMethodSig("1", "onClick", "com.quavatro.cyvozo.business.audio.club.manage.ui.ManageAdapter$MicHolder$2", "android.view.View", "", "", "void"), 178);
  }

  ManageAdapter$MicHolder$2(ManageAdapter.MicHolder holder, ManageAdapter adapter)
  {
    this.holder = holder;
    this.adapter = adapter;
  }

  static final void onCutClicked(final ManageAdapter$MicHolder$2 listener, View paramView, JoinPoint paramJoinPoint)
  {
    if (listener.holder.micInfo != null)
    {
      // A seat with no user gives uid 0 and, below, an empty nick, so the dialog and the later
      // call still run.
      final Integer uid = Optional.ofNullable(listener.holder.micInfo.u).map(new Func1<UserModel, Integer>()
      {
        @Override
        public Integer call(UserModel paramUserModel)
        {
          return paramUserModel.id;
        }
      }).orElse(Integer.valueOf(0));
      String nick = Optional.ofNullable(listener.holder.micInfo.u).map(new Func1<UserModel, String>()
      {
        @Override
        public String call(UserModel paramUserModel)
        {
          return paramUserModel.nick;
        }
      }).orElse("");
      // The title names the seated user only when that user is not the current one; for example, a
      // current uid of 7 and a seated uid of 12 show the nick, while a seated uid of 7, or an
      // empty seat, leaves the title empty.
      String title = "";
      if (UserManager.getInstance().getUid() != uid.intValue()) {
        title = nick;
      }
      TipDialogs.showTitledTip(listener.holder.getContext(), "".concat(title).concat(""), ResourceUtils.getString(R.string.audio_cut_link_cancel), ResourceUtils.getString(R.string.audio_cut_link_cut), new InkeDialogTwoButton.ButtonListener()
      {
        @Override
        public void onLeftBtnClicked(InkeDialogTwoButton paramInkeDialogTwoButton)
        {
          paramInkeDialogTwoButton.dismiss();
        }

        // Confirming dismisses first, then reads holder.micInfo.slt at this moment rather than
        // when the dialog opened, so the slot comes from whatever mic info the holder carries when
        // the button is tapped, while uid was fixed when the dialog was built.
        @Override
        public void onRightBtnClicked(InkeDialogTwoButton paramInkeDialogTwoButton)
        {
          paramInkeDialogTwoButton.dismiss();
          listener.adapter.presenter.changeUserSlot(uid.intValue(), listener.holder.micInfo.slt);
        }
      });
    }
  }

  @Override
  public void onClick(View paramView)
  {
    JoinPoint localJoinPoint = Factory.makeJP(clickStaticPart, this, this, paramView);
    RoomVisitorAspect localRoomVisitorAspect = RoomVisitorAspect.getInstance();
    Object[] arrayOfObject = new Object[3];
    arrayOfObject[0] = this;
    arrayOfObject[1] = paramView;
    arrayOfObject[2] = localJoinPoint;
    localRoomVisitorAspect.aroundOnClick(new ManageMicActionClosure(arrayOfObject).linkClosureAndJoinPoint(69648));
  }
}
