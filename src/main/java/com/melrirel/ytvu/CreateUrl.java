/*
 * This activity turns a pasted YouTube video address into a short link and offers actions on that
 * link. The shorten button checks the address against a list of https prefixes and the pattern. A
 * background task then sends the video id to a SOAP service, builds the short link from the id and
 * can save it to a local SQLite favourites table. The minutes and seconds fields add a ?t= start
 * offset to the link shown. The copy button opens a menu to promote the link with locally stored
 * coins, open it, copy it or share it. The shared matcher field links the click handler to the
 * background task, so a successful find() must come before the task runs.
 */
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
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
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

/**
 * All state lives in this activity: the view fields, the shared matcher and the short link are
 * read and written by the anonymous listeners and by the inner task.
 */
public class CreateUrl extends Activity {
	/**
	 * Shown in onPreExecute and dismissed in onShortUrlCreated, so it is non-null whenever a task
	 * result is being delivered.
	 */
	public ProgressDialog progressDialog;
	public FirebaseAnalytics analytics;
	/**
	 * Reused by the shorten, paste and copy handlers and by ShortenUrlTask. doInBackground reads
	 * group(1) from whatever match was left here before it starts, so the shorten handler must
	 * call find() successfully first.
	 */
	Matcher matcher;
	Pattern urlPattern = Pattern.compile("http(?:s)?://(?:www\\.)?youtu(?:\\.be/|be\\.com/(?:watch\\?v=|v/|embed/|user/(?:[\\w#]+/)+))([^&#?\\n]+)",
			Pattern.CASE_INSENSITIVE);
	/**
	 * Set by doInBackground to the built link, or to null when the service call throws. The copy
	 * handler declares its own local of the same name, which hides this field.
	 */
	String shortUrl;

	@Override
	@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
	@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Create videolinks.example video URL");
		setContentView(R.layout.create_url);

		// Load a banner ad into the AdView object.
		AdView adView = this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		AdView adView2 = this.findViewById(R.id.adView2);
		AdRequest adRequest2 = new AdRequest.Builder().build();
		adView2.loadAd(adRequest2);

		// Obtain the FirebaseAnalytics instance.
		analytics = FirebaseAnalytics.getInstance(CreateUrl.this);

		// Creates the coins table only when it is absent, and inserts no row. With an empty table,
		// the promote dialog later reads a credit of 0.
		SQLiteDatabase db = openOrCreateDatabase("YTURLS2.db", SQLiteDatabase.OPEN_READWRITE, null);
		db.execSQL("CREATE TABLE IF NOT EXISTS user (email VARCHAR, vu_credit VARCHAR DEFAULT 20, impressions_credit INTEGER DEFAULT 20, password VARCHAR);");
		db.close();

		Button shorten_button = findViewById(R.id.btnShorten);
		shorten_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText etURL = findViewById(R.id.etURL);
				String sUrl = etURL.getEditableText().toString().trim();
				matcher = urlPattern.matcher(sUrl);

