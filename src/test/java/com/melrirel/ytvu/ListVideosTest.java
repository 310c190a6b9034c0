/*
 * Drives the ListVideos screen for featured videos, channels and playlists. Each test seeds
 * entries with StubServer.addFeatured2(id, type, credit), using type 1 for videos, 2 for channels
 * and 3 for playlists. It opens the list from the main screen, waits for the expected first-page
 * count, and then reads rows through the list's child views and the screen's progressDialog,
 * videosList and loadMoreButton fields.
 */
package com.melrirel.ytvu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;

import stubserver.StubServer;

public class ListVideosTest extends AppTest {
    private static final String CHANNEL_ID = "UCstubChannelNumber00001";
    private static final String PLAYLIST_ID = "PLstubPlaylistNumber00000000000001";

    /** Opens a featured list from the main screen once its first page is shown. */
    private static ListVideos featured(int button, int items) throws Exception {
        ListVideos activity = open(launch(), button, ListVideos.class);
        // Waiting on the item count as well as the dialog keeps a test from reading a half-filled
        // list. The list must also have child views, because text, thumbnail and tap read from
        // them.
        await(() -> !activity.progressDialog.isShowing() && activity.videosList.getChildCount() > 0
                && activity.videosList.getAdapter().getCount() == items);
        return activity;
    }

    private static String text(ListVideos activity, int position, int view) {
        // getChildAt indexes visible rows, which match positions only while the list is scrolled
        // to the top, as it is in these tests.
        return ((TextView) activity.videosList.getChildAt(position).findViewById(view)).getText().toString();
    }

    private static ImageView thumbnail(ListVideos activity, int position) {
        return activity.videosList.getChildAt(position).findViewById(R.id.video_thumb);
    }

    private static void tap(ListVideos activity, int position) {
        // performItemClick calls the list's click listener as a real tap would, with the position
        // also passed as the id.
        activity.videosList.performItemClick(activity.videosList.getChildAt(position), position, position);
    }

    @Test
    public void featuredVideosListByCreditWithTitlesAndThumbnails() throws Exception {
        // Creating stubVideo01 gives it 25 credit, which puts it between the 40 and 10 added next.
        // The list is ordered by credit: stubVideo02, stubVideo01, unknownVid1.
        create(R.id.btnCreate, CreateUrl.class, "https://www.youtube.com/watch?v=stubVideo01", null);
        StubServer.addFeatured2("stubVideo02", 1, 40);
        StubServer.addFeatured2("unknownVid1", 1, 10);
        ListVideos activity = featured(R.id.btnFeaturedVideos, 3);
        assertEquals("Top User Videos", activity.getTitle().toString());
        assertEquals("Morning Run Through the Hills", text(activity, 0, R.id.video_title));
        assertEquals("stubVideo02", text(activity, 0, R.id.hiddenVideoID));
        assertEquals("Learning Guitar in Ten Minutes", text(activity, 1, R.id.video_title));
        // An id with no known title is shown as the id itself, and its thumbnail stays empty.
        assertEquals("unknownVid1", text(activity, 2, R.id.video_title));
        await(() -> thumbnail(activity, 0).getDrawable() instanceof BitmapDrawable
                && thumbnail(activity, 1).getDrawable() instanceof BitmapDrawable);
        assertNull(thumbnail(activity, 2).getDrawable());
        // Three items are fewer than a full page, so Load More stays hidden.
        assertEquals(View.INVISIBLE, activity.loadMoreButton.getVisibility());
    }

