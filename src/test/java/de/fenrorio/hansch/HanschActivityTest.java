/*
 * Robolectric tests that drive HanschActivity through its lifecycle and UI and check its sound
 * players, the looping beat, the saved start count, the store and feedback prompts, the sliding
 * menu strip, the volume icon and the about dialog. Before each test, every raw sound is
 * registered with ShadowMediaPlayer, and a create listener records each new player's shadow in the
 * order it was made. The tests then find players by their index in that list, so each assertion
 * depends on the order in which the activity creates its MediaPlayers.
 */
package de.fenrorio.hansch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.google.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HanschActivityTest {
    /**
     * Filled by the create listener, so index 0 is the first MediaPlayer the activity built during
     * the current test.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();

    @Before
    public void knowTheSounds() throws Exception {
        // Each public field of R.raw holds a sound's resource id; MediaInfo(500, 0) gives it a 500
        // ms duration and no preparation delay, so every raw sound can be set as a data source and
        // played.
        for (Field f : R.raw.class.getFields()) {
            ShadowMediaPlayer.addMediaInfo(source(f.getInt(null)), new ShadowMediaPlayer.MediaInfo(500, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    private static DataSource source(int id) {
        // The URI must match the form the activity uses for its data sources, or the registered
        // media info and the getDataSource comparisons would not match.
        return DataSource.toDataSource("android.resource://de.fenrorio.hansch/" + id);
    }

    private static HanschActivity start() {
        // setup() runs the activity through create, start, resume and making it visible, so views
        // and menus exist when the test starts.
        return Robolectric.buildActivity(HanschActivity.class).setup().get();
    }

    @Test
    public void startShowsNumberedSoundButtonsAndBanner() {
        HanschActivity activity = start();
        GridView grid = (GridView) activity.findViewById(R.id.grid);
        // The grid holds one button fewer than there are raw resources.
        assertEquals(R.raw.class.getFields().length - 1, grid.getAdapter().getCount());
        Button first = (Button) grid.getChildAt(0);
        // Labels count from 1, so position 0 shows "1".
        assertEquals("1", first.getText().toString());
        assertEquals(activity.font, first.getTypeface());
        assertEquals(activity.font, ((Button) activity.findViewById(R.id.btnBeats)).getTypeface());
        LinearLayout linAd = (LinearLayout) activity.findViewById(R.id.linAd);
        assertTrue(linAd.getChildAt(0) instanceof AdView);
    }

    @Test
    public void gridButtonPlaysTheSoundOfItsPositionWithItsOwnPlayer() {
        GridView grid = (GridView) start().findViewById(R.id.grid);
        grid.getChildAt(0).performClick();
        grid.getChildAt(0).performClick();
        grid.getChildAt(1).performClick();
        // Three clicks gave three players: each click builds a new MediaPlayer, even when the same
        // button is pressed again.
        assertEquals(3, players.size());
        assertEquals(source(R.raw.s01), players.get(0).getDataSource());
        assertEquals(source(R.raw.s01), players.get(1).getDataSource());
        assertEquals(source(R.raw.s02), players.get(2).getDataSource());
        assertEquals(State.STARTED, players.get(1).getState());
        // Completing the first player ends only that one, while the second player of the same
        // sound keeps playing.
        players.get(0).invokeCompletionListener();
        assertEquals(State.END, players.get(0).getState());
        assertEquals(State.STARTED, players.get(1).getState());
    }

    @Test
    public void beatsButtonLoopsTheBeatOnOffAndOnAgain() {
        HanschActivity activity = start();
        Button beats = (Button) activity.findViewById(R.id.btnBeats);
        beats.performClick();
        // The beat is the first player created, because no grid button was clicked before it.
        assertEquals(source(R.raw.s00_beat), players.get(0).getDataSource());
        assertTrue(activity.mpBeats.isLooping());
        assertEquals(State.STARTED, players.get(0).getState());
        assertEquals(activity.getString(R.string.btn_beats_on), beats.getText().toString());
        // The second click releases the player (END) rather than pausing it, so the third click
        // must build a second player.
        beats.performClick();
        assertEquals(State.END, players.get(0).getState());
        assertEquals(activity.getString(R.string.btn_beats_off), beats.getText().toString());
        beats.performClick();
        assertEquals(2, players.size());
        assertEquals(State.STARTED, players.get(1).getState());
    }

    @Test
    public void pauseReleasesARunningBeatAndSavesTheStartCount() {
        ActivityController<HanschActivity> controller = Robolectric.buildActivity(HanschActivity.class).setup();
        HanschActivity activity = controller.get();
        Button beats = (Button) activity.findViewById(R.id.btnBeats);
        beats.performClick();
        // Pausing releases the running beat, resets the button label and saves the start count,
        // which is 1 after one start.
        controller.pause();
        assertEquals(State.END, players.get(0).getState());
        assertEquals(activity.getString(R.string.btn_beats_off), beats.getText().toString());
        assertEquals(1, activity.getPreferences(Context.MODE_PRIVATE).getInt("startCount", 0));
        // A resume and pause with the beat off must leave the button able to start a fresh player
        // (index 1) and show the "on" label again.
        controller.resume().pause();
        beats.performClick();
        assertEquals(2, players.size());
        assertEquals(activity.getString(R.string.btn_beats_on), beats.getText().toString());
    }

    @Test
    public void rateButtonOpensTheStorePage() {
        HanschActivity activity = start();
        activity.findViewById(R.id.btnRate).performClick();
        assertStorePage(shadowOf(activity).getNextStartedActivity());
    }

    private static void assertStorePage(Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=de.fenrorio.hansch", intent.getDataString());
    }

    @Test
    public void feedbackAsksOnTheFifthStartOnly() {
        // Four activities are started and paused in turn, each pause saving the raised count to
        // the shared preferences, and none of them shows the dialog.
        for (int i = 1; i < 5; i++) {
            Robolectric.buildActivity(HanschActivity.class).setup().pause();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        ActivityController<HanschActivity> fifth = Robolectric.buildActivity(HanschActivity.class).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Dismissing from a dialog button goes through a posted message, so the main looper must
        // run before the dialog reports it is hidden.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(fifth.get()).getNextStartedActivity());

        // Writing 4 directly makes the next start count as the fifth again, whatever the unpaused
        // fifth activity left saved.
        fifth.get().getPreferences(Context.MODE_PRIVATE).edit().putInt("startCount", 4).commit();
        HanschActivity again = start();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertStorePage(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void menuItemAndMenuKeySlideTheStripOutAndIn() {
        HanschActivity activity = start();
        View linMenu = activity.findViewById(R.id.linMenu);
        ArrayList<View> found = new ArrayList<View>();
        // The hide item is found by its text in the window's views, because it appears there as a
        // clickable view.
        activity.getWindow().getDecorView().findViewsWithText(found,
                activity.getString(R.string.menu_hide), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The title flips at once while the strip stays visible; it turns GONE only after one
        // second of looper time lets the slide-out finish.
        assertEquals(activity.getString(R.string.menu_show), activity.menuToggleMenu.getTitle());
        assertEquals(View.VISIBLE, linMenu.getVisibility());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.GONE, linMenu.getVisibility());

        // The menu key toggles the same way back, and the strip is visible again after another
        // second.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        assertEquals(activity.getString(R.string.menu_hide), activity.menuToggleMenu.getTitle());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, linMenu.getVisibility());
    }

    @Test
    public void volumeIconFollowsTheMusicStreamAndMutedShowsOnMenuOnly() {
        HanschActivity activity = start();
        AudioManager audio = activity.audioManager;
        // The test relies on the music stream starting at 0, which makes the start show vol_0 and
        // the muted toast.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(R.drawable.vol_0, shadowOf(activity.menuVolume.getIcon()).getCreatedFromResId());
        assertEquals(activity.getString(R.string.muted), ShadowToast.getTextOfLatestToast());
        assertEquals(15, audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        // Each row gives the volume to set, the key to press and the expected icon; with a maximum
        // of 15, the rows 1 with down, 5 with up, 11 with up and 12 with up must show vol_0,
        // vol_1, vol_2 and vol_3.
        int[][] levels = {{1, KeyEvent.KEYCODE_VOLUME_DOWN, R.drawable.vol_0},
                {5, KeyEvent.KEYCODE_VOLUME_UP, R.drawable.vol_1},
                {11, KeyEvent.KEYCODE_VOLUME_UP, R.drawable.vol_2},
                {12, KeyEvent.KEYCODE_VOLUME_UP, R.drawable.vol_3}};
        for (int[] level : levels) {
            audio.setStreamVolume(AudioManager.STREAM_MUSIC, level[0], 0);
            activity.onKeyDown(level[1], new KeyEvent(KeyEvent.ACTION_DOWN, level[1]));
            assertEquals(level[2], shadowOf(activity.menuVolume.getIcon()).getCreatedFromResId());
        }
        // The key presses in the loop showed no toast, so only the muted toast from the start is
        // counted.
        assertEquals(1, ShadowToast.shownToastCount());
    }

    @Test
    public void homeOpensTheAboutDialog() {
        HanschActivity activity = start();
        // The home item opens the about dialog with its title and message from the string
        // resources.
        shadowOf(activity).clickMenuItem(android.R.id.home);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.about_title), shadowOf(dialog).getTitle().toString());
        assertEquals(activity.getString(R.string.about_message), shadowOf(dialog).getMessage().toString());
    }
}
