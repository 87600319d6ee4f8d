package com.quavatro.cyvozo.mechanism.servicecenter.user;

/**
 * Empty interface that declares no methods for implementers.
 */
public interface RelationListener {
}
