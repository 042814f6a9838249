/*
 * Shows one picture full screen over a blurred copy of itself, lets the user step through the
 * current content list, and offers save, share, favorite and menu actions. Most state is held in
 * static fields: the views captured in onCreateView, the title and the "fav_count" preferences.
 * Static entry points such as refresh, saveImage, checkPermission and showSaveDialog can therefore
 * be called from other classes, but they rely on onCreateView having run first. The picture on
 * screen is always ThreadPoolAndBase.getShowing(). prevPic and nextPic move that cursor through
 * mThreadPool and then call refresh, which rebinds every view. For the "DE" language, save and
 * share are gated by a VIP check and a per-day limit unless the "plus" preference is true.
 */
package wap.desireapps.com.whatsappprofilbilder.Fragments;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.labo.kaji.fragmentanimations.MoveAnimation;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import jp.wasabeef.picasso.transformations.BlurTransformation;

import org.apache.commons.io.FileUtils;

import wap.desireapps.com.whatsappprofilbilder.Helper.DesignStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.FavoriteStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.SeenStore;
import wap.desireapps.com.whatsappprofilbilder.Helper.ThreadPoolAndBase;
import wap.desireapps.com.whatsappprofilbilder.Helper.category_dialog;
import wap.desireapps.com.whatsappprofilbilder.Helper.dialog_plus;
import wap.desireapps.com.whatsappprofilbilder.MainActivity;
import wap.desireapps.com.whatsappprofilbilder.Objects.PicObject;
import wap.desireapps.com.whatsappprofilbilder.R;
import wap.desireapps.com.whatsappprofilbilder.Splashscreen;

/**
 * One instance is expected on screen at a time: each onCreateView overwrites the static view
 * fields, so static methods always act on the most recently created view.
 */
public class frag_fullscreen extends Fragment {
    /**
     * Arrows for the previous and next picture, and the badge shown while the current picture has
     * not been seen before.
     */
    static ImageView prev, next, neu;
    static ImageView addToFav;
    public static TextView desc;
    /**
     * Set from the "Title" argument in onCreate and replaced by refresh when a non-null title is
     * passed; prevPic and nextPic hand it back to refresh unchanged.
     */
    private static CharSequence title;
    public static ImageView cover;
    public static ImageView cover_big;
    static TextView info;
    public static TextView save;
    static TextView vip;
    /**
     * Singleton obtained once at class load; the null checks on it guard every use that depends on
     * the current picture.
     */
    static ThreadPoolAndBase mThreadPool = ThreadPoolAndBase.getInstance();
    public static ProgressBar fs_progress;
    /**
     * The "fav_count" preferences file. It holds the per-day save count under an eight-digit
     * yyyyMMdd key, plus running totals under "share", "fav" and "downloads".
     */
    static SharedPreferences count;
    private static ArrayList<PicObject> ContentList;
    static TextView count_text;
    public static AdView mAdView;
    /**
     * Replaced by a new instance on every showInterstitial call.
     */
    public static InterstitialAd mInterstitial;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        title = bundle.getString("Title");
        if (title == null) title = getString(R.string.app_name);

