/*
 * Runs the app's home screen, which keeps a coin balance in a local SQLite file and lets the user
 * earn coins from rewarded ads or buy them through Google Play Billing. onCreate wires everything
 * in order: it connects the billing client and queries the one SKU into skuDetails, registers this
 * activity as the rewarded ad listener and loads an ad, ensures the user table has a row, and
 * binds every button. Coins reach the database only through addCoins, which is called from the
 * consume callback (75 per purchase) and from onRewarded. The displayed balance is reread from the
 * database in onResume, and the consume callback calls onResume directly to refresh it. The
 * options menu handler reuses some button listeners through performClick, so those buttons must be
 * bound in onCreate first.
 */
package com.melrirel.ytvu;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements RewardedVideoAdListener and registers itself with rewardedAd in onCreate, so the ad
 * callbacks below run on this instance.
 */
public class MainActivity extends AppCompatActivity implements RewardedVideoAdListener {

    /**
     * All buttons are assigned only in onCreate; menuClick calls performClick on freeCoinsButton,
     * shareButton and purchaseCoinsButton, so it depends on those assignments having happened.
     */
    Button createButton, freeCoinsButton, redditButton, facebookButton, twitterButton, youTubeButton, shareButton, purchaseCoinsButton, linkedInButton;
    Button createButton2, createButton3, createButton4, createButton5;
    Button myUrlsButton, myUrlsButton2, myUrlsButton3, myUrlsButton4, featuredVideosButton, featuredChannelsButton, featuredPlaylistsButton;
    /**
     * Built in onCreate with the purchases listener attached; consumePurchase and the purchase
     * button both go through this one client.
     */
    public BillingClient billingClient; //Google Play Billing Library
    /**
     * Stays null until the asynchronous SKU query answers after a successful billing setup; the
     * purchase button checks it for null and empty before using element 0.
     */
    public List<SkuDetails> skuDetails; //SKUDetails
    /**
     * Reopened and closed within both onCreate and onResume, so it is not left open between those
     * calls; addCoins uses its own local handle instead.
     */
    SQLiteDatabase database;
    /**
     * Assigned in onCreate before the first load, and then used by the lifecycle methods, the free
     * coins button and loadRewardedAd.
     */
    public RewardedVideoAd rewardedAd; //AdMob Rewarded Video Ad
    /**
     * Assigned in onCreate before any button can be clicked; the click listeners log named events
     * with null parameters.
     */
    public FirebaseAnalytics analytics; //Firebase Analytics

    //Initiate Consumption Of Purchased Product, And Then Add Purchased Amount Of Coins On Successful Consumption
    private void consumePurchase(final Purchase purchase)
    {
        // Consume parameters are built from a value taken from the purchase, then passed to
        // consumeAsync below.
        ConsumeParams consumeParams = ConsumeParams.b().a(purchase.a()).build();

        ConsumeResponseListener onConsumeListener = new ConsumeResponseListener()
        {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
            {
                // Coins are credited only here, after consumption reports BillingResponseCode.OK;
                // any other result adds nothing, and no toast reports the failure.
                if(billingResult.a() == BillingClient.BillingResponseCode.OK)
                {
                    // Fixed grant per consumed purchase: a balance of 20 becomes 95; onResume then
                    // rereads vu_credit so the label shows 95.
                    addCoins(75);
                    onResume();
                }
            }
        };

        // consumeAsync returns at once and the listener runs later, so the toast on the next line
        // appears whatever result the listener later gets.
        billingClient.consumeAsync(consumeParams, onConsumeListener);
        Toast.makeText(MainActivity.this, "75 Coins Purchased!", Toast.LENGTH_LONG).show();
    }

    //Load Google AdMob Rewarded Ad
    private void loadRewardedAd()
    {
        // Loads into the shared rewardedAd, whose listener was set to this activity in onCreate
        // before the first call, so load errors and rewards come back to the overrides here.
        rewardedAd.loadAd("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build());
    }

    //Grant User Coins Upon Watching Ads Successfully
    @Override
    public void onRewarded(RewardItem reward)
    {
        // Adds the amount taken from the reward item to the stored balance; the label is not
        // updated here and shows the new value after the next onResume.
        addCoins(reward.b());
    }

    //Function For Adding Coins To SQLite Database
    public void addCoins(int reward)
    {
        // Opens the same database file as onCreate and onResume, and closes it again after the
        // single update.
        SQLiteDatabase db = openOrCreateDatabase("YTURLS2.db", Context.MODE_PRIVATE, null);
        // Only the row with the smallest rowid is credited, which is the row onCreate inserts into
        // an empty table. Example: vu_credit 20 and reward 10 give 30. With an empty table the
        // subquery yields NULL, no row matches and nothing changes.
        db.execSQL("update user set vu_credit = vu_credit + " + reward + " where rowid=(SELECT MIN(rowid) FROM user);");
        db.close();
    }

    //Error Toast
    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode)
    {
        // Shows the numeric error code as is; no reload is attempted from this callback.
        Toast.makeText(MainActivity.this, "Error No. " + errorCode + " Occurred!", Toast.LENGTH_LONG).show();
    }

