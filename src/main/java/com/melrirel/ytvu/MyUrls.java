/*
 * Shows the saved links of one kind (videos, channels, playlists or users), chosen by the "type"
 * extra and stored in the url table of the local YTURLS2.db, and offers actions on each. onCreate
 * reads that kind's rows into the items list and binds them to the list view through a UrlAdapter.
 * For videos and playlists it looks up titles over the network. For channels it fetches titles and
 * thumbnails in one batched request. Tapping a row calls onItemClick, which opens an options
 * dialog whose listener reaches into the same items list and adapter by position, so deletions
 * must keep both in step. Promotion spends coins from the vu_credit column of the user table, and
 * only after a SOAP call succeeds.
 */
package com.melrirel.ytvu;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class MyUrls extends Activity implements AdapterView.OnItemClickListener {
  public FirebaseAnalytics firebaseAnalytics;
  /**
   * The kind of saved link shown: 1 videos, 2 channels, 3 playlists, 4 users. It selects the rows
   * queried, the title, the dialog choices and the numeric type sent when promoting.
   */
  int type;
  ListView urlListView;
  UrlAdapter adapter;
  /**
   * Built in cursor order, one item per row, so an item's index equals its row's cursor position;
   * onCreate and the dialog listeners rely on that to address items by position.
   */
  List<UrlItem> items;
  Matcher matcher;
  /**
   * These stay null when the channel request fails; the merge loop checks channelItems before
   * reading it.
   */
  JSONObject channelsJson = null;
  JSONArray channelItems = null;
  Activity activity;

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    activity = this;
    setContentView(R.layout.my_urls);
    firebaseAnalytics = FirebaseAnalytics.getInstance(this);

    // A missing extra falls back to 1, the video list.
    type = getIntent().getIntExtra("type", 1);   //Default to show videos

    //Set activity title
    if (type == 1) {
      setTitle("My Favourite Videos");
    } else if (type == 2) {
      setTitle("My Favourite Channels");
    } else if (type == 3) {
      setTitle("My Favourite Playlists");
    } else if (type == 4) {
      setTitle("My Favourite Users");
    }

    //Get the stored urls
    SQLiteDatabase shortenedDB = openOrCreateDatabase("YTURLS2.db", MODE_PRIVATE, null);

    //Create the URLS table if it does not exists
    shortenedDB.execSQL("CREATE TABLE IF NOT EXISTS url (short_url VARCHAR, url VARCHAR, type INTEGER, thumb_url VARCHAR);");

    urlListView = findViewById(R.id.lvUrls);

    // Only rows of the current kind are read; the table is created just above, so this query does
    // not fail on a fresh install.
    Cursor rs = shortenedDB.rawQuery("SELECT * FROM url WHERE type =" + type + ";", null);

    int idxShortUrl = rs.getColumnIndex("short_url");
    int idxUrl = rs.getColumnIndex("url");
    int idxThumbUrl = rs.getColumnIndex("thumb_url");

    // With no rows, the else branch shows a toast and closes the activity instead of showing an
    // empty list.
    if (rs.getCount() > 0) {
      rs.moveToFirst();

      // Indexed by cursor position, so a row whose link does not match the channel pattern leaves
      // its slot null.
      String channelIds[] = new String[rs.getCount()];
      String channelIdList = "";

      if (rs != null) {
        items = new ArrayList<>();
        do {
          // Video and playlist rows get their title from the oEmbed endpoint; other kinds start
          // with the stored url as their title.
          if (type == 1 || type == 3) {
            //Get youtube title
            String title;
            try {
              URL oembedUrl = new URL("https://www.youtube.com/oembed?url=" +
                  rs.getString(idxUrl) + "&format=json");

              OEmbedTitleTask task = new OEmbedTitleTask(oembedUrl.toString());
              // get() blocks until the task finishes; any failure, including a malformed URL,
              // falls back to the stored url as the title.
              task.execute();

              title = task.get();
            } catch (Exception e) {
              e.printStackTrace();
              title = rs.getString(idxUrl);
            }

            // Arguments are title, short url and thumbnail url; the channel branch passes the
            // stored url as the initial title in the same slot.
            UrlItem urlItem = new UrlItem(title, rs.getString(idxShortUrl), rs.getString(idxThumbUrl));
            items.add(urlItem);
          } else {
            //Get channel id
            UrlItem urlItem = new UrlItem(rs.getString(idxUrl), rs.getString(idxShortUrl), "");
            items.add(urlItem);

            if (type == 2) {
              // Captures, to the end of the url, a channel id that begins with UC followed by 20
              // to 40 letters, digits, hyphens or underscores.
              Pattern pattern = Pattern.compile("youtu(?:\\.be|be\\.com)/channel/(UC[a-zA-Z0-9-_]{20,40}$)");
              matcher = pattern.matcher(rs.getString(idxUrl));
              // The item was already added, so skipping here keeps indexes aligned; in a do-while,
              // continue still runs moveToNext.
              if (!matcher.find()) continue;

              channelIds[rs.getPosition()] = matcher.group(1);
              // Ids are joined with commas so one request covers all channels, e.g. three matching
              // rows give "UCa,UCb,UCc" with no comma after the last row.
              channelIdList += channelIds[rs.getPosition()];

              if (rs.getPosition() != rs.getCount() - 1) {
                channelIdList += ",";
              }

              // The channel id is parked in the thumbnail field so the merge loop below can match
              // it against each returned id, then replace it with the real thumbnail url.
              items.get(rs.getPosition()).setThumbUrl(matcher.group(1));
              items.get(rs.getPosition()).setChannelId(matcher.group(1));
            }
          }
        } while (rs.moveToNext());
        rs.close();
        shortenedDB.close();

        if (type == 2) {
          //Get channel details from Youtube
          try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // One request covers all collected ids; the response's "items" array holds one object
            // per channel found, in an order not tied to the list.
            HttpGet httpGet = new HttpGet("https://www.googleapis.com/youtube/v3/channels?part=snippet&id=" + channelIdList + "&key=YOUR_API_KEY");
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            String resp = StreamReader.readStream(entity.getContent());
            channelsJson = new JSONObject(resp);
            channelItems = channelsJson.getJSONArray("items");
          } catch (ClientProtocolException e) {
            System.out.println(e.getMessage());
          } catch (IOException e) {
            System.out.println(e.getMessage());
          } catch (Exception e) {
            System.out.println(e.getMessage());
          }

          // For each item, scans the returned channels for one whose id equals the id stored in
          // the thumbnail field. On a match, the snippet's title and default thumbnail url replace
          // the placeholders and the scan stops; items without a match keep the values set above.
          for (int i = 0; i < items.size(); i++) {  //Update Title & Thumbnail from JSON.
            try {
              for (int j = 0; channelItems != null && j < channelItems.length(); j++) {
                if (channelItems.getJSONObject(j).getString("id").equals(items.get(i).getThumbUrl())) {
                  JSONObject snippet = channelItems.getJSONObject(j).getJSONObject("snippet");
                  String title = snippet.getString("title");
                  String thumbUrl = snippet.getJSONObject("thumbnails").getJSONObject("default").getString("url");

                  items.get(i).setTitle(title);
                  items.get(i).setThumbUrl(thumbUrl);
                  break;
                }
              }
            } catch (JSONException e) {
              // A malformed entry marks only the current item as "Unknown" with an empty
              // thumbnail; the remaining items are still processed.
              System.out.println(e.getMessage());
              items.get(i).setTitle("Unknown");
              items.get(i).setThumbUrl("");
            }
          }
        }

        // The adapter holds this same items list, so later removals from items followed by
        // notifyDataSetChanged update the view.
        adapter = new UrlAdapter(this, R.layout.url_item, items);
        urlListView.setAdapter(adapter);
        urlListView.setOnItemClickListener(this);
      }
    } else {
      // Indexed by type - 1, e.g. type 3 puts "playlists" in the toast text.
      String types[] = new String[]{"videos", "channels", "playlists", "users"};

      rs.close();
      shortenedDB.close();
      Toast toast = Toast.makeText(getApplicationContext(), "No saved Tube " + types[type - 1], Toast.LENGTH_LONG);
      toast.show();
      // Finishing here means onItemClick never runs while items is still null.
      finish();
    }
  }

  /**
   * Reads the short url from the tapped row's own text view, then builds a choices dialog. Videos
   * get one choice array and the other kinds another, and each listener maps choice indexes to
   * actions on the item at position.
   */
  public void onItemClick(AdapterView<?> adapterView, View view, final int position, long id) {
    TextView itemTxt = view.findViewById(R.id.short_url);
    final String shortUrl = itemTxt.getText().toString();

    //Popup options for user
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("Saved URL");
    DialogInterface.OnClickListener listener;
    if (type == 1) {
      listener = new DialogInterface.OnClickListener() {
        @SuppressLint({"NewApi", "NewApi", "NewApi", "NewApi"})
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onClick(DialogInterface dialog, int item) {
          //Promote video
          if (item == 0) {
            final String videoId = items.get(position).getShortUrl().replace("https://videolinks.example/", "");
            AlertDialog.Builder promoteForm = new AlertDialog.Builder(MyUrls.this);
            promoteForm.setTitle("No. of Vu Coins:");
            promoteForm.setCancelable(true);
            final EditText input = new EditText(promoteForm.getContext());
            input.setText(String.valueOf(0));
            promoteForm.setView(input);

            promoteForm.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                  }
                });
            // Opened here and held open for the Promote handler, which closes it on both outcomes
            // of the server call.
            final SQLiteDatabase shortenedDB = openOrCreateDatabase("YTURLS2.db", MODE_PRIVATE, null);

            int totalCredit = 0;
            // Only the first row of user is read; its vu_credit both pre-fills the input and caps
            // how many coins may be spent.
            Cursor rs = shortenedDB.rawQuery("SELECT * FROM user;", null);
            int idxTotalCredit = rs.getColumnIndex("vu_credit");

            if (rs.getCount() > 0) {
              rs.moveToFirst();
              input.setText(rs.getString(idxTotalCredit));
              totalCredit = Integer.parseInt(rs.getString(idxTotalCredit));
            }
            rs.close();

            final int finalTotalCredit = totalCredit;
            promoteForm.setPositiveButton("Promote", new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) {
                Toast toast = null;
                String response = "";

                // An empty field gives "No Coins specified!"; any other text that fails to parse
                // counts as 0.
                if (input.getText().toString().matches("")) {
                  toast = Toast.makeText(getApplicationContext(), "No Coins specified!", Toast.LENGTH_LONG);
                } else {
                  int creditToAdd;
                  try {
                    creditToAdd = Integer.parseInt(input.getText().toString());
                  } catch (NumberFormatException e) {
                    creditToAdd = 0;
                  }

                  // Accepts only 1 up to the available credit, e.g. with 50 coins an entry of 20
                  // passes, while 60, 0 or "abc" give "Not Enough Coins!".
                  if (creditToAdd > finalTotalCredit || creditToAdd <= 0) {
                    toast = Toast.makeText(getApplicationContext(), "Not Enough Coins!", Toast.LENGTH_LONG);
                  } else {
                    //Update credit status on our server
                    SoapObject soapObj = new SoapObject("http://shortlinks.example/", "PromoteCredit");
                    soapObj.addProperty("item_id", videoId);
                    // Sends the numeric list kind, 1 here, along with the id and the amount.
                    soapObj.addProperty("type", MyUrls.this.type);
                    soapObj.addProperty("change_count", creditToAdd);

                    SoapSerializationEnvelope soapEnv = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                    soapEnv.dotNet = true;
                    soapEnv.setOutputSoapObject(soapObj);

                    HttpTransportSE httpTransport = new HttpTransportSE("https://shortlinks.example/LinkApi.asmx");
                    try {
                      httpTransport.call("{http://shortlinks.example/}PromoteCredit", soapEnv);
                      SoapPrimitive resultSoap = (SoapPrimitive) soapEnv.getResponse();
                      response = resultSoap.toString();

                      firebaseAnalytics.logEvent("promote_video", null);
                    } catch (Exception e) {
                      // Any exception in the call or in reading the reply, including a reply that
                      // is not a SoapPrimitive, counts as failure.
                      response = null;
                    }

                    // On failure nothing is deducted locally, and the handler returns before the
                    // shared toast.show below.
                    if (response == null) {
                      shortenedDB.close();
                      Toast.makeText(getApplicationContext(), "Error promoting URL. Please try again.", Toast.LENGTH_LONG).show();
                      return;
                    }

                    //Update credit status local
                    shortenedDB.execSQL("update user set vu_credit = vu_credit -" + creditToAdd + " where rowid=(SELECT MIN(rowid) FROM user);");
                    shortenedDB.close();

                    toast = Toast.makeText(getApplicationContext(),
                        "Your video has been promoted with " + creditToAdd + " views!",
                        Toast.LENGTH_LONG);
                  }
                }
                // Every path that reaches here has assigned toast.
                toast.show();
              }
            });

            AlertDialog promoteAlert = promoteForm.create();
            promoteAlert.show();
          }

          // This test is not chained to the item 0 test with else, but the later choices exclude
          // one another.
          if (item == 1) {
            //Open in the YouTube app
            Uri.parse(items.get(position).getShortUrl());
            boolean isYTInstalled = false;
            PackageManager p = getPackageManager();
            try {
              // Throws NameNotFoundException when the YouTube app is absent, which leaves
              // isYTInstalled false.
              p.getPackageInfo("com.google.android.youtube", 0);
              isYTInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
            }

            if (isYTInstalled) {
              firebaseAnalytics.logEvent("open_fav_video", null);

              Intent findIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).getShortUrl().replace("https://videolinks.example/", "vnd.youtube://")));
              startActivity(findIntent);
            } else {
              Toast toast = Toast.makeText(getApplicationContext(), "Could not open Tube app because it is not installed.", Toast.LENGTH_LONG);
              toast.show();
            }
          } else if (item == 2) {
            firebaseAnalytics.logEvent("open_fav_video", null);

            // Opens the stored short url with whatever app handles it.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(items.get(position).getShortUrl()));
            startActivity(i);
          } else if (item == 3) {
            int currentapiVersion = Build.VERSION.SDK_INT;
            // Before Honeycomb, only the older android.text clipboard, which takes plain text, is
            // available.
            if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB) {
              ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
              clipboard.setText(shortUrl);
            } else {
              android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
              ClipData clip = ClipData.newPlainText("url", shortUrl);
              clipboard.setPrimaryClip(clip);
            }
          } else if (item == 4) {
            firebaseAnalytics.logEvent("share_video", null);

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shortUrl);
            startActivity(Intent.createChooser(sharingIntent, "Share URL"));
          } else if (item == 5) {
            boolean saved = false;
            try {
              // Without the permission, it is requested with request code 1 and the action stops;
              // the user must choose save again after granting it.
              if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    1);

                Toast toast = Toast.makeText(getApplicationContext(), "Please Grant Permissions and try again", Toast.LENGTH_LONG);
                toast.show();
                return;
              }
              ImageView imageView = view.findViewById(R.id.userVideoThumbImageView1);
              // Reuses the image the row displays, so the cast fails if that drawable is not a
              // bitmap, and the catch then reports an error.
              Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

              File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Thumbnails");
              // mkdir creates only the last folder and returns false when it already exists; the
              // result is ignored.
              path.mkdir();

              // The file is named after the video id, so saving the same video again overwrites
              // it.
              File mypath = new File(path, shortUrl.replace("https://videolinks.example/", "") + ".png");
              FileOutputStream fos = new FileOutputStream(mypath);
              bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
              fos.close();
              saved = true;
            } catch (Exception e) {
              e.printStackTrace();
            }

            String msg = "Error saving thumbnail";
            if (saved) {
              msg = "Thumbnail saved to Gallery";
            }
            Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
            toast.show();
          } else if (item == 6) {
            //Delete this url
            SQLiteDatabase shortenedDB = openOrCreateDatabase("YTURLS2.db", MODE_PRIVATE, null);
            // Deletes every stored row with this short url, whatever its type.
            shortenedDB.execSQL("DELETE FROM url where short_url = ?;", new Object[]{shortUrl});
            shortenedDB.close();

            // Removing by position keeps items aligned with the adapter, which shares this list.
            items.remove(position);
            adapter.notifyDataSetChanged();
          } else if (item == 7) {
            dialog.dismiss();
          }
        }
      };
    } else {
      listener = new DialogInterface.OnClickListener() {
        @SuppressLint({"NewApi", "NewApi", "NewApi", "NewApi"})
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void onClick(DialogInterface dialog, int item) {
          // This local type string shadows the field, so the list kind is read through
          // MyUrls.this.type below. The string labels analytics events and messages, while id is
          // what the server and the thumbnail file name use.
          String type = "channel", id = shortUrl;

          if (MyUrls.this.type == 2) {
            // Short urls containing "+" use the channel id parsed from the stored url in onCreate;
            // others have the short-link prefix stripped.
            if (shortUrl.contains("+")) {
              type = "custom_channel";
              id = items.get(position).getChannelId();
            } else {
              id = shortUrl.replace("https://shortlinks.example/c/", "");
            }
          } else if (MyUrls.this.type == 3) {
            type = "playlist";
            id = shortUrl.replace("https://shorturl.example/p/", "");
          } else if (MyUrls.this.type == 4) {
            // Users keep the full short url as their id.
            type = "user";
          }

          //Promote channel or playlist
          if (item == 0) {
            // User links cannot be promoted, so choice 0 only shows a message.
            if (MyUrls.this.type == 4) {
              Toast toast = Toast.makeText(getApplicationContext(), "User urls cannot be promoted.",
                  Toast.LENGTH_LONG);
              toast.show();

            } else {
              AlertDialog.Builder promoteForm = new AlertDialog.Builder(MyUrls.this);
              promoteForm.setTitle("No. of Coins:");
              promoteForm.setCancelable(true);
              final EditText input = new EditText(promoteForm.getContext());
              input.setText(String.valueOf(0));
              promoteForm.setView(input);

              promoteForm.setNegativeButton("Cancel",
                  new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                  });
              // As in the video branch, the database stays open for the Promote handler, and the
              // first user row's credit pre-fills and caps the amount.
              SQLiteDatabase shortenedDB = openOrCreateDatabase("YTURLS2.db", MODE_PRIVATE, null);

              int totalCredit = 0;
              Cursor rs = shortenedDB.rawQuery("SELECT * FROM user;", null);
              int idxTotalCredit = rs.getColumnIndex("vu_credit");

              if (rs.getCount() > 0) {
                rs.moveToFirst();
                input.setText(rs.getString(idxTotalCredit));
                totalCredit = Integer.parseInt(rs.getString(idxTotalCredit));
              }
              rs.close();

              // Copied into finals so the inner handler can capture them.
              final String finalType = type;
              final String finalId = id;
              final int finalTotalCredit = totalCredit;
              promoteForm.setPositiveButton("Promote", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                  Toast toast = null;
                  String response = "";

                  if (input.getText().toString().matches("")) {
                    toast = Toast.makeText(getApplicationContext(), "No Coins specified!", Toast.LENGTH_LONG);
                  } else {
                    int creditToAdd;
                    try {
                      creditToAdd = Integer.parseInt(input.getText().toString());
                    } catch (NumberFormatException e) {
                      creditToAdd = 0;
                    }

                    if (creditToAdd > finalTotalCredit || creditToAdd <= 0) {
                      toast = Toast.makeText(getApplicationContext(), "Not Enough Coins!", Toast.LENGTH_LONG);
                    } else {
                      //Update credit status on our server
                      SoapObject soapObj = new SoapObject("http://shortlinks.example/", "PromoteCredit");
                      soapObj.addProperty("item_id", finalId);
                      // Sends the numeric list kind, not the string label.
                      soapObj.addProperty("type", MyUrls.this.type);
                      soapObj.addProperty("change_count", creditToAdd);

                      SoapSerializationEnvelope soapEnv = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                      soapEnv.dotNet = true;
                      soapEnv.setOutputSoapObject(soapObj);

                      HttpTransportSE httpTransport = new HttpTransportSE("https://shortlinks.example/LinkApi.asmx");
                      try {
                        httpTransport.call("{http://shortlinks.example/}PromoteCredit", soapEnv);
                        SoapPrimitive resultSoap = (SoapPrimitive) soapEnv.getResponse();
                        response = resultSoap.toString();

                        // The event name follows the label, e.g. "promote_playlist".
                        firebaseAnalytics.logEvent("promote_" + finalType, null);
                      } catch (Exception e) {
                        response = null;
                      }

                      if (response == null) {
                        shortenedDB.close();
                        Toast.makeText(getApplicationContext(), "Error promoting URL. Please try again.", Toast.LENGTH_LONG).show();
                        return;
                      }

                      //Update credit status local
                      shortenedDB.execSQL("update user set vu_credit = vu_credit -" + creditToAdd + " where rowid=(SELECT MIN(rowid) FROM user);");
                      shortenedDB.close();

                      toast = Toast.makeText(getApplicationContext(),
                          "Your " + finalType + " has been promoted with " + creditToAdd + " views!",
                          Toast.LENGTH_LONG);
                    }
                  }
                  toast.show();
                }
              });

              AlertDialog promoteAlert = promoteForm.create();
              promoteAlert.show();
            }
          }

          // From here on, choice indexes are one lower than in the video dialog, since this dialog
          // has no separate YouTube-app choice.
          if (item == 1) {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(items.get(position).getShortUrl()));
            startActivity(i);

            firebaseAnalytics.logEvent("open_fav_" + type, null);

          } else if (item == 2) {
            int currentapiVersion = Build.VERSION.SDK_INT;
            if (currentapiVersion < Build.VERSION_CODES.HONEYCOMB) {
              ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
              clipboard.setText(shortUrl);
            } else {
              android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
              ClipData clip = ClipData.newPlainText("url", shortUrl);
              clipboard.setPrimaryClip(clip);
            }
          } else if (item == 3) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shortUrl);
            startActivity(Intent.createChooser(sharingIntent, "Share URL"));

            firebaseAnalytics.logEvent("share_" + type, null);

          } else if (item == 4) {
            boolean saved = false;
            // Users have no thumbnail, so saving is skipped and the message below is replaced.
            if (MyUrls.this.type != 4) {
              try {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                  ImageView imageView = view.findViewById(R.id.userVideoThumbImageView1);
                  Bitmap bitmap = ((BitmapDrawable) imageView.getDrawable()).getBitmap();

                  File path = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + File.separator + "Thumbnails");
                  path.mkdir();

                  // The file is named after the stripped id, e.g. a playlist's id followed by
                  // ".png".
                  File mypath = new File(path, id + ".png");
                  FileOutputStream fos = new FileOutputStream(mypath);
                  bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                  fos.close();
                  saved = true;
                } else {
                  // Unlike the video branch, no return follows, so the error toast below also
                  // shows after the permission prompt.
                  ActivityCompat.requestPermissions(activity,
                      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                      1);

                  Toast toast = Toast.makeText(getApplicationContext(), "Please Grant Permissions and try again", Toast.LENGTH_LONG);
                  toast.show();
                }
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            String msg = "Error saving thumbnail";
            if (saved) {
              msg = "Thumbnail saved to Gallery";
            }

            if (MyUrls.this.type == 4) {
              msg = "Thumbnail not available for users";
            }
            Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG);
            toast.show();

          } else if (item == 5) {
            //Delete this url
            SQLiteDatabase shortenedDB = openOrCreateDatabase("YTURLS2.db", MODE_PRIVATE, null);
            shortenedDB.execSQL("DELETE FROM url where short_url = ?;", new Object[]{shortUrl});
            shortenedDB.close();

            items.remove(position);
            adapter.notifyDataSetChanged();
          } else if (item == 6) {
            dialog.dismiss();
          }
        }
      };
    }
    // url_choices feeds the video listener and url_choices2 the others; the order of choices in
    // those arrays must match the index tests above.
    builder.setItems((type == 1) ? R.array.url_choices : R.array.url_choices2, listener);
    AlertDialog alert = builder.create();
    alert.show();
  }
}
