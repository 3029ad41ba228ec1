/*
 * Robolectric tests of the start screen, each opened the way the launcher opens it:
 * Lost_StartActivity runs, finishes and hands its intent on to Lost_MainActivity. They check that
 * quality, conversion mode and language are written to the Lost_Util.SP_NAME preferences and that
 * notification mode needs the removeAds flag. They also cover the share button, the purchase path
 * without a billing service, and the permission request and options menu. Preferences persist
 * within a test, so a second startFromLauncher reads what the first one stored.
 */
package com.evrivik.audiototext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Looper;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Spinner;

import helper.Lost_Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Lost_MainActivityTest {

    private SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(Lost_Util.SP_NAME, Context.MODE_PRIVATE);
    }

    /** Starts the start screen as the launcher does. */
    private Lost_MainActivity startFromLauncher() {
        // setup() runs onCreate, which starts the next screen and finishes. The started intent is
        // then taken from the shadow and used to build the start screen.
        Lost_StartActivity launcher = Robolectric.buildActivity(Lost_StartActivity.class).setup().get();
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Lost_MainActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(Lost_MainActivity.class, next).setup().get();
    }

    @Test
    public void launcherOpensStartScreenAndBackOpensLauncherAgain() {
        Lost_MainActivity activity = startFromLauncher();
        activity.onBackPressed();
        // Back from the start screen starts the launcher activity again.
        assertEquals(Lost_StartActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void lowerQualityIsStoredAndShownCheckedOnNextStart() {
        Lost_MainActivity activity = startFromLauncher();
        activity.findViewById(R.id.radiobutton2).performClick();
        // mpeg3 is the same string Lost_SpeechAsyncTask takes as its lower-quality parameter.
        assertEquals("mpeg3", preferences().getString("radiobuttonQuality", null));

        // A fresh start must read the stored value back rather than show the default choice.
        Lost_MainActivity again = startFromLauncher();
        assertTrue(((RadioButton) again.findViewById(R.id.radiobutton2)).isChecked());
        assertFalse(((RadioButton) again.findViewById(R.id.radiobutton1)).isChecked());
    }

    @Test
    public void notificationModeNeedsRemovedAds() {
        Lost_MainActivity activity = startFromLauncher();
        activity.findViewById(R.id.radiobutton4).performClick();
        // Without removeAds the choice falls back to radiobutton3 and nothing is stored.
        assertTrue(((RadioButton) activity.findViewById(R.id.radiobutton3)).isChecked());
        assertFalse(preferences().contains("radiobuttonConversion"));

        // The test starts behind the purchase.
        preferences().edit().putBoolean("removeAds", true).commit();
        // A new start picks up the flag set above.
        activity = startFromLauncher();
        activity.findViewById(R.id.radiobutton4).performClick();
        assertTrue(preferences().getBoolean("radiobuttonConversion", false));
    }

    @Test
    public void languageIsStoredAsDisplayLanguage() {
        Lost_MainActivity activity = startFromLauncher();
        // The display name of the language is stored, English for the default locale, rather than
        // a code.
        assertEquals("English", preferences().getString("languageCode", null));

        Spinner spinner = activity.findViewById(R.id.spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if ("Italiano".equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // The spinner reports its selection through a posted callback, so the looper is idled
        // before the preference is read. The value is stored lowercase even though the item reads
        // Italiano.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("italiano", preferences().getString("languageCode", null));
    }

    @Test
    public void whatsappButtonMutesMusicAndOpensWhatsappOrToasts() {
        Lost_MainActivity activity = startFromLauncher();
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The volume is set to 5 first, so the drop to 0 shows the button muted music.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.findViewById(R.id.wtsbtn).performClick();
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // With the messaging app absent, only the toast appears.
        assertEquals("App Is Not Install", ShadowToast.getTextOfLatestToast());

        ComponentName whatsapp = new ComponentName("com.whatsapp", "com.whatsapp.Main");
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        // Registering a launcher activity for com.whatsapp makes the second click start it.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsapp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsapp, launcher);
        activity.findViewById(R.id.wtsbtn).performClick();
        assertEquals("com.whatsapp", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void removeAdsWithoutBillingServiceStaysUnpaid() {
        Lost_MainActivity activity = startFromLauncher();
        activity.findViewById(R.id.removeAdsButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Without a billing service the purchase fails and is logged under IN-APP BILLING, and
        // removeAds must stay unset.
        assertTrue(ShadowLog.getLogsForTag("IN-APP BILLING").stream().anyMatch(log -> log.msg.startsWith("Error purchasing")));
        assertFalse(preferences().contains("removeAds"));
    }

    @Test
    public void permissionsAreAskedAndMenuInflates() {
        Lost_MainActivity activity = startFromLauncher();
        // Permissions are requested on start with no user action.
        assertNotNull(shadowOf(activity).getLastRequestedPermission());
        // A PopupMenu supplies a real Menu to inflate into. True means the menu is to be shown.
        assertTrue(activity.onCreateOptionsMenu(new PopupMenu(activity, null).getMenu()));
    }
}
