/*
 * Shows the app's legal and info page. Two back links close the extra screen through the main
 * activity, and a contact link opens an email chooser with a prefilled subject and greeting. A
 * WebView loads the legal text in the user's language.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.R;

public class frag_disclaimer extends Fragment{

    public frag_disclaimer(){

    }
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View layout = inflater.inflate(R.layout.frag_disclaimer, container, false);

        ((TextView)layout.findViewById(R.id.zurueck2)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both back links do the same thing, so either one leaves the screen.
                MainActivity.removeAdditionalScreen();
            }
        });
        ((TextView)layout.findViewById(R.id.zurueck1)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.removeAdditionalScreen();
            }
        });
        ((TextView)layout.findViewById(R.id.KontaktiereUns)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // ACTION_SENDTO with a mailto URI limits the chooser to email apps.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                        "mailto","hallo@apps-studio.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, "Profilbilder für Whatsapp");
                intent.putExtra(Intent.EXTRA_TEXT, "Hallo, ");
                startActivity(Intent.createChooser(intent, "Email-App..."));
            }
        });
        WebView wv = layout.findViewById(R.id.webview);
        // JavaScript is turned on for the loaded legal page.
        wv.getSettings().setJavaScriptEnabled(true);
        // The German page loads only for language "DE"; every other language gets the English
        // page.
        if(ThreadPoolAndBase.getLanguage().equals("DE")){
            wv.loadUrl("https://apps-studio.example/rechtliches/wap/");
        }else {

            wv.loadUrl("https://apps-studio.example/rechtliches/wap-en/");
        }

        return layout;
    }

}
