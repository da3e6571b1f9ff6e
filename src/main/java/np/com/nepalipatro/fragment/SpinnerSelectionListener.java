/*
 * Rebuilds the day list whenever the year or month spinner changes, since the number of days
 * depends on both.
 */
package np.com.nepalipatro.fragment;

import android.view.View;
import android.widget.AdapterView;

final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {

    private ConversionPagerFragment fragment;

    SpinnerSelectionListener(ConversionPagerFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.populateDays();
    }

    /**
     * Nothing happens here, so the previous day list stays.
     */
    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
