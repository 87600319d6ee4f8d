/*
 * Exposes the current user and the login result to other apps through ContentProvider.call.
 * GET_USER or GET_LOGIN_RESULT selects a model from UserManager, which is serialized to JSON with
 * a shared Gson and returned Base64-encoded under the key "data". Any other method, a missing
 * model or a thrown exception yields null. Query and insert return null, while delete and update
 * return -1.
 */
package com.quavatro.cyvozo.business.user;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.VisibleForTesting;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.quavatro.cyvozo.common.plugin.model.UserModel;
import com.quavatro.cyvozo.entity.account.LoginResultModel;
import com.quavatro.cyvozo.mechanism.user.UserManager;

import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicReference;

public class UserProvider extends ContentProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.quavatro.cyvozo.EXPOSE.UserProvider");
    private static final AtomicReference<Gson> gsonRef = new AtomicReference<Gson>(null);


    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    @Nullable
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getCallingPackage();
        }
        // Exceptions are printed, and the method then falls through to the next check and finally
        // to null.
        if (TextUtils.equals("GET_USER", method)) {
            try {
                return getUserBundle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (TextUtils.equals("GET_LOGIN_RESULT", method)) {
            try {
                return getLoginResultBundle();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        return null;
    }

    @Nullable
    private Bundle getUserBundle() {
        UserModel userModel = UserManager.getInstance().getCurrentUser();
        if (userModel == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", encodeBase64(UserProvider.toJson(userModel)));
        return bundle;
    }

    @Nullable
    private Bundle getLoginResultBundle() {
        LoginResultModel loginResult = UserManager.getInstance().getLoginResult();
        if (loginResult == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putByteArray("data", encodeBase64(UserProvider.toJson(loginResult)));
        return bundle;
    }

    private static String toJson(@NonNull Object obj) {
        // compareAndSet keeps only the first Gson stored, so all calls share one instance even
        // though the argument is built on each call. HTML escaping is off so characters like < and
        // & stay literal in the JSON.
        gsonRef.compareAndSet(null, new GsonBuilder().disableHtmlEscaping().create());
        Gson gson = gsonRef.get();
        return gson.toJson(obj);
    }

    @VisibleForTesting
    static byte[] encodeBase64(String str) {
        // Base64.DEFAULT adds line breaks every 76 characters and padding, so readers must
        // Base64-decode and then read UTF-8 JSON.
        return Base64.encode(str.getBytes(Charset.forName("UTF-8")), Base64.DEFAULT);
    }

    @Override
    @Nullable
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        return null;
    }

    @Override
    @Nullable
    public String getType(@NonNull Uri uri) {
        // Every URI reports a text MIME type, although query serves no rows.
        return "text/*";
    }

    @Override
    @Nullable
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        return null;
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        return -1;
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        return -1;
    }
}
