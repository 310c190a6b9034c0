/*
 * Covers the five create screens. Most tests paste a URL, shorten it and check the short URL
 * shown, the row saved in the url table, the credit the server records and every choice of the
 * options dialog. The rule tests feed bad names, URLs and coin amounts and check the exact toast
 * each one produces. Type numbers in the credit and saved checks are 1 video, 2 channel, 3
 * playlist and 4 user.
 */
package com.melrirel.ytvu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;

import stubserver.StubServer;

public class CreateUrlTest extends AppTest {
    private static final String VIDEO = "https://www.youtube.com/watch?v=stubVideo01";
    private static final String CHANNEL = "https://www.youtube.com/channel/UCstubChannelNumber00001";
    /**
     * A second channel lets customChannelNameRules register a name for one channel and then try
     * the same name for another.
     */
    private static final String CHANNEL2 = "https://www.youtube.com/channel/UCstubChannelNumber00002";
    private static final String PLAYLIST = "https://www.youtube.com/playlist?list=PLstubPlaylistNumber00000000000001";

    /**
     * The options dialog: promote more coins than an int holds, then 5 of the 20 coins (when promoted
     * names the toast), then open, copy, share and cancel, whose choices follow the open choice.
     */
    private static void checkOptions(Activity activity, String shortUrl, String promoted, int type, String id, int open) {
        // The user screen passes null because it has no promote choice, and its open choice is 0.
        if (promoted != null) {
            option(activity, 0);
            // A value beyond int range must be reported as too many coins instead of crashing the
            // parse.
            promote("99999999999");
            assertEquals("Not Enough Coins!", toast());
            option(activity, 0);
            promote("5");
            assertEquals(promoted, toast());
            // The balance falls from 20 by the 5 spent, to 15. The server's credit rises from the
            // 25 recorded at creation to 30.
            assertEquals(15, coins());
            assertEquals(Integer.valueOf(30), StubServer.credit(type, id));
        }
        // The choices after open sit at fixed offsets: open+1 copies, open+2 shares and open+3
        // cancels. The video screen has an extra YouTube-app choice at 1, so its open is 2; the
        // other promotable screens pass 1.
        option(activity, open);
        Intent view = started(activity);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(shortUrl, view.getDataString());
        option(activity, open + 1);
        assertEquals(shortUrl, clipboard());
        option(activity, open + 2);
        Intent share = started(activity);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals(shortUrl, share.getStringExtra(Intent.EXTRA_TEXT));
        option(activity, open + 3);
        // Cancel starts nothing, so no Intent is queued.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static String saved(String shortUrl) {
        // Type, long URL and thumbnail are joined into one string, with '-' for a null thumbnail,
        // so one assert covers the whole row; null means no row.
        return query("SELECT type || ' ' || url || ' ' || ifnull(thumb_url, '-') FROM url WHERE short_url = '" + shortUrl + "'");
    }

    @Test
    public void videoUrlIsFeaturedSavedAndOffered() throws Exception {
        CreateUrl activity = create(R.id.btnCreate, CreateUrl.class, VIDEO, null);
        String shortUrl = "https://videolinks.example/stubVideo01";
        assertEquals(shortUrl, text(activity, R.id.etShortURL));
        // The shown short thumbnail URL differs from the thumbnail saved in the database, which is
        // built from the video id.
        assertEquals("https://videolinks.example/t/stubVideo01", text(activity, R.id.etShortThumbURL));
        // Creating a video features it with 25 credit.
        assertEquals(Integer.valueOf(25), StubServer.credit(1, "stubVideo01"));
        assertEquals("1 " + VIDEO + " http://img.youtube.com/vi/stubVideo01/0.jpg", saved(shortUrl));

        checkOptions(activity, shortUrl, "Your video has been promoted with 5 views!", 1, "stubVideo01", 2);
        // Choice 1 opens the YouTube app. It only toasts until installYouTubeApp registers the
        // package, and afterwards it starts a vnd.youtube URI.
        option(activity, 1);
        assertEquals("Could not open Youtube app because it is not installed.", toast());
        installYouTubeApp();
        option(activity, 1);
        assertEquals("vnd.youtube://stubVideo01", started(activity).getDataString());
    }

