/*
 * Checks the subscription mode with the server for HomeActivity. onPreExecute shows dialog 9 and
 * records whether pro mode was active. doInBackground fetches the login response and updates the
 * stored subscription. onPostExecute closes the dialog, shows the resulting message and sets the
 * upgrade button, then either restarts tracking if the mode flipped or shows dialog 10.
 */
package hu.calvovio;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import hu.calvovio.alerts.ServerConnection;
import hu.calvovio.service.TrackingService;

public final class UpgradeTask extends AsyncTask<Void, Void, Void>
{
	final HomeActivity activity;
	private boolean wasPro;
	/**
	 * Written in doInBackground and read in onPostExecute; AsyncTask runs the two in that order.
	 */
	private CharSequence message;
	
	public UpgradeTask(final HomeActivity activity)
	{
		super();
		this.activity = activity;
	}
	
	/**
     * {@inheritDoc}
     * 
     * Pops up a dialog for the duration of the task.
     */
    @Override
    protected final void onPreExecute()
    {
    	super.onPreExecute();
    	
    	activity.showDialog(9);
    	// Holds whether pro mode was active before the check.
    	wasPro = SubscriptionSettings.isProMode(activity);
    }
    
    /** {@inheritDoc}
     * 
     * Checks about the current mode.
     */
    @Override
    protected final Void doInBackground(Void... args)
    {
    	// Get the login response
    	ServerConnection.clearInstance();
        // A response other than "pro" or "free" leaves the stored subscription unchanged and takes
        // the message from the mode already stored.
        final String subsMode = ServerConnection.
        		getInstance(activity).getLoginResponse();
        if ("pro".equals(subsMode))
        {
        	// Acitvate PRO mode
        	SubscriptionSettings.activateProMode(activity);
        	message = activity.getText(R.string.pro_mode_set);
        }
        else if ("free".equals(subsMode))
    	{
        	// Set FREE mode
        	SubscriptionSettings.saveProSettings(activity);
    		message = activity.getText(R.string.free_mode_set);
    	}
        else if ("pro".equals(SubscriptionSettings.getSubsMode(activity)))
    	{
    		message = activity.getText(R.string.pro_mode_set);
    	}
        else
        {
        	message = activity.getText(R.string.free_mode_set);
        }
        
    	return null;
    }
    
    /**
     * {@inheritDoc}
     * 
     * Sets the appropriate text to a popup containing
     * relevant information about the current mode.
     */
    @Override
    protected final void onPostExecute(Void result)
    {
        super.onPostExecute(result);
    	
        activity.dismissDialog(9);
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        
        // Hide upgrade button
        final Button btnUpgrade = (Button)activity.findViewById(R.id.btnUpgrade);
        // The button state follows the message text, so the button is hidden exactly when the pro
        // message was chosen.
        if(activity.getText(R.string.pro_mode_set).equals(message))
        {
    		btnUpgrade.setVisibility(View.INVISIBLE);
    	}
        else
        {
    		btnUpgrade.setVisibility(View.VISIBLE);
    	}
        
        // Check for mode change
        if((wasPro && SubscriptionSettings.isFreeMode(activity)) ||
			(!wasPro && SubscriptionSettings.isProMode(activity)))
        {
        	// The mode changed, so Start is hidden and Stop is shown. The tracking-enabled flag is
        	// committed as false before TrackingService.startTracking is called.
        	final Button btnStart = (Button)activity.findViewById(R.id.btnStart);
			final Button btnStop = (Button)activity.findViewById(R.id.btnStop);
			
			// Update buttons
			btnStart.setVisibility(View.GONE);
			btnStop.setVisibility(View.VISIBLE);
            
            // Update preferences
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            final SharedPreferences.Editor edit = prefs.edit();
            edit.putBoolean(activity.getString(R.string.pref_enable_tracking_service_key), false);
            edit.commit();
            
            // Start tracking
            TrackingService.startTracking(activity);
        }
        else
        {
        	activity.showDialog(10);
        }
    }
}
