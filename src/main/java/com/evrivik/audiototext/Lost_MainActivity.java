/*
 * Start screen that loads a banner ad, checks in-app billing for an ad-removal purchase, and saves
 * output quality, conversion mode and language to shared preferences. onCreate wires every
 * control: each click or selection handler writes its preference key at once, and the saved values
 * are read back to set the first radio and spinner state. Billing runs as a chain: asynchronous
 * setup, then an inventory query, while the purchase flow's result comes back through
 * onActivityResult to the helper. Either path can set the removeAds flag, and that flag decides
 * whether notification conversion mode may be chosen.
 */
package com.evrivik.audiototext;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import helper.Lost_Languages;
import helper.Lost_Permission;
import helper.Lost_Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import util.Lost_IabHelper;
import util.Lost_IabResult;
import util.Lost_Inventory;
import util.Lost_Purchase;

/**
 * Start screen: stores quality, conversion mode and language choices in "myPref", runs billing
 * setup and loads ads.
 */
public class Lost_MainActivity extends Activity {


    private static final String ITALIAN_LANGUAGE = "italiano";
    /**
     * Kept as fields so each quality button's click handler can uncheck the other one.
     */
    RadioButton normalQuality, lowerQuality;
    SharedPreferences sharedPreferences;
    /**
     * Shared editor used by the inner listener classes; the lambdas in onCreate open their own
     * editors instead.
     */
    SharedPreferences.Editor editor;
    private RadioButton conversionViaDialog;
    private RadioButton conversionViaNotification;
    private InterstitialAd interstitialAd;


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.lost_start_layout);
        // Keeps the display on for as long as this activity's window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created here with its unit ID so that onResume, which always runs after onCreate, can
        // load it.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_interstitial_id));

        AdRequest adRequest = new AdRequest.Builder().build();
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(adRequest);

        // Every preference key on this screen lives in this one private file, so other screens
        // reading the same keys must open "myPref".
        this.sharedPreferences = getSharedPreferences(Lost_Util.SP_NAME, MODE_PRIVATE);
        this.editor = sharedPreferences.edit();

        final String base64EncodedPublicKey = getString(R.string.base64EncodePublicKey);

        findViewById(R.id.removeAdsButton).setOnClickListener(new Lost_MainActivityRemoveAdsClickListener(this));

        Button whatsAppButton = findViewById(R.id.wtsbtn);
        // Mutes the music stream, then launches the first of two package names that has a launch
        // intent; if neither has one, a toast is shown instead.
        whatsAppButton.setOnClickListener(view -> {
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // getSystemService can return null, so in that case the volume change is skipped and
            // the launch still goes ahead.
            if (audioManager != null) {
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
            }

            PackageManager packageManager = getPackageManager();
            Intent i = packageManager.getLaunchIntentForPackage("com.whatsapp");
            if (i != null) {
                startActivity(i);
            } else {

               Intent j = packageManager.getLaunchIntentForPackage("com.gbwhatsapp");
                if (j!= null){
                    startActivity(j);
                }else
                Toast.makeText(getApplicationContext(), "App Is Not Install", 2000).show();
            }
        });

        conversionViaDialog = findViewById(R.id.radiobutton3);
        // Dialog mode is always allowed and stores false under radiobuttonConversion.
        conversionViaDialog.setOnClickListener(view -> {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("radiobuttonConversion", false);
            editor.apply();
        });

        conversionViaNotification = findViewById(R.id.radiobutton4);
        // Notification mode is stored as true only when removeAds is already true; otherwise the
        // choice is reverted by checking the dialog button, and nothing is written.
        conversionViaNotification.setOnClickListener(view -> {
            boolean adsRemoved = sharedPreferences.getBoolean("removeAds", false);
            if (adsRemoved) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("radiobuttonConversion", true);
                editor.apply();
            } else {
                conversionViaDialog.setChecked(true);
            }
        });

        // Without the purchase, dialog mode is forced on at each start; with it, the first checked
        // state comes from the layout, because this screen never reads radiobuttonConversion back.
        if (!sharedPreferences.getBoolean("removeAds", false)) {
            conversionViaDialog.setChecked(true);
        }

        // Must be assigned before startSetup, because the setup callback and onRemoveAdsClick both
        // read mHelper.
        mHelper = new Lost_IabHelper(this, base64EncodedPublicKey);

        // Setup is asynchronous; the inventory is queried only on success, and if the query throws
        // because another async operation is running, the exception is printed, the query is
        // dropped and removeAds keeps its stored value.
        mHelper.startSetup(result -> {
            if (result.isSuccess()) {
                Log.d(TAG, "In-app Billing is set up OK");
                try {
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                } catch (Lost_IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            } else {
                Log.d(TAG, "Problem setting up In-app Billing: " + result);
            }
        });

        normalQuality = findViewById(R.id.radiobutton1);
        // Each quality button unchecks the other by hand so only one shows as checked, then stores
        // the format: wav for normal, mpeg3 for lower.
        normalQuality.setOnClickListener(view -> {
            lowerQuality.setChecked(false);
            normalQuality.setChecked(true);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("radiobuttonQuality", "wav");
            editor.apply();
        });

        lowerQuality = findViewById(R.id.radiobutton2);
        lowerQuality.setOnClickListener(view -> {
            normalQuality.setChecked(false);
            lowerQuality.setChecked(true);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("radiobuttonQuality", "mpeg3");
            editor.apply();
        });

        // The default wav means a first run shows normal quality; any stored value other than wav,
        // such as mpeg3, checks lower quality.
        String quality = sharedPreferences.getString("radiobuttonQuality", "wav");
        if (quality.equals("wav")) {
            lowerQuality.setChecked(false);
            normalQuality.setChecked(true);
        } else {
            normalQuality.setChecked(false);
            lowerQuality.setChecked(true);
        }


        Spinner spinner = findViewById(R.id.spinner);
        // Entries are the Lost_Languages names sorted alphabetically, so a spinner position maps
        // to a name through this list and not through enum order.
        final List<String> languageList = new ArrayList<>();
        for (Lost_Languages language : Lost_Languages.values()) {
            languageList.add(language.getLanguage());
        }
        Collections.sort(languageList);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_list_item_1, languageList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(dataAdapter);

        // An empty string means no language was ever saved; the device locale's display language
        // is then used if it maps to a listed entry, else English is stored and selected.
        String lastDisplayLanguage = sharedPreferences.getString("languageCode", "");
        if (lastDisplayLanguage.equals("")) {
            String displayLanguage = Locale.getDefault().getDisplayLanguage();

            SharedPreferences.Editor editor2 = sharedPreferences.edit();
            // The stored value is the display language, not the list entry; Lost_Util converts one
            // to the other, and the spinner index is found from the converted entry.
            if (languageList.contains(Lost_Util.getLanguageByDisplayLanguage(displayLanguage))) {
                editor2.putString("languageCode", displayLanguage);
                spinner.setSelection(languageList.indexOf(Lost_Util.getLanguageByDisplayLanguage(displayLanguage)));
            } else {
                editor2.putString("languageCode", "English");
                spinner.setSelection(languageList.indexOf("English"));
            }
            editor2.apply();
        } else {
            // A saved value is converted back to its list entry to find the position to select.
            spinner.setSelection(languageList.indexOf(Lost_Util.getLanguageByDisplayLanguage(lastDisplayLanguage)));
        }


        if (lastDisplayLanguage.equals(ITALIAN_LANGUAGE)) {

        }

        // Each selection converts the chosen entry back to a display language and saves it, so
        // languageCode keeps the same display-language form that the first-run branch writes.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String newDisplayLanguage = Lost_Util.getDisplayLanguageByLanguage(languageList.get(position));

                SharedPreferences.Editor editor2 = sharedPreferences.edit();
                editor2.putString("languageCode", newDisplayLanguage);
                editor2.apply();
                if (newDisplayLanguage.equals(ITALIAN_LANGUAGE)) {
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Permission requests run last, once views, billing and preferences are set up.
        requestPermissions();

    }

    /**
     * Target of Lost_MainActivityEmptyClickListener; its body does nothing.
     */
    final void onEmptyClick(View view) {  }

    /**
     * Starts the purchase for the remove_ads product under request code RC_REQUEST, and the
     * listener passed here receives the outcome. If another async billing call is running, the
     * exception is printed and the click is dropped.
     */
    final void onRemoveAdsClick(View view) {
        try {
            mHelper.launchPurchaseFlow(this, SKU_REMOVE_ADS, RC_REQUEST, mPurchaseFinishedListener, payload);
        } catch (Lost_IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }


    // In app purchase
    private static final String TAG = "IN-APP BILLING";
    private static final String SKU_REMOVE_ADS = "remove_ads";
    /**
     * Request code that marks the purchase flow's result when it returns through onActivityResult.
     */
    private static final int RC_REQUEST = 10001;
    private Lost_IabHelper mHelper;

    /**
     * Field initializers run before onCreate, so this listener exists by the time the setup
     * callback queries inventory. A found remove_ads purchase sets removeAds to true; nothing here
     * ever sets it to false, so a stored true stays.
     */
    private Lost_IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new Lost_IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(Lost_IabResult result, Lost_Inventory inventory) {
            if (inventory.hasPurchase(SKU_REMOVE_ADS)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("removeAds", true);
                editor.apply();
            }
        }
    };


    /**
     * A failed purchase is only logged; a successful remove_ads purchase sets removeAds to true,
     * which lets notification mode be chosen on the next click.
     */
    private Lost_IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new Lost_IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(Lost_IabResult result, Lost_Purchase purchase) {
            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                return;
            } else if (purchase.getSku().equals(SKU_REMOVE_ADS)) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("removeAds", true);
                editor.apply();
            }
        }
    };


    private String payload = "mypurchasetoken";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Returning true makes the inflated menu show.
        return true;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // pass on the activity result to the helper for handling
        if (mHelper != null && !mHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // dispose may throw; either exception is printed, and mHelper ends up null in every case,
        // so the null check in onActivityResult skips it afterwards.
        if (mHelper != null) {
            try {
                mHelper.dispose();
            } catch (Lost_IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
                mHelper = null;
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                mHelper = null;
            }
        }
        mHelper = null;
    }

    /**
     * Logs the setup result; unlike the lambda that onCreate passes to startSetup, it does not
     * query inventory.
     */
    class SetupFinishedListener implements Lost_IabHelper.OnIabSetupFinishedListener {
        @Override
        public void onIabSetupFinished(Lost_IabResult result) {

            if (result.isSuccess()) {
                Log.d(TAG, "In-app Billing is set up OK");
            } else {
                Log.d(TAG, "Problem setting up In-app Billing: " + result);
            }
        }
    }

    /**
     * Same entry-to-display-language mapping as the spinner listener in onCreate, but it writes
     * through the shared editor field.
     */
    class LanguageItemSelectedListener implements android.widget.AdapterView.OnItemSelectedListener {
        final List<String> languageList;

        LanguageItemSelectedListener(List<String> list) {
            super();
            languageList = list;
        }

        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            String newDisplayLanguage = Lost_Util.getDisplayLanguageByLanguage(languageList.get(position));
            editor.putString("languageCode", newDisplayLanguage);
            editor.apply();
        }

        public void onNothingSelected(AdapterView<?> adapterView) {
        }
    }

    /**
     * Writes mpeg3 under the key radiobutton, which differs from the radiobuttonQuality key that
     * onCreate reads.
     */
    class MpegClickListener implements View.OnClickListener {

        public void onClick(View v) {
            editor.putString("radiobutton", "mpeg3");
            editor.apply();
        }
    }

    /**
     * Counterpart to MpegClickListener, storing wav under the same radiobutton key.
     */
    class WavClickListener implements View.OnClickListener {
        public void onClick(View v) {
            editor.putString("radiobutton", "wav");
            editor.apply();
        }
    }

    /**
     * Shows a dialog inflated from dialog_youtube with one positive button handled by
     * OpenChannelClickListener.
     */
    class YoutubeClickListener implements View.OnClickListener {
        YoutubeClickListener() {
            super();
        }


        public void onClick(View v) {
            (new AlertDialog.Builder(Lost_MainActivity.this)).setView(R.layout.dialog_youtube).setPositiveButton("APRI IL CANALE YOUTUBE", new Lost_MainActivity.YoutubeClickListener.OpenChannelClickListener()).show();
        }

        class OpenChannelClickListener implements DialogInterface.OnClickListener {
            public void onClick(DialogInterface dialog, int which) {
                sharedPreferences.edit();
            }
        }

    }

    public void onPause() {
        super.onPause();

    }

    /**
     * Requests a new interstitial on every resume, including the first one after onCreate.
     */
    public void onResume() {
        super.onResume();
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Back opens Lost_StartActivity through a new intent; super is not called, so this activity is
     * not finished by the back press.
     */
    public void onBackPressed() {
        Intent i = new Intent(this, Lost_StartActivity.class);
        startActivity(i);
    }

    /**
     * Asks for write storage, read storage and internet access, in that order, on every creation.
     */
    private void requestPermissions() {
        Lost_Permission.requestWriteExternalStoragePermission(this);
        Lost_Permission.requestReadExternalStoragePermission(this);
        Lost_Permission.requestInternetPermission(this);
    }

}
