/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.quavatro.cyvozo.business.main.home.ui.misc;

public class HomeUiPlaceholder {
}
