/*
 * Hidden settings screen that switches the native memory tool on or off through CommonAdapt, saves
 * that switch under the MEM_TOOL preference key, and lets the user view, delete, regenerate or
 * mail the report file. onCreate binds the views. initializeComponent then wires the listeners and
 * restores the toggle from the saved preference, loadAccList fills the account spinner, and
 * initializePreference pushes a saved ON state to the native side. Viewing copies the report into
 * an external cache file named mysticTemp.txt, which is shared through a FileProvider; that copy
 * is deleted when the viewer returns and again in onDestroy. The listeners enable the send button
 * when a real account is selected while the toggle is on.
 */
package com.lge.exchange.hidden;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.lge.exchange.R;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.db.adapt.email.EasAccount;
import com.lge.exchange.jni.CommonAdapt;
import com.lge.exchange.log.EasLog;

import java.io.File;
import java.io.IOException;

public class MemoryLeakHiddenMenu extends Activity {

	private static final String MEM_TOOL = "MYSTIC";
	/**
	 * Spinner entry meaning no account is chosen; selecting it disables sending and resets the
	 * path text.
	 */
	private static final String ACCOUNT_ALL = "Choose account..";

	/**
	 * Report file name, concatenated directly onto EasContext.getApplicationDir() when viewing or
	 * removing, so that directory string supplies any separator.
	 */
	private static final String DEFAULT_PATH = "MysticToolReport.txt";
	/**
	 * Request code that onActivityResult matches to delete the temporary viewer copy.
	 */
	private static final int START_VIEWER = 302;
	
	/**
	 * Values passed to CommonAdapt.enableMemTool.
	 */
	private static final int MEMLEAK_OFF = 0;
	private static final int MEMLEAK_ON = 1;

	/**
	 * Authority handed to FileProvider.getUriForFile when building the content URI for the
	 * temporary report copy.
	 */
	public static final String EXCHANGE_FILE_PROVIDER_AUTHORITY = "com.lge.exchange.fileprovider";

