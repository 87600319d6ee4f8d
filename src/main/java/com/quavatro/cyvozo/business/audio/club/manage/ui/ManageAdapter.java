/*
 * Turns the typed ListItem rows built by ManageNewDialog into views, using one holder class per
 * row type, and routes taps to the LinkApplyPresenter. setPresenter stores the presenter and
 * caches its canManage() answer, which ApplyHolder reads when binding. Host and link rows share
 * toggleMute, which flips a user's mute through the presenter. Leaving or cutting a link goes
 * through changeUserSlot with the seat's slot, and inviting goes through inviteUser or
 * applyToLink. Holders keep the last bound entity in a field, so listeners set up once act on the
 * row currently shown.
 */
package com.quavatro.cyvozo.business.audio.club.manage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.dialog.InkeDialogTwoButton;
import com.quavatro.cyvozo.base.ui.recycleview.adapter.InkeBaseRecyclerAdapter;
import com.quavatro.cyvozo.base.ui.recycleview.helper.BaseRecycleViewHolder;
import com.quavatro.cyvozo.base.utils.AppContexts;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.audio.club.manage.LinkApplyContract;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.link.msg.HostAudioLinkInfo;
import com.quavatro.cyvozo.common.collect.Optional;
import com.quavatro.cyvozo.common.audio.UserViewHelper;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.dialog.DialogUtils;
import com.quavatro.cyvozo.common.widget.dialog.InkeAlertDialog;
import com.quavatro.cyvozo.mechanism.image.ImageUrlBuilder;
import com.quavatro.cyvozo.mechanism.image.PortraitLoader;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import rx.functions.Func1;

public class ManageAdapter extends InkeBaseRecyclerAdapter {

  /**
   * Null until setPresenter is called.
   */
  private LinkApplyContract.LinkApplyPresenter presenter;
  private boolean canManage;

  public ManageAdapter(Context context) {
    super(context);
  }

  /**
   * The presenter must not be null, because canManage() is called on it at once. The result is
   * read only here and is not refreshed on later binds.
   */
  public void setPresenter(final LinkApplyContract.LinkApplyPresenter presenter) {
    this.presenter = presenter;
    canManage = presenter.canManage();
  }


