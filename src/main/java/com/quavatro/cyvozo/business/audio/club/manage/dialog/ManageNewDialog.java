/*
 * Shows a bottom-sheet list for managing mic links: the current user's own seat, users on the mic,
 * applicants and club members, flattened into typed ListItem rows for ManageAdapter. A presenter
 * is attached through bindPresenter, which asks it to load the apply list. showApplyList and
 * showUsers then refresh the cached user lists and rebuild the rows, choosing either the full
 * layout or the member-only layout by the active flag. updateSeat later patches the mute state of
 * rows already on screen without a rebuild. The lists linkUsers, applyUsers and clubUsers are
 * shared state that every row builder and membership check reads.
 */
package com.quavatro.cyvozo.business.audio.club.manage.dialog;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.View;

import com.quavatro.cyvozo.R;
import com.quavatro.cyvozo.base.ui.recycleview.helper.ListItem;
import com.quavatro.cyvozo.base.utils.android.AndroidUnit;
import com.quavatro.cyvozo.base.utils.collect.CollectionUtils;
import com.quavatro.cyvozo.base.utils.guava.Supplier;
import com.quavatro.cyvozo.business.audio.club.ClubLogger;
import com.quavatro.cyvozo.business.audio.club.entity.LinkApplyUserEntity;
import com.quavatro.cyvozo.business.audio.club.manage.LinkApplyContract;
import com.quavatro.cyvozo.business.audio.club.manage.ui.ManageAdapter;
import com.quavatro.cyvozo.business.audio.club.msg.AudioLinkInfo;
import com.quavatro.cyvozo.business.audio.link.msg.HostAudioLinkInfo;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.common.widget.dialog.CustomBottomSheetDialog;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 连麦管理interface-dialog,bind该弹窗需要调用bindPresenter进行绑定
 */

public class ManageNewDialog extends CustomBottomSheetDialog implements LinkApplyContract.LinkApplyView {

  private RecyclerView recyclerView;
  private List<LinkApplyUserEntity> applyUsers;
  private List<AudioLinkInfo> linkUsers = new ArrayList<>();
  private List<UserModel> clubUsers = new ArrayList<>();
  /**
   * Seat of the current user, taken out of the link list by refreshLinkUsers. It starts as an
   * empty HostAudioLinkInfo and is replaced only when the current user's id appears among the link
   * entries.
   */
  private HostAudioLinkInfo hostLinkInfo = new HostAudioLinkInfo();
  private SparseArray<Integer> linkUserIds = new SparseArray<>();

  private LinkApplyContract.LinkApplyPresenter presenter;
  private Context context;
  private ManageAdapter adapter;
  /**
   * Row list, created lazily once and afterwards cleared and refilled, never reassigned, so the
   * list given to setData on the first updateAdapter call stays the one being rebuilt.
   */
  private ArrayList<ListItem> items = null;

  public ManageNewDialog(@NonNull Context context) {
    super(context);
    this.context = context;
    setContentView(R.layout.inke_layout_club_manage_new);
    initViews();
  }

  @NonNull
  public static Supplier<LinkApplyContract.LinkApplyView> createProvider(
      final Context context) {
    // Each get() builds a new dialog, so each request receives its own view rather than a shared
    // instance.
    return new Supplier<LinkApplyContract.LinkApplyView>() {
      @Override
      public LinkApplyContract.LinkApplyView get() {
        return create();
      }

      private LinkApplyContract.LinkApplyView create() {
        return new ManageNewDialog(context);
      }
    };
  }

  /**
   * The adapter is created here but is attached to the RecyclerView only on the first
   * updateAdapter call.
   */
  protected void initViews() {
    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    recyclerView.addItemDecoration(new ManageNewDialog.Decoration());
    adapter = new ManageAdapter(getContext());
  }

  @Override
  public void bindPresenter(final LinkApplyContract.LinkApplyPresenter presenter,
      boolean active) {
    this.presenter = presenter;
    // The null check also guards adapter.setPresenter, which calls canManage() on the presenter
    // straight away.
    if (this.presenter != null) {
      this.presenter.loadApplyList(active);
      adapter.setPresenter(this.presenter);
    }
  }

