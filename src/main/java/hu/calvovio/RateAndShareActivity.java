package hu.calvovio;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Rate (the app's store page) and share (a share text), as intents in its preferences XML.
 */
public class RateAndShareActivity extends PreferenceActivity
{
    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.rate_and_share);
    }
}
