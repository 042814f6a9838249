/*
 * Help dialog for PLUS with three buttons, each of which dismisses it: buy calls
 * MainActivity.buyPlus, "not" also closes dialog_plus, and okay only closes. start looks the
 * buttons up by id, so it must run after the content view is set.
 */
package wap.desireapps.com.whatsappprofilbilder.Helper;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.R;

public class dialog_plus_help extends Dialog {

    public dialog_plus_help(Context context) {
        super(context);
    }

    public void start(){
        findViewById(R.id.plus_help_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.buyPlus();
                dismiss();
            }
        });

        findViewById(R.id.plus_help_not).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the parent PLUS dialog as well as this help dialog.
                dialog_plus.close();
                dismiss();
            }
        });

        findViewById(R.id.plus_help_okay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