  @Override
  public void showApplyList(List<LinkApplyUserEntity> applyUsers,
      List<AudioLinkInfo> linkUsers,
      List<UserModel> clubUsers,
      boolean active) {
    // Link users must be refreshed and applyUsers stored before refreshClubUsers runs, because its
    // isLinking and isApplying filters read both lists.
    refreshLinkUsers(linkUsers);
    this.applyUsers = applyUsers;
    refreshClubUsers(clubUsers);
    if (active) {
      buildHoldList();
    } else {
      buildNormalList();
    }
  }

  /**
   * Splits the incoming entries: the one whose user id equals the current user's becomes
   * hostLinkInfo, every other entry with a user goes into linkUsers, and null entries or null
   * users are dropped. This lets isLinking and updateLinkMute read temp.u without a null check.
   */
  private void refreshLinkUsers(List<AudioLinkInfo> linkUsers) {
    if (CollectionUtils.isEmpty(linkUsers)) {
      this.linkUsers.clear();
    } else {
      this.linkUsers.clear();
      int size = linkUsers.size();
      for (int i = 0; i < size; i++) {
        AudioLinkInfo temp = linkUsers.get(i);
        if (temp != null) {
          ClubLogger.log("linkUsers", "headerLinkUsers mute" + temp.mute + "" + temp.u);
          if (temp.u != null && temp.u.id == UserManager.getInstance().getUid()) {
            this.hostLinkInfo = new HostAudioLinkInfo(temp);
          } else if (temp.u != null) {
            this.linkUserIds.append(temp.u.id, new Integer(temp.u.id));
            this.linkUsers.add(temp);
          }
        }
      }
    }
  }

  // 条目类型: 1 主播, 2 连麦分组, 3 申请, 4 连麦, 6/8 成员标题, 7 成员, 9 底部
  private void buildNormalList() {
    // Example: two link users, one applicant and three club members give host, group (count 1),
    // two link rows, one apply row, a type 8 title and up to three member rows, then the footer.
    // With no links and no applicants the whole group section is skipped.
    if (items == null) {
      items = new ArrayList<>();
    }
    items.clear();
    items.add(new ListItem(1, hostLinkInfo));
    int sumLink = getTotalCount();
    if (sumLink > 0) {
      // The group row carries only the applicant count, not the total, and LinkingGroupHolder
      // shows it only when it is above zero.
      items.add(new ListItem(2, getApplyCount()));
      addLinkItems();
      addApplyItems();
    }

    addMemberItems(false);

    items.add(new ListItem(9, 1));
    updateAdapter();
  }

  private void buildHoldList() {
    if (items == null) {
      items = new ArrayList<>();
    }
    items.clear();

    // Member-only mode adds no host, link or apply rows.
    addMemberItems(true);

    // In active mode the title row is always added first, so a size above 1 means at least one
    // member row, and only then is a footer appended.
    if (items.size() > 1) {
      items.add(new ListItem(9, 1));
    }

    updateAdapter();
  }

  /**
   * Sum of link users and applicants. Zero hides the whole group section in buildNormalList.
   */
  private int getTotalCount() {
    int linkCount = CollectionUtils.isEmpty(linkUsers) ? 0 : linkUsers.size();
    return linkCount + getApplyCount();
  }

  private int getApplyCount() {
    return CollectionUtils.isEmpty(applyUsers) ? 0 : applyUsers.size();
  }

  private void addLinkItems() {
    if (!CollectionUtils.isEmpty(linkUsers)) {
      int size = linkUsers.size();
      for (int i = 0; i < size; i++) {
        AudioLinkInfo temp = linkUsers.get(i);
        if (temp != null) {
          items.add(new ListItem(4, temp));
        }
      }
    }
  }

  private void addApplyItems() {
    if (!CollectionUtils.isEmpty(applyUsers)) {
      int size = applyUsers.size();
      for (int i = 0; i < size; i++) {
        LinkApplyUserEntity temp = applyUsers.get(i);
        if (temp != null) {
          items.add(new ListItem(3, temp));
        }
      }
    }
  }

