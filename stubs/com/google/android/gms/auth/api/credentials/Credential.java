// Stand-in for Play services' Smart Lock Credential: an id (the email), a password, an account type.
package com.google.android.gms.auth.api.credentials;

import android.os.Parcel;
import android.os.Parcelable;

public class Credential implements Parcelable {
    public static final String EXTRA_KEY = "com.google.android.gms.credentials.Credential";
    private final String id, password, accountType;

    Credential(String id, String password, String accountType) {
        this.id = id;
        this.password = password;
        this.accountType = accountType;
    }

    public String getId() { return id; }
    public String getPassword() { return password; }
    public String getAccountType() { return accountType; }

    public int describeContents() { return 0; }

    /**
     * Only these three strings, read back in this order by CREATOR; the real Credential parcels
     * more fields.
     */
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(id);
        out.writeString(password);
        out.writeString(accountType);
    }

    public static final Creator<Credential> CREATOR = new Creator<Credential>() {
        public Credential createFromParcel(Parcel in) { return new Credential(in.readString(), in.readString(), in.readString()); }
        public Credential[] newArray(int size) { return new Credential[size]; }
    };
}
