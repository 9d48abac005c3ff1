// Stand-in for the Sinch SDK's SinchClientBuilder: only the context matters to the stand-in client.
package com.sinch.android.rtc;

import android.content.Context;

public class SinchClientBuilder {
    private Context context;

    public SinchClientBuilder context(Context context) {
        this.context = context;
        return this;
    }

    public SinchClientBuilder userId(String userId) {
        return this;
    }

    public SinchClientBuilder applicationKey(String applicationKey) {
        return this;
    }

    public SinchClientBuilder environmentHost(String environmentHost) {
        return this;
    }

    public SinchClient build() {
        return new SinchClient(context);
    }
}
