// Stand-in for the AdWords conversion tracker: takes the conversion and reports it nowhere.
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter {
    public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean isRepeatable) {}
}
