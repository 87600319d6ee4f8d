/*
 * Share panel entry that adds an id, an integer state, a red dot flag and its own copies of the
 * name and image id to ShareItem, and perform runs the subclass's onClick. setName only changes
 * this class's copy, which is what getName returns.
 */
package com.quavatro.cyvozo.business.room.ui.adapter;

public abstract class RoomShareItem extends com.quavatro.cyvozo.business.audio.share.ShareItem {

   private boolean haveRedDot;
   private int id;
   private String name;
   private int imageId;
   /**
    * Defaults to 0; any other values and their meaning come from callers of setState.
    */
   private int state;


   public RoomShareItem(String mShareNameStr, int mShareImageId) {
      super(mShareNameStr, mShareImageId);
      this.haveRedDot = false;
      this.state = 0;
      this.imageId = mShareImageId;
      this.name = mShareNameStr;
   }

   public RoomShareItem(String mShareNameStr, int mShareImageId, boolean haveRedDot) {
      super(mShareNameStr, mShareImageId);
      // Set to false first and then overwritten with the argument below.
      this.haveRedDot = false;
      this.state = 0;
      this.imageId = mShareImageId;
      this.name = mShareNameStr;
      this.haveRedDot = haveRedDot;
   }

   public void setName(String name) {
      this.name = name;
   }

   public abstract void onClick();

   @Override
   public void perform() {
      onClick();
   }

   public int getState() {
      return this.state;
   }

   public void setState(int state) {
      this.state = state;
   }

   public boolean hasRedDot() {
      return this.haveRedDot;
   }

   public int getImageId() {
      return this.imageId;
   }

   public void setId(int id) {
      this.id = id;
   }

   public int getId() {
      return this.id;
   }

   public String getName() {
      return this.name;
   }
}
