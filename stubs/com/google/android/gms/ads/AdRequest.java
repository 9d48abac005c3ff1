// Stand-in for Google Mobile Ads' AdRequest: the builder accepts the targeting; no ad is ever served.
package com.google.android.gms.ads;

import java.util.Date;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder setBirthday(Date birthday) { return this; }
        public Builder setGender(int gender) { return this; }
        public Builder addTestDevice(String deviceId) { return this; }
        public AdRequest build() { return new AdRequest(); }
    }
}
