package hu.calvovio;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import hu.calvovio.service.LocationService;
import hu.calvovio.service.TrackingService;

import java.text.MessageFormat;

/**
 * Home screen: starts and stops tracking, shows its status and opens the other screens.
 */
public class HomeActivity extends Activity
{
	static final String TAG = HomeActivity.class.getSimpleName();

	final Handler handler = new Handler();
	View passwordView;
	View secondPasswordView;
	AlertDialog passwordDialog;
	AlertDialog secondPasswordDialog;

	private final Runnable refresher = new PeriodicRefresher(this);
	private final BroadcastReceiver batteryReceiver = new HomeBatteryReceiver(this);
	private SharedPreferences prefs;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		storeDeviceId();
		// Nothing but the terms of use shows until they are accepted.
		if (prefs.getBoolean(getString(R.string.pref_license_accepted), false))
		{
			showMainScreen(prefs);
		}
		else
		{
			new AlertDialog.Builder(this).setTitle(R.string.license_title).setMessage(R.string.license_text)
					.setCancelable(false)
					.setPositiveButton(R.string.accept, new LicenseAcceptListener(this))
					.setNegativeButton(R.string.exit, new ExitClickListener(this)).show();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		handler.post(refresher);
		// The launcher entry is off while the hide icon setting is on.
		getPackageManager().setComponentEnabledSetting(new ComponentName(this, "hu.calvovio.HomeLauncher"),
				prefs.getBoolean(getString(R.string.pref_hide_icon_key), false)
						? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
						: PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		handler.removeCallbacks(refresher);
		unregisterReceiver(batteryReceiver);
	}

	/**
	 * Stores the phone's id, which the messages carry, unless one is stored already.
	 */
	private void storeDeviceId()
	{
		final String key = getString(R.string.pref_device_id_key);
		if (prefs.contains(key))
			return;
		String deviceId = null;
		try
		{
			deviceId = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		}
		catch (SecurityException e)
		{
			Log.d(TAG, "No device id: " + e.getMessage());
		}
		if (TextUtils.isEmpty(deviceId))
			deviceId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		prefs.edit().putString(key, deviceId).commit();
	}

	void showMainScreen(final SharedPreferences prefs)
	{
		setContentView(R.layout.main);
		findViewById(R.id.btnStart).setOnClickListener(new StartClickListener(this));
		findViewById(R.id.btnStop).setOnClickListener(new StopClickListener(this));
		findViewById(R.id.btnUpgrade).setOnClickListener(new UpgradeClickListener(this));
		findViewById(R.id.btnSettings).setOnClickListener(new SecurityLockClickListener(this));
		findViewById(R.id.btnRateAndShare).setOnClickListener(new RateAndShareClickListener(this));
		findViewById(R.id.btnHelp).setOnClickListener(new ShowDialogClickListener(this));
		findViewById(R.id.btnQuickMenu).setOnClickListener(
				v -> startActivity(new Intent(this, QuickMenuActivity.class)));
		showTrackingButtons(prefs.getBoolean(getString(R.string.pref_enable_tracking_service_key), false));
		findViewById(R.id.btnUpgrade).setVisibility(SubscriptionSettings.isProMode(this) ? View.INVISIBLE : View.VISIBLE);
		refreshStatus();
		retry();
	}

	/**
	 * The start-up checks: network, GPS warning and instructions.
	 */
	void retry()
	{
		final NetworkInfo network = ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (network == null || !network.isConnected())
		{
			new AlertDialog.Builder(this).setTitle(R.string.no_network_title).setMessage(R.string.no_network)
					.setCancelable(false)
					.setPositiveButton(R.string.retry, new HomeDialogRetryListener(this))
					.setNeutralButton(R.string.data_roaming, new HomeRoamingSettingsListener(this))
					.setNegativeButton(R.string.exit, new ExitClickListener(this)).show();
			return;
		}
		if (prefs.getBoolean(getString(R.string.pref_show_warnings_at_start_key), true)
				&& !getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER))
		{
			new AlertDialog.Builder(this).setTitle(R.string.gps_off_title).setMessage(R.string.gps_off)
					.setView(showAtStartBox(new GpsWarningToggleListener(this), true))
					.setPositiveButton(R.string.location_settings, new GpsWarningSettingsListener(this))
					.setNegativeButton(R.string.close, new CloseDialogListener(this)).show();
		}
		if (prefs.getBoolean(getString(R.string.pref_show_instructions_at_start_key), true))
			showDialog(11);
	}

	private CheckBox showAtStartBox(final CompoundButton.OnCheckedChangeListener listener, final boolean checked)
	{
		final CheckBox box = new CheckBox(this);
		box.setText(R.string.show_at_start);
		box.setChecked(checked);
		box.setOnCheckedChangeListener(listener);
		return box;
	}

	private LocationManager getLocationManager()
	{
		return (LocationManager) getSystemService(LOCATION_SERVICE);
	}

