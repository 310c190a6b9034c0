/*
 * Robolectric tests for the screen that lists saved links of one kind and offers options for each
 * row. Each test first saves links through the create screens, then opens the list from a
 * main-screen button. Rows are found by ListView child position, so favourites() waits until the
 * expected number of rows is laid out before anything reads them. Options are picked by index, so
 * the tests fix the order of each kind's option list, and StubServer is switched to fail channel
 * lookups and read back for promotion credits.
 */
package com.melrirel.ytvu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

public class MyUrlsTest extends AppTest {
    /**
     * Saved by every video test; its id names the promotion credit and the saved thumbnail.
     */
    private static final String VIDEO = "https://www.youtube.com/watch?v=stubVideo01";
    private static final String PLAYLIST_ID = "PLstubPlaylistNumber00000000000001";

    /** Opens the favourites of a main-screen button once its rows are laid out. */
    private static MyUrls favourites(int button, int rows) throws Exception {
        MyUrls activity = open(launch(), button, MyUrls.class);
        ListView list = activity.findViewById(R.id.lvUrls);
        // getChildCount counts only laid-out rows, so this holds every read back until the list
        // shows exactly that many.
        await(() -> list.getChildCount() == rows);
        return activity;
    }

    private static View row(MyUrls activity, int position) {
        // Child position equals adapter position only while the list is unscrolled, which holds
        // for the few rows used here.
        return ((ListView) activity.findViewById(R.id.lvUrls)).getChildAt(position);
    }

