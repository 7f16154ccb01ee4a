package unnamed;

import android.content.Context;
import android.widget.ListView;

/** The list a ListPopup drops down; its selection can be hidden. */
public class DropDownList extends ListView {
    public boolean listSelectionHidden;

    public DropDownList(Context context) {
        super(context);
    }

    public void setListSelectionHidden(boolean hidden) {
        listSelectionHidden = hidden;
    }
}