  /**
   * Type 6 is the title with the back button and type 8 the plain title. In active mode the title
   * appears even when there are no members. Member rows skip the current user and anyone found in
   * applyUsers at build time.
   */
  private void addMemberItems(boolean active) {
    final int NOT_ACTIVE = 8;
    final int ACTIVE = 6;
    int clubUserCount = this.clubUsers.size();
    if (clubUserCount != 0 || active) {
      items.add(new ListItem(active ? ACTIVE : NOT_ACTIVE, 1));
      for (int i = 0; i < clubUserCount; i++) {
        UserModel temp = this.clubUsers.get(i);
        if (temp != null && temp.id != UserManager.getInstance().getUid() && !isApplying(temp)) {
          items.add(new ListItem(7, temp));
        }
      }
    }
  }

  /**
   * Keeps only members who are not the current user, not applying and not on the mic, so no member
   * row repeats someone already listed as a link user or applicant.
   */
  private void refreshClubUsers(List<UserModel> clubUsers) {
    this.clubUsers.clear();
    if (!CollectionUtils.isEmpty(clubUsers)) {
      for (UserModel temp : clubUsers) {
        if (temp.id != UserManager.getInstance().getUid()
            && !isApplying(temp)
            && !isLinking(temp)) {
          this.clubUsers.add(temp);
        }
      }
    }
  }


  /**
   * Linear scan by id. An empty or null applyUsers list gives false.
   */
  private boolean isApplying(UserModel userModel) {
    if (!CollectionUtils.isEmpty(applyUsers)) {
      for (LinkApplyUserEntity temp : applyUsers) {
        if (userModel.id == temp.id) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean isLinking(UserModel userModel) {
    if (!CollectionUtils.isEmpty(this.linkUsers)) {
      for (AudioLinkInfo temp : this.linkUsers) {
        if (userModel.id == temp.u.id) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * The first call hands items to the adapter and attaches it. Later calls only signal a full data
   * change over the same list.
   */
  private void updateAdapter() {
    if (recyclerView.getAdapter() == null) {
      adapter.setData(items);
      recyclerView.setAdapter(adapter);
    } else {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  public void showUsers(List<UserModel> clubUsers) {
    refreshClubUsers(clubUsers);
    buildHoldList();
  }

  @Override
  public void showApplyFailed() {
  }

  @Override
  public void showIdle() {
  }

  @Override
  public void showAccepted() {
  }

  @Override
  public void showCancelFailed() {
  }

  @Override
  public void showLinking() {
  }

  /**
   * An id equal to the current user's updates the host row, and any other id updates the link
   * rows. Nothing happens before rows exist.
   */
  @Override
  public void updateSeat(int mute, int uid) {
    ClubLogger.log("linkUsers", "refreshMute mute:" + mute + " uid:" + uid);
    if (adapter != null && !CollectionUtils.isEmpty(items)) {
      if (uid == UserManager.getInstance().getUid()) {
        updateHostMute(mute);
      } else {
        updateLinkMute(mute, uid);
      }
    }
  }

  /**
   * Overwrites position 0, where buildNormalList places the host row, and notifies only that
   * position.
   */
  private void updateHostMute(int mute) {
    if (hostLinkInfo != null && hostLinkInfo.linkInfo != null) {
      hostLinkInfo.linkInfo.mute = mute;
      items.set(0, new ListItem(1, hostLinkInfo));
      adapter.notifyItemChanged(0);
    }
  }

  /**
   * Scans every row and updates each type 4 row whose user id matches. It changes the shared
   * AudioLinkInfo in place and then notifies that position.
   */
  private void updateLinkMute(int mute, int uid) {
    int size = items.size();
    for (int i = 0; i < size; i++) {
      ListItem model = items.get(i);
      if (model.getType() == 4
          && model.getData() instanceof AudioLinkInfo) {
        if (((AudioLinkInfo) model.getData()).u.id == uid) {
          ((AudioLinkInfo) model.getData()).mute = mute;
          adapter.notifyItemChanged(i);
        }
      }
    }
  }

  /**
   * Adds 80dp of bottom space under the last row only. Every other row keeps the default offsets.
   */
  private class Decoration extends RecyclerView.ItemDecoration {
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
        RecyclerView.State state) {
      super.getItemOffsets(outRect, view, parent, state);
      int position = parent.getChildLayoutPosition(view);
      int itemCount = parent.getAdapter().getItemCount();
      if (position == itemCount - 1) {
        outRect.bottom = (int) AndroidUnit.DP.toPx(80f);
      }
    }
  }
}
