/*
 * Contributor row holder: reuses the header holder's binding, then rewrites the coin text as the
 * contribution value plus a fixed suffix.
 */
package com.quavatro.cyvozo.newcontributor.widget.viewholder;

import android.content.Context;
import android.view.View;

import com.quavatro.cyvozo.user.account.contribution.list.GiftContributorModel;

public class ContributorViewHolder extends FirstContributorHeaderViewHolder {


    public ContributorViewHolder(View itemView, Context mContext,boolean isNormalContributor,boolean isMyself) {
        super(itemView,mContext,isNormalContributor,isMyself);
    }

    @Override
    public void bind(GiftContributorModel contributor, int position) {
        super.bind(contributor, position);
        if(contributor != null){
            // Runs after super.bind, so it overwrites the parent's text; a null contributor keeps
            // it.
            coinCountText.setText(contributor.contribution + " 音票");

        }
    }


}