    @Test
    public void startAtAddsAndClearsTheSeconds() throws Exception {
        CreateUrl activity = create(R.id.btnCreate, CreateUrl.class, VIDEO, null);
        CheckBox startAt = activity.findViewById(R.id.cbxStartAt);
        assertEquals(View.VISIBLE, startAt.getVisibility());
        // Checking the box reveals the minute and second fields.
        startAt.setChecked(true);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.etMinutes).getVisibility());
        type(activity, R.id.etMinutes, "2");
        // The offset is minutes times 60 plus seconds, so 2 minutes gives t=120.
        assertEquals("https://videolinks.example/stubVideo01?t=120", text(activity, R.id.etShortURL));
        type(activity, R.id.etSeconds, "5");
        // Adding 5 seconds gives 2×60+5 = 125.
        assertEquals("https://videolinks.example/stubVideo01?t=125", text(activity, R.id.etShortURL));
        // Unchecking hides the fields and drops the t parameter from the shown URL.
        startAt.setChecked(false);
        assertEquals(View.GONE, activity.findViewById(R.id.etSeconds).getVisibility());
        assertEquals("https://videolinks.example/stubVideo01", text(activity, R.id.etShortURL));
    }

    @Test
    public void channelUrlIsFeaturedSavedAndOffered() throws Exception {
        CreateUrl2 activity = create(R.id.btnCreate2, CreateUrl2.class, CHANNEL, null);
        String shortUrl = "https://shortlinks.example/c/UCstubChannelNumber00001";
        assertEquals(shortUrl, text(activity, R.id.etShortURL));
        assertEquals(Integer.valueOf(25), StubServer.credit(2, "UCstubChannelNumber00001"));
        // Channels are saved with no thumbnail, which shows as '-'.
        assertEquals("2 " + CHANNEL + " -", saved(shortUrl));
        checkOptions(activity, shortUrl, "Your channel has been promoted with 5 views!", 2, "UCstubChannelNumber00001", 1);
    }

    @Test
    public void playlistUrlIsFeaturedSavedWithItsThumbnailAndOffered() throws Exception {
        CreateUrl3 activity = create(R.id.btnCreate3, CreateUrl3.class, PLAYLIST, null);
        String id = "PLstubPlaylistNumber00000000000001";
        String shortUrl = "https://shorturl.example/p/" + id;
        assertEquals(shortUrl, text(activity, R.id.etShortURL));
        assertEquals(Integer.valueOf(25), StubServer.credit(3, id));
        // Playlists are saved with a thumbnail URL built from the playlist id.
        assertEquals("3 " + PLAYLIST + " https://img.youtube.com/vi/" + id + "/0.jpg", saved(shortUrl));
        checkOptions(activity, shortUrl, "Your playlist has been promoted with 5 views!", 3, id, 1);
    }

    @Test
    public void userUrlIsMadeLocallySavedAndOffered() throws Exception {
        // The user screen builds the yt.vu form from the user name, and no server credit is
        // checked for it.
        CreateUrl4 activity = create(R.id.btnCreate4, CreateUrl4.class, "https://www.youtube.com/user/GardenFan", null);
        assertEquals("https://yt.vu/u/GardenFan", text(activity, R.id.etShortURL));
        assertEquals("4 https://www.youtube.com/user/GardenFan -", saved("https://yt.vu/u/GardenFan"));
        checkOptions(activity, "https://yt.vu/u/GardenFan", null, 0, null, 0);
    }

    @Test
    public void customChannelNameIsRegisteredSavedAndOffered() throws Exception {
        // A name passed here is typed into etShortURL before Shorten, because this screen takes
        // the custom name in that field.
        CreateUrl5 activity = create(R.id.btnCreate13, CreateUrl5.class, CHANNEL2, "city-cycling");
        String shortUrl = "https://linkhub.example/+city-cycling";
        assertEquals(shortUrl, text(activity, R.id.etShortURL));
        assertEquals(Integer.valueOf(25), StubServer.credit(2, "UCstubChannelNumber00002"));
        assertEquals("2 " + CHANNEL2 + " -", saved(shortUrl));
        checkOptions(activity, shortUrl, "Your channel has been promoted with 5 views!", 2, "UCstubChannelNumber00002", 1);
    }

    @Test
    public void customChannelNameRules() throws Exception {
        CreateUrl5 activity = open(launch(), R.id.btnCreate13, CreateUrl5.class);
        paste(activity, CHANNEL);
        // Empty and three-letter names fail the screen's own checks. A name with a space is not
        // caught by the character rule and ends in the generic creation error.
        String[][] names = {
                {"", "Custom channel name cannot be empty."},
                {"abc", "Custom channel name can only contain letters, numbers, dash '-', or underscore '_', and can be between 4 and 80 characters long."},
                {"city cycling", "Error creating URL. Please try again."},
        };
        for (String[] name : names) {
            type(activity, R.id.etShortURL, name[0]);
            activity.findViewById(R.id.btnShorten).performClick();
            // await is needed because the last case's toast only appears after a background
            // request.
            await(() -> name[1].equals(toast()));
        }
        // Registers city-cycling for CHANNEL2 first, so the next attempt asks for a name that is
        // already taken.
        create(R.id.btnCreate13, CreateUrl5.class, CHANNEL2, "city-cycling");
        activity = create(R.id.btnCreate13, CreateUrl5.class, CHANNEL, "city-cycling");
        // The clash gives the generic error. No credit is recorded for CHANNEL, and the url table
        // keeps only the first row.
        assertEquals("Error creating URL. Please try again.", toast());
        assertNull(StubServer.credit(2, "UCstubChannelNumber00001"));
        assertEquals("1", query("SELECT count(*) FROM url"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void eachCreateScreenRejectsWrongAndEmptyUrls() throws Exception {
        String channelRule = " channel URL! (only old ID based channel urls are supported, check FAQs.)";
        // Each row holds the button, the screen, a URL of the wrong kind, the toast for a bad
        // typed URL and the toast for a bad pasted URL.
        Object[][] screens = {
                {R.id.btnCreate, CreateUrl.class, "https://vimeo.com/12345", "Invalid YouTube video URL!", "Clipboard contains invalid YouTube video URL!"},
                {R.id.btnCreate2, CreateUrl2.class, "https://www.youtube.com/c/GardenWorkshop", "Invalid Tube" + channelRule, "Clipboard contains invalid Tube" + channelRule},
                {R.id.btnCreate3, CreateUrl3.class, "https://www.youtube.com/watch?v=stubVideo01", "Invalid Tube URL!", "Clipboard contains invalid Tube playlist URL!"},
                {R.id.btnCreate4, CreateUrl4.class, "https://www.youtube.com/channel/UCstubChannelNumber00001", "Invalid Tube URL!", "Clipboard contains invalid Tube user URL!"},
                {R.id.btnCreate13, CreateUrl5.class, "https://www.youtube.com/user/GardenFan", "Invalid Tube" + channelRule, "Clipboard contains invalid Tube" + channelRule},
        };
        MainActivity main = launch();
        for (Object[] screen : screens) {
            Activity activity = open(main, (Integer) screen[0], (Class<? extends Activity>) screen[1]);
            // A valid name is typed so that the name checks of CreateUrl5 cannot be what rejects
            // the URL.
            type(activity, R.id.etShortURL, "custom-name");
            // A wrong-kind URL, a bare scheme and an empty field must all give the same typed-URL
            // toast.
            for (String url : new String[]{(String) screen[2], "https://", ""}) {
                type(activity, R.id.etURL, url);
                activity.findViewById(R.id.btnShorten).performClick();
                assertEquals(screen[3], toast());
            }
            paste(activity, (String) screen[2]);
            assertEquals(screen[4], toast());
            // A rejected paste leaves the URL field empty.
            assertEquals("", text(activity, R.id.etURL));
        }
        CreateUrl3 playlists = open(main, R.id.btnCreate3, CreateUrl3.class);
        // A short id such as XY12 fails the screen's own playlist check, before any request.
        type(playlists, R.id.etURL, "https://www.youtube.com/playlist?list=XY12");
        playlists.findViewById(R.id.btnShorten).performClick();
        assertEquals("Invalid Tube playlist URL!", toast());
        // A well-formed id that the server doesn't know passes the local checks, so the error
        // comes back from the request and no credit is recorded.
        type(playlists, R.id.etURL, "https://www.youtube.com/playlist?list=PLunknownPlaylist00000000000001");
        playlists.findViewById(R.id.btnShorten).performClick();
        await(() -> !playlists.progressDialog.isShowing());
        assertEquals("Error creating URL. Please make sure url is valid & playlist embedding is enabled.", toast());
        assertNull(StubServer.credit(3, "PLunknownPlaylist00000000000001"));
    }

    @Test
    public void promoteChecksTheCoins() throws Exception {
        CreateUrl activity = create(R.id.btnCreate, CreateUrl.class, VIDEO, null);
        // An empty entry has its own message. 21 is one over the 20-coin balance, and 0 is refused
        // as not enough as well.
        String[][] entries = {{"", "No Coins specified!"}, {"21", "Not Enough Coins!"}, {"0", "Not Enough Coins!"}};
        for (String[] entry : entries) {
            option(activity, 0);
            // The promote field is prefilled with the whole balance of 20.
            assertEquals("20", ((android.widget.EditText) shadowOf(dialog()).getView()).getText().toString());
            promote(entry[0]);
            assertEquals(entry[1], toast());
        }
        // After the reset the server has no record of the video. Promoting then leaves the balance
        // at 20 and adds no credit, so a failed promote spends nothing.
        StubServer.reset();
        option(activity, 0);
        promote("5");
        assertEquals(20, coins());
        assertNull(StubServer.credit(1, "stubVideo01"));
    }
}
