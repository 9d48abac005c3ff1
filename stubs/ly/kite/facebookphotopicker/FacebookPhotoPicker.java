// Stand-in for Kite's FacebookPhotoPicker, going with the Facebook sign-in stand-in: it starts its picker for result
// and the picker's result holds no photos.
package ly.kite.facebookphotopicker;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class FacebookPhotoPicker {
    /**
     * Ignores maxImageCount; Kite's picker caps the selection at it.
     */
    public static void startPhotoPickerForResult(Activity activity, int maxImageCount, int requestCode) {
        activity.startActivityForResult(new Intent("ly.kite.facebookphotopicker.PICK"), requestCode);
    }

    public static List<String> getResultPhotos(Intent data) {
        return new ArrayList<>();
    }
}