        MobileAds.initialize(getContext(), "ca-app-pub-0000000000000000~0000000000");


    }

    /**
     * The menu is anchored to the desc title view, not to the tapped view v, and it does nothing
     * if the fragment is detached or no view has been created yet.
     */
    public void showPopup(View v) {

        if (getContext() == null) return;
        if (desc == null) return;
        PopupMenu menu = new PopupMenu(getContext(), desc);
        menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.share:
                        String shareBody = getResources().getString(R.string.chooser_share);
                        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                        sharingIntent.setType("text/plain");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
                        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                        startActivity(Intent.createChooser(sharingIntent,
                                getResources().getString(R.string.share)));
                        break;
                    case R.id.apps:
                        String url = "https://publisher.example/apps";
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse(url));
                        if (MainActivity.acti != null) MainActivity.acti.startActivity(i);
                        break;
                    case R.id.rate:
                        if (MainActivity.acti != null) MainActivity.LadeDialogBewerten();
                        break;
                    case R.id.disclaimer:
                        if (MainActivity.acti != null) {
                            MainActivity.acti.showAdditionalScreen(new frag_disclaimer_placeholder(), "Rechtliches & Infos zur App");
                        }
                        break;

                    default:
                        return false;
                }
                // Every handled item returns false, just like the default case, so the return
                // value does not tell handled items apart.
                return false;
            }
        });
        menu.getMenuInflater().inflate(R.menu.menu_fs, menu.getMenu());
        menu.show();
    }

    /**
     * Looks up the platform's "status_bar_height" dimension by name and returns 0 when the
     * resource id is not found, so the spacer collapses instead of failing.
     */
    private int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Builds the view, stores its widgets in the static fields, wires every click and touch
     * handler, and binds the current picture. Finally it asks ThreadPoolAndBase to fetch ahead and
     * dismisses MainActivity.fs_dialog.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View v = inflater.inflate(R.layout.fullscreen, container, false);
        fs_progress = (ProgressBar) v.findViewById(R.id.fs_progress);
        info = (TextView) v.findViewById(R.id.fs_info);
        // Must be assigned before the save and share listeners can run, because they read counters
        // from it.
        count = getActivity().getSharedPreferences("fav_count", Context.MODE_PRIVATE);
        desc = (TextView) v.findViewById(R.id.fs_desc);

        // A spacer whose height is set to the status bar height, so the content below it starts
        // under the status bar.
        final LinearLayout hoehe = (LinearLayout) v.findViewById(R.id.heighti);
        ViewGroup.LayoutParams par = hoehe.getLayoutParams();
        par.height = getStatusBarHeight();
        par.width = ViewGroup.LayoutParams.MATCH_PARENT;
        hoehe.setLayoutParams(par);

        if (title != null) desc.setText(title);
        desc.setTypeface(DesignStore.getTypeFaces(getContext(), "geosans"));
        cover = (ImageView) v.findViewById(R.id.fs_cover);
        cover_big = (ImageView) v.findViewById(R.id.fs_cover_big);

        ImageView share = (ImageView) v.findViewById(R.id.fs_share);

        share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read again on every tap, so a change to the "plus" preference takes effect
                // without recreating the view.
                boolean plus = MainActivity.acti.getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false);
                // Outside "DE" the share goes straight to the permission check with action 1, with
                // no VIP or limit check.
                if (!ThreadPoolAndBase.getLanguage().equals("DE")) checkPermission(1);
                else if(ThreadPoolAndBase.getShowing().isVip() && !plus){
                    if (plus) {
                        return;
                    }else {
                        Toast.makeText(getContext(), "Für VIP Bilder musst du auf PLUS upgraden!", Toast.LENGTH_LONG).show();
                        dialog_plus plusD = new dialog_plus(getContext());
                        plusD.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        plusD.setContentView(R.layout.plus);
                        plusD.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                        params.copyFrom(plusD.getWindow().getAttributes());
                        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        plusD.getWindow().setAttributes(params);
                        plusD.setCancelable(true);
                        plusD.start();
                        plusD.show();

                    }
                }
                else if (!plus) {
                    // Reads the same per-day counter the save button writes. Sharing only reads it
                    // here and records its own running total under "share".
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    String strDate = sdf.format(new Date());
                    int c = frag_fullscreen.count.getInt(strDate, 0);
                    SharedPreferences shar = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE);
                    int DOWNLOAD_LIMIT = shar.getInt("downloadLimit", 6);
                    Log.e("SHARE", DOWNLOAD_LIMIT + "  " + c);
                    // Blocks when the next action would reach the limit. With the default limit of
                    // 6, counts 0 to 4 pass and a count of 5 gives 5 + 1 >= 6, which shows the
                    // limit dialog.
                    if (c + 1 >= DOWNLOAD_LIMIT && !plus) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setTitle("Heutiges Limit erreicht!");
                        builder.setMessage("Um noch weitere Bilder runterzuladen ist es notwendig auf PLUS umzustellen. Mit PLUS hast noch einige zusätzliche Vorteile!");

                        final AlertDialog dialog = builder.create();
                        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                            @Override
                            public void onShow(DialogInterface dialogInterface) {
                                Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                b.setTextColor(Color.BLUE);
                            }
                        });

                        dialog.show();
                    }
                    else {
                        // The share total is written right after checkPermission returns, whether
                        // the share ran or a permission prompt was shown.
                        checkPermission(1);
                        int share = count.getInt("share", 0);
                        count.edit().putInt("share", share + 1).apply();
                    }
                }

                else {
                    // Plus users reach this branch: no limit applies, only the share total is
                    // counted.
                    checkPermission(1);
                    int share = count.getInt("share", 0);
                    count.edit().putInt("share", share + 1).apply();
                }
            }
        });

        v.findViewById(R.id.menu_fs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v);
            }
        });

        v.findViewById(R.id.tab_special_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(MainActivity.acti!=null){
                    MainActivity.acti.onBackPressed();
                }
            }
        });

        v.findViewById(R.id.settings_fs).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (MainActivity.acti != null) {

                    // Spins the settings icon through 270 degrees around its centre over one
                    // second, as feedback while the category dialog opens.
                    RotateAnimation anim = new RotateAnimation(0.0f, 270.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
                    anim.setDuration(1000);
                    anim.setInterpolator(new LinearInterpolator());
                    v.startAnimation(anim);

                    // Shown on the activity's framework FragmentManager, so it only opens while
                    // MainActivity.acti is set.
                    category_dialog diaClass = new category_dialog();

                    diaClass.show(MainActivity.acti.getFragmentManager(), "sdss");
                }
            }
        });

        count_text = (TextView) v.findViewById(R.id.count);
        count_text.setTypeface(DesignStore.getTypeFaces(MainActivity.context, "cookie"));

        prev = (ImageView) v.findViewById(R.id.fs_prev);
        next = (ImageView) v.findViewById(R.id.fs_next);

        prev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevPic();
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPic();
            }
        });

        FrameLayout left = (FrameLayout) v.findViewById(R.id.left_fs_click);
        FrameLayout right = (FrameLayout) v.findViewById(R.id.right_fs_click);

        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prevPic();
            }
        });

        neu = (ImageView) v.findViewById(R.id.fs_new);
        // The badge is decided before the picture is marked seen, so it appears only on the first
        // visit to a picture.
        boolean seen = SeenStore.isPicObjSeen(ThreadPoolAndBase.getShowing());
        Log.e("FS IS SEEN?", "SHOWING: " + ThreadPoolAndBase.getShowing().getId() + " IS SEEN? : " + seen);

        if (!seen) {
            neu.setVisibility(View.VISIBLE);
        }
        // Marks the picture so that later refresh calls hide the badge.
        SeenStore.setPicObjSeen(ThreadPoolAndBase.getShowing());

        info.setTypeface(DesignStore.getTypeFaces(getContext(), "roboto"));

        right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nextPic();
            }
        });
        save = (TextView) v.findViewById(R.id.save_fs);
        save.setTypeface(DesignStore.getTypeFaces(getContext(), "geosans"));
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same gating as the share button, except that here the per-day counter is also
                // incremented.
                boolean plus = MainActivity.acti.getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false);
                // Outside "DE", saving skips the VIP and limit checks and the day counter is not
                // touched.
                if (!ThreadPoolAndBase.getLanguage().equals("DE")) checkPermission(0);

                else {
                    // VIP pictures need plus; without it the user gets the toast and the plus
                    // dialog, and nothing is saved.
                    if(ThreadPoolAndBase.getShowing().isVip() && !plus){
                        if (plus) {
                            return;
                        }else {
                            Toast.makeText(getContext(), "Für VIP Bilder musst du auf PLUS upgraden!", Toast.LENGTH_LONG).show();
                            dialog_plus plusD = new dialog_plus(getContext());
                            plusD.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            plusD.setContentView(R.layout.plus);
                            plusD.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.copyFrom(plusD.getWindow().getAttributes());
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            plusD.getWindow().setAttributes(params);
                            plusD.setCancelable(true);
                            plusD.start();
                            plusD.show();

                        }    
                    }else {
                        // The key is today's date as an eight-digit yyyyMMdd string, so the count
                        // starts again from 0 each day under a new key.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        String strDate = sdf.format(new Date());
                        int c = frag_fullscreen.count.getInt(strDate, 0);
                        SharedPreferences shar = getContext().getSharedPreferences("plus", Context.MODE_PRIVATE);
                        int DOWNLOAD_LIMIT = shar.getInt("downloadLimit", 6);
                        // With the default limit of 6, five saves go through each day (counts 0 to
                        // 4), and the sixth attempt opens both the plus dialog and the limit
                        // alert.
                        if ((c+1) >= (DOWNLOAD_LIMIT) && !plus) {
                            if (plus) {
                                return;
                            }
                            dialog_plus plusD = new dialog_plus(getContext());
                            plusD.requestWindowFeature(Window.FEATURE_NO_TITLE);
                            plusD.setContentView(R.layout.plus);
                            plusD.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                            params.copyFrom(plusD.getWindow().getAttributes());
                            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            plusD.getWindow().setAttributes(params);
                            plusD.setCancelable(true);
                            plusD.start();
                            plusD.show();

                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setPositiveButton("OKAY", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.setTitle("Heutiges Limit erreicht!");
                            builder.setMessage("Um noch weitere Bilder runterzuladen ist es notwendig auf PLUS umzustellen. Mit PLUS hast noch einige zusätzliche Vorteile!");

                            final AlertDialog dialog = builder.create();
                            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                                @Override
                                public void onShow(DialogInterface dialogInterface) {
                                    Button b = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                                    b.setTextColor(Color.BLUE);
                                }
                            });

                            dialog.show();
                        } else {
                            // The day's count is stored before checkPermission, so it rises even
                            // when a permission prompt appears instead of a save.
                            count.edit().putInt(strDate, c+1).apply();
                            checkPermission(0);
                        }
                    }
                }
            }
        });

        // Everything that depends on the current picture is wired only when the singleton exists.
        if (mThreadPool != null) {
            addToFav = (ImageView) v.findViewById(R.id.fs_fav);
            addToFav.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the favorite state. Only adding increments the "fav" total, and
                    // removing never lowers it; MainActivity is told to refresh its favorites
                    // afterwards.
                    if (FavoriteStore.isPicFavorite(mThreadPool.getShowing())) {
                        FavoriteStore.removePicFromFavorites(mThreadPool.getShowing());
                        addToFav.setImageResource(R.drawable.fav_off);
                    } else {
                        FavoriteStore.addPicToFavorites(mThreadPool.getShowing());
                        int fav = count.getInt("fav", 0);
                        count.edit().putInt("fav", fav + 1).apply();
                        addToFav.setImageResource(R.drawable.fav_on);
                    }
                    MainActivity.fav_refresh();
                }
            });


            vip = (TextView) v.findViewById(R.id.fs_vip);
            // The VIP label uses GONE rather than INVISIBLE, so it takes no space when hidden.
            if (mThreadPool.getShowing().isVip()) {
                vip.setVisibility(View.VISIBLE);
            } else {
                vip.setVisibility(View.GONE);
            }

            if (FavoriteStore.isPicFavorite(mThreadPool.getShowing())) {
                addToFav.setImageResource(R.drawable.fav_on);
            } else {
                addToFav.setImageResource(R.drawable.fav_off);
            }

            String version = "";
            // LOLLIPOP is 21 and KITKAT is 19, so this matches only API level 20, where "/max480/"
            // is inserted before the picture name.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                version = "/max480/";
            }

            // In offline mode both images come from the .Offline/GeneralContent folder under
            // external storage, using the picture's name as the file name. mkdirs only makes sure
            // the folder exists.
            if (getContext().getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false)) {
                File picFolder = new File(Environment.getExternalStorageDirectory(), getContext().getString(R.string.app_name) + "/.Offline/GeneralContent/");
                picFolder.mkdirs();
                File picture = new File(picFolder, ThreadPoolAndBase.getShowing().getPicName());
                Picasso.with(getContext()).load(picture).into(cover);

                Picasso.with(getContext()).load(picture).transform(new BlurTransformation(getContext())).into(cover_big);
            } else {
                String url;
                // The "nobrand/" path is used only for plus users and only when no version segment
                // applies. On API 20 the URL is getUrl() + "/max480/" + name, even for plus users.
                if (MainActivity.acti.getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false) && version.equals("")) {
                    url = ThreadPoolAndBase.getShowing().getUrl().concat("nobrand/").concat(ThreadPoolAndBase.getShowing().getPicName());
                } else {
                    url = ThreadPoolAndBase.getShowing().getUrl().concat(version).concat(ThreadPoolAndBase.getShowing().getPicName());
                }

                // The sharp image and the blurred background are two separate Picasso requests for
                // the same URL; the error drawable is chosen by language.
                RequestCreator load = Picasso.with(getContext()).load(url);

                if (ThreadPoolAndBase.getLanguage().equals("DE")) {
                    load.error(R.drawable.picview_error_de).into(cover);
                } else {
                    load.error(R.drawable.picview_error_en).into(cover);
                }

                // Loading into cover_big with a callback lets the banner ad request wait until the
                // blurred background has loaded successfully. Nothing is done on error.
                RequestCreator lad = Picasso.with(MainActivity.context).load(url);
                if (ThreadPoolAndBase.getLanguage().equals("DE")) {
                    lad.transform(new BlurTransformation(getContext()))
                            .error(R.drawable.picview_error_de).into(cover_big, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            // No ad is requested when FavoriteStore reports ads as disabled.
                            if (!FavoriteStore.isAdDisabled()) {
                                AdRequest adRequest = new AdRequest.Builder().build();
                                mAdView.loadAd(adRequest);
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });


                } else {
                    lad.transform(new BlurTransformation(getContext()))
                            .error(R.drawable.picview_error_en).into(cover_big, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            if (!FavoriteStore.isAdDisabled()) {
                                AdRequest adRequest = new AdRequest.Builder().build();
                                mAdView.loadAd(adRequest);
                            }
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            }
            // The picture's text doubles as a link: tapping it opens a viewer only when URLUtil
            // accepts the text as a valid URL, and otherwise the tap does nothing.
            info.setText(ThreadPoolAndBase.getShowing().getText());

            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (URLUtil.isValidUrl(ThreadPoolAndBase.getShowing().getText())) {
                        Uri uri = Uri.parse(mThreadPool.getShowing().getText());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }}
            });

            // Called only after the first picture has been bound.
            ThreadPoolAndBase.fetchNext();

        }

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consumes clicks on the background
            }
        });

        // The initial state only hides arrows at the list ends; refresh later sets both states
        // explicitly. For example, with 10 items at position 9, next is hidden because 10 > 10 is
        // false.
        if (!(ThreadPoolAndBase.contentList.size() > ThreadPoolAndBase.contentListPosition + 1)) {
            next.setVisibility(ImageView.INVISIBLE);
        }

        if (!(ThreadPoolAndBase.contentListPosition > 0)) {
            prev.setVisibility(ImageView.INVISIBLE);
        }
        // Gesture handling for the left tap zone. A single tap goes back one picture, and a
        // horizontal fling moves in either direction.
        final GestureDetector gesture_left = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {


                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        prevPic();
                        return super.onSingleTapUp(e);
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                           float velocityY) {
                        // Any exception thrown while reading the two events is caught and ignored,
                        // and the superclass result is returned as usual.
                        try {
                            // Horizontal swipes only
                            if (Math.abs(e1.getY() - e2.getY()) > 250) {
                                return false;
                            }
                            // A leftward swipe (start x minus end x over 120 px, faster than 200
                            // px/s) goes forward. For example, moving from x = 400 to x = 250
                            // gives 150 > 120, so nextPic runs.
                            if (e1.getX() - e2.getX() > 120
                                    && Math.abs(velocityX) > 200) {
                                nextPic();

                            } else if (e2.getX() - e1.getX() > 120

                                    && Math.abs(velocityX) > 200) {

                                prevPic();


                            }
                        } catch (Exception e) {
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }

                    // Returning true from onDown keeps the detector receiving the rest of the
                    // gesture; otherwise no tap or fling would be reported.
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return true;
                    }
                });
        // Same as the left detector, except that a single tap goes forward. Flings act the same
        // way in both zones.
        final GestureDetector gesture_right = new GestureDetector(getActivity(),
                new GestureDetector.SimpleOnGestureListener() {


                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        nextPic();
                        return super.onSingleTapUp(e);
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                                           float velocityY) {
                        try {
                            // Horizontal swipes only
                            if (Math.abs(e1.getY() - e2.getY()) > 250) {
                                return false;
                            }
                            if (e1.getX() - e2.getX() > 120
                                    && Math.abs(velocityX) > 200) {
                                nextPic();

                            } else if (e2.getX() - e1.getX() > 120
                                    && Math.abs(velocityX) > 200) {
                                prevPic();

                            }
                        } catch (Exception e) {
                        }
                        return super.onFling(e1, e2, velocityX, velocityY);
                    }

                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent e) {
                        return true;
                    }
                });

        // Each zone passes its raw touch events to its own detector, and the detector's result
        // decides whether the touch is consumed.
        right.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture_right.onTouchEvent(event);
            }
        });

        left.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture_left.onTouchEvent(event);
            }
        });
        // The ad callbacks on the blurred background read this static field when they fire, so it
        // always refers to the banner of the latest view.
        mAdView = (AdView) v.findViewById(R.id.adView);

        Log.e("FRAG FULLSCREEN", "DISMISS");
        // Runs only once the view has been fully built.
        if (MainActivity.fs_dialog != null) MainActivity.fs_dialog.dismiss();
        return v;
    }

    /**
     * Builds a new interstitial on each call and shows it as soon as it loads; nothing happens
     * when ads are disabled. IllegalStateException is caught and printed.
     */
    public static void showInterstitial() {
        try {

            if (!FavoriteStore.isAdDisabled()) {

                mInterstitial = new InterstitialAd(MainActivity.acti);
                mInterstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

                AdRequest adRequest = new AdRequest.Builder().build();

                mInterstitial.loadAd(adRequest);

                // The listener is set right after loadAd, and the show happens in onAdLoaded, not
                // in this method.
                mInterstitial.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        mInterstitial.show();
                    }
                });

            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }

    }

    /**
     * type picks the action: 0 saves the image, 1 shares the current picture by id, and any other
     * value does nothing.
     */
    public static void checkPermission(int type) {
        int permissionCheck = ContextCompat.checkSelfPermission(MainActivity.context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // When permission is missing, nothing runs now. type is passed as the request code, so
            // it comes back with the permission result.
            ActivityCompat.requestPermissions(MainActivity.acti, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    type);
        } else {
            Log.e("chekc permis", "CEC 5"+type);
            switch (type) {

                case 0:
                    saveImage();
                    break;

                case 1:
                    ThreadPoolAndBase.share(MainActivity.acti, ThreadPoolAndBase.getShowing().getId());
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Disables the save button and shows progress until a result arrives. The offline branch
     * resets them itself after the copy, whether or not it worked; the online path resets them in
     * showSaveDialog.
     */
    public static void saveImage() {
        save.setEnabled(false);
        fs_progress.setVisibility(View.VISIBLE);

        // Offline mode copies the file already on disk instead of downloading it.
        if (MainActivity.acti.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false)) {
            File dir = new File(Environment.getExternalStorageDirectory(),
                    MainActivity.context.getString(R.string.app_name));

            // mkdirs returns false when the folder already exists, so the logged value does not
            // signal failure.
            boolean mkdir = dir.mkdirs();

            Log.e("MKdiRS", "MK: " + mkdir);

            File image = new File(dir, ThreadPoolAndBase.getShowing().getPicName());

            // The source is the same offline folder that onCreateView and refresh load images
            // from.
            File root = new File(Environment.getExternalStorageDirectory(), MainActivity.acti.getString(R.string.app_name) + "/.Offline/GeneralContent/");

            root.mkdirs();

            File sourceLocation = new File(root, ThreadPoolAndBase.getShowing().getPicName());

            // A missing source file gets the same toast as a failed copy, and nothing is copied.
            if (sourceLocation.exists()) {
                try {
                    FileUtils.copyFile(sourceLocation, image);
                    Toast.makeText(MainActivity.acti, "Gespeichert", Toast.LENGTH_SHORT).show();
                    ThreadPoolAndBase.incrementCounter(ThreadPoolAndBase.getShowing().getId());
                    // Asks the media scanner to index the copied file so it shows up to other
                    // apps; the callback only logs the path and uri.
                    MediaScannerConnection.scanFile(MainActivity.context, new String[]{image.getAbsoluteFile().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });

                } catch (IOException e) {
                    Toast.makeText(MainActivity.acti, "Can't save this image.", Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }


            } else {
                Toast.makeText(MainActivity.acti, "Can't save this image.", Toast.LENGTH_SHORT).show();
            }
            // The progress bar and save button are restored here whether the copy worked or not.
            fs_progress.setVisibility(View.INVISIBLE);
            save.setEnabled(true);

            // The picture is added to favorites and the star set on even when the copy failed.
            FavoriteStore.addPicToFavorites(ThreadPoolAndBase.getShowing());
            addToFav.setImageResource(R.drawable.fav_on);
        }

        else {
            // The online path leaves the progress bar visible and the button disabled; the
            // download is started and the picture is added to favorites right away.
            ThreadPoolAndBase.downloadPic(ThreadPoolAndBase.getShowing(), MainActivity.acti);
            FavoriteStore.addPicToFavorites(ThreadPoolAndBase.getShowing());
            addToFav.setImageResource(R.drawable.fav_on);
            // Counts download starts, not completed downloads.
            int downloads = count.getInt("downloads", 0);
            count.edit().putInt("downloads", downloads + 1).apply();
        }
    }

    /**
     * Does nothing until onCreateView has set info and cover. Otherwise it shows progress, moves
     * the cursor back and rebinds everything through refresh.
     */
    private void prevPic() {
        Log.e("NEXT pic", "S" + mThreadPool + info + cover);
        if (mThreadPool != null && info != null && cover != null) {
            fs_progress.setVisibility(View.VISIBLE);
            mThreadPool.getPrev();
            refresh(title);
        }
    }

    /**
     * Mirror of prevPic that moves the cursor forward.
     */
    private void nextPic() {
        Log.e("NEXT pic", "S" + mThreadPool + info + cover);
        if (mThreadPool != null && info != null && cover != null) {
            fs_progress.setVisibility(View.VISIBLE);
            mThreadPool.getNext();
            refresh(title);
        }
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * The same 300 ms upward move is used whether the fragment is entering or leaving, because
     * enter is passed straight through.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        return MoveAnimation.create(MoveAnimation.UP, enter, 300);
    }

    /**
     * Rebinds every view to the current picture after the cursor has moved. It is static so other
     * classes can call it with a new title, or with null to keep the current one.
     */
    public static void refresh(CharSequence title) {
        Log.e("REFRESHFS", "TITLE: " + frag_fullscreen.title);
        // The title is stored only when desc exists, so a title passed before any view is created
        // is dropped.
        if (title != null) {
            if (desc != null) {
                frag_fullscreen.title = title;
                desc.setText(title);
            }
        }

        // Without views only the seen flag at the end is updated.
        if (mThreadPool != null && info != null && cover != null) {

            // Unlike onCreateView, this branch also hides the badge, because the view is reused
            // from picture to picture.
            boolean seen = SeenStore.isPicObjSeen(ThreadPoolAndBase.getShowing());
            Log.e("FS IS SEEN?", "SHOWING: " + ThreadPoolAndBase.getShowing().getId() + " IS SEEN? : " + seen);

                if (!seen) {
                    neu.setVisibility(View.VISIBLE);
                } else neu.setVisibility(View.INVISIBLE);
            if (ThreadPoolAndBase.getShowing().isVip()) {
                vip.setVisibility(View.VISIBLE);
            } else {
                vip.setVisibility(View.GONE);
            }

            // Same API 20 rule and URL building as in onCreateView.
            String version = "";
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                version = "/max480/";
            }

            // Uses MainActivity.acti and MainActivity.context instead of the fragment's context,
            // because this method is static.
            if (MainActivity.acti.getSharedPreferences("offline", Context.MODE_PRIVATE).getBoolean("offline", false)) {
                File picFolder = new File(Environment.getExternalStorageDirectory(), MainActivity.acti.getString(R.string.app_name) + "/.Offline/GeneralContent/");
                picFolder.mkdirs();
                File picture = new File(picFolder, ThreadPoolAndBase.getShowing().getPicName());
                Picasso.with(MainActivity.acti).load(picture).into(cover);

                Picasso.with(MainActivity.acti).load(picture).transform(new BlurTransformation(MainActivity.acti)).into(cover_big);
            } else {
                String url;
                if (MainActivity.acti.getSharedPreferences("plus", Context.MODE_PRIVATE).getBoolean("plus", false) && version.equals("")) {
                    url = ThreadPoolAndBase.getShowing().getUrl().concat("nobrand/").concat(ThreadPoolAndBase.getShowing().getPicName());
                } else {
                    url = ThreadPoolAndBase.getShowing().getUrl().concat(version).concat(ThreadPoolAndBase.getShowing().getPicName());
                }

                RequestCreator load = Picasso.with(MainActivity.context).load(url);
                if (ThreadPoolAndBase.getLanguage().equals("DE")) {
                    load.error(R.drawable.picview_error_de).into(cover);
                } else {
                    load.error(R.drawable.picview_error_en).into(cover);
                }
                // Unlike onCreateView, this blurred load has no callback, so stepping to another
                // picture does not request a new banner ad.
                Picasso.with(MainActivity.context).load(url).transform(new BlurTransformation(MainActivity.context)).into(cover_big);
            }
            info.setText(ThreadPoolAndBase.getShowing().getText());
            Log.w("IS PIC FAV:", " PIC ID " + mThreadPool.getShowing().getId() + " is FAV: " + FavoriteStore.isPicFavorite(mThreadPool.getShowing()));
            if (FavoriteStore.isPicFavorite(mThreadPool.getShowing())) {
                addToFav.setImageResource(R.drawable.fav_on);
            } else {
                addToFav.setImageResource(R.drawable.fav_off);
            }

            // next is hidden on the last item.
            if (ThreadPoolAndBase.contentList.size() <= ThreadPoolAndBase.contentListPosition + 1) {
                // With 10 items at position 9 the check is 10 <= 10, so next is hidden; at
                // position 8 it is 10 <= 9, so next shows.
                next.setVisibility(ImageView.INVISIBLE);
            } else {
                next.setVisibility(ImageView.VISIBLE);
            }

            // prev shows only past the first position, and never in a one-item list.
            if (ThreadPoolAndBase.contentListPosition > 0 && ThreadPoolAndBase.contentList.size() != 1) {
                prev.setVisibility(ImageView.VISIBLE);
            } else {
                prev.setVisibility(ImageView.INVISIBLE);
            }
            fs_progress.setVisibility(View.INVISIBLE);

            // The position number appears only while the top-50 or newcomer list is active.
            if ((ThreadPoolAndBase.contentList.equals(ThreadPoolAndBase.getTop50List())) || ThreadPoolAndBase.contentList.equals(ThreadPoolAndBase.getNewcomerList())) {
                Log.w("TOP 50", "top 50");

                count_text.setVisibility(View.VISIBLE);
                // Positions are zero-based, so the first item shows "1".
                int c = ThreadPoolAndBase.contentListPosition;
                count_text.setText("" + (c + 1));

                Animation fadeOut = AnimationUtils.loadAnimation(MainActivity.acti, R.anim.fade_out);
                count_text.startAnimation(fadeOut);
                fadeOut.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        count_text.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

            }
        }

        // Runs outside the view checks, so the picture is marked seen even when no view exists
        // yet.
        SeenStore.setPicObjSeen(mThreadPool.getShowing());
    }

    /**
     * Also serves as the point where the online save finishes, so it starts by restoring the
     * progress bar and save button. The dialog appears only while the activity preference
     * "SAVE_DIA" is true, which is the default; otherwise a success toast is shown.
     */
    public static void showSaveDialog(final File externalFile) {
        fs_progress.setVisibility(View.INVISIBLE);
        save.setEnabled(true);
        final SharedPreferences sp = MainActivity.acti.getPreferences(Context.MODE_PRIVATE);
        if (sp.getBoolean("SAVE_DIA", true)) {
            try {
                final Dialog dialog = new Dialog(MainActivity.acti);
                View view = MainActivity.inflater.inflate(R.layout.dia_saved, null, false);
                TextView close = (TextView) view.findViewById(R.id.dia_close);
                LinearLayout wrap = (LinearLayout) view.findViewById(R.id.dia_save_wrap);
                TextView clic = (TextView) view.findViewById(R.id.dia_saved_small);
                // Offers the saved file to "set as" handlers through ACTION_ATTACH_DATA, using a
                // file uri and request code 200.
                clic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Offers the saved file to "set as" handlers through ACTION_ATTACH_DATA.
                        Uri targetUri = Uri.fromFile(externalFile);
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(targetUri, "image/jpg");
                        intent.putExtra("mimeType", "image/jpg");
                        MainActivity.acti.startActivityForResult(Intent.createChooser(intent, MainActivity.context.getString(R.string.set_as)), 200);
                    }
                });

                TextView clicC = (TextView) view.findViewById(R.id.dia_saved_big);
                clicC.setTypeface(DesignStore.getTypeFaces(MainActivity.context, "cookie"));

                // The opt-out is saved only when the dialog is closed with the close button while
                // the box is ticked; dismissing it any other way keeps "SAVE_DIA" true.
                final CheckBox check = (CheckBox) view.findViewById(R.id.dia_check);
                close.setOnClickListener(new View.OnClickListener() {
                    @Override

                    public void onClick(View v) {
                        if (check.isChecked()) {
                            sp.edit().putBoolean("SAVE_DIA", false).apply();
                        }
                        dialog.dismiss();
                    }
                });

                // The whole row toggles the checkbox, not just the box itself.
                wrap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (check.isChecked()) check.setChecked(false);
                        else check.setChecked(true);
                    }
                });

                dialog.setContentView(view);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                e.printStackTrace();
                // Restart the app through the splash screen shortly after exiting
                Intent mStartActivity = new Intent(MainActivity.acti, Splashscreen.class);
                // The "offline" extra goes to the splash screen started by the alarm.
                mStartActivity.putExtra("offline", true);
                // FLAG_CANCEL_CURRENT replaces any earlier pending intent with this id, so
                // repeated failures schedule only one restart.
                int mPendingIntentId = 123456;
                PendingIntent mPendingIntent = PendingIntent.getActivity(MainActivity.acti, mPendingIntentId, mStartActivity,
                        PendingIntent.FLAG_CANCEL_CURRENT);
                AlarmManager mgr = (AlarmManager) MainActivity.acti.getSystemService(Context.ALARM_SERVICE);
                // The restart is scheduled 100 ms ahead on the wall clock before the process
                // exits.
                mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                System.exit(0);
            }

        } else
            Toast.makeText(MainActivity.context, MainActivity.acti.getString(R.string.succeed_downloaded), Toast.LENGTH_SHORT).show();
    }

    /**
     * Stores the list in the static ContentList field.
     */
    public static void setContentList(ArrayList<PicObject> list) {
        ContentList = list;
    }
}
