/*
 * Turns an ID-based channel address into a short link, can save it to a local favourites table,
 * and then opens, copies, shares or promotes that link by spending coins stored in a local
 * database. Input comes from the text field or the paste button and must pass a fixed prefix check
 * plus channelPattern. A passing check starts ShortenChannelTask, which registers the channel with
 * a SOAP service off the UI thread and shows the result in the short-URL field. The shared matcher
 * field carries the click handler's match into the task, so the task must start right after a
 * passing check. The copy button reads the short-URL field back and offers its actions in a list
 * dialog.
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

public class CreateUrl2 extends Activity {

	/**
	 * Shared by every click handler and by the background task, so it holds whichever match ran
	 * last; ShortenChannelTask reads group 1 from it.
	 */
	Matcher matcher;
	/**
	 * Group 1 captures UC followed by 20 to 40 letters, digits, hyphens or underscores, and the
	 * end anchor rejects anything after the ID, such as a query string or trailing slash. For
	 * example, a path ending in UC plus 22 ID characters yields a 24-character group.
	 */
	Pattern	channelPattern = Pattern.compile("youtu(?:\\.be|be\\.com)/channel/(UC[a-zA-Z0-9-_]{20,40}$)");
	/**
	 * Shown in onPreExecute and dismissed in showResult, so one dialog spans one task run.
	 */
	public ProgressDialog progressDialog;
	public FirebaseAnalytics analytics;
	
	/**
	 * Set by createShortUrl to the finished link, or to null after any failure.
	 */
	String shortUrl;
	
	
    /** Called when the activity is first created. */
    @SuppressLint({ "NewApi", "NewApi", "NewApi", "NewApi" })
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("Create shortlinks.example channel URL");
        setContentView(R.layout.create_url2);
        
		final AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
		final AdView mAdView2 = findViewById(R.id.adView2);
		AdRequest adRequest2 = new AdRequest.Builder().build();
		mAdView2.loadAd(adRequest2);
		analytics = FirebaseAnalytics.getInstance(this);

		final Button btnShorten = findViewById(R.id.btnShorten);
		btnShorten.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				EditText etURL= findViewById(R.id.etURL);
				String yUrl = etURL.getEditableText().toString().trim();
				
				
				matcher = channelPattern.matcher(yUrl);
				// Three conditions must all hold: the text is more than the bare scheme, it starts
				// with one of the three accepted channel prefixes, and the pattern finds an ID at
				// the end. The find() call also leaves matcher on that match for the task. The
				// execute argument is never read, because the task takes its input from matcher
				// and the text field.
				if (yUrl.equals("https://") || !(yUrl.startsWith("https://www.youtube.com/channel/") || yUrl.startsWith("https://youtube.com/channel/") || yUrl.startsWith("https://m.youtube.com/channel/")) || !matcher.find() ){
					Toast.makeText(getApplicationContext(), "Invalid Tube channel URL! (only old ID based channel urls are supported, check FAQs.)", Toast.LENGTH_LONG).show();
			 	}else{
			 		new ShortenChannelTask().execute("");
			 	}
				
				
			}
			
		});
		
		
		final Button btnPaste = findViewById(R.id.btnPaste);
		btnPaste.setOnClickListener(new View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@TargetApi(Build.VERSION_CODES.HONEYCOMB)
			@Override
			public void onClick(View v) {
				EditText etURL= findViewById(R.id.etURL);

				etURL.requestFocus();
				etURL.selectAll();
				
				try {
					// Below API 11 only the text-only clipboard exists; from API 11 the first item
					// of the primary clip is read instead.
					if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
						 android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						 String searchUrl = clipboard.getText().toString();
						 matcher = channelPattern.matcher(searchUrl);
						 	// The field changes only when the clipboard holds a valid channel
						 	// address, and invalid content leaves the current text in place.
						 	if(searchUrl.equals("https://") || !(searchUrl.startsWith("https://www.youtube.com/channel/") || searchUrl.startsWith("https://youtube.com/channel/") || searchUrl.startsWith("https://m.youtube.com/channel/")) || !matcher.find() ){
						 		Toast.makeText(getApplicationContext(), "Clipboard contains invalid Tube channel URL! (only old ID based channel urls are supported, check FAQs.)", Toast.LENGTH_LONG).show();
						 	}else{
								etURL.setText(searchUrl);
						 		
						 	}
						}
						 else{
							 android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
							 ClipData clip = clipboard.getPrimaryClip();
							 ClipData.Item item = clip.getItemAt(0);
							 String searchUrl = item.getText().toString();
							 matcher = channelPattern.matcher(searchUrl);
							 if(searchUrl.equals("https://") || !(searchUrl.startsWith("https://www.youtube.com/channel/") || searchUrl.startsWith("https://youtube.com/channel/") || searchUrl.startsWith("https://m.youtube.com/channel/")) || !matcher.find() ){
								 Toast.makeText(getApplicationContext(), "Clipboard contains invalid Tube channel URL! (only old ID based channel urls are supported, check FAQs.)", Toast.LENGTH_LONG).show();
								}else{
									etURL.setText(searchUrl);
									
								}
								
						     }
						
					}catch(Exception e){
						 	// An empty clipboard gives a null text or clip, which throws here and
						 	// ends in this message.
						 	Toast.makeText(getApplicationContext(), "Clipboard contains invalid video URL!", Toast.LENGTH_LONG).show();
						 
					}
				
			
			}
		});
		
		
		final Button btnCopy = findViewById(R.id.btnCopy);
		btnCopy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EditText etShortURL= findViewById(R.id.etShortURL);

				etShortURL.requestFocus();
				etShortURL.selectAll();
				final String shortUrlText = etShortURL.getEditableText().toString();
				etShortURL.selectAll();

				// Actions are offered only when the field holds a link in the short /c/ form;
				// otherwise the tap does nothing.
				Pattern youtuShortPattern = Pattern.compile("shortlinks.example/c/([a-zA-Z0-9-_]+)");
				matcher = youtuShortPattern.matcher(shortUrlText);
				
				
				if(matcher.find()){
					final AlertDialog.Builder chooser =  new AlertDialog.Builder(CreateUrl2.this);
					chooser.setTitle("Short URL");
					// The handler maps positions 0 to 4 to promote, open, copy, share and dismiss,
					// so the array's entries must keep this order.
					chooser.setItems(R.array.url_choices4, new DialogInterface.OnClickListener() {
					
					@SuppressWarnings("deprecation")
					@SuppressLint("NewApi" )
					@TargetApi(Build.VERSION_CODES.HONEYCOMB)
					@Override
					public void onClick(DialogInterface dialog, int which) {
					
					  if (which == 0) {
						 
						  // Removing the fixed short prefix leaves the channel ID. If the text
						  // uses another prefix, nothing is removed and the whole text is sent as
						  // item_id.
						  final String itemId  = shortUrlText.replace("https://shortlinks.example/c/", "");
						  final AlertDialog.Builder prompt = new AlertDialog.Builder(chooser.getContext());
						  prompt.setTitle("No. of Vu Coins:");
						  prompt.setCancelable(true);
						  			
						  final EditText coins = new EditText(prompt.getContext()); 
								    
						  // Starts at 0 and is replaced by the stored balance when a user row
						  // exists.
						  coins.setText(String.valueOf(0)); 
						  prompt.setView(coins);
		  
						  prompt.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int which) {
						                	  
						  }});
						  int available =0 ;
						  // Only the first user row is read. With no row, available stays 0, so
						  // any positive entry gets "Not Enough Coins!".
						  final SQLiteDatabase database = openOrCreateDatabase("YTURLS2.db", SQLiteDatabase.OPEN_READWRITE, null);
						  Cursor resultSet = database.rawQuery("SELECT * FROM user;",null);
						  int creditIndex = resultSet.getColumnIndex("vu_credit");
						  if (resultSet.getCount() > 0) {
						  		resultSet.moveToFirst();
						  		coins.setText(resultSet.getString(creditIndex));
						  		available = Integer.parseInt(resultSet.getString(creditIndex));
						  }
						  resultSet.close();
						  
						  // A final copy lets the Promote listener capture the balance.
						  final int available1= available;
						  prompt.setPositiveButton("Promote", new DialogInterface.OnClickListener() {
						  public void onClick(DialogInterface dialog, int which) {
						                	 
							  
							  // An empty entry gives "No Coins specified!". Non-numeric text
							  // parses to 0, fails the range check and gives "Not Enough Coins!".
							  if (!coins.getText().toString().matches("")){
								  
								  int change_count;
								  try {
									  change_count = Integer.parseInt(coins.getText().toString());
								  } catch (NumberFormatException e) {
									  change_count = 0;
								  }
								  // The accepted range is 1 to the balance. With a balance of 30,
								  // entering 25 passes, while 0 or 31 fails.
								  if(change_count <= available1 && change_count >0 ){
									  SoapObject promoteCredit = new SoapObject("http://shortlinks.example/", "PromoteCredit");			  	 
									  promoteCredit.addProperty("item_id", itemId);
									  // Type 2 is the same value AddFeatured2 sends and the url
									  // table stores for channel links.
									  promoteCredit.addProperty("type", 2);
									  promoteCredit.addProperty("change_count", change_count);

									  SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
									  envelope.dotNet = true;
									  envelope.setOutputSoapObject(promoteCredit);
									  // The value stays null if the call or the cast of the reply
									  // throws, because every exception is swallowed, and that
									  // leads to the error branch below.
									  String creditPromo = null;
									  try{
									  	HttpTransportSE androidHttpTransport = new HttpTransportSE( "https://shortlinks.example/ChannelUrlApi.asmx" );
									  	androidHttpTransport.call("{http://shortlinks.example/}PromoteCredit", envelope);
									  	SoapPrimitive results = (SoapPrimitive)envelope.getResponse();
									  	creditPromo =results.toString();

									  	analytics.logEvent("promote_channel", null);
									  }
									catch (Exception e ){              		
									}
									if(creditPromo == null){
									  database.close();
									  Toast.makeText(getApplicationContext(), "Error promoting URL. Please try again.", Toast.LENGTH_LONG).show();
									  return;
									}
									else{
										// Coins are deducted only after a non-null reply, and
										// always from the row with the smallest rowid. A balance
										// of 30 with 25 promoted leaves 5.
										database.execSQL("update user set vu_credit = vu_credit -"+change_count +" where rowid=(SELECT MIN(rowid) FROM user);");
										database.close();
							       	 	Toast.makeText(getApplicationContext(), "Your channel has been promoted with "+change_count+" views!", Toast.LENGTH_LONG).show(); 

									}
							       		 }
							       		 else{ Toast.makeText(getApplicationContext(), "Not Enough Coins!", Toast.LENGTH_LONG).show();    }
							      	 }
							       	 else{   Toast.makeText(getApplicationContext(), "No Coins specified!", Toast.LENGTH_LONG).show(); }
							       }});

							   	prompt.create().show();
					 }
	  // This is a separate if, so position 0 finishes above and matches none of these branches.
	  if ( which == 1 ){
	   startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(shortUrlText)));
	   analytics.logEvent("open_channel", null);
	  }  
	  else if ( which == 2 ){
	   // The copy uses the clipboard API that matches the device level, as the paste button does.
	   if( Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB ) {
	    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	    clipboard.setText(shortUrlText);
	   }
	   else{
	    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	    android.content.ClipData clip = android.content.ClipData.newPlainText("url",shortUrlText);
	    clipboard.setPrimaryClip(clip);  
	   }
	  }else if ( which == 3 ){
	   // The link goes into a plain-text send intent wrapped in a chooser, so the user picks the
	   // target app.
	   Intent sendIntent = new Intent();
	   sendIntent.setAction(Intent.ACTION_SEND);
	   sendIntent.setType("text/plain");
	   sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Sharing URL");
	   sendIntent.putExtra(Intent.EXTRA_TEXT, shortUrlText);
	   startActivity(Intent.createChooser(sendIntent,"Share URL"));
	   analytics.logEvent("share_channel", null);
	          
	  } else  if ( which == 4 ){
	    dialog.dismiss();
	   }
	  }
	                  
	  
	 })    ;

	 chooser.show();
		}
		
}
			

		});

		
		final Button btnClose = findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
				
			}
			
		});
    }
    
    /**
     * Shows a blocking progress dialog, runs createShortUrl on a worker thread, then showResult on
     * the UI thread dismisses the dialog and reports the outcome.
     */
    private class ShortenChannelTask extends AsyncTask<String, Void, String> {
		public void onPreExecute() {
			progressDialog = ProgressDialog.show(CreateUrl2.this,
            		"Please Wait...", "Creating URL", true);
		}
		/**
		 * Sends the captured ID as both real_url and thumb_url, with type 2 and credit 25. The
		 * service reply is kept only if the entered text no longer matches. Normally it is
		 * replaced by the fixed short prefix plus the channel ID, so the shown link depends on the
		 * call succeeding, not on the reply's text.
		 */
		public String createShortUrl(String... urls) {
		    
		    EditText etURL= findViewById(R.id.etURL);
			
		    SoapObject addFeatured2 = new SoapObject("http://shortlinks.example/", "AddFeatured2");
			// This relies on matcher still holding the click handler's successful find().
			addFeatured2.addProperty("real_url", matcher.group(1));
			addFeatured2.addProperty("thumb_url", matcher.group(1));
			addFeatured2.addProperty("type", 2);
			addFeatured2.addProperty("credit", 25);

			
		    SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
		    envelope.dotNet = true;
		    envelope.setOutputSoapObject(addFeatured2);
		    try{
		    	HttpTransportSE androidHttpTransport = new HttpTransportSE( "https://shortlinks.example/ChannelUrlApi.asmx" );
		        androidHttpTransport.call("{http://shortlinks.example/}AddFeatured2", envelope);
		        SoapPrimitive results = (SoapPrimitive)envelope.getResponse();
		        shortUrl = results.toString();
		        		        
		        String enteredUrl = etURL.getEditableText().toString().trim();
				 // Matching the field text again rebuilds the link from the current ID,
				 // independent of the reply's content.
				 matcher = channelPattern.matcher(enteredUrl);
			 		if(matcher.find()){
			 			shortUrl = "https://shortlinks.example/c/"+matcher.group(1);
			 			
			 			CheckBox cbxFavourites = findViewById(R.id.cbxFavourites);
				 		if (cbxFavourites.isChecked()){

				 			SQLiteDatabase database = openOrCreateDatabase("YTURLS2.db", SQLiteDatabase.OPEN_READWRITE, null);
				 			// The table is created if absent, so the first favourite works on a
				 			// new database.
				 			database.execSQL("CREATE TABLE IF NOT EXISTS url (short_url VARCHAR, url VARCHAR, type INTEGER, thumb_url VARCHAR);");
				 			
				 			// The count check means an existing short link is never inserted
				 			// twice. The raw, untrimmed field text is stored, and thumb_url is
				 			// left unset.
				 			Cursor resultSet = database.rawQuery("SELECT count(*) as cc FROM url where short_url =?;", new String[]{shortUrl});
				 			int cc = resultSet.getColumnIndex("cc");
				 			if (resultSet.getCount() > 0) {
				 				resultSet.moveToFirst();
				 				int count = resultSet.getInt(cc);
				 				if (count == 0){
				 					database.execSQL("INSERT INTO url (short_url, url, type) VALUES (?,?,2);", new Object[]{shortUrl, etURL.getEditableText().toString()});
				 				}
				 			
				 				
				 			}
				 			resultSet.close();
				 			database.close();
				 		}
			 		}
			        
		        
		    }catch(Exception e){
		    	 shortUrl = null;
		    }
		    return shortUrl;
		}
		public void showResult(String result) {
			progressDialog.dismiss();
			EditText etShortURL= findViewById(R.id.etShortURL);
		    // A null result means the service call, the reply cast or the favourites write threw.
		    if(result != null) {
		    	etShortURL.setText(result);
		    	etShortURL.requestFocus();
				etShortURL.selectAll();
		    	Toast.makeText(getApplicationContext(), "Url in favourites & promoted on the Top User Channels!", Toast.LENGTH_LONG).show();
		    	analytics.logEvent("shorten_channel", null);

		 	} 
		 	else{
		 		Toast.makeText(getApplicationContext(), "Error creating URL. Please try again.", Toast.LENGTH_LONG).show();  
		 	}
		}
		public void onProgress(Void... values) {}
		@Override protected String doInBackground(String... urls) {
			return createShortUrl(urls);
		}
		@Override protected void onPostExecute(String result) {
			showResult(result);
		}
		@Override protected void onProgressUpdate(Void... values) {
			onProgress(values);
		}
	}
    
 
}