    //Load A New Rewarded Ad
    @Override
    public void k()
    {
        // Each call requests a fresh rewarded ad through loadRewardedAd, so another ad becomes
        // available without user action.
        loadRewardedAd();
    }

    /**
     * This override and the ones below it through p have empty bodies, so these callbacks have no
     * effect on the activity.
     */
    @Override
    public void l()
    {

    }

    @Override
    public void m()
    {

    }

    @Override
    public void n()
    {

    }

    @Override
    public void o()
    {

    }

    @Override
    public void p()
    {

    }

    /**
     * Maps menu item ids to actions and returns true for every id it handles; the free coins,
     * share and buy coins items reuse their buttons' listeners, so their behaviour and analytics
     * logging stay identical.
     */
    public boolean menuClick(MenuItem item)
    {
        Intent intent;

        switch (item.getItemId())
        {
            case R.id.mfree_coins:
                // performClick runs the listener bound in onCreate, including the check on the
                // loaded ad and the open_rewarded_ad event.
                freeCoinsButton.performClick();
                return true;
            case R.id.mshop:
                // ACTION_VIEW with an https Uri hands the page to whichever app the system picks
                // to view it.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.devstudio.example"));
                startActivity(intent);
                return true;
            case R.id.mwebsite:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shortener.example"));
                startActivity(intent);
                return true;
            case R.id.mdcs:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.devstudio.example"));
                startActivity(intent);
                return true;
            case R.id.mplygl:
                // Each of these three items opens a store listing by package id through
                // ACTION_VIEW.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.devstudio.linkshortener"));
                startActivity(intent);
                return true;
            case R.id.mglobo:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.devstudio.classifieds"));
                startActivity(intent);
                return true;
            case R.id.mmeme:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.devstudio.jokes"));
                startActivity(intent);
                return true;
            case R.id.mshare_app:
                shareButton.performClick();
                return true;
            case R.id.mprivacy:
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shortener.example/PrivacyPolicy"));
                startActivity(intent);
                return true;
            case R.id.mfaq:
                // Explicit intent to another activity in this app, unlike the external links
                // above.
                intent = new Intent(this, FAQActivity.class);
                startActivity(intent);
                return true;
            case R.id.mbuy_coins:
                purchaseCoinsButton.performClick();
                return true;
            default:
                // Unknown ids fall through to the superclass's item handling, and its return value
                // is passed back.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //App Title
        setTitle("Yt.vu");

        //Content View
        setContentView(R.layout.activity_main);

        // Every purchase result arrives here. OK with a non-null list consumes each purchase; a
        // user cancel shows a toast; anything else shows the raw code. An OK result with a null
        // list skips the first branch and ends in the error toast with the OK code.
        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener()
        {
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
            {
                if (billingResult.a() == BillingClient.BillingResponseCode.OK && purchases != null)
                {
                    for (Purchase purchase : purchases)
                    {
                        // Each purchase is consumed separately, so each earns its own 75 coins;
                        // two purchases in one update add 150.
                        consumePurchase(purchase);
                    }

                    // Returning here keeps the cancel and error toasts below from showing after a
                    // successful update.
                    return;
                }

                if(billingResult.a() == BillingClient.BillingResponseCode.USER_CANCELED)
                {
                    Toast.makeText(MainActivity.this, "Purchase Cancelled!", Toast.LENGTH_LONG).show();
                }

                else
                {
                    Toast.makeText(MainActivity.this, "Error No. " + billingResult.a() + " Occurred!", Toast.LENGTH_LONG).show();
                }
            }
        };

        //Instantiate BillingClient Object
        billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).a().b();

        //Connect To Google Play
        billingClient.startConnection(new BillingClientStateListener()
        {
            // Only reports the disconnect; no reconnection is started, so skuDetails keeps
            // whatever value it already had.
            @Override
            public void onBillingServiceDisconnected()
            {
                //Show Toast In Case Google Billing Service Is Disconnected
                Toast.makeText(MainActivity.this, "Could Not Connect to Google Billing Service!", Toast.LENGTH_LONG).show();
            }

            // The SKU query is issued only after setup succeeds; on any other result skuDetails
            // stays null and the purchase button shows its toast.
            @Override
            public void onBillingSetupFinished(BillingResult billingResult)
            {
                //Proceed As Normal If Billing Service Is Set Up
                if (billingResult.a() == BillingClient.BillingResponseCode.OK)
                {
                    List<String> skuList = new ArrayList<>();
                    // Only one SKU is requested, so element 0 of the response, which the purchase
                    // button uses, can only be this product.
                    skuList.add("vu_coins"); //Available IAP SKUs
                    SkuDetailsParams.Builder params; //SKUDetailsParams Builder
                    params = SkuDetailsParams.d();
                    // The type "inapp" marks a one-time product, which this class makes repeatable
                    // by consuming each purchase.
                    params.setSkusList(skuList).setType("inapp");

                    // The response list is stored without checking the result code, so it may be
                    // null or empty; the purchase button guards against both.
                    billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener()
                    {
                        @Override
                        public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
                        {
                            //Process DetailsList And Get SKUDetails
                            skuDetails = skuDetailsList;
                        }
                    });
                }
            }
        });

