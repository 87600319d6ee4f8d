package com.quavatro.cyvozo.business.user.account;

public final class UserRelationshipContract {
}
