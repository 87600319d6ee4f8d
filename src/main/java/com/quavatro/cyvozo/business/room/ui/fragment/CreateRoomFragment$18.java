/*
 * Runnable that opens the fragment's chat page, only if isTrackingEnabled is true at the moment it
 * runs.
 */
package com.quavatro.cyvozo.business.room.ui.fragment;

class CreateRoomFragment$18
  implements Runnable
{
  final CreateRoomFragment fragment;
  
  CreateRoomFragment$18(CreateRoomFragment fragment)
  {
    this.fragment = fragment;
  }
  
  @Override
  public void run()
  {
    if (this.fragment.isTrackingEnabled()) {
      this.fragment.showChatPage();
    }
  }
}
