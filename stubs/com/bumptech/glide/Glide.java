// Stands in for com.bumptech.glide.Glide (Glide AAR): the entry point that starts image loads for a view.
package com.bumptech.glide;

import android.view.View;

import androidx.annotation.NonNull;

public final class Glide {
    private Glide() {
    }

    /** Loads for the given view's context. */
    @NonNull
    public static RequestManager with(@NonNull View view) {
        return new RequestManager(view.getContext());
    }
}
