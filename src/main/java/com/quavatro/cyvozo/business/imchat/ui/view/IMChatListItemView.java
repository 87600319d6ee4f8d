/*
 * A LinearLayout that inflates a layout holding a single TextView and lets callers set its text.
 */
package com.quavatro.cyvozo.business.imchat.ui.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavatro.cyvozo.R;

public class IMChatListItemView extends LinearLayout {


    TextView textView;
    String str;

    public IMChatListItemView(Context context) {
        this( context,null,0 );
    }

    public IMChatListItemView(Context context, @Nullable AttributeSet attrs) {
        this( context, attrs,0 );
    }

    public IMChatListItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super( context, attrs, defStyleAttr );
        initView( context );
    }

    private void initView(Context ctx){
        // Passing true attaches the inflated layout to this view, so target is this view itself
        // and the lookup searches its children.
        View target= LayoutInflater.from(ctx).inflate( R.layout.item_view, this,true );
        textView= (TextView) target.findViewById( R.id.tv_str );

    }

    /**
     * The string is always stored. A null or empty value leaves whatever text was shown before
     * unchanged on screen.
     */
    public void setmStr(String mStr) {
       this.str=mStr;
        if(!TextUtils.isEmpty( mStr )){
            textView.setText(mStr);
        }
    }
}