        //Initialize AdMob Mobile Ads
        MobileAds.a(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
        {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }

        //AdMob Banner Ads
        AdView adView = findViewById(R.id.adView);
        // The banner loads independently of the rewarded ad; nothing here reacts to its load
        // result.
        adView.loadAd(new AdRequest.Builder().build());

        //AdMob Rewarded Ads
        rewardedAd = MobileAds.a(this);
        // The listener is set before the first loadRewardedAd call, so the load outcome and later
        // rewards reach this activity.
        rewardedAd.setRewardedVideoAdListener(this);
        loadRewardedAd();

        //Firebase Analytics
        analytics = FirebaseAnalytics.getInstance(this);

        //Get Amount Of Coins From SQLite Database And Set Text View
        TextView tv = findViewById(R.id.tvCoins);
        // The handle is kept in the field only for this block and closed after reading.
        database = openOrCreateDatabase("YTURLS2.db", Context.MODE_PRIVATE, null);
        // The schema gives new rows 20 coins in both credit columns; IF NOT EXISTS keeps an
        // existing table and its balances on later launches.
        database.execSQL("CREATE TABLE IF NOT EXISTS user (email VARCHAR, password VARCHAR, vu_credit INTEGER DEFAULT 20, impr_credit INTEGER DEFAULT 20);");
        Cursor cursor = database.rawQuery("SELECT * FROM user;",null);
        // vu_credit is looked up by name because the query selects all columns.
        int coinsIndex = cursor.getColumnIndex("vu_credit");
        String coins;

        // An existing row supplies the balance from the cursor's first row; an empty table gets a
        // starter row of 20 and 20, and "20" is shown without querying again.
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            coins = cursor.getString(coinsIndex);
        }

        else
        {
            database.execSQL("INSERT INTO user (vu_credit, impr_credit) values(20,20); ");
            coins = "20";
        }

        // Cursor and database are both closed here, so every later access opens the file again.
        tv.setText(coins);
        cursor.close();
        database.close();

        freeCoinsButton = findViewById(R.id.btnFreeCoins);
        freeCoinsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                // Only when rewardedAd.a() returns true are rewardedAd.b() called and
                // open_rewarded_ad logged; otherwise the user is asked to retry.
                if(rewardedAd.a())
                {
                    rewardedAd.b();

                    analytics.logEvent("open_rewarded_ad", null);
                }