    @Test
    public void featuredChannelsAndPlaylistsTakeTitlesAndThumbnailsFromYouTube() throws Exception {
        StubServer.addFeatured2(CHANNEL_ID, 2, 25);
        StubServer.addFeatured2(PLAYLIST_ID, 3, 25);
        ListVideos channels = featured(R.id.btnFeaturedChannels, 1);
        assertEquals("Garden Workshop", text(channels, 0, R.id.video_title));
        await(() -> thumbnail(channels, 0).getDrawable() instanceof BitmapDrawable);
        // With the channel look-up down, the same title still arrives for the channel.
        StubServer.channelLookupDown = true;
        ListVideos serviceTitles = featured(R.id.btnFeaturedChannels, 1);
        assertEquals("Garden Workshop", text(serviceTitles, 0, R.id.video_title));
        ListVideos playlists = featured(R.id.btnFeaturedPlaylists, 1);
        assertEquals("Evening Piano Pieces", text(playlists, 0, R.id.video_title));
        await(() -> thumbnail(playlists, 0).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void loadMoreAfterAFullPageAppendsTheNextPage() throws Exception {
        // Sixteen entries with credits falling from 100 to 85. The first page holds 15, so the
        // button shows, and one more load appends video000015.
        for (int i = 0; i < 16; i++) {
            StubServer.addFeatured2(String.format("video%06d", i), 1, 100 - i);
        }
        ListVideos activity = featured(R.id.btnFeaturedVideos, 15);
        assertEquals(View.VISIBLE, activity.loadMoreButton.getVisibility());
        activity.loadMoreButton.performClick();
        await(() -> !activity.progressDialog.isShowing() && activity.videosList.getAdapter().getCount() == 16);
        assertEquals("video000015", ((VideoItem) activity.videosList.getAdapter().getItem(15)).getHiddenVideoId());
        assertEquals(View.INVISIBLE, activity.loadMoreButton.getVisibility());
    }

    @Test
    public void failedLoadShowsTheErrorAndCloses() throws Exception {
        // Stopping the server makes the first page's request fail. The finally block restarts it
        // so later tests still have a server.
        StubServer.stop();
        try {
            ListVideos activity = open(launch(), R.id.btnFeaturedPlaylists, ListVideos.class);
            await(activity::isFinishing);
            assertEquals("Error Loading Items. Please make sure you are connected to the Internet and try again.", toast());
        } finally {
            StubServer.start();
        }
    }

    @Test
    public void tappingSpendsAClickCreditOpensTheItemAndEarnsACoin() throws Exception {
        StubServer.addFeatured2("stubVideo01", 1, 25);
        StubServer.addFeatured2(CHANNEL_ID, 2, 25);
        StubServer.addFeatured2(PLAYLIST_ID, 3, 25);
        ListVideos videos = featured(R.id.btnFeaturedVideos, 1);
        // A tap spends one click credit, 25 to 24, and earns one coin, taking the balance from 20
        // to 21.
        tap(videos, 0);
        assertEquals("https://www.youtube.com/watch?v=stubVideo01", started(videos).getDataString());
        assertEquals(Integer.valueOf(24), StubServer.credit(1, "stubVideo01"));
        assertEquals(21, coins());
        installYouTubeApp();
        tap(videos, 0);
        // With the YouTube app installed, the same video opens through vnd.youtube instead of the
        // web URL.
        assertEquals("vnd.youtube://stubVideo01", started(videos).getDataString());

        ListVideos channels = featured(R.id.btnFeaturedChannels, 1);
        tap(channels, 0);
        // Channels open with sub_confirmation=1 added to the channel URL.
        assertEquals("https://www.youtube.com/channel/" + CHANNEL_ID + "?sub_confirmation=1", started(channels).getDataString());
        assertEquals(Integer.valueOf(24), StubServer.credit(2, CHANNEL_ID));
        ListVideos playlists = featured(R.id.btnFeaturedPlaylists, 1);
        tap(playlists, 0);
        assertEquals("https://www.youtube.com/playlist?list=" + PLAYLIST_ID, started(playlists).getDataString());
        assertEquals(Integer.valueOf(24), StubServer.credit(3, PLAYLIST_ID));
        // Four taps in all, two videos, one channel and one playlist, take the balance from 20 to
        // 24.
        assertEquals(24, coins());
    }
}
