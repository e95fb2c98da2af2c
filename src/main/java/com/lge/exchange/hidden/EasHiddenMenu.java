/*
 * Provides a screen for controlling protocol packet logging: capture for all accounts or for one
 * chosen account, a size limit, and viewing, removing, saving and mailing the log files. Settings
 * live in one private SharedPreferences file that holds a few reserved keys alongside per-account
 * boolean keys named by email address, and every change is also pushed to the CommonAdapt
 * singleton. onCreate binds the views, attaches every listener, fills the account spinner and then
 * calls initializePreference, which replays the stored settings into CommonAdapt. The spinner's
 * selection decides which controls are shown: the placeholder entry shows the all-accounts toggle,
 * and a real address shows the per-account toggle and enables sending.
 */
package com.lge.exchange.hidden;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

/**
 * The activity's fields hold view references only; all persistent state is read from and written
 * to the preference file through ProtocolLogPreference.
 */
public class EasHiddenMenu extends Activity {
    /**
     * PREFERENCE names the preference file; the other four strings are reserved keys stored next
     * to the per-account keys, so any loop over all keys must skip them.
     */
    private static final String PREFERENCE = "com.lge.exchange.protolog.preference",
            FULL_LOGGING = "FULLLOG", LOG_EMAIL_CONTENT = "SHOWBODY", MAX_SIZE = "MAXSIZE", UNLIMITED="UNLIMITED";
    public static final String TAG = "EXCHGTOOLS";
    /**
     * Modes passed to enablePkgLog, and LOG_ON/LOG_OFF also as per-account status values;
     * allowFullPkgLog and allowPkgLog pass the same numbers as the literals 0, 1 and 2.
     */
    private static final int LOG_OFF = 0, LOG_ON = 1, LOG_INDIVIDUAL = 2;
    /**
     * DEFAULT_PATH is the file name shown when no account is chosen; DEFAULT_LIMIT is parsed
     * wherever a numeric limit is needed and yields 3, which the toasts treat as megabytes.
     */
    private static final String DEFAULT_PATH = "EASPkg.log", DEFAULT_LIMIT = "3";
    /**
     * Request code that lets onActivityResult recognise a return from the external text viewer and
     * delete the temporary copy.
     */
    private static final int START_VIEWER = 302;
    private EditText mPath, mSizeLimit, mSaveAsPath;
    private TextView mPathLabel, mFullLogLabel, mPkgLogLabel;
    private CheckBox mUnlimited, mLogEmailContent;
    private ToggleButton mFullLog, mPkgLog;
    private Button mView, mRemove, mSendLog, mFatalError;
    private Spinner mAccSpinner;
    private Context mContext;
    private View mSeparator1, mSeparator2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.eas_hidden_menu);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        mContext = getApplicationContext();
        mPkgLog = (ToggleButton) findViewById(R.id.eas_pkg_onoff);
        mPkgLogLabel = (TextView) findViewById(R.id.enable_eas_pkg);
        
        mPathLabel = (TextView) findViewById(R.id.pkg_path_label);
        mFullLogLabel = (TextView) findViewById(R.id.pkg_full_label);
        mFullLog = (ToggleButton) findViewById(R.id.pkg_full_enable);
        mPath = (EditText) findViewById(R.id.pkg_path);
        mAccSpinner = (Spinner) findViewById(R.id.pkg_account_spinner);
        mSeparator1 = findViewById(R.id.pkg_separator1);
        mSeparator2 = findViewById(R.id.pkg_separator2);
        mView = (Button) findViewById(R.id.pkg_view);
        mFatalError = (Button) findViewById(R.id.pkg_btn_fatal);

        // Starts disabled; the spinner listener enables it only when a real account is selected.
        mPkgLog.setEnabled(false);
        
        mUnlimited = (CheckBox) findViewById(R.id.pkg_unlimited);
        mLogEmailContent = (CheckBox) findViewById(R.id.pkg_show_body);
        mSendLog = (Button) findViewById(R.id.pkg_btn_sendlog);
        mRemove = (Button) findViewById(R.id.pkg_remove);
        mSizeLimit = (EditText) findViewById(R.id.pkg_size_limit);
        // Shows the stored limit, or 3 when no MAXSIZE value has been stored yet.
        mSizeLimit.setText(ProtocolLogPreference.getUpperLimitForLog() + "");
        
        mFullLogLabel.setText("Capture All");
        mPkgLogLabel.setText("Capture Log");
        mPathLabel.setText("Log File");
        // The path field is read-only; the spinner listener rewrites it, and the view, remove and
        // save-as actions read it as the log file name.
        mPath.setText(DEFAULT_PATH);
        mPath.setEnabled(false);
        mPath.clearFocus();
        mPath.setFocusable(false);
        
        // Attaches all listeners, including the spinner's selection listener, before loadAccList
        // gives the spinner its items.
        initializeComponent();
        
        loadAccList();
        // Replays the stored settings into CommonAdapt every time the screen is created.
        initializePreference();
        
        boolean debug = false;
        
        // When this branch runs, both checkboxes are shown and set from their stored flags; their
        // listeners act only while the boxes are visible.
        if (debug) {
            mLogEmailContent.setVisibility(View.VISIBLE);
            if (ProtocolLogPreference.getPreferences(LOG_EMAIL_CONTENT)) {
                mLogEmailContent.setChecked(true);
            } else {
                mLogEmailContent.setChecked(false);
            }
            
            mUnlimited.setVisibility(View.VISIBLE);
            if (ProtocolLogPreference.getPreferences(UNLIMITED)) {
                mUnlimited.setChecked(true);
            } else {
                mUnlimited.setChecked(false);
            }
        }
    }
    @Override 
    public void onDestroy() {
        super.onDestroy();
        // Removes the "logTemp" copies made in the external cache by the view button, in case the
        // viewer never returned.
        EasHiddenUtility.deleteFiles(EasContext.getContext().getExternalCacheDir().getPath(),"logTemp");
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case START_VIEWER:
                // The external viewer has finished with the shared copy, so it can be deleted.
                EasHiddenUtility.deleteFiles(EasContext.getContext().getExternalCacheDir().getPath(),"logTemp");
                EasLog.d(TAG, "Temporary file has been removed");
                break;
            default:
                EasLog.d(TAG, "Returned to HiddenMenu");
                break;
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.eas_hidden_option, menu);
        return true;
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.pkg_menu_removeall:
                // Passes the "EASPkg" prefix, which begins both the default file name and the
                // per-account names "EASPkg(<address>).log".
                EasHiddenUtility.deleteFiles(EasContext.getApplicationDir(), "EASPkg");
                Toast.makeText(mContext, "Removed all log files" ,Toast.LENGTH_SHORT).show();
                break;
            case R.id.pkg_menu_reset:
                // Reset turns off all-accounts capture in CommonAdapt and the preferences, clears
                // the account flags together with UNLIMITED and SHOWBODY, moves the spinner back
                // to its first entry and stores a limit of 3.
                mFullLog.setChecked(false);
                allowFullPkgLog(false);
                mPkgLog.setChecked(false);
                ProtocolLogPreference.removeAllPreferences();
                
                mAccSpinner.setSelection(0);
                
                mSizeLimit.setText(DEFAULT_LIMIT);
                ProtocolLogPreference.setUpperLimitForLog(Integer.parseInt(DEFAULT_LIMIT));
                CommonAdapt.getInstance().setPkgLogLimit(Integer.parseInt(DEFAULT_LIMIT));
                
                break;
            default:
        }
        return true;
    }

    private void initializeComponent() {
        mUnlimited.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The visibility check means a checked-state change while the box is hidden writes
                // nothing and changes no native setting.
                if (mUnlimited.getVisibility() == View.VISIBLE) {
                    if (isChecked) {
                        // Unlimited shows "oo" and passes 999 as the limit but leaves MAXSIZE
                        // untouched, so unchecking restores it; with 5 stored, unchecking shows 5
                        // and sets the native limit back to 5.
                        mSizeLimit.setText("oo");
                        mSizeLimit.setEnabled(false);
                        CommonAdapt.getInstance().setPkgLogLimit(999);
                        ProtocolLogPreference.savePreferences(UNLIMITED, true);
                    } else {
                        mSizeLimit.setEnabled(true);
                        int size = ProtocolLogPreference.getUpperLimitForLog();
                        ProtocolLogPreference.savePreferences(UNLIMITED, false);
                        mSizeLimit.setText("" + size);
                        CommonAdapt.getInstance().setPkgLogLimit(size);
                    }                
                }
            }
        });
        mLogEmailContent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mLogEmailContent.getVisibility() == View.VISIBLE) {
                    if (isChecked) {
                        // Mirrors the checkbox into CommonAdapt and into the SHOWBODY flag, so the
                        // stored value matches the native setting.
                        CommonAdapt.getInstance().logEmailContent(true);
                        ProtocolLogPreference.savePreferences(LOG_EMAIL_CONTENT, true);
                    } else {
                        CommonAdapt.getInstance().logEmailContent(false);
                        ProtocolLogPreference.savePreferences(LOG_EMAIL_CONTENT, false);
                    }                
                }
            }
        }); 
        mSendLog.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The warning dialog must be confirmed before anything is sent; the button is
                // enabled only while a real account is selected.
                createSecurityWarningDialog().show();
            }
        });
        // Restored before the click listener is attached; setChecked does not fire an
        // OnClickListener either way.
        if (ProtocolLogPreference.getPreferences(FULL_LOGGING)) {
            mFullLog.setChecked(true);
        }
        mFullLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Turning all-accounts capture on wipes the per-account flags
                // (removeAllPreferences keeps FULLLOG and MAXSIZE) and unchecks the per-account
                // toggle before switching to mode 1; turning it off selects mode 0 and restores no
                // per-account flags.
                if (((ToggleButton) view).isChecked()) {
                    ProtocolLogPreference.removeAllPreferences();
                    mPkgLog.setChecked(false);
                    allowFullPkgLog(true);
                } else {
                    allowFullPkgLog(false);
                }
            }
        });
        initializeViewComponent();
        initializeAccountDetails();
        initializeSizeLimitComponent();
        initializePkgLogComponent();
        initializeRemoveComponent();
        initializeFatalErrorComponent();
    }
    
    private void initializeFatalErrorComponent() {
        mFatalError.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The viewer activity is told by the "type" extra which content to show; "fatal"
                // is used here and "packet" by the view fallback.
                Intent intent = new Intent(EasHiddenMenu.this, EasHiddenLogViewer.class);
                intent.putExtra("type", "fatal");
                startActivity(intent);
            }
        });
    }
    
    private void initializeRemoveComponent() {
        mRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The path is the application directory string with the field text appended; a
                // failed delete is only logged and the user gets no toast.
                File file = new File(EasContext.getApplicationDir() + mPath.getText().toString());
                if (!file.delete()) {
                    EasLog.d(TAG, "Failed to remove the file");
                } else {
                    Toast.makeText(mContext, mPath.getText().toString() + " has been removed", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    
    private void initializePkgLogComponent() {
        mPkgLog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Enabling one account unchecks the all-accounts toggle, and allowPkgLog also
                // stores FULLLOG as false, so the two modes are never both recorded as on.
                if (((ToggleButton) view).isChecked()) {
                    mFullLog.setChecked(false);
                    allowPkgLog(mAccSpinner.getSelectedItem().toString(), true);   
                } else {
                    allowPkgLog(mAccSpinner.getSelectedItem().toString(), false);
                }
            }
        });
    }    
    
    private void initializeSizeLimitComponent() {
        // Hides the cursor; the value is committed only through the keyboard's Done action below.
        mSizeLimit.setCursorVisible(false);
        mSizeLimit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // Only the Done action is handled, yet true is returned for every action so the
                // event is always consumed.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Empty input falls back to the stored limit; values outside 1..15 are
                    // rejected with a toast and replaced by the stored value, so entering 20 with
                    // 3 stored shows 3 and saves 3 again.
                    if (mSizeLimit.getText().toString().isEmpty()) {
                        mSizeLimit.setText("" + ProtocolLogPreference.getUpperLimitForLog());                        
                    } else {
                        if (Integer.parseInt(mSizeLimit.getText().toString()) > 15 || Integer.parseInt(mSizeLimit.getText().toString()) < 1) {
                            Toast.makeText(mContext, "Invalid size, 15MB at max", Toast.LENGTH_SHORT).show();
                            mSizeLimit.setText("" + ProtocolLogPreference.getUpperLimitForLog());
                        } else {
                            Toast.makeText(mContext, "Limit has been set to " + mSizeLimit.getText().toString() + "MB", Toast.LENGTH_SHORT).show();
                        }
                    }
                    // The text is parsed again so that an accepted entry and a restored value take
                    // the same save path; unparsable text falls back to 3.
                    int desiredSize = 0;
                    try {
                        desiredSize = Integer.parseInt(mSizeLimit.getText().toString());
                    } catch (NumberFormatException e) {
                        desiredSize = Integer.parseInt(DEFAULT_LIMIT);
                    }
                    // Stored first and then pushed to CommonAdapt, keeping the preference and the
                    // native limit equal.
                    ProtocolLogPreference.setUpperLimitForLog(desiredSize);
                    CommonAdapt.getInstance().setPkgLogLimit(desiredSize);
                    // Closes the keyboard once the limit has been applied.
                    InputMethodManager imm = (InputMethodManager)  getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSizeLimit.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                }
                return true;
            }
        });
    }    
    
    private void initializeViewComponent() {
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Toast.makeText(mContext,"Loading logs..",Toast.LENGTH_SHORT).show();
                String logPath = mPath.getText().toString();
                EasLog.d(TAG, logPath);
                try {
                    // The log is copied to logTemp.txt in the external cache and exposed through
                    // the FileProvider authority with a read grant, so an outside text viewer can
                    // open it.
                    File file = new File(EasContext.getApplicationDir() + logPath);
                    File outputDir = EasContext.getContext().getExternalCacheDir();
                    File outputFile = new File(outputDir + "/logTemp.txt");
                    EasHiddenUtility.copyLogFile(file, outputFile);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    EasLog.d(TAG, outputFile.getPath());
                    Uri fileURI = FileProvider.getUriForFile(EasContext.getContext(),
                            "com.lge.exchange.fileprovider", outputFile);
                    intent.setDataAndType(fileURI, "text/plain");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // Started for a result with START_VIEWER so onActivityResult deletes the copy
                    // when the viewer returns.
                    startActivityForResult(intent, START_VIEWER);
                } catch (IOException e) {
                    // Only an IOException leads here; the built-in viewer is then opened with the
                    // same relative path.
                    EasLog.e(TAG, "Failed to open protocol log using external app");
                    Intent intent = new Intent(EasHiddenMenu.this, EasHiddenLogViewer.class);
                    intent.putExtra("type", "packet");
                    intent.putExtra("path", logPath);
                    startActivity(intent);
                }
            }
        }); 
    }
    
    private void initializeAccountDetails() {
        mAccSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder entry selects all-accounts mode: sending is disabled, the
                // all-accounts toggle is shown and reflects FULLLOG, the per-account controls are
                // hidden and the path returns to the default name.
                if (mAccSpinner.getSelectedItem().toString().equals("Choose account..")) {
                    mSendLog.setEnabled(false);
                    mFullLog.setEnabled(true);
                    
                    // Visible
                    mFullLog.setVisibility(View.VISIBLE);
                    mFullLogLabel.setVisibility(View.VISIBLE);
                    mSeparator1.setVisibility(View.VISIBLE);
                    // Invisible
                    mPkgLog.setEnabled(false);
                    mPkgLog.setVisibility(View.GONE);
                    mPkgLogLabel.setVisibility(View.GONE);
                    mSeparator2.setVisibility(View.GONE);
                    
                    mPath.setText(DEFAULT_PATH);
                    mSizeLimit.setText("" + ProtocolLogPreference.getUpperLimitForLog());
                    if (ProtocolLogPreference.getPreferences(FULL_LOGGING)) {
                        mFullLog.setChecked(true);
                    } else {
                        mFullLog.setChecked(false);
                    }
                } else {
                    // A real address selects per-account mode and swaps which toggle and separator
                    // are visible.
                    mSendLog.setEnabled(true);
                    mFullLog.setEnabled(false);
                    
                    // Disable FullLogging
                    mFullLog.setVisibility(View.GONE);
                    mFullLogLabel.setVisibility(View.GONE);
                    mSeparator1.setVisibility(View.GONE);
                    // Visible Pkg log specific components
                    mPkgLog.setEnabled(true);
                    mPkgLog.setVisibility(View.VISIBLE);
                    mPkgLogLabel.setVisibility(View.VISIBLE);
                    mSeparator2.setVisibility(View.VISIBLE);
                    
                    mSizeLimit.setText("" + ProtocolLogPreference.getUpperLimitForLog());
                    // For an entry X the field shows "EASPkg(X).log", the name that the view and
                    // remove actions then use.
                    mPath.setText("EASPkg(" + mAccSpinner.getSelectedItem().toString() + ").log");
                    
                    // The toggle reflects the boolean stored under the address key, which reads as
                    // false when the account has never been set.
                    if (ProtocolLogPreference.getPreferences(mAccSpinner.getSelectedItem().toString())) {
                        mPkgLog.setChecked(true);
                    } else {
                        mPkgLog.setChecked(false);}
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }
    
    /**
     * Static so it can run without this screen. FULLLOG true selects mode 1; otherwise no stored
     * keys at all, or no accounts, selects mode 0, and else each stored address that is a current
     * account gets mode 2 and its own on or off status.
     */
    public static void initializePreference() {
        EasLog.d(TAG, "Pkg log settings are loaded");
        CommonAdapt.getInstance().setPkgLogLimit(ProtocolLogPreference.getUpperLimitForLog());
        if (ProtocolLogPreference.getPreferences(FULL_LOGGING)) {
            CommonAdapt.getInstance().enablePkgLog(LOG_ON);
        } else {
            Map<String, ?> pref = ProtocolLogPreference.getAllPreference();
            // Any stored key, even only MAXSIZE, skips this branch; if every stored key is
            // reserved the loop below makes no enablePkgLog call.
            if (pref.size() == 0) {
                CommonAdapt.getInstance().enablePkgLog(LOG_OFF);
            } else {
                ArrayList<String> accList= EasAccount.getEmailAddressList();
                if (accList == null || accList.isEmpty()) {
                    CommonAdapt.getInstance().enablePkgLog(LOG_OFF);
                } else {
                    for (String key : pref.keySet()) {
                        // Reserved keys are not accounts; FULLLOG is known to be false here
                        // because the outer branch was not taken.
                        if (key.equals(MAX_SIZE)) continue;
                        if (key.equals(FULL_LOGGING)) continue;
                        if (key.equals(UNLIMITED)) continue;
                        if (key.equals(LOG_EMAIL_CONTENT)) continue;
                        if (accList.contains(key)) {
                            // Values under address keys are always written as booleans by
                            // savePreferences, so the cast holds for those keys.
                            boolean logOn = (Boolean) pref.get(key);
                            int accKey = EasAccount.getAccountId(key);
                            // Mode 2 is set again for every matched account; repeating it passes
                            // the same value each time.
                            CommonAdapt.getInstance().enablePkgLog(LOG_INDIVIDUAL);
                            if (logOn) {
                                EasLog.d(TAG, "Trun on pkg log for " + key);
                                CommonAdapt.getInstance().updatePkgLogStatus(accKey, LOG_ON);
                            } else {
                                CommonAdapt.getInstance().updatePkgLogStatus(accKey, LOG_OFF);
                                
                            }
                        } else {
                            // Clean up invalid preference
                            ProtocolLogPreference.removePreferences(key);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * When EasHiddenUtility returns no adapter, the spinner keeps whatever adapter it had and the
     * selection listener cannot fire for new entries.
     */
    private void loadAccList() {
        ArrayAdapter<String> mAccountAdapter = EasHiddenUtility.loadAccountList();
        if (mAccountAdapter != null) {
            mAccSpinner.setAdapter(mAccountAdapter);
        }
    } 
    
    /**
     * Continue maps the selected address to an account id and mails the collected log through
     * EasHiddenSendLog; Cancel does nothing.
     */
    public AlertDialog createSecurityWarningDialog() {
        return new AlertDialog.Builder(this)
            .setTitle("Security Alert")
            .setMessage("This option will send collected packet log to your own mailbox.\n" +
                    "Such log may contain some personal information.\n\n" +
                    "Do you still want to proceed?")
            .setPositiveButton("Continue",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    String emailAddr = mAccSpinner.getSelectedItem().toString();
                    int accKey = EasAccount.getAccountId(emailAddr);
                    EasHiddenSendLog sendLog = new EasHiddenSendLog(accKey, false);
                    sendLog.sendMail();
                }
            })
            .setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setIcon(android.R.drawable.ic_dialog_alert)
            .create();
    }
    /**
     * Builds a dialog prefilled with the current file name; Save copies that file to the new name
     * under the application directory, ignores an empty name and only logs a failed copy.
     */
    public AlertDialog createSaveAsDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View saveAsDialog = inflater.inflate(R.layout.eas_hidden_saveas, null);
        mSaveAsPath = (EditText) saveAsDialog.findViewById(R.id.pkg_saveas_path);
        mSaveAsPath.setText(mPath.getText().toString());
        return new AlertDialog.Builder(this)
            .setTitle("Save as..")
            .setMessage("Please specify new location")
            .setView(saveAsDialog)
            .setPositiveButton("Save",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    String newPath = mSaveAsPath.getText().toString();
                    if (!newPath.isEmpty())
                        try {
                            EasHiddenUtility.copyLogFile(new File(EasContext.getApplicationDir() + mPath.getText().toString()), new File (EasContext.getApplicationDir() + newPath));
                        } catch (IOException e) {
                            EasLog.e(TAG, "Failed to save as file");
                        }
                }
            })
            .setNegativeButton("Cancel",
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                }
            })
            .create();
    }
    
    /**
     * Writes the native mode and the FULLLOG flag together so the next initializePreference
     * reproduces the same state.
     */
    private static void allowFullPkgLog(boolean pkgOn) {
        if (pkgOn) {
            CommonAdapt.getInstance().enablePkgLog(1);
            ProtocolLogPreference.savePreferences(FULL_LOGGING, true);
        } else {
            CommonAdapt.getInstance().enablePkgLog(0);
            ProtocolLogPreference.savePreferences(FULL_LOGGING, false);
        }
    }
    /**
     * Both branches keep the native layer in mode 2 and change only this account's status, so
     * turning off the last account still leaves individual mode selected; turning one on also
     * clears FULLLOG.
     */
    private static void allowPkgLog(String acc, boolean pkgOn) {
        int accKey = EasAccount.getAccountId(acc);
        if (pkgOn) {
            ProtocolLogPreference.savePreferences(acc, true);
            ProtocolLogPreference.savePreferences(FULL_LOGGING, false);
            CommonAdapt.getInstance().enablePkgLog(2);
            CommonAdapt.getInstance().updatePkgLogStatus(accKey, 1);
        } else {
            ProtocolLogPreference.savePreferences(acc, false);
            CommonAdapt.getInstance().enablePkgLog(2);
            CommonAdapt.getInstance().updatePkgLogStatus(accKey, 0);
        }
    }
    
    /**
     * Static accessors that each reopen the private preference file through EasContext; every
     * write uses commit, so the change is visible to the next read.
     */
    public static class ProtocolLogPreference {
        public static boolean getPreferences(String accountKey) {
            SharedPreferences pref = 
                EasContext.getContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
            // A missing key reads as false, which is why unknown accounts show as not logging.
            return pref.getBoolean(accountKey, false);
        }
        public static Map<String, ?> getAllPreference() {
            SharedPreferences pref = 
                    EasContext.getContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
            return pref.getAll();
        }
        /**
         * Returns true when any key other than MAXSIZE holds true, so a stored true for UNLIMITED
         * or SHOWBODY also counts as enabled.
         */
        public static boolean isLogEnabled() {
            SharedPreferences pref = 
                    EasContext.getContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
            boolean enabled = false;
            for (String key : pref.getAll().keySet()) {
                // MAXSIZE holds an int, reading it as a boolean would throw
                if (!key.equals(MAX_SIZE) && pref.getBoolean(key, false)) {
                    enabled = true;
                    break;
                }
            }
            return enabled;
        }
        public static void savePreferences (String key, boolean logOn) {
            EasLog.d(TAG, "[PkgController]" + key);
            SharedPreferences pref = 
                EasContext.getContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            // Used both for account addresses and for the reserved boolean keys; commit writes
            // synchronously.
            editor.putBoolean(key, logOn);
            editor.commit();
        }
        public static void setUpperLimitForLog(int size) {
            EasLog.d(TAG, "[PkgController] Setting max size to " + size);
            SharedPreferences pref = 
                EasContext.getContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.putInt(MAX_SIZE, size);
            editor.commit();
        }
        
        public static int getUpperLimitForLog() {
            SharedPreferences pref = 
                    EasContext.getContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
            // Falls back to 3 without storing it, so MAXSIZE is absent until a limit is actually
            // set.
            return pref.getInt(MAX_SIZE, Integer.parseInt(DEFAULT_LIMIT));
        }
        public static void removePreferences(String accountKey) {
            EasLog.d(TAG, "Removed preference for " + accountKey);
            SharedPreferences pref = 
                EasContext.getContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            editor.remove(accountKey);
            editor.commit();
        }
        /**
         * Keeps FULLLOG and MAXSIZE and drops everything else, meaning the account flags together
         * with UNLIMITED and SHOWBODY, all in a single commit.
         */
        public static void removeAllPreferences() {
            SharedPreferences pref = 
                EasContext.getContext().getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE);
            Editor editor = pref.edit();
            for(String key : pref.getAll().keySet()) {
                if (key.equals(FULL_LOGGING))
                    continue;
                else if (key.equals(MAX_SIZE))
                    continue;
                editor.remove(key);
            }
            editor.commit();
        }
    }
    /**
     * Filters by the start of the file name: with the prefix "EASPkg" it
     * accepts both "EASPkg.log" and "EASPkg(X).log".
     */
    static class PrefixFilter implements FilenameFilter {
        private String prefix;
        public PrefixFilter(String prefix) {
            this.prefix = prefix;
        }
        @Override
        public boolean accept(File dir, String name) {
            return name.startsWith(prefix);
        }
    }
}
