package tw.telvotix.favorite;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * A modal loading indicator on an activity, shown by showDialog and closed by dismissDialog.
 */
public class LoadingDialog {

    Activity activity;
    ProgressDialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    void showDialog() {
        dialog = new ProgressDialog(activity);
        dialog.setMessage("載入中...");
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * If the dialog was never shown or is already closed, this does nothing; clearing dialog makes
     * a repeat call do nothing too.
     */
    void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
