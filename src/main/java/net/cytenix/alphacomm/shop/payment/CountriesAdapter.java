/*
 * Builds a single-choice list of country locales for picking a billing country. The constructor
 * passes the list from generateCountryLocales to the base adapter, then marks the entry whose
 * country code matches currentLocale. Each entry is titled with its country name in mAppLocale.
 */
package net.cytenix.alphacomm.shop.payment;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import net.cytenix.alphacomm.view.SingleChoiceAdapter;

public class CountriesAdapter extends SingleChoiceAdapter<Locale> {

    private final Locale mAppLocale;

    public CountriesAdapter(Context context, Locale appLocale, Locale currentLocale) {
        super(context, generateCountryLocales(appLocale));
        this.mAppLocale = appLocale;

        // Fill the selected item index
        for (int i = 0; i < getCount(); ++i) {
            // Country codes are compared ignoring case, and the loop does not break, so the last
            // match is selected. If nothing matches, no index is set.
            if (getItem(i).getCountry().equalsIgnoreCase(currentLocale.getCountry())) {
                setSelectedIndex(i);
            }
        }
    }

    @Override
    protected String getDisplayTitle(Locale item) {
        return item.getDisplayCountry(mAppLocale);
    }

    public static List<Locale> generateCountryLocales(Locale language) {
        Locale[] all = Locale.getAvailableLocales();
        Map<String, Locale> countriesMap = new TreeMap<>(String.CASE_INSENSITIVE_ORDER); // Make case-insensitive sort
        for (Locale loc : all) {
            String country = loc.getDisplayCountry(language);
            // Locales without a country give an empty name and are skipped. Only the first locale
            // seen for each name is kept, so en_US and es_US, both shown in English as "United
            // States", become one entry.
            if (country.length() > 0 && !countriesMap.containsKey(country)) {
                countriesMap.put(country, loc);
            }
        }

        return new ArrayList<>(countriesMap.values()); // Returns collection with unique sorted locales
    }
}