	private Button mSendLog;
	private Button mView;
	private Button mRemove;
	private ToggleButton mMemLeakOnOff;
	private Spinner mAccSpinner;
	private EditText mPath;
	private TextView mMemLeakLabel;
	private TextView mMemLeakPathLabel;
	private Button mMemLeak;
	private View mSeparator2;
	private Context mContext;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.memory_leak_hidden_menu);

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		mContext = getApplicationContext();
		mMemLeakOnOff = (ToggleButton)findViewById(R.id.mem_leak_enable);
		mMemLeakLabel = (TextView)findViewById(R.id.mem_leak_label);
		mMemLeakPathLabel = (TextView)findViewById(R.id.memleak_path_label);
		mPath = (EditText)findViewById(R.id.memleak_path);
		mAccSpinner = (Spinner)findViewById(R.id.pkg_account_spinner);
		mSeparator2 = (View)findViewById(R.id.pkg_separator2);
		mView = (Button)findViewById(R.id.memleak_view);
		mSendLog = (Button)findViewById(R.id.memleak_btn_sendreport);
		mRemove = (Button)findViewById(R.id.memleak_remove);
		mMemLeak = (Button)findViewById(R.id.mem_leak);

		mMemLeakLabel.setText("Mystic Tool");
		mMemLeakPathLabel.setText("Mystic Tool Report");
		mPath.setText(DEFAULT_PATH);
		// The path field is locked to the fixed report name, so the view and remove buttons always
		// act on DEFAULT_PATH.
		mPath.setEnabled(false);
		mPath.clearFocus();
		mPath.setFocusable(false);
		// The regenerate button starts disabled; initializeComponent enables it only if the saved
		// preference is on.
		mMemLeak.setEnabled(false);

		// Listeners are attached before loadAccList sets the adapter, so the spinner's first
		// selection goes through onItemSelected.
		initializeComponent();
		loadAccList();
		// Re-sends a saved ON state to the native tool; it never sends OFF.
		initializePreference();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clears the mysticTemp copy from the external cache even if the viewer never returned a
		// result.
		EasHiddenUtility.deleteFiles(
				EasContext.getContext().getExternalCacheDir().getPath(),
				"mysticTemp");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case START_VIEWER:
			EasHiddenUtility.deleteFiles(
					EasContext.getContext().getExternalCacheDir().getPath(),
					"mysticTemp");
			EasLog.d("EXCHGTOOLS", "Temporary file has been removed");
			break;
		default:
			EasLog.d("EXCHGTOOLS", "Returned to HiddenMenu");
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.eas_hidden_option, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.pkg_menu_removeall:
			EasHiddenUtility.deleteFiles(EasContext.getApplicationDir(),
					"MysticToolReport");
			Toast.makeText(mContext, "Removed Mystic Tool Reports",
					Toast.LENGTH_SHORT).show();
			break;
		// setChecked does not fire the click listener, so allowMemLeakTool is called directly to
		// switch the native tool off and store false before the key is removed.
		case R.id.pkg_menu_reset:
			// set all to default
			mMemLeakOnOff.setChecked(false);
			mMemLeak.setEnabled(false);
			allowMemLeakTool(false);
			EasHiddenMenu.ProtocolLogPreference.removePreferences(MEM_TOOL);
			this.mAccSpinner.setSelection(0);

			break;
		default:
			break;
		}

		return true;
	}

	private void initializeComponent() {

		// Sending always goes through a confirmation dialog first; the mail is sent only from its
		// Continue button.
		this.mSendLog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog alertdialog = createSecurityWarningDialog();
				alertdialog.show();
			}

		});

		this.mAccSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						mSeparator2.setVisibility(View.VISIBLE);
						String spinnerValue = "";
						spinnerValue = mAccSpinner.getSelectedItem().toString();

						// The selection is compared by its text, so only the exact ACCOUNT_ALL
						// label counts as no account.
						if (spinnerValue.equals(ACCOUNT_ALL)) {
							mSendLog.setEnabled(false);
							mPath.setText(DEFAULT_PATH);
						} else {
							// This branch only ever enables; choosing a real account while the
							// toggle is off leaves the send button as it was.
							if (mMemLeakOnOff.isChecked()) {
								mSendLog.setEnabled(true);
							}

						}

					}

					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
						// Do nothing.
					}
				});

		// Restores the toggle and button state from the saved preference without calling the
		// native tool; initializePreference does that.
		if (EasHiddenMenu.ProtocolLogPreference.getPreferences(MEM_TOOL)) {
			mMemLeakOnOff.setChecked(true);
			mMemLeak.setEnabled(true);
		} else {
			mMemLeak.setEnabled(false);
		}
		
		this.mMemLeakOnOff.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The listener runs after the toggle has flipped, so isChecked is the new state.
				boolean isChecked = ((ToggleButton) v).isChecked();

				if (isChecked) {
					if(!mAccSpinner.getSelectedItem().toString().equals(ACCOUNT_ALL)){
						mSendLog.setEnabled(true);
					}
					mMemLeak.setEnabled(true);
					mRemove.setEnabled(true);
					allowMemLeakTool(true);

				} else {
					mMemLeak.setEnabled(false);
					mRemove.setEnabled(false);
					allowMemLeakTool(false);
				}
			}

		});

		this.mView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Toast.makeText(mContext, "Loading mystic tool report..",
						Toast.LENGTH_SHORT).show();
				final String logPath = mPath.getText().toString();
				EasLog.d("EXCHGTOOLS", logPath);
				try {
					// With the locked path this is the application directory plus
					// MysticToolReport.txt.
					File file = new File(EasContext.getApplicationDir()
							+ logPath);
					File outputDir = EasContext.getContext()
							.getExternalCacheDir();
					File outputFile = new File(outputDir + "/mysticTemp.txt");
					// The report is copied into the external cache so an outside viewer can read
					// it through a content URI; FLAG_GRANT_READ_URI_PERMISSION below gives that
					// viewer read access.
					EasHiddenUtility.copyLogFile(file, outputFile);
					Intent startViewerIntent = new Intent(Intent.ACTION_VIEW);
					EasLog.d("EXCHGTOOLS", outputFile.getPath());
					Uri fileURI = FileProvider.getUriForFile(
							EasContext.getContext(),
	                        EXCHANGE_FILE_PROVIDER_AUTHORITY, outputFile);
					startViewerIntent.setDataAndType(fileURI, "text/plain");
					startViewerIntent
							.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
					startActivityForResult(startViewerIntent, START_VIEWER);
				} catch (IOException e) {
					EasLog.e("EXCHGTOOLS", "Failed to open Mystic Tool Report using external app");
					Intent mainIntent = new Intent(MemoryLeakHiddenMenu.this,
							EasHiddenLogViewer.class);
					mainIntent.putExtra("type", "packet");
					mainIntent.putExtra("path", logPath);
					startActivity(mainIntent);
				}
			}
		});

		this.mRemove.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				File file = new File(EasContext.getApplicationDir()
						+ mPath.getText().toString());
				// A failed delete is only logged; the user gets a toast only on success.
				boolean deleted = file.delete();
				if (!deleted)
					EasLog.d("EXCHGTOOLS", "Failed to remove the file");
				else {
					Toast.makeText(
							mContext,
							(mPath.getText().toString() + " has been removed"),
							Toast.LENGTH_SHORT).show();
				}

			}
		});

		this.mMemLeak.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Asks the native side to produce a new report; this button is enabled only while
				// the toggle is on.
				CommonAdapt.getInstance().getMemLeakReport();
			}
		});
	}

	/**
	 * Static and reads only the stored preference, so it needs no activity instance.
	 */
	public static void initializePreference() {
		EasLog.d("EXCHGTOOLS", "Mystic tool settings are loaded");

		if (EasHiddenMenu.ProtocolLogPreference.getPreferences(MEM_TOOL)) {
			CommonAdapt.getInstance().enableMemTool(MEMLEAK_ON);
		}

	}

	private void loadAccList() {
		ArrayAdapter<String> mAccountAdapter = EasHiddenUtility
				.loadAccountList();
		// When no adapter is returned, the spinner keeps whatever adapter it already had.
		if (mAccountAdapter != null) {
			mAccSpinner.setAdapter(mAccountAdapter);
		}
	}

	public AlertDialog createSecurityWarningDialog() {
		return (new AlertDialog.Builder(this))
				.setTitle("Security Alert")
				.setMessage(
						"This option will send collected Mystic Tool report to your own mailbox.\n"
								+ "Such report may contain some personal information.\n\n"
								+ "Do you still want to proceed?")
				.setPositiveButton("Continue",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {
								// The spinner text is used as the email address to look up the
								// account key that EasHiddenSendLog mails from.
								String emailAddr = mAccSpinner
										.getSelectedItem().toString();
								int accKey = EasAccount
										.getAccountId(emailAddr);
								EasHiddenSendLog sendLog = new EasHiddenSendLog(
										accKey, true);
								sendLog.sendMail();
							}
						})
				.setNegativeButton("Cancel",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).setIcon(android.R.drawable.ic_dialog_alert)
				.create();
	}

	/**
	 * The native switch is made first and the preference is saved afterwards, in the same order
	 * for on and off.
	 */
	private static void allowMemLeakTool(boolean trace) {
		if (trace) {
			CommonAdapt.getInstance().enableMemTool(MEMLEAK_ON);
			EasHiddenMenu.ProtocolLogPreference.savePreferences(MEM_TOOL,
					true);
		} else {
			CommonAdapt.getInstance().enableMemTool(MEMLEAK_OFF);
			EasHiddenMenu.ProtocolLogPreference.savePreferences(MEM_TOOL,
					false);
		}
	}
}
