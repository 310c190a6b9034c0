/*
 * Lists top user videos, channels or playlists fetched page by page from a SOAP service, and opens
 * the tapped item in the YouTube app or a browser while adjusting click credit. onCreate picks the
 * title, URL prefix, content name and page size from the "type" extra, then starts LoadVideosTask
 * at index 1. The task's background step calls fetchFeatured, which appends VideoItems to the
 * shared videoItems list and records fetchedCount and totalCount. onPostExecute hands the whole
 * list to the view, advances nextIndex and decides whether the load-more button shows. A tap on a
 * row sends a credit change to the service, launches the item, and increments vu_credit in a local
 * SQLite table.
 */
package com.melrirel.ytvu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * The activity is its own row-click listener, so onItemClick below handles taps on videosList.
 */
public class ListVideos extends Activity implements
        AdapterView.OnItemClickListener {

    public VideosListView videosList;
    public ProgressDialog progressDialog;
    public Button loadMoreButton;
    /**
     * One-based start index sent to the service; after a page it becomes totalCount + 1, so 15
     * loaded items give 16.
     */
    public Integer nextIndex = 1;
    public List<VideoItem> videoItems;
    /**
     * scrollPosition is saved before loading more so the list can return to it; fetchedCount is
     * the size of the last page; totalCount counts every item accumulated so far.
     */
    public int scrollPosition = 0, fetchedCount = 0, totalCount = 0;
    /**
     * lastResponse keeps the text of the latest SOAP response; urlPrefix and contentName keep
     * their video values unless type is 2 or 3.
     */
    String lastResponse, urlPrefix = "https://www.youtube.com/watch?v=", contentName = "videos";
    /**
     * pageSize is the count requested per page; it is 15 except for channels.
     */
    int type, pageSize = 15;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_list_videos);

        // Content type to list: 1 = videos, 2 = channels, 3 = playlists
        type = getIntent().getIntExtra("type", 1);
        if (type == 1) {
            this.setTitle("Top User Videos"); //Set activity (and action bar) title
        } else if (type == 2) {
            this.setTitle("Top User Channels"); //Set activity (and action bar) title
            urlPrefix = "https://www.youtube.com/channel/";
            contentName = "channels";
            // Channels request 15 + 15 = 30 items per page.
            pageSize += 15;
        } else if (type == 3) {
            this.setTitle("Top User Playlists"); //Set activity (and action bar) title
            urlPrefix = "https://www.youtube.com/playlist?list=";
            contentName = "playlists";
        }

        // Get ListView
        videosList = findViewById(R.id.videosList);
        // Use smooth scrollbar
        this.videosList.setSmoothScrollbarEnabled(true);

        loadMoreButton = findViewById(R.id.btnLoadMore);

        // Set listener for item click
        videosList.setOnItemClickListener(this);

        // Items accumulate across pages and are never cleared, so each load appends to this list
        // and the whole list is shown again.
        videoItems = new ArrayList<>();

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        loadMoreButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                scrollPosition = videosList.getFirstVisiblePosition();
                new LoadVideosTask().execute(nextIndex.toString());
                // The event name drops the last letter of contentName, so "videos" gives
                // "open_featured_video".
                analytics.logEvent("open_featured_" + contentName.substring(0, contentName.length() - 1), null);
            }
        });

        new LoadVideosTask().execute(nextIndex.toString());
    }

    /**
     * Runs on the task's background thread; returns "success" after appending one page, or null if
     * any exception escapes, in which case items added before the failure stay in videoItems.
     */
    public String fetchFeatured(int start) {

        try {
            SoapObject req = new SoapObject("http://service.example/", "GetFeatured");
            req.addProperty("type", type);
            req.addProperty("count", pageSize);
            req.addProperty("index", start);

            SoapSerializationEnvelope envelope =
                    new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(req);
            HttpTransportSE transport = new HttpTransportSE(
                    "https://service.example/CustomChannelService.asmx");
            transport.call("{http://service.example/}GetFeatured", envelope);
            // Get the response
            SoapObject response = (SoapObject) envelope.getResponse();
            lastResponse = response.toString();
            // itemIds first holds each row's "url" value for the channel lookup, then is
            // overwritten with each row's "thumb_url", which serves as the item's id.
            String[] itemIds = new String[response.getPropertyCount()];

            JSONArray items = null;
            // Channels get titles and thumbnails from one YouTube Data API request whose id
            // parameter joins every "url" value with commas, such as "A,B,C"; if it fails, items
            // stays null.
            if (type == 2) {
                // Look up channel titles and thumbnails through the YouTube Data API
                String params = "";
                for (int i = 0; i < response.getPropertyCount(); i++) {
                    itemIds[i] = ((SoapObject) response.getProperty(i)).getPropertyAsString("url");
                    params += itemIds[i];
                    if (i != response.getPropertyCount() -1){
                        params += ",";
                    }

                }
                try {
                    HttpClient httpclient = new DefaultHttpClient();
                    HttpGet request = new HttpGet("https://www.googleapis.com/youtube/v3/channels?part=snippet&id="+params+"&key=YOUR_API_KEY");
                    HttpResponse httpresponse = httpclient.execute(request);
                    JSONObject jObject = new JSONObject(StreamReader.readStream(httpresponse.getEntity().getContent()));
                    items = jObject.getJSONArray("items");
                } catch (ClientProtocolException e) {
                    System.out.println(e.getMessage());

                } catch (IOException e) {
                    System.out.println(e.getMessage());
                } catch (Exception e) {
                    System.out.println(e.getMessage());
                }
            }
            for (int i = 0; i < response.getPropertyCount(); i++) {
                itemIds[i] = ((SoapObject) response.getProperty(i)).getPropertyAsString("thumb_url");
                String resultingTitle = ((SoapObject) response.getProperty(i)).getPrimitivePropertyAsString("title");
                String thumbUrl = itemIds[i];
                // An empty title from the service becomes "Unknown", which selects the oEmbed
                // lookup for videos below.
                if (resultingTitle.equals(""))
                    resultingTitle = "Unknown";
                if (type == 1 || type == 3) {


                    try {
                        // Playlists always take both title and thumbnail from the oEmbed response.
                        if (type == 3) {
                            URL oembedUrl = new URL(
                                    "https://www.youtube.com/oembed?url=" + urlPrefix + itemIds[i]
                                            + "&format=json");


                            JSONObject jObject = new JSONObject(org.apache.commons.io.IOUtils.toString(oembedUrl));

                            resultingTitle = jObject.getString("title");
                            thumbUrl = jObject.getString("thumbnail_url");
                        } else {
                            // A video whose title was not replaced by "Unknown" gets a thumbnail
                            // built from its id; otherwise oEmbed supplies only the title and
                            // thumbUrl stays the id.
                            if (resultingTitle != "Unknown") {
                                thumbUrl = "https://img.youtube.com/vi/" + itemIds[i] + "/0.jpg";
                            } else {
                                URL oembedUrl = new URL(
                                        "https://www.youtube.com/oembed?url=" + urlPrefix + itemIds[i]
                                                + "&format=json");


                                JSONObject jObject = new JSONObject(org.apache.commons.io.IOUtils.toString(oembedUrl));

                                resultingTitle = jObject.getString("title");

                            }

                        }
                    } catch (Exception e) {
                        // If the oEmbed request or parsing fails, both the title and the thumbnail
                        // fall back to the item id.
                        e.printStackTrace();
                        resultingTitle = itemIds[i];
                        thumbUrl = resultingTitle;
                    }

                } else if (type == 2) {

                    try {

                        // Linear search for the API entry whose "id" equals this row's id; a null
                        // items array skips it, keeping the SOAP title and id as thumbnail.
                        for (int j = 0; items != null && j < items.length(); j++) {

                            if (items.getJSONObject(j).getString("id").equals(thumbUrl)) {
                                JSONObject item = items.getJSONObject(j);

                                JSONObject snippet = item.getJSONObject("snippet");
                                resultingTitle = snippet.getString("title");
                                thumbUrl = snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url");
                                break;
                            }
                        }

                    } catch (JSONException e) {
                        // A malformed API entry makes the title the id; thumbUrl keeps whatever
                        // was set before the error.
                        System.out.println(e.getMessage());
                        resultingTitle = itemIds[i];
                    }
                }


                // The id is passed both as the second and the fourth argument.
                videoItems.add(new VideoItem(
                        resultingTitle,
                        itemIds[i],
                        thumbUrl,
                        itemIds[i]
                ));

            }
            // This page's size decides in onPostExecute whether another page may exist.
            fetchedCount = response.getPropertyCount();
            totalCount = videoItems.size();


        } catch (Exception ex) {
            System.out.println(ex.getMessage());
            return null;
        }


        return "success";
    }

    /**
     * Loads a page of featured items in the background and shows them in the list.
     */
    private class LoadVideosTask extends AsyncTask<String, Void, String> {


        @Override
        protected void onPreExecute() {
            // The spinner blocks the screen for the whole load and is dismissed in both branches
            // of onPostExecute.
            progressDialog = ProgressDialog.show(ListVideos.this,
                    "Please Wait...", "Loading " + contentName + "...", true);
        }

        @Override
        protected String doInBackground(String... urls) {
            // Fetch videos
            return fetchFeatured(Integer.parseInt(urls[0]));
        }

        @Override
        protected void onProgressUpdate(Void... values) {
        }

        @Override
        protected void onPostExecute(String result) {

            if (result == null) {
                progressDialog.dismiss();

                Toast.makeText(getApplicationContext(),
                        "Error Loading Items. Please make sure you are connected to the Internet and try again.",
                        Toast.LENGTH_LONG).show();
                // Any failed load closes the activity, including a failed load-more.
                finish();
                return;
            }

            // Pass results to the list view
            videosList.setVideos(videoItems);
            nextIndex = totalCount + 1;
            int loadMoreVideosVisibility = View.INVISIBLE;
            // The button shows only when the page came back full: 15 of 15 videos shows it, 14
            // hides it; since pageSize is 15 or 30, the second test always passes.
            if (fetchedCount >= pageSize && pageSize >= 15) {
                // Enable load more button if more videos available
                loadMoreVideosVisibility = View.VISIBLE;
            }
            loadMoreButton.setVisibility(loadMoreVideosVisibility);

            // Scroll to previous position before loading more videos
            if (scrollPosition != 0) {
                // Zero on the first load, so the list keeps its top position then.
                videosList.setSelection(scrollPosition);
            }

            progressDialog.dismiss();
        }

    }

    // Opens the clicked video, channel or playlist
    @Override
    public void onItemClick(AdapterView<?> list, View view, int position,
                            long id) {

        // The id comes from a hidden TextView in the tapped row rather than from videoItems by
        // position.
        String itemId = ((TextView) view.findViewById(R.id.hiddenVideoID)).getText().toString();
        SoapObject req = new SoapObject("http://service.example/", "ChangeClickCredit");

        req.addProperty("item_id", itemId);
        req.addProperty("type", type);
        // Asks the service to lower this item's click credit by one; the call runs inside the
        // click handler and any exception is ignored, so the item still opens.
        req.addProperty("change_count", -1);
        SoapSerializationEnvelope envelope =
                new SoapSerializationEnvelope(SoapEnvelope.VER11);
        envelope.dotNet = true;
        envelope.setOutputSoapObject(req);
        HttpTransportSE transport = new HttpTransportSE(
                "https://service.example/CustomChannelService.asmx");

        try {
            transport.call("{http://service.example/}ChangeClickCredit", envelope);

        } catch (Exception exception) {

        }


        boolean installedApp = true;
        PackageManager pm = getPackageManager();
        if (type == 1) {


            try {

                // Throws NameNotFoundException when the YouTube app is absent, which switches to a
                // browser URL.
                pm.getPackageInfo("com.google.android.youtube", 0);
            } catch (PackageManager.NameNotFoundException e) {
                installedApp = false;
            }

            Intent videoClient;
            if (installedApp) {
                // The vnd.youtube scheme opens the video straight in the YouTube app.
                videoClient = new Intent(Intent.ACTION_VIEW, Uri
                        .parse("vnd.youtube://" + itemId));
            } else {
                videoClient = new Intent(Intent.ACTION_VIEW, Uri
                        .parse(urlPrefix
                                + itemId));

            }
            startActivity(videoClient);
            analytics.logEvent("open_featured_video", null);

        } else if (type == 2) {
            Intent channelClient;

            // Adds sub_confirmation=1 to the channel page URL.
            channelClient = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(urlPrefix
                            + itemId + "?sub_confirmation=1"));


            startActivity(channelClient);
            analytics.logEvent("open_featured_channel", null);

        } else if (type == 3) {
            Intent playlistClient;
            playlistClient = new Intent(Intent.ACTION_VIEW, Uri
                    .parse(urlPrefix
                            + itemId));
            startActivity(playlistClient);
            analytics.logEvent("open_featured_playlist", null);

        }

// Open or create a database
        SQLiteDatabase database = this.openOrCreateDatabase("YTURLS2.db", MODE_PRIVATE, null);
        // Adds one credit to the user row with the smallest rowid; it runs after every tap,
        // whatever the type.
        database.execSQL("update user set vu_credit = vu_credit + 1 where rowid=(SELECT MIN(rowid) FROM user);");
// Close the database
        database.close();

    }

    /**
     * Set in onCreate and used by the load-more listener and onItemClick.
     */
    private FirebaseAnalytics analytics;


}
