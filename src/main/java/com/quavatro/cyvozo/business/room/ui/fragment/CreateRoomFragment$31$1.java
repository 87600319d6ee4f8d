/*
 * Dismiss listener for the H5 dialog opened by the click listener it holds: when the dialog closes
 * it turns full screen off, then resumes the fragment from voting.
 */
package com.quavatro.cyvozo.business.room.ui.fragment;

import android.content.DialogInterface;

import com.quavatro.cyvozo.business.room.util.RoomUtils;

class CreateRoomFragment$31$1
  implements DialogInterface.OnDismissListener
{
  final CreateRoomFragment$31 listener;
  
  CreateRoomFragment$31$1(CreateRoomFragment$31 listener)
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
