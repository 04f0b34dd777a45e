/*
 * Checks the options menu's info pages. Each item opens a web view page titled with the item's
 * string, which loads the app host followed by the item's path constant. Each page replaces the
 * one opened before it, and a tab switch drops the page but keeps the screen beneath. select
 * triggers an item through the toolbar's menu and waits for the WebViewFragment it opens.
 */
package net.cytenix.alphacomm.extras;

import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.webkit.WebView;

import org.junit.Test;

import net.cytenix.alphacomm.AppTestCase;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;
import net.cytenix.alphacomm.shop.provider.ProviderChooserFragment;
import net.cytenix.alphacomm.utils.Constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The options menu's info pages.
 */
public class OptionsMenuTest extends AppTestCase {

    /** Title and page of each item, in menu order. */
    private static final Object[][] ITEMS = {
            {R.string.menu_about_the_app, Constants.ABOUT_THE_APP_URL},
            {R.string.menu_about_alphacomm, Constants.ABOUT_ALPHACOMM_URL},
            {R.string.menu_customer_service, Constants.CUSTOMER_SERVICE_URL},
            {R.string.menu_terms_of_use, Constants.TERMS_OF_USE_URL},
            {R.string.menu_privacy, Constants.PRIVACY_URL},
            {R.string.menu_imprint, Constants.IMPRINT_URL},
    };

    @Test
    public void eachItemOpensItsPageWithItsTitleInTheCurrentTabUntilTheTabChanges() {
        launch();
        waitForScreen(ProviderChooserFragment.class);
        Menu menu = optionsMenu();
        // The menu must hold exactly the items listed in ITEMS, in the same order.
        assertEquals(ITEMS.length, menu.size());
        for (int i = 0; i < ITEMS.length; i++) {
            String itemTitle = string((Integer) ITEMS[i][0]);
            assertEquals(itemTitle, menu.getItem(i).getTitle().toString());
            WebViewFragment page = select(menu, i);
            assertEquals(itemTitle, title());
            // Each URL is the fixed host followed by the item's path constant.
            assertEquals("https://app.shop-host.example/" + ITEMS[i][1],
                    shadowOf((WebView) view(page, R.id.webview)).getLastLoadedUrl());
            // each page takes the place of the one before
            assertEquals(1, currentTab().getChildFragmentManager().getBackStackEntryCount());
        }

        // Leaving the tab and coming back drops the page, so the grid shows with an empty stack.
        tapTab(HISTORY_TAB);
        tapTab(SHOP_TAB);
        assertTrue(shownScreen() instanceof ProviderChooserFragment);
        assertEquals(0, currentTab().getChildFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theTabSwitchDropsOnlyThePageNotTheScreenUnderIt() {
        launch();
        tap(waitForScreen(ProviderChooserFragment.class), "TestCell");
        waitForScreen(ProductChooserFragment.class);
        select(optionsMenu(), 0);

        tapTab(SETTINGS_TAB);
        tapTab(SHOP_TAB);
        waitForScreen(ProductChooserFragment.class);
        // The product screen keeps its single stack entry; only the page above it was dropped.
        assertEquals(1, currentTab().getChildFragmentManager().getBackStackEntryCount());
    }

    /** The options menu as the toolbar holds it (its overflow). */
    private Menu optionsMenu() {
        return ((Toolbar) mActivity.findViewById(R.id.toolbar)).getMenu();
    }

    /** A tap on an item of the overflow menu; returns the page it opens. */
    private WebViewFragment select(Menu menu, int index) {
        // Flag 0 runs the item's action as a plain tap would.
        menu.performIdentifierAction(menu.getItem(index).getItemId(), 0);
        idle();
        return waitForScreen(WebViewFragment.class);
    }
}
