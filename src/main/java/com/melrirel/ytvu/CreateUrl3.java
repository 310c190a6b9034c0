/*
 * Turns a pasted or typed playlist address into a short link, and lets the user promote, open,
 * copy or share that link. The Shorten button checks the text against three playlist-page prefixes
 * and the playlist pattern, then runs PlaylistShortenTask. The task fetches the oEmbed thumbnail,
 * registers the playlist through the AddFeatured2 SOAP call, builds the short link from the
 * playlist ID and can save it to the local url table. The `matcher` field is shared state: the
 * click's successful find() must come before the task, which reads its group(1). The Copy menu's
 * promote option spends coins kept in the local user table.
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
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

@SuppressWarnings("deprecation")
public class CreateUrl3 extends Activity {

	/**
	 * Latest short link produced by the task, set to null when any step of creation fails and
	 * returned as the task result.
	 */
	String shortUrl;
	/**
	 * Group 1 is the playlist ID: "PL" plus 20 to 40 more ID characters, anchored with $ at the
	 * end of the input. So a playlist address ending in the ID matches, but the same address
	 * followed by "&index=2" does not, because the ID is no longer last.
	 */
	Pattern playlistPattern = Pattern.compile("youtu(?:\\.be|be\\.com)/(?:.*list(?:/|=)|(?:.*/)?)(PL[a-zA-Z0-9-_]{20,40}$)");
	/**
	 * Reassigned by every click handler and by the task, so group(1) always refers to whatever
	 * text was matched most recently.
	 */
	Matcher matcher;
	/**
	 * Shown in onPreExecute and dismissed in showResult, so it stays up for the whole network
	 * round trip.
	 */
	public ProgressDialog progressDialog;

	public FirebaseAnalytics analytics;

	@Override
	@SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Create shorturl.example playlist URL");
		setContentView(R.layout.create_url3);

		// Two banner slots on the layout each get their own request.
		AdView mAdView = findViewById(R.id.adView);
		AdRequest ad =
				new AdRequest.Builder()
				.build();
		mAdView.loadAd(ad);


		AdView mAdView2 = findViewById(R.id.adView2);
		AdRequest ad2 =
				new AdRequest.Builder()
				.build();
		mAdView2.loadAd(ad2);

		// Obtain the Google Analytics tracker.
		analytics = FirebaseAnalytics.getInstance(this);




		findViewById(R.id.btnShorten).setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				EditText UrlEditText = findViewById(R.id.etURL);				

				String url = UrlEditText.getEditableText().toString().trim();

				// Built before the prefix check so that, once find() succeeds below, the task can
				// read group(1) from this same matcher.
				matcher = playlistPattern.matcher(url);
				// Only https playlist pages on the three listed hosts pass, so a youtu.be link
				// reports "Invalid Tube URL!" even though the pattern alone would accept it.
				if(!url.equals("https://") && (url.startsWith("https://www.youtube.com/playlist?list=") || url.startsWith("https://youtube.com/playlist?list=") || url.startsWith("https://m.youtube.com/playlist?list="))){				

					if(matcher.find()){	
						PlaylistShortenTask t = new PlaylistShortenTask ();
						// The empty argument is never read; createShortUrl takes its input from
						// the matcher and the text field.
						t.execute("");
					} else{
						Toast.makeText(getApplicationContext(), "Invalid Tube playlist URL!", Toast.LENGTH_LONG).show();				

					}
				} else{
					Toast.makeText(getApplicationContext(), "Invalid Tube URL!", Toast.LENGTH_LONG).show();				

				}

			}
		});

		findViewById(R.id.btnPaste).setOnClickListener(new View.OnClickListener() {


			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {


				// The URL field is focused and selected before the clipboard is read, so a valid
				// paste visibly replaces its contents.
				final EditText edittext = findViewById(R.id.etURL);
				edittext.requestFocus();
				edittext.selectAll();


				try{				
					String text;
					// Devices before Honeycomb only have the older text clipboard API; newer ones
					// read the first item of the primary clip.
					if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
						android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						text = clipboard.getText().toString();
						matcher = playlistPattern.matcher(text);
						// The same prefix and pattern checks as the Shorten button; the field is
						// only overwritten when both pass, otherwise it keeps its old text.
						if(!text.equals("https://") && (text.startsWith("https://www.youtube.com/playlist?list=") || text.startsWith("https://youtube.com/playlist?list=") || text.startsWith("https://m.youtube.com/playlist?list="))){				

							if(matcher.find()){							
								edittext.setText(text);
							} else{
								Toast.makeText(getApplicationContext(), "Clipboard contains invalid Tube playlist URL!", Toast.LENGTH_LONG).show();				

							}
						}else{
							Toast.makeText(getApplicationContext(), "Clipboard contains invalid Tube playlist URL!", Toast.LENGTH_LONG).show();				
						}

					}
					else {
						android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						ClipData clip = clipboard.getPrimaryClip();
						// An empty clipboard or a non-text item leads to a null dereference here
						// or below, which the catch turns into the same invalid-URL toast.
						ClipData.Item item = clip.getItemAt(0);

						// Gets the clipboard as text.
						text = item.getText().toString();
						matcher = playlistPattern.matcher(text);
						if(!text.equals("https://") && (text.startsWith("https://www.youtube.com/playlist?list=") || text.startsWith("https://youtube.com/playlist?list=") || text.startsWith("https://m.youtube.com/playlist?list="))){			

							if(matcher.find()){							
								edittext.setText(text);
							} else{
								Toast.makeText(getApplicationContext(), "Clipboard contains invalid Tube playlist URL!", Toast.LENGTH_LONG).show();				

							}
						}else{
							Toast.makeText(getApplicationContext(), "Clipboard contains invalid Tube playlist URL!", Toast.LENGTH_LONG).show();				
						}
					}
				}
				catch (Exception e1){
					Toast.makeText(getApplicationContext(), "Clipboard contains invalid Tube playlist URL!", Toast.LENGTH_LONG).show();				

				}
			}
		});




		findViewById(R.id.btnCopy).setOnClickListener(new View.OnClickListener() {


			@SuppressWarnings("deprecation")
			@Override
			public void onClick(final View v) {
				final EditText edittext = findViewById(R.id.etShortURL);
				edittext.requestFocus();
				edittext.selectAll();
				// Reads the short link that the task wrote into the result field.
				final String shortUrlText = edittext.getEditableText().toString();
				edittext.selectAll();



				// The menu only opens when the field holds a /p/ short link, so clicking with an
				// empty field does nothing and shows no message.
				Pattern ytvuPattern = Pattern.compile("shorturl.example/p/([a-zA-Z0-9-_]+)");

				matcher = ytvuPattern.matcher(shortUrlText);

				if(matcher.find()){					
					final AlertDialog.Builder adb = new AlertDialog.Builder(CreateUrl3.this);
					adb.setTitle("Short URL");
					adb
					.setItems(R.array.url_choices4,
							new DialogInterface.OnClickListener() {
								@SuppressLint("NewApi")
                                @TargetApi(Build.VERSION_CODES.HONEYCOMB)
								public void onClick(DialogInterface dialog, int id) {
									// Menu positions as handled here: 0 promote, 1 open, 2 copy, 3
									// share, 4 dismiss.
									if(id==0){

										// The item ID is the link with its https prefix removed;
										// for example, a link ending in "/p/PLabc" gives "PLabc".
										// Text without that exact prefix is sent whole.
										final String itemId = shortUrlText
												.replace(
														"https://shorturl.example/p/",
														"");

										AlertDialog.Builder alert = new AlertDialog.Builder(
												adb.getContext());

										alert.setTitle("No. of Vu Coins:");

										alert.setCancelable(true);

										final EditText input = new EditText(alert
												.getContext());
										// The default of 0 is replaced with the stored balance
										// when a user row exists.
										input.setText(String.valueOf(0));

										alert.setView(input);

										alert.setNegativeButton(
												"Cancel",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {

													}
												});






										final SQLiteDatabase db = openOrCreateDatabase(
												"YTURLS2.db",
												SQLiteDatabase.OPEN_READWRITE,
												null);

										// Reads the coin balance from the first row the cursor
										// returns; the database and its user table must already
										// exist.
										Cursor resultSet = db
												.rawQuery(
														"SELECT * FROM user;",
														null);


										int vucreditIndex = resultSet
												.getColumnIndex("vu_credit");

										int vucr = 0;

										if (resultSet
												.getCount() > 0) {
											resultSet
											.moveToFirst();

											input.setText(resultSet.getString(vucreditIndex));
											// With no user row, vucr stays 0, so any amount
											// entered later fails the range check.
											vucr = Integer.parseInt(resultSet.getString(vucreditIndex));

										}
										resultSet.close();

										// Final copy so that the button listener below can read
										// the balance.
										final int vu_credit = vucr;


										alert.setPositiveButton(
												"Promote",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int whichButton) {

														// An empty box shows "No Coins specified!"; any
														// other text is parsed.
														if (!input
																.getText()
																.toString()
																.matches("")) {


															int change_count;
															try {
																change_count = Integer
																		.parseInt(input
																				.getText()
																				.toString());
															} catch (NumberFormatException e) {
																// Non-numeric input becomes 0, which then fails the
																// range check and reports "Not Enough Coins!".
																change_count = 0;
															}

															// Accepts 1 up to the balance; with a balance of 50,
															// 30 passes, while 60 or 0 is rejected.
															if (change_count <= vu_credit
																	&& change_count > 0) {

																String SOAP_ACTION = "{http://shorturl.example/}PromoteCredit";
																String METHOD_NAME = "PromoteCredit";
																String NAMESPACE = "http://shorturl.example/";

																String URL = "https://shorturl.example/ShortUrlService.asmx";

																SoapObject request = new SoapObject(
																		NAMESPACE,
																		METHOD_NAME);

																request.addProperty(
																		"item_id",
																		itemId);

																// The same type value is sent by AddFeatured2 and
																// stored with the saved url rows.
																request.addProperty(
																		"type",
																		3);

																request.addProperty(
																		"change_count",
																		change_count);

																SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
																		SoapSerializationEnvelope.VER11);

																// ksoap2's .NET mode matches the .asmx endpoint's
																// serialisation of namespaced parameters.
																envelope.dotNet = true; 
																envelope.setOutputSoapObject(request);

																HttpTransportSE androidHttpTransport = new HttpTransportSE(
																		URL);



																String response = null;

																// A transport error, or a response that is not a
																// primitive, leaves response null.
																try {
																	androidHttpTransport
																	.call(SOAP_ACTION,
																			envelope);

																	SoapPrimitive soapPrimitive = (SoapPrimitive) envelope
																			.getResponse();
																	response = soapPrimitive
																			.toString();

																	analytics.logEvent("promote_playlist", null);


																} catch (Exception e) {
																	response = null;
																}

																// On failure the database is closed and no coins are
																// deducted.
																if(response==null){															
																	db.close();
																	Toast.makeText(getApplicationContext(), "Error promoting URL. Please try again.", Toast.LENGTH_LONG).show();
																	return;
																}





																// Coins are only subtracted after the server accepts
																// the promotion, and only from the row with the
																// smallest rowid.
																db.execSQL("update user set vu_credit = vu_credit -"
																		+ change_count
																		+ " where rowid=(SELECT MIN(rowid) FROM user);");





																db.close();




																Toast.makeText(
																		getApplicationContext(),
																		"Your playlist has been promoted with "
																				+ change_count
																				+ " views!",
																				Toast.LENGTH_LONG)
																				.show();

															} else {
																Toast.makeText(
																		getApplicationContext(),
																		"Not Enough Coins!",
																		Toast.LENGTH_LONG)
																		.show();
															}
														} else {

															Toast.makeText(
																	getApplicationContext(),
																	"No Coins specified!",
																	Toast.LENGTH_LONG)
																	.show();
														}

													}
												});

										final AlertDialog alertDialog = alert
												.create();

										alertDialog.show();



									}

									if(id==1){
										// Opens the short link in whatever app handles ACTION_VIEW
										// for it.
										startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shortUrlText)));
										analytics.logEvent("open_playlist", null);
									}

									if(id==2){
										//copy
										if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
											android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
											clipboard.setText(shortUrlText);
										} else{
											android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
											android.content.ClipData clip = android.content.ClipData.newPlainText("url", shortUrlText);

											clipboard.setPrimaryClip(clip);

										}
									}

									// Sends the link as plain text through a chooser, with a fixed
									// subject line.
									if(id==3){
										//share
										Intent sharingIntent = new Intent(
												Intent.ACTION_SEND);
										sharingIntent.setType("text/plain");
										String shareBody = shortUrlText;
										sharingIntent
										.putExtra(
												android.content.Intent.EXTRA_SUBJECT,
												"Sharing URL");
										sharingIntent
										.putExtra(
												android.content.Intent.EXTRA_TEXT,
												shareBody);
										startActivity(Intent
												.createChooser(
														sharingIntent,
														"Share URL"));
										analytics.logEvent("share_playlist", null);
									}
									// Closes the menu without taking any action.
									if(id==4){

										dialog.dismiss();
									}
								}
							});
					final AlertDialog alertDialog = adb.create();
					alertDialog.show();
				}

			}
		});


		// Ends this screen and returns to the previous one.
		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				finish();
			}
		});
	}

	/**
	 * onPreExecute shows the progress dialog on the UI thread, doInBackground does all the network
	 * and database work through createShortUrl, and onPostExecute hands the result to showResult.
	 */
	private class PlaylistShortenTask extends AsyncTask<String,Void,String>{

		@Override
		public void onPreExecute(){
			progressDialog = ProgressDialog.show(CreateUrl3.this, "Please Wait...", "Creating URL", true);
		}

		@Override
		public String doInBackground(String... string) {
			return createShortUrl(string);
		}


		/**
		 * Returns the new short link or null. Steps run in order: oEmbed lookup, then
		 * AddFeatured2, then link construction, then an optional favourites insert. Any exception
		 * ends the run with null.
		 */
		public String createShortUrl(String... string) {
			// Create request


			final EditText edittext = findViewById(R.id.etURL);		



			String SOAP_ACTION = "{http://shorturl.example/}AddFeatured2";
			String METHOD_NAME = "AddFeatured2";
			String NAMESPACE = "http://shorturl.example/";

			String URL = "https://shorturl.example/ShortUrlService.asmx";

			SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);

			// Relies on the click handler's successful find(); the bare playlist ID is sent as
			// both real_url and thumb_url.
			String playlistId = matcher.group(1);

			request.addProperty("real_url", playlistId);
			request.addProperty("thumb_url", playlistId);
			request.addProperty("type", 3);
			request.addProperty("credit", 25);

			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER11);

			envelope.dotNet = true; 
			envelope.setOutputSoapObject(request);

			HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

			String result = null;

			try {

				String fullUrl = edittext.getEditableText().toString();

				// The oEmbed lookup runs before the SOAP call, so an unknown or non-embeddable
				// playlist fails here and nothing is registered on the server. A response without
				// thumbnail_url also throws.
				String oembedUrl = "https://www.youtube.com/oembed?url="+fullUrl+"&format=json";
				URL url = new URL(oembedUrl);
				String thumbUrl = null;
				JSONObject oembedJson = new JSONObject(
						org.apache.commons.io.IOUtils.toString(url));
				thumbUrl = oembedJson.getString("thumbnail_url");

				// this is the actual part that will call the webservice
				androidHttpTransport.call(SOAP_ACTION, envelope);

				SoapPrimitive  soapPrimitive = (SoapPrimitive)envelope.getResponse();

				result = soapPrimitive.toString();

				// The service signals rejection with the literal "failure", which is turned into
				// the null result through the catch.
				if("failure".equals(result)){

					throw new Exception();

				}

				String text = edittext.getEditableText().toString().trim();

				// The link is built from the playlist ID in the field, not from the server's
				// reply; for example, ID PLabc gives the /p/PLabc link.
				matcher = playlistPattern.matcher(text);

				if(matcher.find()){	
					shortUrl =  "https://shorturl.example/p/"+ matcher.group(1);
				} else{
					return shortUrl;
				}



				CheckBox favouritesCheckbox = findViewById(R.id.cbxFavourites);




				// Favourites are saved only when the box is ticked. The url table is created on
				// first use, and a count query on short_url stops the same link from being
				// inserted twice.
				if(favouritesCheckbox.isChecked()){
					SQLiteDatabase db = openOrCreateDatabase("YTURLS2.db", SQLiteDatabase.OPEN_READWRITE, null);
					db.execSQL("CREATE TABLE IF NOT EXISTS url (short_url VARCHAR, url VARCHAR, type INTEGER, thumb_url VARCHAR);");





					Cursor resultSet = db.rawQuery("SELECT count(*) as cc FROM url where short_url ='"+shortUrl+"';",null);

					int columnIndex = resultSet.getColumnIndex("cc");

					if (resultSet.getCount() > 0) {
						resultSet.moveToFirst();
						if(resultSet.getInt(columnIndex) == 0){



							// Bound parameters store the full typed address and the oEmbed
							// thumbnail beside the short link.
							db.execSQL("INSERT INTO url (short_url, url, type, thumb_url) VALUES (?, ?, 3, ?);", new Object[]{shortUrl, fullUrl, thumbUrl});
						}

					}
					resultSet.close();

					db.close();

				}


			} catch (Exception e) {
				// Every failure path ends here, so callers only ever see a link or null.
				shortUrl = null;
			}



			return shortUrl;

		}


		/**
		 * Runs on the UI thread. It always dismisses the progress dialog first, then either shows
		 * the link selected in the result field or shows the error toast.
		 */
		public void showResult(String result){
			progressDialog.dismiss();

			EditText shortUrlEditText = findViewById(R.id.etShortURL);
			if(result!=null){
				shortUrlEditText.setText(result);
				shortUrlEditText.requestFocus();
				shortUrlEditText.selectAll();
				Toast.makeText(getApplicationContext(), "Url saved to favourites & promoted on the Top User Playlists!", Toast.LENGTH_LONG).show();
				analytics.logEvent("shorten_playlist", null);
			} else{
				Toast.makeText(getApplicationContext(), "Error creating URL. Please make sure url is valid & playlist embedding is enabled.", Toast.LENGTH_LONG).show();
			}



		}


		/**
		 * publishProgress is never called, so this and reportProgress are never reached.
		 */
		public void onProgressUpdate(Void... values){
			reportProgress(values);
		}

		public void reportProgress(Void... values){

		}



		/**
		 * Passes the result straight to showResult, which handles the null case.
		 */
		public void onPostExecute(String result){
			showResult(result);
		}
	}
}