  /**
   * View type numbers match those ManageNewDialog puts into ListItem: 1 host, 2 link group, 3
   * applicant, 4 link user, 6 and 8 member titles with and without a back button, 7 member, 9
   * footer.
   */
  @Override
  public BaseRecycleViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    BaseRecycleViewHolder holder = null;
    switch (viewType) {
      case 1:
        holder = new HostHolder(inflater.inflate(R.layout.inke_club_item_host, parent, false));
        break;
      case 2:
        holder = new LinkingGroupHolder(
            inflater.inflate(R.layout.inke_club_item_linking_group, parent, false));
        break;
      case 3:
        holder = new ApplyHolder(inflater.inflate(R.layout.inke_club_item_apply, parent, false));
        break;
      case 4:
        holder = new MicHolder(inflater.inflate(R.layout.inke_club_item_mic, parent, false));
        break;
      case 8:
        holder = new MemberTitleHolderNew(
            inflater.inflate(R.layout.inke_club_item_member_title_new, parent, false));
        break;
      case 6:
        holder = new MemberTitleHolder(
            inflater.inflate(R.layout.inke_club_item_member_title, parent, false));
        break;
      case 7:
        holder = new MemberHolder(inflater.inflate(R.layout.inke_club_item_member, parent, false));
        break;
      case 9:
        holder = new FootViewHolder(inflater.inflate(R.layout.inke_club_item_footview, parent, false));
        break;
      default:
        break;
    }
    return holder;
  }


  /**
   * Row for the current user's own seat. The linkInfo taken from the bound HostAudioLinkInfo
   * decides whether that user is on the mic.
   */
  private class HostHolder extends BaseRecycleViewHolder<HostAudioLinkInfo> {

    private TextView memberButton;
    private ImageView muteIcon;
    private Button actionButton;
    private TextView nickText;
    private SimpleDraweeView avatar;
    private AudioLinkInfo linkInfo;
    public HostHolder(View itemView) {
      super(itemView);
      memberButton = (TextView) findView(R.id.btn_member);
      avatar = (SimpleDraweeView) findView(R.id.iv_head);
      muteIcon = (ImageView) findView(R.id.mute);
      actionButton = (Button) findView(R.id.action);
      nickText = (TextView) findView(R.id.txt_nick);
    }

    @Override
    public void bind(HostAudioLinkInfo linkData, int position) {
      // Name and avatar come from the logged-in user, not from linkData.
      UserModel userModel = UserManager.getInstance().getCurrentUser();
      if (userModel == null) {
        PortraitLoader.loadPortraitOrLocal("", avatar, R.drawable.default_head_small);
      } else {
        nickText.setText(userModel.nick);
        PortraitLoader.loadPicWithDpSize(userModel.getPortrait(),
            avatar, R.drawable.default_head_small,
            58,
            58);
      }

      // A non-null linkInfo means the current user holds a seat: the mute icon is shown and the
      // action button leaves. Otherwise the icon is hidden and the button applies for a seat.
      this.linkInfo = linkData.linkInfo;
      if (linkInfo != null) {
        muteIcon.setVisibility(View.VISIBLE);
        UserViewHelper.setMicIcon(muteIcon, linkInfo.mute);
        actionButton.setText("");
        actionButton.setTextColor(Color.parseColor(""));
      } else {
        muteIcon.setVisibility(View.GONE);
        actionButton.setText("");
        actionButton.setTextColor(Color.parseColor(""));
      }

      // Listeners are set again on every bind. The lambdas read the linkInfo field at click time,
      // so they follow the latest bound data.
      memberButton.setOnClickListener(v -> {
        if (presenter != null) {
          presenter.loadUserList();
        }
      });
      muteIcon.setOnClickListener(v -> toggleMute(linkInfo));
      actionButton.setOnClickListener(v -> {
        if (linkInfo != null) {
          leaveLink();
        } else {
          if (presenter != null) {
            presenter.applyToLink(UserManager.getInstance().getUid());
          }
        }
      });
    }

    /**
     * Reached only when linkInfo is non-null. It sends the current user's id with the held slot to
     * vacate the seat.
     */
    private void leaveLink() {
      if (presenter != null) {
        presenter.changeUserSlot(UserManager.getInstance().getUid(), linkInfo.slt);
      }
    }
  }

  private class LinkingGroupHolder extends BaseRecycleViewHolder<Integer> {

    /**
     * Field initializers run right after super(itemView), so findView already sees the row's view.
     */
    private TextView titleText = (TextView) findView(R.id.txt_title);
    private TextView countText = (TextView) findView(R.id.txt_count);

    public LinkingGroupHolder(View itemView) {
      super(itemView);
    }

    @Override
    public void bind(Integer data, int position) {
      // data is the applicant count. For example, 0 hides the badge and 3 shows "3".
      if (data > 0) {
        countText.setVisibility(View.VISIBLE);
        countText.setText(data + "");
      } else {
        countText.setVisibility(View.GONE);
      }
    }
  }

  private class ApplyHolder extends BaseRecycleViewHolder<LinkApplyUserEntity> {

    private SimpleDraweeView avatar;
    private TextView acceptButton;
    private TextView nameText;
    private LinkApplyUserEntity applyUser;

    @SuppressLint("WrongViewCast")
    ApplyHolder(View itemView) {
      super(itemView);
      avatar = (SimpleDraweeView) findView(R.id.iv_head);
      nameText = (TextView) findView(R.id.tv_name);
      acceptButton = (TextView) findView(R.id.btn_accept);
      // The listener is set once and reads applyUser at click time. Because bind replaces
      // applyUser, a recycled holder invites the applicant it is currently showing.
      acceptButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (applyUser != null) {
            presenter.inviteUser(applyUser.id);
          }
        }
      });
    }

    @Override
    public void bind(LinkApplyUserEntity data, int position) {
      this.applyUser = data;
      PortraitLoader.loadPicWithDpSize(data.getPortrait(),
          avatar,
          R.drawable.default_head_small, 38,
          38);
      nameText.setText(data.nick);
      acceptButton.setEnabled(!canManage);
      if (canManage) {
        acceptButton.setTextColor(Color.WHITE);
      } else {
        acceptButton.setTextColor(AppContexts.getResources2().getColor(R.color.audio_linklist_cut));
      }
    }
  }

  private class MicHolder extends BaseRecycleViewHolder<AudioLinkInfo> {

    private SimpleDraweeView avatar;
    private TextView nameText;
    private ImageView muteIcon;
    private Button cutButton;
    private AudioLinkInfo micInfo;

    @SuppressLint("WrongViewCast")
    MicHolder(View itemView) {
      super(itemView);
      avatar = (SimpleDraweeView) findView(R.id.iv_head);
      nameText = (TextView) findView(R.id.tv_name);
      muteIcon = (ImageView) findView(R.id.mute);
      cutButton = (Button) findView(R.id.action);

      muteIcon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          toggleMute(micInfo);
        }
      });

      cutButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Falls back to default id and nick when the entry has no user, then shows a confirm
          // dialog. Only the positive button calls changeUserSlot, with that uid and the seat's
          // slot.
          if (micInfo != null) {
            final Integer uid = Optional.ofNullable(micInfo.u)
                .map(new Func1<UserModel, Integer>() {
                  @Override
                  public Integer call(UserModel userModel) {
                    return userModel.id;
                  }
                }).orElse(0);
            final String nick = Optional.ofNullable(micInfo.u)
                .map(new Func1<UserModel, String>() {
                  @Override
                  public String call(UserModel userModel) {
                    return userModel.nick;
                  }
                })
                .orElse("");

            // The message names the user unless the uid is the current user's.
            DialogUtils.showAlertDialogCancelable(getContext(),
                AppContexts.getString4(R.string.audio_cut_link_title),
                ""
                    .concat(UserManager.getInstance()
                        .getUid() == uid ? ""
                        : nick).concat(""),
                AppContexts.getString4(R.string.audio_cut_link_cancel),
                AppContexts.getString4(R.string.audio_cut_link_cut),
                new InkeAlertDialog.OnAlertButtonClickListener() {
                  @Override
                  public void onNegativeClick(InkeAlertDialog dialog) {
                    dialog.dismiss();
                  }

                  @Override
                  public void onPositiveClick(InkeAlertDialog dialog) {
                    dialog.dismiss();
                    // micInfo is read when the button is pressed, so it is the entry bound at that
                    // moment.
                    presenter.changeUserSlot(uid, micInfo.slt);
                  }
                });
          }
        }
      });
    }

    @Override
    public void bind(AudioLinkInfo data, int position) {
      // Avatar and name are left as they were when u is null, while the mute icon is always
      // refreshed from mute.
      this.micInfo = data;
      UserModel userModel = this.micInfo.u;
      if (userModel != null) {
        PortraitLoader.loadPicWithDpSize(userModel.getPortrait(),
            avatar,
            R.drawable.default_head_small,
            38,
            38);
        nameText.setText(userModel.nick);
      }
      UserViewHelper.setMicIcon(muteIcon, micInfo.mute);
    }
  }

  private class MemberHolder extends BaseRecycleViewHolder<UserModel> {

    private SimpleDraweeView avatar;
    private TextView nameText;
    private TextView inviteButton;
    private UserModel memberUser;

    @SuppressLint("WrongViewCast")
    MemberHolder(View itemView) {
      super(itemView);
      avatar = (SimpleDraweeView) findView(R.id.iv_head);
      nameText = (TextView) findView(R.id.tv_name);
      inviteButton = (TextView) findView(R.id.btn_invite);
      inviteButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (memberUser != null) {
            presenter.applyToLink(memberUser.id);
          }
        }
      });
    }

    @Override
    public void bind(UserModel userModel, int position) {
      this.memberUser = userModel;
      // The portrait is turned into an absolute URL before loading, which the other rows do not
      // do.
      String head = ImageUrlBuilder.toAbsoluteUrl(userModel.getPortrait());
      PortraitLoader.loadPicWithDpSize(head, avatar,
          R.drawable.default_head_small,
          38,
          38);
      nameText.setText(userModel.nick);
      // The invite button is hidden for the current user's own row.
      if (userModel.id == UserManager.getInstance().getUid()) {
        inviteButton.setVisibility(View.GONE);
      } else {
        inviteButton.setVisibility(View.VISIBLE);
      }
    }
  }

  private class FootViewHolder extends BaseRecycleViewHolder<Integer> {

    public FootViewHolder(View itemView) {
      super(itemView);
    }

    @Override
    public void bind(Integer data, int position) {

    }
  }

  private class MemberTitleHolder extends BaseRecycleViewHolder<Integer> {

    ImageView backButton = (ImageView) findView(R.id.img_back);

    public MemberTitleHolder(View itemView) {
      super(itemView);
    }

    @Override
    public void bind(Integer data, int position) {
      // A tap on back asks the presenter to reload with active false. That is the flag the dialog
      // uses to choose the full list over the member-only list.
      backButton.setOnClickListener(v -> {
        if (presenter != null) {
          presenter.loadApplyList(false);
        }
      });
    }
  }

  private class MemberTitleHolderNew extends BaseRecycleViewHolder<Integer> {

    public MemberTitleHolderNew(View itemView) {
      super(itemView);
    }

    @Override
    public void bind(Integer data, int position) {

    }
  }

  /**
   * 切换连麦用户的静音状态
   */
  private void toggleMute(AudioLinkInfo micInfo) {
    // A mute value of 1 requests 0, and any other value requests 1. For example, mute 0 leads to
    // setUserMute(uid, 1). A missing user gives uid -1. Nothing is sent when micInfo or the
    // presenter is null.
    if (micInfo != null) {
      if (presenter != null) {
        final Integer uid = Optional.ofNullable(micInfo.u)
            .map(new Func1<UserModel, Integer>() {
              @Override
              public Integer call(UserModel userModel) {
                return userModel.id;
              }
            })
            .orElse(-1);
        if (micInfo.mute == 1) {
          presenter.setUserMute(uid, 0);
        } else {
          presenter.setUserMute(uid, 1);
        }
      }
    }
  }
}
