/*
 * Robolectric tests that drive the main screen through its buttons and options menu, checking the
 * coin balance, the toasts and the intents it starts. Started screens are read with
 * shadowOf(activity).getNextStartedActivity(), which hands out each recorded intent once, oldest
 * first. The stub BillingClient and RewardedVideoAd decide how purchases and rewards end. A
 * purchase ends unpaid unless payNextPurchase() was called, and each ad that has loaded on the
 * main looper gives one reward of UNIT_REWARD.
 */
package com.melrirel.ytvu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.reward.RewardedVideoAd;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

public class MainActivityTest extends AppTest {

    /** Clicks a menu item through the menu that the activity inflates. */
    private static void menu(MainActivity activity, int item) {
        RoboMenu menu = new RoboMenu(activity);
        // The menu must be inflated into the fresh RoboMenu first; otherwise findItem finds
        // nothing and the click fails with a NullPointerException.
        activity.onCreateOptionsMenu(menu);
        ((org.robolectric.fakes.RoboMenuItem) menu.findItem(item)).click();
    }

    @Test
    public void startShowsTitleAndBalanceRefreshedOnResume() {
        // setup() runs create, start and resume, so the balance view is filled before the first
        // read.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("Yt.vu", activity.getTitle().toString());
        // A first launch shows 20 coins, the base the other tests count from.
        assertEquals("20", text(activity, R.id.tvCoins));

        // The new total, 20 + 7 = 27, is checked only after a pause-resume cycle.
        activity.addCoins(7);
        controller.pause().resume();
        assertEquals("27", text(activity, R.id.tvCoins));

        // A new activity built after the first is destroyed still shows 27, so the balance
        // outlives the activity instance.
        controller.pause().stop().destroy();
        assertEquals("27", text(Robolectric.buildActivity(MainActivity.class).setup().get(), R.id.tvCoins));
    }

    @Test
    public void freeCoinsRewardTheAdOnceUntilTheNextAdLoads() throws Exception {
        MainActivity activity = launch();
        // The ad loaded during launch, so one tap rewards it once: 20 + 10 = 30.
        activity.findViewById(R.id.btnFreeCoins).performClick();
        assertEquals(20 + RewardedVideoAd.UNIT_REWARD, coins());

        // Showing cleared the ad's loaded flag, so the menu path finds no ad until the next load
        // runs: it toasts and the balance stays 30.
        menu(activity, R.id.mfree_coins);
        assertEquals("Ad not loaded/not available, please try again shortly!", toast());
        assertEquals(20 + RewardedVideoAd.UNIT_REWARD, coins());

        // Waits for the loaded flag, set by the runnable that loadAd posts to the main looper.
        await(() -> activity.rewardedAd.a());
        menu(activity, R.id.mfree_coins);
        // Second reward: 20 + 2 × 10 = 40.
        assertEquals(20 + 2 * RewardedVideoAd.UNIT_REWARD, coins());
    }

    @Test
    public void buyCoinsUnpaidIsCancelled() {
        MainActivity activity = launch();
        // The billing stub ends an unpaid flow with USER_CANCELED, so no coins are added and the
        // view keeps 20.
        activity.findViewById(R.id.btnPurchaseCoins).performClick();
        assertEquals("Purchase Cancelled!", toast());
        assertEquals(20, coins());
        assertEquals("20", text(activity, R.id.tvCoins));
    }

    @Test
    public void buyCoinsPaidIsConsumedForSeventyFiveCoins() {
        MainActivity activity = launch();
        // Arms one paid purchase; the flag clears itself after that flow, which the second click
        // below relies on.
        BillingClient.payNextPurchase();
        menu(activity, R.id.mbuy_coins);
        assertEquals("75 Coins Purchased!", toast());
        // 20 + 75 = 95.
        assertEquals(95, coins());
        assertEquals("95", text(activity, R.id.tvCoins));

        // The paid flag was spent, so this flow is cancelled and the balance stays 95.
        activity.findViewById(R.id.btnPurchaseCoins).performClick();
        assertEquals("Purchase Cancelled!", toast());
        assertEquals(95, coins());
    }

