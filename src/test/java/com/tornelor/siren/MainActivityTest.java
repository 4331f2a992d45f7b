/*
 * Robolectric tests that open MainActivity through the package's launcher intent and drive it as a
 * user would: tapping the siren button, choosing options menu items, answering the info dialog,
 * and moving the activity through pause, stop, restart and resume. Each test gets a fresh activity
 * from launch, then checks the result through the views, toasts, dialogs and started intents, and
 * reads the private media player field by reflection to see its shadow state.
 */
package com.tornelor.siren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.Menu;
import android.widget.ImageButton;
import android.widget.ImageView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The app's features, each started from MainActivity as the launcher intent opens it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept after setup so lifecycle tests can keep driving the same activity through pause, stop,
     * restart and resume.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private ImageButton button;

    @Before
    public void launch() {
        Context context = RuntimeEnvironment.getApplication();
        // The device's decoder would supply this: the siren's length, ready at once.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource("android.resource://com.tornelor.siren/" + R.raw.siren),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage("com.tornelor.siren");
        // Fails if the manifest's launcher entry points anywhere but MainActivity.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and makes the view visible, so each test
        // begins on a shown, resumed screen.
        controller = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        activity = controller.get();
        button = activity.findViewById(R.id.btn_siren);
    }

    private MediaPlayer player() {
        // Goes through the private field because the activity exposes no getter; the stop tests
        // expect it to be null afterwards.
        return ReflectionHelpers.getField(activity, "mMediaPlayer");
    }

    private Menu optionsMenu() {
        Menu menu = new RoboMenu(activity);
        // onCreateOptionsMenu must return true or the menu would never be shown.
        assertTrue(activity.onCreateOptionsMenu(menu));
        return menu;
    }

    private static int shownResId(ImageView view) {
        // Compares the resource the drawable was loaded from, which tells which siren image is
        // showing.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launchShowsSirenOffAtFullBrightness() {
        assertEquals(R.drawable.siren_n, shownResId(button));
        assertNotNull(activity.findViewById(R.id.brightness_Image));
        // A zero delta demands exactly full brightness.
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0f);
    }

    @Test
    public void tapsPlayPauseAndPlayAgain() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Starts the volume at 1 so the later check proves the tap raised it to the maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);

        button.performClick();
        MediaPlayer first = player();
        assertEquals("play started", ShadowToast.getTextOfLatestToast());
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC),
                audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(first.isPlaying());
        assertTrue(first.isLooping());
        assertEquals(R.drawable.siren_f, shownResId(button));

        // A second tap pauses rather than releases, so the same player stays in PAUSED.
        button.performClick();
        assertEquals("play stopped", ShadowToast.getTextOfLatestToast());
        assertEquals(State.PAUSED, shadowOf(first).getState());
        assertEquals(R.drawable.siren_n, shownResId(button));

        // A tap after a pause does not resume the old player: it ends up in END and a new one
        // plays.
        button.performClick();
        assertNotSame(first, player());
        assertEquals(State.END, shadowOf(first).getState());
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.siren_f, shownResId(button));
    }

    @Test
    public void lightItemShowsLight() {
        Menu menu = optionsMenu();
        assertNotNull(menu.findItem(R.id.menu2));
        assertNotNull(menu.findItem(R.id.menu3));
        // Returning true marks the item as handled.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.menu1)));
        assertEquals(R.drawable.light, shownResId(activity.mbrightness_Image));
    }

    @Test
    public void infoItemOpensDialogWithStoreLink() {
        Menu menu = optionsMenu();
        activity.onOptionsItemSelected(menu.findItem(R.id.menu2));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Dialog id 0 is the one onCreateDialog builds.
        assertEquals(Integer.valueOf(0), shadowOf(activity).getLastShownDialogId());
        assertEquals("Siren", shadowOf(dialog).getTitle().toString());
        assertEquals(R.drawable.icon, shadowOf(dialog).getIconId());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the main looper lets the posted click handling start the store activity before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://search?q=com.tornelor.siren", store.getDataString());
    }

    @Test
    public void otherDialogIdGivesNoDialog() {
        // Any id other than 0 gives null, so no dialog is shown.
        assertNull(activity.onCreateDialog(1));
    }

    @Test
    public void exitItemFinishes() {
        Menu menu = optionsMenu();
        activity.onOptionsItemSelected(menu.findItem(R.id.menu3));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stoppingWhilePlayingStopsSirenAndFinishes() {
        button.performClick();
        MediaPlayer playing = player();
        // Pause comes before stop, as on a device; stopping while playing releases the player and
        // finishes the activity.
        controller.pause().stop();
        assertEquals(State.END, shadowOf(playing).getState());
        assertNull(player());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stoppingPausedSirenDropsItAndStaysPlayable() {
        button.performClick();
        button.performClick();
        // Stopping with the siren paused drops the player but keeps the activity alive.
        controller.pause().stop();
        assertNull(player());
        assertFalse(activity.isFinishing());

        // After restart and resume, a tap builds a new player, since the old one was dropped.
        controller.restart().resume();
        button.performClick();
        assertTrue(player().isPlaying());
        assertEquals(R.drawable.siren_f, shownResId(button));
    }
}
