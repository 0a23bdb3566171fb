/*
 * Robolectric tests that drive the app through its launcher entry and check what a user sees. The
 * activity is launched from the launcher intent, and work posted to the main looper is run by
 * idling it. Preferences, services and alarms are inspected through Robolectric shadows. The
 * activity's service start requests are only recorded, so a test runs the requested service itself
 * with runStartedService. RainyService keeps its player in a static field, so each test clears it
 * first.
 */
package anti.rain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import anti.rain.RainyActivity.SOUND_TYPE;
import anti.rain.util.IabResult;
import anti.rain.util.Purchase;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class RainyAppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each launch(). A second launch replaces it, so pause, stop and destroy act on the
     * last activity launched.
     */
    private ActivityController<RainyActivity> controller;

    @Before
    public void freshProcess() {
        // Static state lives as long as the JVM, so without this reset a player from an earlier
        // test would leak into the next one.
        RainyService.sMediaPlayer = null;
        // The phone's decoder: every source plays for a second.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Starts the app as the launcher does; the main thread then runs what is posted to it. */
    @SuppressWarnings("unchecked")
    private RainyActivity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage("anti.rain");
        // Taking the class from the manifest's launcher entry also checks that RainyActivity is
        // the app's launcher.
        Class<RainyActivity> activity = (Class<RainyActivity>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(activity, intent).setup();
        // setup() runs create, start and resume. Idling then delivers the billing setup and
        // inventory answers that IabHelper posts to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    private static ListView list(RainyActivity activity) {
        return activity.findViewById(R.id.list);
    }

    private static boolean locked(RainyActivity activity, int row) {
        ListView list = list(activity);
        // Builds a fresh row view from the adapter, so the check reflects the adapter's current
        // state rather than a recycled view.
        ImageView lock = list.getAdapter().getView(row, null, list).findViewById(R.id.lock);
        // An unlocked row has no lock image, so a null drawable means the row is open.
        return lock.getDrawable() != null;
    }

    private static void tap(RainyActivity activity, int row) {
        // No row view is passed; the position and the id are both the row index.
        list(activity).performItemClick(null, row, row);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String label(RainyActivity activity) {
        return ((TextView) activity.findViewById(R.id.current_sound)).getText().toString();
    }

    private static int shown(RainyActivity activity, int viewId) {
        // The resource id the shown drawable was decoded from, so tests can compare it with
        // R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(viewId)).getDrawable()).getCreatedFromResId();
    }

    private SharedPreferences prefs(String name) {
        return app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Runs the service that the activity last asked for, as the system would. */
    private ServiceController<RainyService> runStartedService(RainyActivity activity) {
        Intent started = shadowOf(activity).getNextStartedService();
        // Consumes the recorded start intent, so a later getNextStartedService returns the one
        // after it. The flags are 0 and the startId is 1.
        return Robolectric.buildService(RainyService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void launcherOpensMainScreenAndShowsInterstitialAfter2500ms() throws Exception {
        RainyActivity activity = launch();
        assertEquals(12, list(activity).getAdapter().getCount());
        for (int row = 0; row < 12; row++) {
            // Rows 0 to 4 are free, and rows 5 to 11 carry a lock.
            assertEquals("row " + row, row >= 5, locked(activity, row));
        }
        assertEquals("Classic Rainy Day", label(activity));
        assertEquals(R.drawable.rainy2, shown(activity, R.id.imageView));
        assertEquals(R.drawable.play4, shown(activity, R.id.playBtn));

        assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
        // No ad is shown until 2500 ms pass on the main looper. After that delay, exactly one show
        // is logged.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        // The next ad was requested, so leaving the screen shows it.
        controller.pause().stop().destroy();
        assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void closingWithin2500msLeavesNoPendingAdFromTheClosedScreen() throws Exception {
        launch();
        // Leaving before the delay shows the already loaded ad once.
        controller.pause().stop().destroy();
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
        // Idling past 2500 ms adds no log, so destroying the activity removed the delayed show.
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
    }

    @Test
    public void inventoryRelocksRowsAndLockedTapChangesNothing() throws Exception {
        SharedPreferences.Editor editor = prefs("prefs").edit();
        // Marks sounds 1 to 7 as bought in the "prefs" file before the app starts.
        for (int n = 1; n <= 7; n++) {
            editor.putBoolean("sound" + n + "Purchased", true);
        }
        editor.commit();
        RainyActivity activity = launch();
        for (int n = 1; n <= 7; n++) {
            assertTrue(locked(activity, n + 4));
            // Default true can only read false if the key was rewritten to false, so the empty
            // inventory both relocked the rows and cleared the saved flags.
            assertFalse(prefs("prefs").getBoolean("sound" + n + "Purchased", true));
        }

        // Row 7 is locked, so tapping it must leave the current sound unchanged.
        tap(activity, 7);
        assertTrue(locked(activity, 7));
        assertEquals("Classic Rainy Day", label(activity));
    }

    @Test
    public void purchaseOfSku3UnlocksOceanThunderstorm() throws Exception {
        RainyActivity activity = launch();
        // Calls the listener directly with a successful result, because IabHelper's purchase flow
        // answers only with failure. Sound n maps to row n + 4, so SKU "3" opens row 7 and no
        // other row.
        activity.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, null), new Purchase("3"));
        assertFalse(locked(activity, 7));
        assertTrue(locked(activity, 6));
        assertTrue(prefs("prefs").getBoolean("sound3Purchased", false));

        tap(activity, 7);
        assertEquals("Ocean Thunderstorm", label(activity));
    }

    @Test
    public void chosenSoundIsSavedAndRestartsPlayback() throws Exception {
        RainyActivity activity = launch();
        tap(activity, 1);
        assertEquals("White Noise", label(activity));
        // The choice is saved as an enum ordinal under SELECTED_SOUND, in the preferences file
        // named after the activity class.
        assertEquals(SOUND_TYPE.WHITE_NOISE.ordinal(),
                prefs(RainyActivity.class.getName()).getInt(RainyActivity.SELECTED_SOUND, -1));
        // A second launch restores the saved choice.
        assertEquals("White Noise", label(launch()));

        activity.findViewById(R.id.playBtn).performClick();
        // The service is started first, so the sound change below happens while playing.
        runStartedService(activity);
        tap(activity, 2);
        // While playing, a new choice stops the service and then starts it again with the new
        // SOUND_TYPE as the SOUND_EXTRA.
        assertEquals(RainyService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(SOUND_TYPE.BROWN_NOISE,
                shadowOf(activity).getNextStartedService().getSerializableExtra(RainyActivity.SOUND_EXTRA));
    }

    @Test
    public void playButtonPlaysChosenSoundAndStopsIt() throws Exception {
        // The phone's file descriptors, told apart by where a sound starts in the apk.
        DataSource.setFileDescriptorTransform((fd, offset) -> "offset " + offset);
        RainyActivity activity = launch();
        activity.findViewById(R.id.playBtn).performClick();
        // The button switches to the pause image as soon as it is clicked, before the service has
        // run.
        assertEquals(R.drawable.pause1, shown(activity, R.id.playBtn));
        ServiceController<RainyService> service = runStartedService(activity);
        MediaPlayer player = RainyService.sMediaPlayer;
        // The default sound plays from the rain4 raw resource and loops.
        assertEquals(R.raw.rain4, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());

        Intent ocean = new Intent(app, RainyService.class).putExtra(RainyActivity.SOUND_EXTRA, SOUND_TYPE.OCEAN_THUNDERSTORM);
        // A second start command to the running service, with startId 2.
        service.withIntent(ocean).startCommand(0, 2);
        // The existing player is reused rather than replaced.
        assertSame(player, RainyService.sMediaPlayer);
        AssetFileDescriptor afd = app.getResources().openRawResourceFd(R.raw.ocean);
        // The new source is the ocean asset's descriptor, offset and length.
        assertEquals(DataSource.toDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength()),
                shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());

        activity.findViewById(R.id.playBtn).performClick();
        assertEquals(R.drawable.play4, shown(activity, R.id.playBtn));
        assertEquals(RainyService.class.getName(),
                shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        // Destroying the service stops the player.
        service.destroy();
        assertFalse(player.isPlaying());
    }

    @Test
    public void cycleMovesToNextBackgroundWrapsAndIsRemembered() throws Exception {
        RainyActivity activity = launch();
        shadowOf(activity).clickMenuItem(R.id.cycle);
        // The default background rainy2 becomes rainy3.
        assertEquals(R.drawable.rainy3, shown(activity, R.id.imageView));
        for (int i = 0; i < 4; i++) {
            shadowOf(activity).clickMenuItem(R.id.cycle);
        }
        // Four more presses reach rainy7.
        assertEquals(R.drawable.rainy7, shown(activity, R.id.imageView));
        shadowOf(activity).clickMenuItem(R.id.cycle);
        // The press after rainy7 wraps to rainy1.
        assertEquals(R.drawable.rainy1, shown(activity, R.id.imageView));
        // A fresh launch keeps the last chosen background.
        assertEquals(R.drawable.rainy1, shown(launch(), R.id.imageView));
    }

    private List<ScheduledAlarm> alarms() {
        // Alarms stay listed after they are sent, so later loops see the same two.
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    private Dialog openSleepDialog(RainyActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.sleep);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void sleepDialogSetsTwoAlarmsOrCancels() throws Exception {
        RainyActivity activity = launch();
        Dialog dialog = openSleepDialog(activity);
        NumberPicker picker = dialog.findViewById(R.id.number_picker);
        assertEquals(1, picker.getMinValue());
        // The picker allows 1 to 1500 minutes and starts at 5.
        assertEquals(1500, picker.getMaxValue());
        assertEquals(5, picker.getValue());
        dialog.findViewById(R.id.cancel).performClick();
        assertFalse(dialog.isShowing());
        // Cancel closes the dialog and schedules nothing.
        assertTrue(alarms().isEmpty());

        dialog = openSleepDialog(activity);
        ((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(7);
        // 7 minutes is 7 × 60000 = 420000 ms from now. Both alarms must fire at exactly this time.
        long at = System.currentTimeMillis() + 7 * 60000;
        dialog.findViewById(R.id.set).performClick();
        assertEquals(2, alarms().size());
        boolean action = false, receiver = false;
        for (ScheduledAlarm alarm : alarms()) {
            assertEquals(at, alarm.triggerAtTime);
            Intent sent = shadowOf(alarm.operation).getSavedIntent();
            action |= RainyActivity.ACTION_NAME.equals(sent.getAction());
            // One alarm broadcasts ACTION_NAME, and the other is aimed straight at RainyReceiver.
            receiver |= sent.getComponent() != null && sent.getComponent().getClassName().equals(RainyReceiver.class.getName());
        }
        assertTrue(action && receiver);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(" 7 minutes"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void firedAlarmsStopPlaybackOnlyWhilePlaying() throws Exception {
        RainyActivity activity = launch();
        activity.findViewById(R.id.playBtn).performClick();
        ServiceController<RainyService> service = runStartedService(activity);
        // Sets alarms for the default 5 minutes.
        openSleepDialog(activity).findViewById(R.id.set).performClick();
        // Clears the confirmation toast, so only toasts raised by the alarms are counted.
        ShadowToast.reset();

        for (ScheduledAlarm alarm : alarms()) {
            alarm.operation.send();
        }
        // Delivers the sent broadcasts to their receivers.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(RainyService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.sleep_time), ShadowToast.getTextOfLatestToast());
        // The activity's button goes back to the play image.
        assertEquals(R.drawable.play4, shown(activity, R.id.playBtn));

        service.destroy();
        ShadowToast.reset();
        for (ScheduledAlarm alarm : alarms()) {
            // Once the service is gone, only the explicit RainyReceiver alarm is sent.
            if (shadowOf(alarm.operation).getSavedIntent().getComponent() != null) {
                alarm.operation.send();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // No toast appears, so a fired alarm does nothing when nothing is playing.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
