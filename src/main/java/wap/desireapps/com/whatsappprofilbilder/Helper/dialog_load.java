/*
 * Loading dialog whose image spins while it is shown. init hooks show and dismiss listeners that
 * start and clear the animation on dialogWirdGeladenImage. init has to run, and a layout with that
 * image has to be set, before show.
 */
package wap.desireapps.com.whatsappprofilbilder.Helper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import wap.desireapps.com.whatsappprofilbilder.R;

public class dialog_load extends Dialog {

    public dialog_load(Context context)
    {
        super(context);
    }

    public void init() {
        setOnShowListener(new OnShowListener() {
            public void onShow(DialogInterface dialog) {
                load_animations();
            }
        });
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the animation so it doesn't keep running on the view after the dialog
                // closes.
                findViewById(R.id.dialogWirdGeladenImage).clearAnimation();
            }
        });
    }

    void load_animations() {

        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.splashscreen_ladekreis);

        findViewById(R.id.dialogWirdGeladenImage).startAnimation(animation);
    }

    /**
     * Dismisses on act's UI thread, so this can be called from a background thread.
     */
    public void Ausblenden (Activity act) {

        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismiss();
            }
        });
    }
}
