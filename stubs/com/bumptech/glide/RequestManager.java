// Stands in for com.bumptech.glide.RequestManager (Glide AAR): starts a request for one image address.
package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class RequestManager {
    private final Context mContext;

    RequestManager(Context context) {
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** An http(s), content, file or android.resource address, or a file path; null loads nothing. */
    @NonNull
    public RequestBuilder load(@Nullable String string) {
        return new RequestBuilder(mContext, string);
    }
}