				// Input must start with one of the listed https prefixes and must also contain a
				// pattern match. Because of the short-circuit, find() runs only when the prefix
				// test passes. The else branch is therefore reached only after find() returned
				// true, which leaves the matcher positioned for the task.
				if (sUrl.equals("https://") || (!sUrl.startsWith("https://www.youtube.com/watch?v=")
						&& !sUrl.startsWith("https://youtube.com/watch?v=") && !sUrl.startsWith("https://m.youtube.com/watch?v=")
						&& !sUrl.startsWith("https://www.youtube.com/v/") && !sUrl.startsWith("https://youtube.com/v/")
						&& !sUrl.startsWith("https://m.youtube.com/v/") && !sUrl.startsWith("https://youtu.be/")
						&& !sUrl.startsWith("https://www.youtube.com/embed/") && !sUrl.startsWith("https://youtube.com/embed/"))
						|| !matcher.find()) {
					Toast.makeText(getApplicationContext(), "Invalid YouTube video URL!", Toast.LENGTH_LONG).show();
				} else {
					// The empty argument is ignored, because doInBackground reads the id from the
					// matcher and the text field.
					new ShortenUrlTask().execute("");
				}
			}
		});

		final EditText minutes = findViewById(R.id.etMinutes);
		final EditText seconds = findViewById(R.id.etSeconds);
		
		// Each keystroke recomputes the whole offset from both fields rather than from this field
		// alone. An empty or non-numeric field counts as 0. For example, 2 minutes and 5 seconds
		// give ?t=125.
		minutes.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int mn = 0;
				int ms = 0;
				try {
					mn = Integer.parseInt(minutes.getText().toString());
					ms = mn * 60;
				} catch (NumberFormatException e) {
					mn = 0;
				}

				int sc = 0;
				try {
					sc = Integer.parseInt(seconds.getText().toString());
				} catch (NumberFormatException e) {
					sc = 0;
				}

				EditText tv = findViewById(R.id.etShortURL);
				if (mn + sc != 0) {
					// Splitting on the first ? drops any earlier ?t= value, so repeated edits
					// replace the offset instead of adding another one.
					tv.setText(tv.getText().toString().split("\\?")[0] + "?t=" + (ms + sc));
				} else {
					// When both values are zero, only the bare link is kept.
					tv.setText(tv.getText().toString().split("\\?")[0]);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		// Uses the same logic as the minutes watcher, so the link ends up the same whichever field
		// the user edits last.
		seconds.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				int mn = 0;
				int ms = 0;
				try {
					mn = Integer.parseInt(minutes.getText().toString());
					ms = mn * 60;
				} catch (NumberFormatException e) {
					mn = 0;
				}

				int sc = 0;
				try {
					sc = Integer.parseInt(seconds.getText().toString());
				} catch (NumberFormatException e) {
					sc = 0;
				}

				EditText tv = findViewById(R.id.etShortURL);
				if (mn + sc != 0) {
					tv.setText(tv.getText().toString().split("\\?")[0] + "?t=" + (ms + sc));
				} else {
					tv.setText(tv.getText().toString().split("\\?")[0]);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		final TextView tv = findViewById(R.id.tvColon);
		CheckBox startAt = findViewById(R.id.cbxStartAt);
		// Unchecking the box hides the time fields and clears them, which fires both watchers. It
		// then strips any query from the link directly as well.
		startAt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				EditText etShortUrl = findViewById(R.id.etShortURL);
				if (isChecked) {
					minutes.setVisibility(View.VISIBLE);
					tv.setVisibility(View.VISIBLE);
					seconds.setVisibility(View.VISIBLE);
				} else {
					minutes.setVisibility(View.GONE);
					tv.setVisibility(View.GONE);
					seconds.setVisibility(View.GONE);
					minutes.setText("");
					seconds.setText("");
					etShortUrl.setText(etShortUrl.getText().toString().split("\\?")[0]);
				}
			}
		});

		// Fills the address field from the clipboard only when the clipboard text passes the same
		// validation as the shorten button.
		Button paste_button = findViewById(R.id.btnPaste);
		paste_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				EditText editText = findViewById(R.id.etURL);
				editText.requestFocus();
				editText.selectAll();

				try {
					// Below Honeycomb, the legacy text clipboard API is used. Newer versions read
					// the first item of the primary clip.
					if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
						ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						String text = clipboard.getText().toString();
						matcher = urlPattern.matcher(text);

						if (text.equals("https://") || (!text.startsWith("https://www.youtube.com/watch?v=")
								&& !text.startsWith("https://youtube.com/watch?v=") && !text.startsWith("https://m.youtube.com/watch?v=")
								&& !text.startsWith("https://www.youtube.com/v/") && !text.startsWith("https://youtube.com/v/")
								&& !text.startsWith("https://m.youtube.com/v/") && !text.startsWith("https://youtu.be/")
								&& !text.startsWith("https://www.youtube.com/embed/") && !text.startsWith("https://youtube.com/embed/"))
								|| !matcher.find()) {
							Toast.makeText(getApplicationContext(), "Clipboard contains invalid YouTube video URL!", Toast.LENGTH_LONG).show();
						} else {
							editText.setText(text);
						}
					} else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						// An empty clipboard or an item without text makes this chain throw, and
						// the outer catch reports it as an invalid address.
						String text = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
						matcher = urlPattern.matcher(text);

						if (text.equals("https://") || (!text.startsWith("https://www.youtube.com/watch?v=")
								&& !text.startsWith("https://youtube.com/watch?v=") && !text.startsWith("https://m.youtube.com/watch?v=")
								&& !text.startsWith("https://www.youtube.com/v/") && !text.startsWith("https://youtube.com/v/")
								&& !text.startsWith("https://m.youtube.com/v/") && !text.startsWith("https://youtu.be/")
								&& !text.startsWith("https://www.youtube.com/embed/") && !text.startsWith("https://youtube.com/embed/"))
								|| !matcher.find()) {
							Toast.makeText(getApplicationContext(), "Clipboard contains invalid YouTube video URL!", Toast.LENGTH_LONG)
									.show();
						} else {
							editText.setText(text);
						}
					}

				} catch (Exception ex) {
					Toast.makeText(getApplicationContext(), "Clipboard contains invalid video URL!", Toast.LENGTH_LONG).show();
				}
			}
		});

		// Opens the action menu only when the link field holds a built short link. Before a
		// successful shorten, a click does nothing.
		Button copy_button = findViewById(R.id.btnCopy);
		copy_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText etShortUrl = findViewById(R.id.etShortURL);
				etShortUrl.requestFocus();
				etShortUrl.selectAll();
				final String shortUrl = etShortUrl.getEditableText().toString();
				etShortUrl.selectAll();
				String regex = "videolinks.example/([a-zA-Z0-9-_]+)";
				Pattern pattern = Pattern.compile(regex);
				matcher = pattern.matcher(shortUrl);

				if(matcher.find()) {
				// Open options menu
					final AlertDialog.Builder popup_menu = new AlertDialog.Builder(CreateUrl.this);
					popup_menu.setTitle("Short URL");
					// The list indexes run 0 to 5: promote, open in app, open in browser, copy,
					// share and close.
					popup_menu.setItems(R.array.url_choices3, new DialogInterface.OnClickListener() {
						@SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
						@TargetApi(android.os.Build.VERSION_CODES.HONEYCOMB)
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0) {
								// Drops any ?t= query and then the service host prefix, leaving
								// only the video id that the promote call needs.
								final String itemId = shortUrl.split("\\?")[0].replace("https://videolinks.example/", "");

								final AlertDialog.Builder alert = new AlertDialog.Builder(popup_menu.getContext());

								alert.setTitle("No. of Vu Coins:");

								alert.setCancelable(true);

								// Set an EditText view to get user input
								final EditText input = new EditText(alert.getContext());
								input.setText(String.valueOf(0));
								alert.setView(input);

								alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
									// Canceled.
									}
								});

								// Prefills the input with the current coin balance from the first
								// row of the user table. When no row exists, credit stays 0 and
								// every amount is later refused.
								int credit = 0;
								SQLiteDatabase db = openOrCreateDatabase("YTURLS2.db", SQLiteDatabase.OPEN_READWRITE, null);
								Cursor c = db.rawQuery("SELECT * FROM user;", null);
								int col = c.getColumnIndex("vu_credit");
								if (c.getCount() > 0) {
									c.moveToFirst();
									input.setText(c.getString(col));
									credit = Integer.parseInt(c.getString(col));
								}
								c.close();
								final int finalCredit = credit;
								alert.setPositiveButton("Promote", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										Toast exitToast;

										// matches("") is true only for empty text.
										if (input.getText().toString().matches("")) {
											exitToast = Toast.makeText(getApplicationContext(), "No Coins specified!", Toast.LENGTH_LONG);
										} else {
											int change_count;
											try {
												change_count = Integer.parseInt(input.getText().toString());
											} catch (NumberFormatException e) {
												change_count = 0;
											}
											// The amount must be between 1 and the stored balance.
											// Non-numeric input has already become 0 and is
											// refused here.
											if (change_count > finalCredit || change_count <= 0) {
												exitToast = Toast.makeText(getApplicationContext(), "Not Enough Coins!", Toast.LENGTH_LONG);
											} else {
												String inputString = null;

												try {

													String SOAP_ACTION = "{http://videolinks.example/}PromoteCredit";
													String METHOD_NAME = "PromoteCredit";
													String NAMESPACE = "http://videolinks.example/";
													String URL = "https://videolinks.example/LinkService.asmx";

													SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

													// Sends the video id, type 1 and the number of coins
													// to spend.
													request.addProperty("item_id", itemId);
													request.addProperty("type", 1);
													request.addProperty("change_count", change_count);

													SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
													envelope.dotNet = true;
													envelope.setOutputSoapObject(request);

													HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
													androidHttpTransport.call(SOAP_ACTION, envelope);

													// Any response that casts to a SoapPrimitive counts
													// as success. A fault or any other response type
													// throws into the catch.
													SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();

													inputString = resultsRequestSOAP.toString();

													analytics.logEvent("promote_video", null);

												} catch (Exception ex) {

													inputString = null;
												}

												// A failed call closes the database and returns
												// before the deduction, so coins are only taken
												// after a successful response.
												if (inputString == null) {
													db.close();
													Toast.makeText(getApplicationContext(), "Error promoting URL. Please try again.", Toast.LENGTH_LONG).show();
													return;
												}

												// Subtracts the spent amount from the row with the
												// lowest rowid. change_count is an already validated
												// int, so the concatenated SQL holds only digits.
												db.execSQL(
														"update user set vu_credit = vu_credit -" + change_count + " where rowid=(SELECT MIN(rowid) FROM user);");
												db.close();

												exitToast = Toast.makeText(getApplicationContext(),
														"Your video has been promoted with " + change_count + " views!", Toast.LENGTH_LONG);
											}
										}
										exitToast.show();
									}
								});
								alert.create().show();
							}

							// Option 1 checks whether the YouTube app is installed by looking up
							// its package. A NameNotFoundException means it is not installed.
							if (which == 1) {
								boolean isInstalled = false;
								Uri.parse(shortUrl);
								try {
									getPackageManager().getPackageInfo("com.google.android.youtube", 0);
									isInstalled = true;
								} catch (PackageManager.NameNotFoundException e) {
									isInstalled = false;
								}
								if (isInstalled) {
									// Replaces the host prefix with the vnd.youtube scheme, so the
									// video id, and any ?t= offset, is handed to the app.
									Intent intent = new Intent(Intent.ACTION_VIEW,
											Uri.parse(shortUrl.replace("https://videolinks.example/", "vnd.youtube://")));
									startActivity(intent);

									analytics.logEvent("open_video", null);
								} else {
									Toast.makeText(getApplicationContext(), "Could not open Youtube app because it is not installed.",
											Toast.LENGTH_LONG).show();
								}
							} else if (which == 2) {
								// Option 2 lets any handler of the short link open it, typically a
								// browser.
								Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shortUrl));
								startActivity(intent);

								analytics.logEvent("open_video", null);
							} else if (which == 3) {
								// Option 3 copies the link, using the legacy text clipboard below
								// Honeycomb and a plain-text ClipData on newer versions.
								if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
									ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
									clipboard.setText(shortUrl);
								} else {
									android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(
											Context.CLIPBOARD_SERVICE);
									ClipData clip = ClipData.newPlainText("short_url", shortUrl);
									clipboard.setPrimaryClip(clip);
								}
							} else if (which == 4) {
								// Option 4 shares the link as plain text through the system
								// chooser.
								Intent intent = new Intent(android.content.Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
								intent.putExtra(Intent.EXTRA_TEXT, shortUrl);
								startActivity(Intent.createChooser(intent, "Share URL"));

								analytics.logEvent("share_video", null);
							} else if (which == 5) {
								dialog.dismiss();
							}
							return;
						}
					});
					popup_menu.show();
				}
			}
		});

		Button close_button = findViewById(R.id.btnClose);
		close_button.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

	}

	/**
	 * onPreExecute shows the progress dialog. doInBackground calls the service and builds the
	 * link. onPostExecute then passes the result to onShortUrlCreated on the UI thread.
	 */
	private class ShortenUrlTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			EditText payload = findViewById(R.id.etURL);

			String SOAP_ACTION = "{http://videolinks.example/}AddFeatured2";
			String METHOD_NAME = "AddFeatured2";
			String NAMESPACE = "http://videolinks.example/";
			String URL = "https://videolinks.example/LinkService.asmx";

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			// Both parameters receive the video id taken from the match left by the shorten
			// handler.
			request.addProperty("real_url", matcher.group(1));
			request.addProperty("thumb_url", matcher.group(1));
			request.addProperty("type", 1);
			request.addProperty("credit", 25);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = true;
			envelope.setOutputSoapObject(request);

			String inputString = null;
			try {
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				androidHttpTransport.call(SOAP_ACTION, envelope);
				SoapPrimitive resultsRequestSOAP = (SoapPrimitive) envelope.getResponse();

				inputString = resultsRequestSOAP.toString();

				// The field is read and matched again, so the link is built from its current
				// contents. If it no longer matches, shortUrl keeps its previous value.
				String newUrl = payload.getEditableText().toString().trim();
				matcher = urlPattern.matcher(newUrl);

				if (matcher.find()) {
					// The link is the service host prefix followed by the id. For example, id
					// abc123 gives the prefix plus abc123.
					shortUrl = "https://videolinks.example/" + matcher.group(1);

					CheckBox cbFav = findViewById(R.id.cbxFavourites);
					// Only when favourites is checked is the link stored. The url table is created
					// if needed, and the row is inserted only when no row has this short_url, so
					// repeated shortening never duplicates it.
					if (cbFav.isChecked()) {
						SQLiteDatabase db = openOrCreateDatabase("YTURLS2.db", SQLiteDatabase.OPEN_READWRITE, null);
						db.execSQL(
								"CREATE TABLE IF NOT EXISTS url (short_url VARCHAR, url VARCHAR, type INTEGER, thumb_url VARCHAR);");
						Cursor cursor = db.rawQuery("SELECT count(*) as cc FROM url where short_url = ?;", new String[] { shortUrl });
						int col = cursor.getColumnIndex("cc");
						if (cursor.getCount() > 0) {
							cursor.moveToFirst();
							if (cursor.getInt(col) == 0) {
								// Stores the address exactly as typed, type 1 and a thumbnail
								// address built from the video id.
								db.execSQL("INSERT INTO url (short_url, url, type, thumb_url) VALUES (?, ?, 1, ?);",
										new Object[] { shortUrl, payload.getEditableText().toString(),
												"http://img.youtube.com/vi/" + matcher.group(1) + "/0.jpg" });
							}
						}
						cursor.close();

						db.close();
					}
				}
			} catch (Exception ex) {
				// Any exception, from the network call, the cast or the database, turns the result
				// into null, and the UI thread reports that as an error.
				shortUrl = null;
			}
			return shortUrl;
		}

		protected void onProgressUpdate(Void... progress) {
		}

		@Override
		protected void onPostExecute(String url) {
			onShortUrlCreated(url);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(CreateUrl.this, "Please Wait...", "Creating URL", true); // Create and show ProgressDialog
		}

		/**
		 * Runs on the UI thread. On success it shows the link and reveals the start-at checkbox.
		 * It also derives the thumbnail link by inserting a t/ path segment after the host, for
		 * example host/abc123 becomes host/t/abc123.
		 */
		protected void onShortUrlCreated(String url) {
			progressDialog.dismiss(); // Dismiss ProgressDialog

			EditText etShortUrl = findViewById(R.id.etShortURL);
			EditText etShortThumbUrl = findViewById(R.id.etShortThumbURL);
			CheckBox cbStartAt = findViewById(R.id.cbxStartAt);

			if (url != null) {
				etShortUrl.setText(url);
				cbStartAt.setVisibility(View.VISIBLE);
				etShortThumbUrl.setText(url.replace("https://videolinks.example/", "https://videolinks.example/t/"));
				etShortUrl.requestFocus();
				etShortUrl.selectAll();

				Toast.makeText(getApplicationContext(), "Url in favourites & promoted on the Top User Videos!", Toast.LENGTH_LONG).show();

				analytics.logEvent("shorten_video", null);
			} else {
				Toast.makeText(getApplicationContext(), "Error creating URL. Please try again.", Toast.LENGTH_LONG).show();
			}
		}

	}

}