    private static String title(MyUrls activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.url_title)).getText().toString();
    }

    private static void awaitThumbnail(MyUrls activity, int position) throws Exception {
        ImageView thumbnail = row(activity, position).findViewById(R.id.userVideoThumbImageView1);
        // The bitmap appears after the row's text, so it is awaited on its own.
        await(() -> thumbnail.getDrawable() instanceof BitmapDrawable);
    }

    /** Taps a row and clicks a choice of its options. */
    private static void choice(MyUrls activity, int position, int item) {
        ListView list = activity.findViewById(R.id.lvUrls);
        // The row view, its position and the position again as id go to the list's item-click
        // listener.
        list.performItemClick(row(activity, position), position, position);
        choose(item);
    }

    private static File thumbnailFile(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Thumbnails/" + name + ".png");
    }

    @Test
    public void savedVideosListWithTitlesAndThumbnails() throws Exception {
        create(R.id.btnCreate, CreateUrl.class, VIDEO, null);
        // A second video whose row shows its own link instead of a title.
        create(R.id.btnCreate, CreateUrl.class, "https://youtu.be/unknownVid1", null);
        MyUrls activity = favourites(R.id.btnMyUrls, 2);
        assertEquals("My Favourite Videos", activity.getTitle().toString());
        assertEquals("Learning Guitar in Ten Minutes", title(activity, 0));
        assertEquals("https://youtu.be/unknownVid1", title(activity, 1));
        // The row's second line is the short link, ending in the video id.
        assertEquals("https://videolinks.example/stubVideo01",
                ((TextView) row(activity, 0).findViewById(R.id.short_url)).getText().toString());
        awaitThumbnail(activity, 0);
        awaitThumbnail(activity, 1);
    }

    @Test
    public void savedChannelsPlaylistsAndUsersListWithTheirTitles() throws Exception {
        create(R.id.btnCreate2, CreateUrl2.class, "https://www.youtube.com/channel/UCstubChannelNumber00001", null);
        create(R.id.btnCreate13, CreateUrl5.class, "https://www.youtube.com/channel/UCstubChannelNumber00002", "city-cycling");
        create(R.id.btnCreate3, CreateUrl3.class, "https://www.youtube.com/playlist?list=" + PLAYLIST_ID, null);
        create(R.id.btnCreate4, CreateUrl4.class, "https://www.youtube.com/user/GardenFan", null);
        // Typed with a trailing space, which the create screen trims but saves.
        String typedChannel = "https://www.youtube.com/channel/UCstubChannelNumber00003 ";
        CreateUrl2 typed = open(launch(), R.id.btnCreate2, CreateUrl2.class);
        type(typed, R.id.etURL, typedChannel);
        typed.findViewById(R.id.btnShorten).performClick();
        // The save has finished once the progress dialog closes; only then is the list opened.
        await(() -> !typed.progressDialog.isShowing());

        // Rows come in save order: the first channel, the CreateUrl5 channel, then the typed one,
        // listed by its saved text with the trailing space included.
        MyUrls channels = favourites(R.id.btnMyUrls2, 3);
        assertEquals("Garden Workshop", title(channels, 0));
        assertEquals("City Cycling", title(channels, 1));
        assertEquals(typedChannel, title(channels, 2));
        awaitThumbnail(channels, 1);
        // With channel lookups failing, the reopened list shows the saved link, so a channel's
        // title is looked up on each opening, not stored.
        StubServer.channelLookupDown = true;
        channels = favourites(R.id.btnMyUrls2, 3);
        assertEquals("https://www.youtube.com/channel/UCstubChannelNumber00001", title(channels, 0));
        // Playlists still get their title and thumbnail with channel lookups down.
        MyUrls playlists = favourites(R.id.btnMyUrls3, 1);
        assertEquals("Evening Piano Pieces", title(playlists, 0));
        awaitThumbnail(playlists, 0);
        MyUrls users = favourites(R.id.btnMyUrls4, 1);
        assertEquals("https://www.youtube.com/user/GardenFan", title(users, 0));
    }

    @Test
    public void noSavedRowsSaysSoAndCloses() {
        // With nothing saved, the screen toasts and finishes instead of showing an empty list.
        MyUrls activity = open(launch(), R.id.btnMyUrls3, MyUrls.class);
        assertEquals("No saved Tube playlists", toast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void videoOptionsPromoteOpenCopyShareSaveAndDelete() throws Exception {
        create(R.id.btnCreate, CreateUrl.class, VIDEO, null);
        String shortUrl = "https://videolinks.example/stubVideo01";
        MyUrls activity = favourites(R.id.btnMyUrls, 1);
        awaitThumbnail(activity, 0);

        // Option 0 promotes; an amount far above the balance is refused, and the later balance of
        // 15 shows nothing was spent.
        choice(activity, 0, 0);
        promote("99999999999");
        assertEquals("Not Enough Coins!", toast());
        choice(activity, 0, 0);
        // Five views cost five coins, 20 − 5 = 15, and the server holds a credit of 30. The first
        // argument of credit is the link kind: 1 for videos, 2 for channels and 3 for playlists,
        // as in the favourites buttons' type extras.
        promote("5");
        assertEquals("Your video has been promoted with 5 views!", toast());
        assertEquals(15, coins());
        assertEquals(Integer.valueOf(30), StubServer.credit(1, "stubVideo01"));

        // Option 1 opens the video in the app, which only toasts until installYouTubeApp() lets
        // the app-scheme intent start.
        choice(activity, 0, 1);
        assertEquals("Could not open Tube app because it is not installed.", toast());
        installYouTubeApp();
        choice(activity, 0, 1);
        assertEquals("vnd.youtube://stubVideo01", started(activity).getDataString());
        // Options 2 to 4 open, copy and share the short link.
        choice(activity, 0, 2);
        assertEquals(shortUrl, started(activity).getDataString());
        choice(activity, 0, 3);
        assertEquals(shortUrl, clipboard());
        choice(activity, 0, 4);
        assertEquals(shortUrl, started(activity).getStringExtra(Intent.EXTRA_TEXT));

        // Without storage permission, option 5 toasts and starts the permission request instead of
        // saving.
        choice(activity, 0, 5);
        assertEquals("Please Grant Permissions and try again", toast());
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started(activity).getAction());
        // After granting, the thumbnail is a non-empty PNG named by the video id.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        choice(activity, 0, 5);
        assertEquals("Thumbnail saved to Gallery", toast());
        assertTrue(thumbnailFile("stubVideo01").length() > 0);

        // Option 7 starts nothing and leaves the row in place for option 6.
        choice(activity, 0, 7);
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Option 6 deletes the link: the list empties and the url table has no rows.
        choice(activity, 0, 6);
        assertEquals(0, ((ListView) activity.findViewById(R.id.lvUrls)).getAdapter().getCount());
        assertEquals("0", query("SELECT count(*) FROM url"));
    }

    @Test
    public void playlistChannelAndUserOptions() throws Exception {
        create(R.id.btnCreate3, CreateUrl3.class, "https://www.youtube.com/playlist?list=" + PLAYLIST_ID, null);
        create(R.id.btnCreate13, CreateUrl5.class, "https://www.youtube.com/channel/UCstubChannelNumber00002", "city-cycling");
        create(R.id.btnCreate4, CreateUrl4.class, "https://www.youtube.com/user/GardenFan", null);
        // Granted up front so the playlist's save option writes without asking first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        MyUrls playlists = favourites(R.id.btnMyUrls3, 1);
        awaitThumbnail(playlists, 0);
        // Same refusal and credit of 30 as for videos, under kind 3.
        choice(playlists, 0, 0);
        promote("99999999999");
        assertEquals("Not Enough Coins!", toast());
        choice(playlists, 0, 0);
        promote("5");
        assertEquals("Your playlist has been promoted with 5 views!", toast());
        assertEquals(Integer.valueOf(30), StubServer.credit(3, PLAYLIST_ID));
        // For playlists, saving is option 4, and the file is named by the playlist id.
        choice(playlists, 0, 4);
        assertEquals("Thumbnail saved to Gallery", toast());
        assertTrue(thumbnailFile(PLAYLIST_ID).length() > 0);
        // Option 1 opens the playlist's short link.
        choice(playlists, 0, 1);
        assertEquals("https://shorturl.example/p/" + PLAYLIST_ID, started(playlists).getDataString());

        MyUrls channels = favourites(R.id.btnMyUrls2, 1);
        // The toast names the kind custom_channel while the credit is kept under kind 2; two
        // promotions of 5 leave 20 − 10 = 10 coins.
        choice(channels, 0, 0);
        promote("5");
        assertEquals("Your custom_channel has been promoted with 5 views!", toast());
        assertEquals(Integer.valueOf(30), StubServer.credit(2, "UCstubChannelNumber00002"));
        assertEquals(10, coins());

        MyUrls users = favourites(R.id.btnMyUrls4, 1);
        // User rows cannot be promoted and have no thumbnail, so options 0 and 4 only toast.
        choice(users, 0, 0);
        assertEquals("User urls cannot be promoted.", toast());
        choice(users, 0, 4);
        assertEquals("Thumbnail not available for users", toast());
        // Options 2 and 3 copy and share the user's short link.
        choice(users, 0, 2);
        assertEquals("https://yt.vu/u/GardenFan", clipboard());
        choice(users, 0, 3);
        assertEquals("https://yt.vu/u/GardenFan", started(users).getStringExtra(Intent.EXTRA_TEXT));
        // Option 5 deletes the user row: three links were saved and two remain, and no thumbnail
        // is written under the link's name.
        choice(users, 0, 5);
        assertFalse(thumbnailFile("https://yt.vu/u/GardenFan").exists());
        assertEquals("2", query("SELECT count(*) FROM url"));
    }
}
