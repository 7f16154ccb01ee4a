/*
 * Shows the popup drop-down list's selection highlight again when a real item is selected;
 * clearing the selection changes nothing.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final ListPopup popup;

    public SpinnerSelectionListener(ListPopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // A position of -1 means no valid item, so the hidden state is left as it is.
        if (position != -1) {
            DropDownList dropDownList = this.popup.dropDownList;
            if (dropDownList != null) {
                dropDownList.setListSelectionHidden(false);
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> adapterView) {
    }
}
