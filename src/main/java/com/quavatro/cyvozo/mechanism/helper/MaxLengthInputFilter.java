/*
 * Limits edited text to maxLength characters: for each edit it works out how many incoming
 * characters still fit, then accepts the input whole, drops it, or cuts it and appends tail.
 */
package com.quavatro.cyvozo.mechanism.helper;

import android.text.InputFilter;
import android.text.Spanned;

public class MaxLengthInputFilter implements InputFilter {
    private final int maxLength;
    private final String tail;

    public MaxLengthInputFilter(int maxLength) {
        this(maxLength, "...");
    }

    public MaxLengthInputFilter(int maxLength, String tail) {
        this.maxLength = maxLength;
        this.tail = tail;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {
        // source要替换进来的的字符串。
        // 1、start要替换进来的字符串的开始索引。
        // 2、end要替换进来的字符串的结束索引。
        // 3、dest替换之前输入框中的内容。
        // 4、替换之前输入框中内容源字符串的开始索引。
        // 5、替换之前输入框中内容源字符串的结束索引。
        // 返回替换之后的结果，null：不进行替换
    	/*
    	 * 进行到这里说明原长度已经达到最大，允许保留内容为负或零，不插入任何内容
    	 */
    	int keep = maxLength - (dest.length() - (dend - dstart));
        // keep is the room left once the replaced range is removed, e.g. maxLength 10, dest length
        // 8 and 2 characters replaced leaves 6, so keep is 4.
        if (keep <= 0) {
            return "";
        } else {
        	/* 
        	 * 进行到这里说明允许保留的长度已经大于等于准备插入文本的长度，直接插入
        	 */
            if (keep >= end - start) {
            	// null tells the framework to accept source unchanged.
            	return null;
            } else {
            	/* 
            	 * 进行到这里说明插入将被截断，允许保留内容肯定大于0，截断后在末尾追加tail
            	 */
            	keep += start;
            	// 避免把代理对拆开
            	if (Character.isHighSurrogate(source.charAt(keep - 1))) {
            		// Stepping back keeps a surrogate pair whole; if that leaves nothing, nothing
            		// is inserted.
            		--keep;
            		if (keep == start) {
            			return "";
            		}
            	}

            	return source.subSequence(start, keep).toString().concat(tail);
            }
        }
    }
}
