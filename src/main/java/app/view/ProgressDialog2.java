/*
 * Plain ProgressDialog subclass with only the context constructor and no behavior of its own.
 */
package app.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * The dialog a PayTask shows while it runs; its message follows the task's progress.
 */
public class ProgressDialog2 extends ProgressDialog {

    public ProgressDialog2(Context context) {
        super(context);
    }
}
