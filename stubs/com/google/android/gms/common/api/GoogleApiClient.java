// Stand-in for Google Play services' GoogleApiClient: a client of the stand-in APIs, which run in
// this process, so there is no service to connect to.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {

    public final Context context;

    private GoogleApiClient(Context context) {
        this.context = context;
    }

    public void connect() {
    }

    public static final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        // Every stand-in API is always there; nothing to add.
        public Builder addApi(Api api) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(context);
        }
    }
}
