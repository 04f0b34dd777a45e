package net.cytenix.alphacomm.basic;

import android.support.annotation.Nullable;

/**
 * Base for fragments declared with a fragment tag in the layout of another fragment. The
 * containing fragment already tracks the screen, so these fragments have no screen name and do
 * not track one.
 */
public abstract class InnerXmlFragment extends BaseFragment {

    /**
     * Needed by the framework to instantiate the fragment from XML.
     */
    public InnerXmlFragment() {
    }

    @Nullable
    @Override
    protected String getAnalyticsScreenName() {
        return null;
    }

    @Override
    protected boolean isScreenTrackingEnabled() {
        return false;
    }
}
