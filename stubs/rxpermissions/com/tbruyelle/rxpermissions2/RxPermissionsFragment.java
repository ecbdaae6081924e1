// Stand-in for the unserved RxPermissions library: the headless Fragment that asks the system.
package com.tbruyelle.rxpermissions2;

import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.fragment.app.Fragment;

public class RxPermissionsFragment extends Fragment {

    interface Answer {
        void onAnswer(boolean granted);
    }

    /**
     * Kept only in this instance: the library's fragment is retained across configuration changes,
     * this one is not.
     */
    private final SparseArray<Answer> mPending = new SparseArray<>();
    private int mNextCode = 42;

    void ask(String[] permissions, Answer answer) {
        int requestCode = mNextCode++;
        mPending.put(requestCode, answer);
        requestPermissions(permissions, requestCode);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Answer answer = mPending.get(requestCode);
        if (answer == null) {
            return;
        }
        mPending.remove(requestCode);
        boolean granted = grantResults.length == permissions.length && permissions.length > 0;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        answer.onAnswer(granted);
    }
}
