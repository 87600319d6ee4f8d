/*
 * Declares no members, so it can only act as a type marker.
 */
package com.quavatro.cyvozo.business.audio.link.linklist.linkdialog;

public abstract interface LinkListDialogMarker
{
  
}
