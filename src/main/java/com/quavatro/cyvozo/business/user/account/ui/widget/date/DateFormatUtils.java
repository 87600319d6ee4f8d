package com.quavatro.cyvozo.business.user.account.ui.widget.date;

public class DateFormatUtils {
}
