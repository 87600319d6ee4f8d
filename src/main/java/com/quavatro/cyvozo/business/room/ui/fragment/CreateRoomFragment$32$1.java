/*
 * Dismiss listener for the H5 dialog opened by the click listener it holds: on close it turns full
 * screen off, then resumes the fragment from voting.
 */
package com.quavatro.cyvozo.business.room.ui.fragment;

import android.content.DialogInterface;

import com.quavatro.cyvozo.business.room.util.RoomUtils;

class CreateRoomFragment$32$1
  implements DialogInterface.OnDismissListener
{
  final CreateRoomFragment$32 listener;
  
  CreateRoomFragment$32$1(CreateRoomFragment$32 listener)
  {
    this.listener = listener;
  }
  
  @Override
  public void onDismiss(DialogInterface dialogInterface)
  {
    RoomUtils.setFullScreen(false);
    this.listener.fragment.resumeFromVoting();
  }
}
