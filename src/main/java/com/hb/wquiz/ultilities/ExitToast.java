/*
 * Builds a Toast that shows the inflated toast_exit layout as its view; the static makeText
 * returns a plain Toast with the given duration, not an ExitToast, and takes no message text.
 */
package com.hb.wquiz.ultilities;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.hb.wquiz.R;

public class ExitToast extends Toast {

    public ExitToast(Context context) {
        super(context);
    }

    public static Toast makeText(Context context, int duration) {
        Toast toast = new Toast(context);
        toast.setDuration(duration);

        LayoutInflater inflater = LayoutInflater.from(context);
        View exit = inflater.inflate(R.layout.toast_exit, null, false);
        toast.setView(exit);

        return toast;
    }
}
