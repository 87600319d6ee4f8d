package com.tencent.connect.common;

import android.app.Activity;

/** Stand-in for the QQ open SDK class of the same name (no registry serves it): QQ is not on this host, so sign-in and share report an error. */
public class AssistActivity extends Activity {
}
