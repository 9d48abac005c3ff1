/*
 * A RadioGroup that gives its child buttons joined segment backgrounds once it has been inflated
 * from XML. The ends get the left and right drawables, and for Arabic the ends are swapped to suit
 * right-to-left order. The children in between use the middle drawable, and a lone child uses a
 * standalone button drawable.
 */
package com.brireza.CustomViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.brireza.R;
import com.brireza.helper.AppUtils;

public class SegmentedRadioGroup extends RadioGroup {

    public SegmentedRadioGroup(Context context) {
        super(context);
    }

    public SegmentedRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation finishes, so backgrounds are assigned here rather
        // than in the constructors.
        applySegmentBackgrounds();
    }

    /**
     * With three children the order is left, middle, right; in Arabic it is right, middle, left.
     * With zero children nothing is changed.
     */
    private void applySegmentBackgrounds() {

        final int childCount = super.getChildCount();

        if (childCount > 1) {
            // Set the first segment
            if (AppUtils.isArabic(getContext()))
                super.getChildAt(0).setBackgroundResource(R.drawable.segment_radio_right);
            else
                super.getChildAt(0).setBackgroundResource(R.drawable.segment_radio_left);

            // Set the segments in between
            for (int i = 1; i < childCount - 1; i++)
                super.getChildAt(i).setBackgroundResource(R.drawable.segment_radio_middle);

            //Set the last segment
            if (AppUtils.isArabic(getContext()))
                super.getChildAt(childCount -1).setBackgroundResource(R.drawable.segment_radio_left);
            else
                super.getChildAt(childCount -1).setBackgroundResource(R.drawable.segment_radio_right);

        } else if(childCount == 1) {
            // A single child gets the standalone drawable instead of an end piece.
            super.getChildAt(0).setBackgroundResource(R.drawable.segment_button);
        }
    }
}
