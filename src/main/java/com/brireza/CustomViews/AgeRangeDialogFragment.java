/*
 * Shows a dialog with two number pickers for choosing an age range and passes the confirmed range
 * back to a SearchFragment. configure() must run before the view is created, because
 * onViewCreated() reads the bounds and initial selections that configure() stores. The confirm
 * button copies the picker values to the listener and refreshes its list. Both buttons then
 * dismiss the dialog.
 */
package com.brireza.CustomViews;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.NumberPicker;

import com.brireza.R;
import com.brireza.base.BaseSupportDialogFragment;
import com.brireza.fragments.SearchFragment;

public class AgeRangeDialogFragment extends BaseSupportDialogFragment {

    /**
     * Inclusive bounds for both pickers, set by configure().
     */
    private int minAge;
    private int maxAge;

    /**
     * The current lower and upper selection. Any value passed in outside the bounds is replaced in
     * configure().
     */
    private int fromAge;
    private int toAge;
    private SearchFragment listener;

    private NumberPicker fromAgePicker;
    private NumberPicker toAgePicker;

    /**
     * The maximum comes before the minimum in the parameter list. An out-of-range selection falls
     * back to the matching bound: with min 18, max 60 and selectedMin 10, fromAge becomes 18.
     */
    public void configure(SearchFragment listener, int max, int min, int selectedMin, int selectedMax) {
        this.listener = listener;
        minAge = min;
        maxAge = max;
        fromAge = selectedMin;
        toAge = selectedMax;

        if (fromAge>maxAge || fromAge<minAge)
            fromAge = minAge;
        if (toAge>maxAge || toAge<minAge)
            toAge = maxAge;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.signup_pref_age_range);
        return inflater.inflate(R.layout.age_range_view, container);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        fromAgePicker = (NumberPicker) view.findViewById(R.id.from_age_picker);
        toAgePicker = (NumberPicker) view.findViewById(R.id.to_age_picker);

        fromAgePicker.setMaxValue(maxAge);
        fromAgePicker.setMinValue(minAge);
        toAgePicker.setMaxValue(maxAge);
        toAgePicker.setMinValue(minAge);

        // Values are set after both ranges, so fromAge and toAge already lie within the picker
        // limits.
        fromAgePicker.setValue(fromAge);
        toAgePicker.setValue(toAge);

        ButtonClickListener btnListener = new ButtonClickListener();
        Button confirmBtn = (Button) view.findViewById(R.id.confirm_btn);
        confirmBtn.setOnClickListener(btnListener);

        Button cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
        cancelBtn.setOnClickListener(btnListener);

    }



    private class ButtonClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.confirm_btn) {

                fromAge = fromAgePicker.getValue();
                toAge = toAgePicker.getValue();

                // The range is applied only when the upper age is strictly greater than the lower
                // one. With 30 and 30, nothing is sent and the dialog still closes.
                if (listener != null && toAge > fromAge ) {
                        listener.setMinAge(fromAge);
                        listener.setMaxAge(toAge);
                        listener.refreshList();
                    }
            }
            // Runs for both confirm and cancel.
            dismiss();
        }
    }
}