	/**
	 * True when no location provider is on.
	 */
	boolean isStartBlocked()
	{
		return !getLocationManager().isProviderEnabled(LocationManager.GPS_PROVIDER)
				&& !getLocationManager().isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	void refreshStatus()
	{
		final TextView status = (TextView) findViewById(R.id.tvTrackingStatus);
		// Before the licence is accepted the main screen is not shown.
		if (status == null)
			return;
		status.setText(prefs.getBoolean(getString(R.string.pref_enable_tracking_service_key), false)
				? R.string.tracking_on : R.string.tracking_off);
		final String mode;
		if (LocationService.isStopMode(this, prefs))
			mode = getString(R.string.stop_mode);
		else if (LocationService.isMode1(this, prefs))
			mode = prefs.getString(getString(R.string.pref_rename_mode1_key), getString(R.string.default_name_mode1));
		else if (LocationService.isMode2(this, prefs))
			mode = prefs.getString(getString(R.string.pref_rename_mode2_key), getString(R.string.default_name_mode2));
		else
			mode = prefs.getString(getString(R.string.pref_rename_mode3_key), getString(R.string.default_name_mode3));
		((TextView) findViewById(R.id.tvMode)).setText(MessageFormat.format(getString(R.string.status_mode),
				mode.toUpperCase()));
		((TextView) findViewById(R.id.tvLastMessage)).setText(MessageFormat.format(getString(R.string.last_message),
				prefs.getString(getString(R.string.pref_last_message_key), getString(R.string.never))));
	}

	private void showTrackingButtons(final boolean tracking)
	{
		findViewById(R.id.btnStart).setVisibility(tracking ? View.GONE : View.VISIBLE);
		findViewById(R.id.btnStop).setVisibility(tracking ? View.VISIBLE : View.GONE);
	}

	void startTracking()
	{
		TrackingService.startTracking(this);
		showTrackingButtons(true);
		refreshStatus();
	}

	void stopTracking()
	{
		prefs.edit().putBoolean(getString(R.string.pref_enable_tracking_service_key), false).commit();
		stopService(new Intent(this, TrackingService.class));
		stopService(new Intent(this, LocationService.class));
		showTrackingButtons(false);
		refreshStatus();
	}

	void onPasswordAccepted()
	{
		startTracking();
	}

	void onSecondPasswordAccepted()
	{
		authenticate();
	}

	void authenticate()
	{
		startActivity(new Intent(this, CalvoVioActivity.class));
	}

	void onShowInstructionsToggled(final boolean checked)
	{
		prefs.edit().putBoolean(getString(R.string.pref_show_instructions_at_start_key), checked).commit();
	}

	void onShowWarningsToggled(final boolean checked)
	{
		prefs.edit().putBoolean(getString(R.string.pref_show_warnings_at_start_key), checked).commit();
	}

	/**
	 * Empties the password field before each showing, so that the lock asks every time.
	 */
	@Override
	protected void onPrepareDialog(final int id, final Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);
		if (id == 5 || id == 7)
			((EditText) (id == 5 ? passwordView : secondPasswordView).findViewById(R.id.etPassword)).setText("");
	}

	@Override
	protected Dialog onCreateDialog(final int id)
	{
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		switch (id)
		{
		case 1:
			builder.setMessage(R.string.start_blocked)
					.setPositiveButton(R.string.location_settings, new HomeLocationSettingsListener(this))
					.setNegativeButton(R.string.cancel, new HomeCancelListener(this));
			break;
		case 5:
			passwordView = getLayoutInflater().inflate(R.layout.password, null);
			passwordDialog = builder.setTitle(R.string.enter_password).setView(passwordView)
					.setPositiveButton(R.string.ok, new StartPasswordCheckListener(this))
					.setNegativeButton(R.string.cancel, new StartPasswordCancelListener(this)).create();
			return passwordDialog;
		case 7:
			secondPasswordView = getLayoutInflater().inflate(R.layout.password, null);
			secondPasswordDialog = builder.setTitle(R.string.enter_password).setView(secondPasswordView)
					.setPositiveButton(R.string.ok, new SettingsPasswordCheckListener(this))
					.setNegativeButton(R.string.cancel, new SettingsPasswordCancelListener(this)).create();
			return secondPasswordDialog;
		case 8:
			builder.setMessage(R.string.wrong_password).setPositiveButton(R.string.ok, new WrongPasswordCloseListener(this));
			break;
		case 9:
			final ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage(getText(R.string.checking_subscription));
			progress.setCancelable(false);
			return progress;
		case 10:
			builder.setMessage(R.string.subscription_unchanged)
					.setPositiveButton(R.string.ok, new SubscriptionUnchangedCloseListener(this));
			break;
		case 11:
			builder.setTitle(R.string.instructions_title).setMessage(R.string.instructions)
					.setView(showAtStartBox(new InstructionsToggleListener(this),
							prefs.getBoolean(getString(R.string.pref_show_instructions_at_start_key), true)))
					.setPositiveButton(R.string.close, new InstructionsCloseListener(this));
			break;
		default:
			return null;
		}
		return builder.create();
	}
}
