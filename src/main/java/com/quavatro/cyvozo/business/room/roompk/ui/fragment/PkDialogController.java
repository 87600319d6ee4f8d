/*
 * Keeps the PK dialog fragments of one screen in a single static stack and routes every show and
 * removal through it. showDialog builds a fragment from a string tag, adds it under that tag with
 * commitAllowingStateLoss and pushes it, while removeTopFragment pops one entry and removes it.
 * pauseAll and resumeAll walk the stack and call the BaseFragment hooks. getInstance must run
 * before any other member, because it is what creates the stack; reset clears both the instance
 * and the stack, and the next getInstance builds fresh ones.
 */
package com.quavatro.cyvozo.business.room.roompk.ui.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.quavatro.cyvozo.business.room.roompk.entity.H5Entity;
import com.quavatro.cyvozo.business.room.roompk.entity.InvitedFriendsEntity;
import com.quavatro.cyvozo.business.room.roompk.entity.SelectAreaEntity;
import com.quavatro.cyvozo.business.room.roompk.model.LinkedStack;
import com.quavatro.cyvozo.business.room.roompk.model.PKNetRepository;

import java.util.Iterator;

public class PkDialogController {

    /**
     * Public and static, so it outlives the controller instance; it is null until the first
     * getInstance and null again after reset.
     */
    public static LinkedStack<Fragment> fragmentQueue;
    private static PkDialogController instance;

    public static PkDialogController getInstance() {
        if (instance == null) {
            instance = new PkDialogController();
            fragmentQueue = new LinkedStack<>();
        }
        return instance;
    }

    /**
     * With nothing queued, this opens the select-area dialog; with dialogs already queued, it
     * pauses them instead of adding another. Both paths then set the inviter id to -1.
     */
    public void showSelectArea(FragmentManager fragmentActManager) {
        if(fragmentQueue == null || fragmentQueue.isEmpty())
        {
            getInstance().showDialog(fragmentActManager, "selectArea", null);
        }else {
            getInstance().pauseAll();
        }

        PKNetRepository.getInstance().setInviterId(-1);
    }

    /**
     * Does nothing when the manager, tag or stack is null. A fragment that is already added is
     * only shown again, and only if hidden; it is not pushed a second time, so the stack gets no
     * duplicate entry. An unknown tag gives a null fragment, and that case and a wrongly typed obj
     * both end in the catch, which prints the exception and shows nothing.
     */
    public void showDialog(FragmentManager fragmentActManager, String tag, Object obj) {
        if (fragmentActManager != null && tag != null && fragmentQueue != null) {
            try {
                Fragment fragment = createFragment(fragmentActManager, tag, obj);
                FragmentTransaction fragmentTransaction = fragmentActManager.beginTransaction();
                if (fragment.isAdded()) {
                    if (fragment.isHidden()) {
                        fragmentTransaction.show(fragment);
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                } else {
                    fragmentQueue.push(fragment);
                    fragmentTransaction.add(fragment, tag);
                    fragmentTransaction.commitAllowingStateLoss();
                }
            } catch (Exception e) {
                ThrowableExtension.printStackTrace(e);
            }
        }
    }

    /**
     * Maps the tag to a new dialog, and obj must match the type each branch casts to.
     * "ranking_area" and "AREA" build the same area dialog. Returns null for any other tag, and
     * for "h5_dialog_fragment" when the entity is null or its URL is empty.
     */
    private Fragment createFragment(FragmentManager fragmentActManager, String tag, Object obj) {
        BaseFragment fragment = null;
        if (tag.equals("selectArea")) {
            fragment = SelectAreaDialogFragment.newInstance();
        } else if (tag.equals("invitingFriends")) {
            fragment = InvitingFriendsDialogFragment.newInstance((SelectAreaEntity.AreaBean) obj);
        } else if (tag.equals("ranking_area")) {
            fragment = AreaDialogFragment.newInstance((SelectAreaEntity.AreaBean) obj);
        } else if (tag.equals("ranking")) {
            fragment = RankingDialogFragment.newInstance();
        } else if (tag.equals("AREA")) {
            fragment = AreaDialogFragment.newInstance((SelectAreaEntity.AreaBean) obj);
        } else if (tag.equals("invited_friend")) {
            // Reuses a fragment already registered under this tag and only swaps its user, so
            // showDialog sees it as added and at most shows it again.
            fragment = (BaseFragment) fragmentActManager.findFragmentByTag(tag);
            if(fragment == null){
                fragment = InvitedFriendDialogFragment.newInstance((InvitedFriendsEntity.UBean) obj);
            } else {
                ((InvitedFriendDialogFragment) fragment).setUser((InvitedFriendsEntity.UBean) obj);
            }

        } else if (tag.equals("matching")) {
            fragment = MatchingDialogFragment.newInstance();
        } else if (tag.equals("h5_dialog_fragment")) {
            H5Entity h5Entity = (H5Entity)obj;
            if(h5Entity != null && !TextUtils.isEmpty(h5Entity.getUrl())){
                fragment = H5DialogFragment.newInstance((H5Entity) obj);
            }
        }
        return fragment;
    }


    public void removeAllFragments(FragmentManager fragmentActManager) {
        if (fragmentActManager != null) {
            // Captured before the loop because each removeTopFragment pops one entry. With 3
            // queued, count stays 3 and three rounds empty the stack; reading size() on each pass
            // would stop after two.
            int count = fragmentQueue.size();
            BaseFragment baseFragment;
            for (int i = 0; i < count; i++) {
                baseFragment = (BaseFragment) fragmentQueue.peek();
                // beforeRemove runs on the peeked fragment before the pop and the remove
                // transaction.
                baseFragment.beforeRemove();
                removeTopFragment(fragmentActManager);
            }
        }
    }

    /**
     * A single queued fragment gets plain resume. The iteration order of LinkedStack decides which
     * fragment comes last.
     */
    public void resumeAll() {
        Iterator iterator = fragmentQueue.iterator();
        BaseFragment baseFragment;
        while (iterator.hasNext()) {
            baseFragment = (BaseFragment) iterator.next();
            // The last queued fragment is treated differently when more than one is queued
            if (!iterator.hasNext() && fragmentQueue.size() > 1) {
                baseFragment.resumeAsTop();
            } else {
                baseFragment.resume();
            }
        }
    }

    /**
     * Calls both pause and pauseViews on every queued fragment and leaves them all in the stack.
     */
    public void pauseAll() {
        Iterator iterator = fragmentQueue.iterator();
        BaseFragment baseFragment;
        while (iterator.hasNext()) {
            baseFragment = (BaseFragment) iterator.next();
            baseFragment.pause();
            baseFragment.pauseViews();
        }
    }

    public void removeTopFragment(FragmentManager fragmentActManager) {
        if(fragmentActManager != null) {
            // The pop happens before the transaction, so the entry leaves the stack even if the
            // commit throws.
            BaseFragment baseFragment = (BaseFragment) fragmentQueue.pop();
            if (baseFragment != null) {
                try {
                    FragmentTransaction fragmentTransaction = fragmentActManager.beginTransaction();
                    fragmentTransaction.remove(baseFragment);
                    fragmentTransaction.commitAllowingStateLoss();
                } catch (Exception e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        }
    }

    /**
     * Drops the references only; fragments still attached to a FragmentManager are not removed
     * here.
     */
    public void reset(){
        if(instance != null) {
            instance = null;
        }
        if(fragmentQueue != null){
            fragmentQueue = null;
        }
    }
}