                else
                {
                    Toast.makeText(MainActivity.this, "Ad not loaded/not available, please try again shortly!", Toast.LENGTH_LONG).show();
                }
            }
        });

        purchaseCoinsButton = findViewById(R.id.btnPurchaseCoins);
        purchaseCoinsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                //Make Purchase If SKU Details Were Retrieved
                if(skuDetails != null && !skuDetails.isEmpty())
                {
                    //Build Billing Flow Params For The First SKU
                    BillingFlowParams billingFlowParams = BillingFlowParams.j().setSkuDetails(skuDetails.get(0)).build();

                    //Initiate Purchase Process
                    billingClient.launchBillingFlow(MainActivity.this, billingFlowParams).a();
                }

                else
                {
                    Toast.makeText(MainActivity.this, "Could Initialize Google Play Billing, " +
                    "Please make sure that Google Play is installed on your device and is setup with your Google Pay account.", Toast.LENGTH_LONG).show();
                }
            }
        });

        createButton = findViewById(R.id.btnCreate);
        createButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                startActivity(new Intent(MainActivity.this, CreateUrl.class));
            }
        });

        createButton2 = findViewById(R.id.btnCreate2);
        createButton2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                startActivity(new Intent(MainActivity.this, CreateUrl2.class));
            }
        });

        createButton3 = findViewById(R.id.btnCreate3);
        createButton3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                startActivity(new Intent(MainActivity.this, CreateUrl3.class));
            }
        });

        createButton4 = findViewById(R.id.btnCreate4);
        createButton4.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                startActivity(new Intent(MainActivity.this, CreateUrl4.class));
            }
        });

        // createButton5 is bound to the view id btnCreate13 and opens CreateUrl5.
        createButton5 = findViewById(R.id.btnCreate13);
        createButton5.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                startActivity(new Intent(MainActivity.this, CreateUrl5.class));
            }
        });

        //Display User's Current URLs Of Each Type
        myUrlsButton = findViewById(R.id.btnMyUrls);
        // These four listeners differ only in the int extra "type" passed to MyUrls, numbered 1 to
        // 4 in button order.
        myUrlsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, MyUrls.class);
                intent.putExtra("type", 1);
                startActivity(intent);
            }
        });

        myUrlsButton2 = findViewById(R.id.btnMyUrls2);
        myUrlsButton2.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, MyUrls.class);
                intent.putExtra("type", 2);
                startActivity(intent);
            }
        });

        myUrlsButton3 = findViewById(R.id.btnMyUrls3);
        myUrlsButton3.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, MyUrls.class);
                intent.putExtra("type", 3);
                startActivity(intent);
            }
        });

        myUrlsButton4 = findViewById(R.id.btnMyUrls4);
        myUrlsButton4.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, MyUrls.class);
                intent.putExtra("type", 4);
                startActivity(intent);
            }
        });

        // These three listeners open ListVideos with "type" 1, 2 or 3 and each logs its own
        // analytics event after starting the activity.
        featuredVideosButton = findViewById(R.id.btnFeaturedVideos);
        featuredVideosButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, ListVideos.class);
                intent.putExtra("type", 1);
                startActivity(intent);

                analytics.logEvent("open_featured_videos", null);
            }
        });

        featuredChannelsButton = findViewById(R.id.btnFeaturedChannels);
        featuredChannelsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, ListVideos.class);
                intent.putExtra("type", 2);
                startActivity(intent);

                analytics.logEvent("open_featured_channels", null);
            }
        });

        featuredPlaylistsButton = findViewById(R.id.btnFeaturedPlaylists);
        featuredPlaylistsButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(MainActivity.this, ListVideos.class);
                intent.putExtra("type", 3);
                startActivity(intent);

                analytics.logEvent("open_featured_playlists", null);
            }
        });

        //Share App
        shareButton = findViewById(R.id.btnShareIcon);
        // Sends a plain-text share through the system chooser, so the user picks the target app;
        // share_app is logged after the chooser is started.
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Share App");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "https://applinks.example/com.devstudio.videolinks");
                startActivity(Intent.createChooser(sendIntent, "Share App"));

                analytics.logEvent("share_app", null);
            }
        });

        //Social Media Buttons
        facebookButton = findViewById(R.id.btnFacebook);
        // This and the next four listeners each open a fixed external profile page with
        // ACTION_VIEW and log nothing.
        facebookButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/devstudio/"));
                startActivity(intent);
            }
        });

        twitterButton = findViewById(R.id.btnTwitter);
        twitterButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://twitter.com/DevStudio"));
                startActivity(intent);
            }
        });

        youTubeButton = findViewById(R.id.btnYouTube);
        youTubeButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shortener.example/+devstudio"));
                startActivity(intent);
            }
        });

        redditButton = findViewById(R.id.btnReddit);
        redditButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.reddit.com/user/devstudio"));
                startActivity(intent);
            }
        });

        linkedInButton = findViewById(R.id.btnLinkedIn);
        linkedInButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.linkedin.com/company/devstudio/"));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Inflates the menu whose item ids menuClick switches on.
        getMenuInflater().inflate(R.menu.activity_main, menu);
        return true;
    }

    @Override
    public void onDestroy()
    {
        // rewardedAd.c(this) is called before super.onDestroy(), matching the a(this) and b(this)
        // calls in onPause and onResume.
        rewardedAd.c(this);
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        // rewardedAd.a(this) runs before super.onPause() each time the activity pauses.
        rewardedAd.a(this);
        super.onPause();
    }

    @Override
    public void onResume()
    {
        // When onResume is called from the consume listener, this whole body runs, including
        // rewardedAd.b(this) and super.onResume().
        rewardedAd.b(this);

        //Refresh Displayed Amount Of Coins From SQLite Database
        super.onResume();
        TextView tv = findViewById(R.id.tvCoins);
        // Unlike onCreate, this neither creates the table nor inserts a row; it relies on onCreate
        // having done so first.
        database = openOrCreateDatabase("YTURLS2.db", Context.MODE_PRIVATE, null);
        Cursor cursor = database.rawQuery("SELECT * FROM user;",null);
        int coinsIndex = cursor.getColumnIndex("vu_credit");

        // With an empty table the label keeps its previous text; otherwise it shows the first
        // row's vu_credit, so after addCoins(75) on 20 coins it reads 95.
        if(cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            tv.setText(cursor.getString(coinsIndex));
        }
        cursor.close();
        database.close();
    }
}
