/*
 * Lets the user pair an ID-based channel URL with a custom name, register the pair through a SOAP
 * CreateUrl call, and then open, copy, share or promote the result. The shorten button checks both
 * fields and starts CreateUrlTask. That task makes the network call and the optional favourites
 * insert off the main thread, then writes the returned short URL back into the name field. The
 * copy button later reads that field and offers a menu whose promote choice spends coins from the
 * local user table through a second SOAP call. channelMatcher and channelId are shared fields;
 * shorten must pass validation first so they hold a real match before the task or the promote
 * dialog reads them.
 */
package com.melrirel.ytvu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class CreateUrl5 extends Activity {
    public FirebaseAnalytics analytics;
    public ProgressDialog progressDialog;
    /**
     * Accepts only URLs that end in a channel ID: "UC" followed by 20 to 40 ID characters,
     * anchored by $ so nothing may follow. For example, ".../channel/UC" plus 22 ID characters
     * gives group 1 as the 24-character ID, while a trailing slash or query string makes find
     * fail.
     */
    Pattern channelPattern = Pattern.compile("youtu(?:\\.be|be\\.com)/channel/(UC[a-zA-Z0-9-_]{20,40}$)");
    /**
     * Written by the shorten and paste handlers and read by CreateUrlTask for the channel ID, so
     * it is shared between the UI thread and the task.
     */
    Matcher channelMatcher;
    Matcher shortUrlMatcher;
    /**
     * Holds the last short URL returned by CreateUrl, or null after any failure; it is written
     * only by the task.
     */
    String shortUrl;
    /**
     * Holds the channel ID captured when shorten passes validation; the promote dialog sends it as
     * item_id, and it stays empty until then.
     */
    String channelId = "";


    /**
     * Loads two banner ads and gets the analytics instance that every handler and the task use,
     * then wires the shorten, paste, copy and close buttons; all data moves through the two
     * EditTexts and the shared fields.
     */
    @SuppressLint({"NewApi", "NewApi", "NewApi", "NewApi"})
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("Create linkhub.example custom channel URL");

        setContentView(R.layout.create_url5);

        AdView mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();

        mAdView.loadAd(adRequest);

        AdView mAdView2 = findViewById(R.id.adView2);
        AdRequest adRequest2 = new AdRequest.Builder().build();

        mAdView2.loadAd(adRequest2);

        analytics = FirebaseAnalytics.getInstance(this);


        // init click listeners
        Button shortenButton = findViewById(R.id.btnShorten);
        shortenButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EditText eturl = findViewById(R.id.etShortURL);
                EditText etYtUrl = findViewById(R.id.etURL);
                String ytUrl = etYtUrl.getEditableText().toString().trim();
                String channelName = eturl.getEditableText().toString();
                // The matcher is built over the trimmed URL; the find call in the third condition
                // is what later makes group(1) readable.
                channelMatcher = channelPattern.matcher(ytUrl);
                if (channelName.equals("")) {
                    Toast.makeText(getApplicationContext(), "Custom channel name cannot be empty.", Toast.LENGTH_LONG).show();
                }
                else if ( (channelName.length() < 4 ) || (channelName.length() > 80)) {
                    Toast.makeText(getApplicationContext(), "Custom channel name can only contain letters, numbers, dash '-', or underscore '_', and can be between 4 and 80 characters long.", Toast.LENGTH_LONG).show();
                }
                else if (ytUrl.equals("https://") || ( !ytUrl.startsWith("https://www.youtube.com/channel/") && !ytUrl.startsWith("https://youtube.com/channel/") && !ytUrl.startsWith("https://m.youtube.com/channel/") ) || ytUrl.equals("") || !channelMatcher.find()) {
                    Toast.makeText(getApplicationContext(), "Invalid Tube channel URL! (only old ID based channel urls are supported, check FAQs.)", Toast.LENGTH_LONG).show();
                } else {
                    // The task reads the ID from channelMatcher.group(1); channelId is set right
                    // after on the UI thread, for later use by the promote dialog.
                    new CreateUrlTask().execute("");
                    channelId = channelMatcher.group(1);
                }
            }
        });

        Button pasteButton = findViewById(R.id.btnPaste);
        pasteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Selects the URL field, then fills it from the clipboard only if the text passes
                // the same prefix and ID checks as shorten. Any exception, such as a null primary
                // clip when the clipboard is empty, lands in the catch and shows the
                // invalid-clipboard toast.
                EditText etYtUrl = findViewById(R.id.etURL);
                etYtUrl.requestFocus();
                etYtUrl.selectAll();

                try {
                    String ytUrl;
                    if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
                        android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ytUrl = clipboard.getText().toString();
                        // This overwrites the shared matcher, but shorten rebuilds it from the
                        // field anyway, so a paste never leaves stale state for the task.
                        channelMatcher = channelPattern.matcher(ytUrl);
                        if (ytUrl.equals("https://") || ( !ytUrl.startsWith("https://www.youtube.com/channel/") && !ytUrl.startsWith("https://youtube.com/channel/") && !ytUrl.startsWith("https://m.youtube.com/channel/") ) || !channelMatcher.find()) {
                            Toast.makeText(getApplicationContext(), "Clipboard contains invalid Tube channel URL! (only old ID based channel urls are supported, check FAQs.)", Toast.LENGTH_LONG).show();
                        } else {
                            etYtUrl.setText(ytUrl);
                        }
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ytUrl = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
                        channelMatcher = channelPattern.matcher(ytUrl);
                        if (ytUrl.equals("https://") || ( !ytUrl.startsWith("https://www.youtube.com/channel/") && !ytUrl.startsWith("https://youtube.com/channel/") && !ytUrl.startsWith("https://m.youtube.com/channel/") ) || !channelMatcher.find()) {
                            Toast.makeText(getApplicationContext(), "Clipboard contains invalid Tube channel URL! (only old ID based channel urls are supported, check FAQs.)", Toast.LENGTH_LONG).show();
                        } else {
                            etYtUrl.setText(ytUrl);
                        }
                    }
                } catch (Exception e) {
                    Toast.makeText(getApplicationContext(), "Clipboard contains invalid Tube channel URL! (only old ID based channel urls are supported, check FAQs.)!", Toast.LENGTH_LONG).show();
                }
            }

        });

        Button copyButton = findViewById(R.id.btnCopy);
        copyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // After a successful create, this field holds the returned short URL rather than
                // the typed name. If the host pattern is not found in it, the click does nothing.
                final EditText eturl = findViewById(R.id.etShortURL);

                eturl.requestFocus();
                eturl.selectAll();
                String shortUrlVal = eturl.getEditableText().toString();
                eturl.selectAll();
                // Matches the service host, one or more slashes, then a path of letters, digits,
                // dash, underscore or plus.
                Pattern pattern = Pattern.compile("linkhub.example/+([a-zA-Z0-9-_+]+)");
                shortUrlMatcher = pattern.matcher(shortUrlVal);
                if (shortUrlMatcher.find()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(CreateUrl5.this);
                    dialogBuilder.setTitle("Short URL");
                    // The handler acts on the chosen index: 0 promotes, 1 opens, 2 copies, 3
                    // shares and 4 dismisses; any other index does nothing.
                    dialogBuilder.setItems(R.array.url_choices4, new DialogInterface.OnClickListener() {
                        @Override
                        @SuppressLint({"NewApi", "NewApi", "NewApi", "NewApi"})
                        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
                        public void onClick(final DialogInterface shortUrlDialogBaseView, int item) {
                            if (item == 0) {
                                // Captured when the dialog opens; it is empty if no shorten has
                                // passed validation in this activity instance.
                                final String id = channelId;
                                final AlertDialog.Builder builder = new AlertDialog.Builder(dialogBuilder.getContext());
                                builder.setTitle("No. of Vu Coins:");
                                builder.setCancelable(true);

                                final int availableCredit;

                                final EditText input = new EditText(builder.getContext());
                                input.setText(String.valueOf(0));
                                builder.setView(input);

                                builder.setNegativeButton(
                                        "Cancel",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                            }
                                        });
                                // The coin balance is vu_credit in the first row of the user
                                // table. With no rows the balance is 0 and the input stays "0".
                                // The database stays open for the Promote handler, which closes it
                                // once a request has been sent.
                                SQLiteDatabase myDB = openOrCreateDatabase("YTURLS2.db", SQLiteDatabase.OPEN_READWRITE, null);
                                Cursor c = myDB.rawQuery("SELECT * FROM user;", null);
                                int creditIndex = c.getColumnIndex("vu_credit");

                                if(c.getCount() > 0) {
                                    c.moveToFirst();
                                    input.setText(c.getString(creditIndex));
                                    availableCredit = Integer.parseInt(c.getString(creditIndex));
                                } else {
                                    availableCredit = 0;
                                }
                                c.close();

                                builder.setPositiveButton(
                                        "Promote",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                int credit;
                                                // Empty input gives "No Coins specified!". Text that
                                                // is not a number parses to 0 and so gives "Not
                                                // Enough Coins!". With a balance of 50, amounts 1 to
                                                // 50 are sent; 0, -5 and 51 are refused.
                                                if ( !input.getText().toString().matches("")) {
                                                    try {
                                                        credit = Integer.parseInt(input.getText().toString());
                                                    } catch (NumberFormatException e) {
                                                        credit = 0;
                                                    }
                                                    if ( (credit <= availableCredit) && (credit > 0)) {
                                                        String METHOD_NAME = "PromoteCredit";
                                                        String NAMESPACE = "http://linkhub.example/";
                                                        String URL = "https://linkhub.example/CustomChannelApi.asmx";

                                                        // The request carries the channel ID, type 2 and the
                                                        // coin count. The dotNet flag sets the envelope up
                                                        // for a .NET-style service, and the SOAP action is
                                                        // "{namespace}method".
                                                        SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
                                                        request.addProperty("item_id", id);
                                                        request.addProperty("type", 2);
                                                        request.addProperty("change_count", credit);

                                                        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                                                        envelope.dotNet = true;
                                                        envelope.setOutputSoapObject(request);

                                                        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

                                                        String response = null;
                                                        try {
                                                            // The call runs synchronously inside the click
                                                            // handler. Any transport error, or a response that
                                                            // is not a primitive, leaves response null.
                                                            androidHttpTransport.call("{" + NAMESPACE + "}" + METHOD_NAME, envelope);
                                                            SoapPrimitive resultsString = (SoapPrimitive) envelope.getResponse();
                                                            response = resultsString.toString();
                                                            analytics.logEvent("promote_custom_channel", null);
                                                        } catch (Exception e) {
                                                            response = null;
                                                        }

                                                        if (response == null) {
                                                            myDB.close();
                                                            Toast.makeText(getApplicationContext(), "Error promoting URL. Please try again.", Toast.LENGTH_LONG).show();
                                                            return;
                                                        }
                                                        // The balance is lowered only after a non-null
                                                        // response, and only on the lowest-rowid row: a
                                                        // balance of 50 promoted with 20 becomes 30.
                                                        myDB.execSQL("update user set vu_credit = vu_credit -"+credit+" where rowid=(SELECT MIN(rowid) FROM user);");
                                                        myDB.close();
                                                        Toast.makeText(getApplicationContext(), "Your channel has been promoted with " + credit + " views!", Toast.LENGTH_LONG).show();
                                                    } else {
                                                        Toast.makeText(getApplicationContext(), "Not Enough Coins!", Toast.LENGTH_LONG).show();
                                                    }
                                                } else {
                                                    Toast.makeText(getApplicationContext(), "No Coins specified!", Toast.LENGTH_LONG).show();
                                                }
                                            }
                                        });

                                AlertDialog alertDialog = builder.create();
                                alertDialog.show();
                            }
                            if (item == 1) {
                                // Opens the field text itself as a URI with ACTION_VIEW.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shortUrlVal)));
                                analytics.logEvent("open_custom_channel", null);
                            }
                            if (item == 2) {
                                // API 11 and above
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    android.content.ClipData clip = android.content.ClipData.newPlainText("url", shortUrlVal);
                                    clipboard.setPrimaryClip(clip);

                                } else {
                                    // below API 11
                                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    clipboard.setText(shortUrlVal);

                                }

                            }
                            if (item == 3) {
                                // Sends the field text as plain text through the system chooser,
                                // with a fixed subject line.
                                Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                                sharingIntent.setType("text/plain");
                                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
                                sharingIntent.putExtra(Intent.EXTRA_TEXT, shortUrlVal);
                                startActivity(Intent.createChooser(sharingIntent, "Share URL"));
                                analytics.logEvent("share_custom_channel", null);
                            }
                            if (item == 4) {
                                shortUrlDialogBaseView.dismiss();
                            }
                        }
                    });

                    dialogBuilder.show();
                }
            }
        });

        Button closeButton = findViewById(R.id.btnClose);
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes only this activity; an in-flight task still runs and posts its result to
                // the views.
                finish();
            }

        });

    }

    /**
     * onPreExecute shows a progress dialog stored in the shared field. doInBackground delegates to
     * createUrl, and onPostExecute hands the result to showResult, which dismisses that dialog.
     * The "" passed to execute is never read.
     */
    private class CreateUrlTask extends AsyncTask<String, Void, String> {

        public String createUrl(String... input) {

            EditText etYtUrl = findViewById(R.id.etURL);
            EditText etShortUrl = findViewById(R.id.etShortURL);
            String METHOD_NAME = "CreateUrl";
            String NAMESPACE = "http://linkhub.example/";
            String URL = "https://linkhub.example/CustomChannelApi.asmx";

            // real_url is only the matched ID from group 1, not the full URL; custom_url is the
            // name text, untrimmed.
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            request.addProperty("real_url", channelMatcher.group(1));
            request.addProperty("custom_url", etShortUrl.getEditableText().toString());

            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
            envelope.dotNet = true;
            envelope.setOutputSoapObject(request);

            HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);


            try {
                androidHttpTransport.call("{" + NAMESPACE + "}" + METHOD_NAME, envelope);
                // The response is expected to be a complex object whose property at index 1 is the
                // short URL. A primitive response throws ClassCastException, which ends in a null
                // result.
                SoapObject result = (SoapObject) envelope.getResponse();
                shortUrl = result.getProperty(1).toString();


                // done sending url, add it to the database
                String realUrl = etYtUrl.getEditableText().toString().trim();
                // This replaces the shared matcher with a fresh one over the trimmed field text;
                // this method never calls find on it.
                channelMatcher = channelPattern.matcher(realUrl);

                final CheckBox favourites = findViewById(R.id.cbxFavourites);
                if (favourites.isChecked()) {
                    SQLiteDatabase myDB = openOrCreateDatabase("YTURLS2.db", SQLiteDatabase.OPEN_READWRITE, null);
                    // Creates the favourites table if it is absent; rows inserted here leave
                    // thumb_url null.
                    myDB.execSQL("CREATE TABLE IF NOT EXISTS url (short_url VARCHAR, url VARCHAR, type INTEGER, thumb_url VARCHAR);");

                    // Counts rows that already hold this short URL, so the insert runs only when
                    // the count is 0. Each short URL is stored at most once, with type 2 and the
                    // untrimmed field text as url.
                    Cursor c = myDB.rawQuery("SELECT count(*) as cc FROM url where short_url = ?;", new String[]{shortUrl});
                    int countIndex = c.getColumnIndex("cc");

                    if (c.getCount() > 0) {
                        c.moveToFirst();

                        if (c.getInt(countIndex) == 0) {
                            String sql = "INSERT INTO url (short_url, url, type) VALUES (?, ?, 2);";
                            myDB.execSQL(sql, new Object[]{shortUrl, etYtUrl.getEditableText().toString()});
                        }
                    }
                    c.close();

                    myDB.close();
                }

            } catch (Exception ex) {
                // Any exception sets the result to null and the UI shows the error toast. That
                // includes a database error after the server call has already succeeded.
                shortUrl = null;
            }
            return shortUrl;
        }


        /**
         * Does nothing; the task never publishes progress.
         */
        public void updateProgress(Void... values) {
        }

        /**
         * Runs on the UI thread. On success the short URL replaces the typed name in the field,
         * which lets the copy button's host pattern match it later.
         */
        public void showResult(String result) {
            progressDialog.dismiss();
            EditText eturl = findViewById(R.id.etShortURL);

            if (result != null) {
                eturl.setText(result);
                eturl.requestFocus();
                eturl.selectAll();
                Toast.makeText(getApplicationContext(), "Url saved to favourites & promoted on the Top User Channels!", Toast.LENGTH_LONG).show();
                analytics.logEvent("shorten_channel", null);
            } else {
                Toast.makeText(getApplicationContext(), "Error creating URL. Please try again.", Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public String doInBackground(String... input) {
            return createUrl(input);
        }


        @Override
        public void onPostExecute(String result) {
            showResult(result);
        }

        @Override
        public void onPreExecute() {
            // The dialog is indeterminate and is kept in progressDialog so that showResult can
            // dismiss it.
            progressDialog = ProgressDialog
                    .show(CreateUrl5.this, "Please Wait...",
                            "Creating URL", true);
        }

        @Override
        public void onProgressUpdate(Void... values) {
            updateProgress(values);
        }

    }
}