    @Test
    public void buyCoinsWithoutSkuDetailsSaysBillingIsUnavailable() {
        MainActivity activity = launch();
        // The stub billing always answers with SKU details, so the missing-details case is made by
        // clearing the field.
        activity.skuDetails = null;
        activity.findViewById(R.id.btnPurchaseCoins).performClick();
        assertTrue(toast().startsWith("Could Initialize Google Play Billing"));
    }

    @Test
    public void shareAppSendsTheAppLinkFromButtonAndMenu() {
        MainActivity activity = launch();
        for (int i = 0; i < 2; i++) {
            if (i == 0) {
                activity.findViewById(R.id.btnShareIcon).performClick();
            } else {
                menu(activity, R.id.mshare_app);
            }
            Intent chooser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("text/plain", send.getType());
            assertEquals("https://applinks.example/com.devstudio.videolinks", send.getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void socialButtonsAndMenuItemsOpenTheirPages() {
        MainActivity activity = launch();
        Object[][] links = {
                {R.id.btnFacebook, "https://www.facebook.com/devstudio/"},
                {R.id.btnTwitter, "https://twitter.com/DevStudio"},
                {R.id.btnYouTube, "https://shortener.example/+devstudio"},
                {R.id.btnReddit, "https://www.reddit.com/user/devstudio"},
                {R.id.btnLinkedIn, "https://www.linkedin.com/company/devstudio/"},
                {R.id.mshop, "https://shop.devstudio.example"},
                {R.id.mwebsite, "https://shortener.example"},
                {R.id.mdcs, "https://www.devstudio.example"},
                {R.id.mplygl, "https://play.google.com/store/apps/details?id=com.devstudio.linkshortener"},
                {R.id.mglobo, "https://play.google.com/store/apps/details?id=com.devstudio.classifieds"},
                {R.id.mmeme, "https://play.google.com/store/apps/details?id=com.devstudio.jokes"},
                {R.id.mprivacy, "https://shortener.example/PrivacyPolicy"},
        };
        for (Object[] link : links) {
            int id = (Integer) link[0];
            // Ids with no view in the layout are menu items and are clicked through the inflated
            // menu.
            if (activity.findViewById(id) != null) {
                activity.findViewById(id).performClick();
            } else {
                menu(activity, id);
            }
            // Each click must start exactly one intent, or the queue of recorded intents shifts
            // and later rows compare against the wrong one.
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(link[1], intent.getDataString());
        }
    }

    @Test
    public void faqMenuListsTheFaqItems() {
        MainActivity activity = launch();
        menu(activity, R.id.mfaq);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), intent.getComponent().getClassName());
        FAQActivity faq = Robolectric.buildActivity(FAQActivity.class, intent).setup().get();
        ListView list = faq.findViewById(R.id.faq_list);
        String[] items = faq.getResources().getStringArray(R.array.faq_items);
        // The list must show every entry of R.array.faq_items, checked by count and by the first
        // item.
        assertEquals(items.length, list.getAdapter().getCount());
        assertEquals(items[0], list.getAdapter().getItem(0));
    }

    @Test
    public void buttonsOpenTheCreateFavouriteAndFeaturedScreens() {
        MainActivity activity = launch();
        // Each row gives a view id, the screen it must start and its type extra; 0 also passes
        // when no extra is sent, because getIntExtra then returns that default.
        Object[][] screens = {
                {R.id.btnCreate, CreateUrl.class, 0}, {R.id.btnCreate2, CreateUrl2.class, 0},
                {R.id.btnCreate3, CreateUrl3.class, 0}, {R.id.btnCreate4, CreateUrl4.class, 0},
                {R.id.btnCreate13, CreateUrl5.class, 0},
                {R.id.btnMyUrls, MyUrls.class, 1}, {R.id.btnMyUrls2, MyUrls.class, 2},
                {R.id.btnMyUrls3, MyUrls.class, 3}, {R.id.btnMyUrls4, MyUrls.class, 4},
                {R.id.btnFeaturedVideos, ListVideos.class, 1}, {R.id.btnFeaturedChannels, ListVideos.class, 2},
                {R.id.btnFeaturedPlaylists, ListVideos.class, 3},
        };
        for (Object[] screen : screens) {
            activity.findViewById((Integer) screen[0]).performClick();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(((Class<?>) screen[1]).getName(), intent.getComponent().getClassName());
            assertEquals(screen[2], intent.getIntExtra("type", 0));
        }
    }
}
