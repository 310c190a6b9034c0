package com.melrirel.ytvu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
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

public class CreateUrl4 extends Activity {
	public ProgressDialog progressDialog;
	Pattern urlPattern = Pattern.compile("youtu(?:\\.be|be\\.com)/(?:.*user(?:/|=)|(?:.*/)?)([a-zA-Z0-9-_]+)");
	/**
	 * One matcher shared by the Shorten, Paste and Copy handlers and the background task; each
	 * assigns a fresh one before use.
	 */
	Matcher m;
	/**
	 * Last short URL built by the task; doInBackground returns it, and sets it to null when an
	 * exception is thrown.
	 */
	String shortUrl; 
	public FirebaseAnalytics analytics;

	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("Create yt.vu user URL");
		setContentView(R.layout.create_url4);

		// Look up the AdView as a resource and load a request.
		AdView adView = this.findViewById(R.id.adView);
		adView.loadAd(new AdRequest.Builder().build());
		adView = this.findViewById(R.id.adView2);
		adView.loadAd(new AdRequest.Builder().build());

		analytics = FirebaseAnalytics.getInstance(this);

		Button b = findViewById(R.id.btnShorten);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText editText = findViewById(R.id.etURL);
				String text = editText.getEditableText().toString().trim();

				m = urlPattern.matcher(text);
				if (text.equals("https://") || !(text.startsWith("https://www.youtube.com/user/") || 
						text.startsWith("https://youtube.com/user/") ||
						text.startsWith("https://m.youtube.com/user/"))) {
					Toast.makeText(getApplicationContext(), "Invalid Tube URL!", Toast.LENGTH_LONG).show();
				} else if (m.find()) {
					// The argument is unused; the task reads the input field itself.
					new CreateShortUrlTask().execute("");
				} else {
					Toast.makeText(getApplicationContext(), "Invalid Tube user URL!", Toast.LENGTH_LONG).show();
				}
			}
		});

		b = findViewById(R.id.btnPaste);
		b.setOnClickListener(new View.OnClickListener() {

			@SuppressLint({ "NewApi", "NewApi" })
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			public void onClick(View v) {
				EditText editText = findViewById(R.id.etURL);
				editText.requestFocus();
				editText.selectAll();
				try {
					String clip = "";
					// Older platforms offer only the text clipboard API, newer ones use ClipData.
					// Both branches apply the same checks as the Shorten button and copy the clip
					// into the input field only when it passes.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { 
						android.text.ClipboardManager clipboard_manager = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						clip = clipboard_manager.getText().toString();
						m = urlPattern.matcher(clip);
						if (clip.equals("https://") || !(clip.startsWith("https://www.youtube.com/user/") || 
								clip.startsWith("https://youtube.com/user/") || clip.startsWith("https://m.youtube.com/user/"))) {
							Toast.makeText(getApplicationContext(), "Clipboard contains invalid Tube user URL!", Toast.LENGTH_LONG).show();
						} else if (m.find()) {
							EditText et = findViewById(R.id.etURL);
							et.setText(clip);
						} else {
							Toast.makeText(getApplicationContext(), "Clipboard contains invalid Tube user URL!", Toast.LENGTH_LONG).show();
						}
					} else {
						android.content.ClipboardManager clipboard_manager = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData cd= clipboard_manager.getPrimaryClip();
						// Only the first clip item is read. A missing clip, item or text throws,
						// which lands in the catch below and shows the same invalid-URL toast.
						clip = cd.getItemAt(0).getText().toString();
						m = urlPattern.matcher(clip);
						if (clip.equals("https://") || !(clip.startsWith("https://www.youtube.com/user/") || 
								clip.startsWith("https://youtube.com/user/")|| clip.startsWith("https://m.youtube.com/user/"))) {
							Toast.makeText(getApplicationContext(), "Clipboard contains invalid Tube user URL!", Toast.LENGTH_LONG).show();
						} else if (m.find()) {
							EditText et = findViewById(R.id.etURL);
							et.setText(clip);
						} else {
							Toast.makeText(getApplicationContext(), "Clipboard contains invalid Tube user URL!", Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					Toast.makeText(getApplicationContext(), "Clipboard contains invalid Tube user URL!", Toast.LENGTH_LONG).show();
				}
			}
		});

		b = findViewById(R.id.btnCopy);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText editText = findViewById(R.id.etShortURL);
				editText.requestFocus();
				editText.selectAll();
				// Captured as a final local so the dialog listener can use it after this handler
				// returns; it shadows the shortUrl field.
				final String shortUrl = editText.getEditableText().toString();
				editText.selectAll();
				// Nothing happens unless the short-URL field holds a "yt.vu/u/" link, so there is
				// no dialog before a URL is created.
				Pattern shortUrlPattern = Pattern.compile("yt.vu/u/([a-zA-Z0-9-_]+)");
				m = shortUrlPattern.matcher(shortUrl);
				if (m.find()) {
					// create URL choices dialog

					AlertDialog.Builder builder = new AlertDialog.Builder(CreateUrl4.this);
					builder.setTitle("Short URL");
					builder.setItems(R.array.url_choices5, new DialogInterface.OnClickListener() {
						@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
						@TargetApi(Build.VERSION_CODES.HONEYCOMB)
						public void onClick(DialogInterface dialog, int item) {
							// The code maps item 0 to opening the link in a viewer, 1 to copying
							// it, 2 to sharing it through a chooser, and 3 to closing the dialog.
							if (item == 0) {
								Intent i = new Intent(android.content.Intent.ACTION_VIEW, 
										Uri.parse(shortUrl));
								startActivity(i);	
								analytics.logEvent("open_user", null);
							} else if (item == 1) {
								// copy url to clipboard
								if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
									android.text.ClipboardManager clipboard = (android.text.ClipboardManager) 
											getSystemService(Context.CLIPBOARD_SERVICE);
									clipboard.setText(shortUrl);
								} else {
									android.content.ClipboardManager  clipboard = (android.content.ClipboardManager) 
											getSystemService(Context.CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText("url", shortUrl);
									clipboard.setPrimaryClip(clip);
								}
							} else if (item == 2) {
								final Intent sendIntent = new Intent(Intent.ACTION_SEND); 
								sendIntent.setType("text/plain"); 
								sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL"); 
								sendIntent.putExtra(Intent.EXTRA_TEXT,shortUrl);   
								CreateUrl4.this.startActivity(Intent.createChooser(sendIntent, "Share URL"));
								analytics.logEvent("share_user", null);
							} else if (item == 3) {
								dialog.dismiss();
							}
						}
					});
					builder.show();
				}
			}
		});

		b = findViewById(R.id.btnClose);
		b.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CreateUrl4.this.finish();
			}
		});
	}

	/**
	 * onPreExecute shows an indeterminate progress dialog, doInBackground builds and stores the
	 * URL, and onPostExecute dismisses the dialog and shows the result or an error.
	 */
	@SuppressLint("NewApi")
	private class CreateShortUrlTask extends AsyncTask<String, Void, String> {

		@Override
    	public void onPreExecute() {
			progressDialog = ProgressDialog.show(CreateUrl4.this, "Please Wait...", "Creating URL", true);
		}

		@Override
		public void onProgressUpdate(Void... values) {
		}

		@Override
		public String doInBackground(String... data) {
			EditText editText = findViewById(R.id.etURL);
			String text = "";
			try {
				text = editText.getEditableText().toString().trim();
				// The field is matched again rather than reusing the click handler's result; if it
				// no longer matches, nothing is stored and the previous shortUrl is returned.
				m = urlPattern.matcher(text);	
				if (m.find()) {
					String user = m.group(1);
					shortUrl = "https://yt.vu/u/" + user;

					// save to favourites
					CheckBox c = findViewById(R.id.cbxFavourites);
					if (c.isChecked()) {
						// The table is created on first use; thumb_url stays null for rows written
						// here.
						SQLiteDatabase myDatabase = openOrCreateDatabase("YTURLS2.db", MODE_PRIVATE, null);
						myDatabase.execSQL("CREATE TABLE IF NOT EXISTS url "
								+ "(short_url VARCHAR, url VARCHAR, type INTEGER, thumb_url VARCHAR);");
						String query = "SELECT count(*) as cc FROM url where short_url = ?;";
						// count(*) yields a single row, so cc is zero or more; a short URL already
						// in the table is not inserted a second time.
						Cursor cursor = myDatabase.rawQuery(query, new String[] { shortUrl });
						int count = -1;
						int resIdx = cursor.getColumnIndex("cc");
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							count = cursor.getInt(resIdx);
							if (count == 0) {
								query = "INSERT INTO url (short_url, url, type) VALUES (?, ?, 4);";
								// The stored source URL is the raw field text, not the trimmed
								// copy used for matching, and the row is tagged with type 4.
								myDatabase.execSQL(query, new Object[] { shortUrl, editText.getEditableText().toString() });
							}
						}
						cursor.close();
						myDatabase.close();
					}
				}
				
			} catch (Exception e) {
				// Any failure, including a database error, leads onPostExecute to show the error
				// toast.
				shortUrl = null;
			}
			return shortUrl;
		}

		@Override
    	public void onPostExecute(String result) {
			// Runs on the UI thread; the dialog from onPreExecute is dismissed before either
			// outcome.
			progressDialog.dismiss();
			EditText editText = findViewById(R.id.etShortURL);
			if (result != null) {
				editText.setText(result);
				editText.requestFocus();
				editText.selectAll();
				Toast.makeText(getApplicationContext(), "Url created and saved to favourites!", Toast.LENGTH_LONG).show();
				analytics.logEvent("shorten_user", null);
			} else {
				Toast.makeText(getApplicationContext(), "Error creating URL. Please try again.", Toast.LENGTH_LONG).show();
			}
		}
	} 
}
