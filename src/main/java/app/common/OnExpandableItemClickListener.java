/*
 * Callback for a click on an expandable item, given its index and the clicked view.
 */
package app.common;

import android.view.View;

public interface OnExpandableItemClickListener {
    void onExpandableItemClick(int index, View view);
}
