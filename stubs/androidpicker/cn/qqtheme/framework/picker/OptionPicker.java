// Stand-in for the unserved AndroidPicker library (cn.qqtheme.framework): only the members this app calls.
// A single-choice AlertDialog; the pick is reported when the user confirms.
package cn.qqtheme.framework.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

public class OptionPicker {

    public static abstract class OnOptionPickListener {
        public abstract void onOptionPicked(int index, String item);
    }

    private final Activity activity;
    private final String[] items;
    private int selectedIndex;
    private boolean canceledOnTouchOutside = true;
    private boolean cycleDisable;
    private OnOptionPickListener onOptionPickListener;

    public OptionPicker(Activity activity, String[] items) {
        this.activity = activity;
        this.items = items == null ? new String[0] : items;
    }

    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
    }

    /**
     * In this stub the flag is only stored and show never reads it, whereas in AndroidPicker it
     * stops the option wheel from scrolling round in a loop.
     */
    public void setCycleDisable(boolean cycleDisable) {
        this.cycleDisable = cycleDisable;
    }

    public void setOnOptionPickListener(OnOptionPickListener listener) {
        this.onOptionPickListener = listener;
    }

    public void show() {
        int checked = selectedIndex >= 0 && selectedIndex < items.length ? selectedIndex : -1;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selectedIndex = which;
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // When no row is checked, confirming reports nothing; AndroidPicker's
                        // wheel always has a current item to report.
                        if (onOptionPickListener != null && selectedIndex >= 0 && selectedIndex < items.length) {
                            onOptionPickListener.onOptionPicked(selectedIndex, items[selectedIndex]);
                        }
                    }
                })
                .create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        dialog.show();
    }
}
