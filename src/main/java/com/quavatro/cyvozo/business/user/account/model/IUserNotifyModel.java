package com.quavatro.cyvozo.business.user.account.model;

public interface IUserNotifyModel {
}
