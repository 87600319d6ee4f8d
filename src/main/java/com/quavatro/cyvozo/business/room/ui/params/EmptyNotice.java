/*
 * No state or behaviour; an instance conveys only its type.
 */
package com.quavatro.cyvozo.business.room.ui.params;

public class EmptyNotice {
}
