package com.quavatro.cyvozo.business.user.blacklist;

public interface BlacklistService {
}
