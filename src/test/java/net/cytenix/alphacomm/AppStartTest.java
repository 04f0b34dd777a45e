/*
 * Launches the app through its launcher intent and checks the first screen: the three tab labels
 * in order and the operator grid filled from the stub server's catalogue. It then waits until no
 * request runs and prints the toolbar title, tabs and shop header.
 */
package net.cytenix.alphacomm;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;

import java.util.List;

import net.cytenix.alphacomm.shop.provider.ProviderChooserFragment;
import net.cytenix.alphacomm.utils.Singletons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The app's start, as on a phone. Also the README's start command, which prints the first screen.
 */
public class AppStartTest extends AppTestCase {

    @Test
    public void startsWithShopHistoryAndSettingsTabsAndTheCatalogue() {
        launch();
        assertNotNull(Singletons.getRestApi());
        assertNotNull(Singletons.getAuthManager());

        // texts walks the tab host depth first and keeps only shown views with this id, so the
        // list follows tab order.
        List<String> tabLabels = texts(mActivity.findViewById(android.R.id.tabhost), R.id.tab_text);
        assertEquals("[Shop, History, Settings]", tabLabels.toString());

        // Polls until the current tab shows this fragment resumed, failing after the base class's
        // timeout.
        ProviderChooserFragment operators = waitForScreen(ProviderChooserFragment.class);
        RecyclerView grid = view(operators, R.id.recycler_view);
        List<String> entries = texts(grid, R.id.title);
        assertEquals("[TestCell, DemoFon, SampleNet]", entries.toString());
        // the screen's requests are over once their answers are in
        waitUntil("no running request", () -> !Singletons.getRequestExecutor().isRunning());

        System.out.println("Toolbar: " + mActivity.getSupportActionBar().getTitle());
        System.out.println("Tabs: " + tabLabels);
        System.out.println("Shop tab: " + ((TextView) view(operators, R.id.initial_page_header)).getText()
                + " " + entries);
    }
}
