/*
 * A modal loading spinner that shows only the dialog_load layout on a transparent window, with no
 * title bar.
 */
package com.app.attendancesolutions.Utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import androidx.annotation.NonNull;

import com.app.attendancesolutions.R;

public class Loader extends Dialog {
    public Loader(@NonNull Context context) {
        super(context);
        // Must run before setContentView, because Android rejects window features requested after
        // content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setContentView(R.layout.dialog_load);
        // Back presses and outside taps do not close it, so the caller must dismiss it.
        setCancelable(false);
    }
}
