/*
 * Checks how leaving the Shop tab behaves. Tapping the tab or the toolbar logo while screens sit
 * above the operator grid asks before clearing them, and confirming empties the tab's back stack.
 * Back on an empty tab asks to exit, and confirming finishes the activity. An info page alone on
 * the tab is dropped without a question. stackSize counts the current tab's child back stack, so 0
 * means the tab shows its root grid. The helpers open operators and info pages and find views in
 * the toolbar and pager.
 */
package net.cytenix.alphacomm.extras;

import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Test;

import net.cytenix.alphacomm.AppTestCase;
import net.cytenix.alphacomm.R;
import net.cytenix.alphacomm.basic.WebViewFragment;
import net.cytenix.alphacomm.shop.input.InputMobileNumberFragment;
import net.cytenix.alphacomm.shop.provider.ProductChooserFragment;
import net.cytenix.alphacomm.shop.provider.ProviderChooserFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Go home on the Shop tab and exit from an empty tab.
 */
public class GoHomeAndExitTest extends AppTestCase {

    /**
     * The dialog's title and message for any go-home request that would drop entered data.
     */
    private static final String GO_HOME = "Go to home";
    private static final String GO_HOME_QUESTION = "The data you have entered will be lost. Go to the home screen anyway?";

    @Test
    public void goHomeAsksFirstThenClearsTheTabAndBackOnTheEmptyTabAsksToExit() {
        launch();
        openProducts();
        // The pager holds several pages with a card_view each, so shownView picks the one actually
        // shown.
        tap(shownView(view(shownScreen(), R.id.products_pager), R.id.card_view));
        InputMobileNumberFragment number = waitForScreen(InputMobileNumberFragment.class);
        type(number, R.id.phone_number, "015112345678");

        // Tapping the current tab with a typed number asks first; the negative button keeps the
        // number screen.
        tapTab(SHOP_TAB);
        waitForDialog(GO_HOME, GO_HOME_QUESTION);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertSame(number, shownScreen());
        tapTab(SHOP_TAB);
        // Confirming clears the tab down to its root, leaving no back stack entries.
        press(DialogInterface.BUTTON_POSITIVE);
        waitForScreen(ProviderChooserFragment.class);
        assertEquals(0, stackSize());

        // With nothing left on the tab, back asks to exit instead of leaving at once.
        mActivity.onBackPressed();
        idle();
        waitForDialog("Exit", "Are you sure you want to exit the app?");
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void theLogoAsksTooALonePageGoesAtOnceAndBackStepsOneScreen() {
        launch();
        openProducts();
        // The logo on the toolbar asks the same question as the tab.
        tapLogo();
        waitForDialog(GO_HOME, GO_HOME_QUESTION);
        press(DialogInterface.BUTTON_NEGATIVE);

        // an info page above the products asks, and back takes it away, then the products
        openInfoPage();
        tapTab(SHOP_TAB);
        waitForDialog(GO_HOME, GO_HOME_QUESTION);
        press(DialogInterface.BUTTON_NEGATIVE);
        mActivity.onBackPressed();
        idle();
        waitForScreen(ProductChooserFragment.class);
        mActivity.onBackPressed();
        idle();
        waitForScreen(ProviderChooserFragment.class);
        assertNull(shownDialog());

        // an info page alone on the tab goes without asking
        openInfoPage();
        tapTab(SHOP_TAB);
        assertNull(shownDialog());
        waitForScreen(ProviderChooserFragment.class);
        assertEquals(0, stackSize());
    }

    /** Taps the first operator of the grid and waits for its products. */
    private void openProducts() {
        tap(waitForScreen(ProviderChooserFragment.class), "TestCell");
        waitForScreen(ProductChooserFragment.class);
    }

    private void openInfoPage() {
        Menu menu = ((Toolbar) mActivity.findViewById(R.id.toolbar)).getMenu();
        // Menu item 0 opens an info page in a web view; the 0 flag runs the item as a tap.
        menu.performIdentifierAction(menu.getItem(0).getItemId(), 0);
        idle();
        waitForScreen(WebViewFragment.class);
    }

    /** A tap on the toolbar's navigation button, which shows the logo. */
    private void tapLogo() {
        Toolbar toolbar = (Toolbar) mActivity.findViewById(R.id.toolbar);
        assertTrue(toolbar.getNavigationIcon() != null);
        // Taps the first ImageButton child of the toolbar, taken here as the navigation button,
        // and fails the test if there is none.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                tap(toolbar.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no logo button");
    }

    private int stackSize() {
        // The count of the current tab's child fragment back stack; 0 means only the tab's root
        // screen shows.
        return currentTab().getChildFragmentManager().getBackStackEntryCount();
    }

    /** The first shown view with the id under the root. */
    private View shownView(View root, int id) {
        // Searches depth first in child order. A match must also be shown, so hidden pages of a
        // pager are skipped; the result is null when nothing matches.
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shownView(((ViewGroup) root).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
