/*
 * Shows a log file picked by the launching intent's "type" extra. For "packet" it reads one file
 * named by the "path" extra from the application directory, refuses names that resolve outside it,
 * and shows the text with each "RId" plus digits on a yellow background. For "fatal" it lists the
 * dump directory entries accepted by the prefix filter, and each tap shows that file with every
 * line cut after its first '/'. Either branch toasts and closes when nothing can be read. The
 * detail text survives recreation through the saved state.
 */
package com.lge.exchange.hidden;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lge.exchange.R;
import com.lge.exchange.context.EasContext;
import com.lge.exchange.log.EasLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EasHiddenLogViewer extends Activity {
    /**
     * Set only in the "fatal" branch of onCreate, so it stays null when a packet log is shown.
     */
    private ListView mFileList;
    private TextView mLogDetail;
    /**
     * Backs the fatal list; the click listener reads the tapped file name from it by position.
     */
    private ArrayAdapter<String> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eas_hidden_view);
        Intent intent = getIntent();
        String type = intent.getStringExtra("type");
        mLogDetail = (TextView) findViewById(R.id.pkg_detail);

        // The caller must supply a "type" extra; any value other than "packet" or "fatal" leaves
        // only the empty detail view.
        if (type.equals("packet")) {
            String fileName = intent.getStringExtra("path");
            String content = readPkgFile(EasContext.getApplicationDir(), fileName);
            // readPkgFile returns "" for a read failure, for a name resolving outside the
            // application directory, and for an empty file, so all three end in the toast and
            // finish.
            if (content.isEmpty()) {
                Toast.makeText(this, "Cannot find " + fileName, Toast.LENGTH_SHORT).show();
                finish();
            } else {
                // Every match, e.g. "RId12" in "RId12 Sync", gets a yellow background; the
                // SPANNABLE buffer type keeps the spans attached.
                mLogDetail.setText(highlightText(content.toString(), "RId[0-9]+", Color.YELLOW),
                        TextView.BufferType.SPANNABLE);
            }
        } else if (type.equals("fatal")) {
            // getDumpList returns null rather than an empty list when nothing matches, hence the
            // null check below.
            ArrayList<String> fileList = getDumpList(EasContext.getApplicationDir() + "/dump",
                    "dump-");
            if (fileList != null && !fileList.isEmpty()) {
                mFileList = (ListView) findViewById(R.id.fatal_error_list);
                // More than three entries fix the list height at 300 pixels; three or fewer keep
                // the layout's own height.
                if (fileList.size() > 3) {
                    mFileList.setLayoutParams(new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, 300));
                }
                mAdapter = new ArrayAdapter<String>(this, R.layout.eas_hidden_fatal_list, fileList);
                mFileList.setVisibility(View.VISIBLE);
                mFileList.setAdapter(mAdapter);
                mFileList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                mFileList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The item is a bare file name, resolved again against the dump directory.
                        String selected = mAdapter.getItem(position);
                        String content = readFatalLogError(
                                EasContext.getApplicationDir() + "/dump", selected);
                        // On a read failure the content is "", so the detail view is cleared.
                        mLogDetail.setText(content);
                    }
                });

            } else {
                Toast.makeText(this, "Cannot find any fatal error logs", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only plain text is saved, so the packet highlights are not restored.
        outState.putString("content", mLogDetail.getText().toString());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so the saved text replaces the freshly highlighted packet content,
        // or brings back the fatal file last shown.
        mLogDetail.setText(savedInstanceState.getString("content"));
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Search the directory to get dump file lists
     * 
     * @param directory destination directory
     * @param prefix file name prefix to match
     * @return list of filenames if found, otherwise null is returned
     */
    public static ArrayList<String> getDumpList(String directory, String prefix) {
        EasHiddenMenu.PrefixFilter filter = new EasHiddenMenu.PrefixFilter(prefix);
        ArrayList<String> retList = new ArrayList<String>();
        File dir = new File(directory);
        String[] list = dir.list(filter);
        // File.list returns null for a missing or unreadable directory; that and an empty listing
        // both give null, never an empty list.
        if (list != null && list.length != 0) {
            for (String s : list) {
                EasLog.d("Fatal error log found, " + s);
                // Names keep the order File.list returns, which is not sorted.
                retList.add(s);
            }
        } else {
            EasLog.d("Cannot find fatal error logs");
            retList = null;
        }
        return retList;
    }

    /**
     * Read data from PKG log file.
     * 
     * @param dir, directory
     * @param fileName, file name
     * @return content, read data, or an empty string on failure
     */
    private String readPkgFile(String dir, String fileName) {
        // fileName may hold ".." or separators, so the combined path is checked below before any
        // read.
        File file = new File(dir, fileName);
        if (!isWithinDirectory(new File(dir, ""), file)) {
            EasLog.e("Failed to load PKG log");
            return "";
        }
        StringBuilder content = new StringBuilder();
        BufferedReader br = null;
        String line;

        // Marks a read failure so partly read content is dropped and "" is returned instead.
        boolean isError = false;

        try {
            // The inner try catches open and read failures; the outer finally closes the reader
            // either way and ignores a close failure.
            try {
                br = new BufferedReader(new FileReader(file));

                while ((line = br.readLine()) != null) {
                    // readLine strips line terminators, so each line is re-ended with '\n'; a file
                    // without a final newline gains one.
                    content.append(line).append('\n');
                }
            } catch (IOException e) {
                isError = true;
                EasLog.e("Failed to load PKG log");
            }
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        if (isError) {
            return "";
        }
        return content.toString();
    }

    /**
     * True only when the file's canonical path starts with the base's canonical path plus a
     * separator, so ".." segments and symbolic links are resolved first. The separator keeps a
     * sibling such as "/data/app2/x" from passing for base "/data/app"; the base itself fails, and
     * any IOException counts as outside.
     */
    private static boolean isWithinDirectory(File base, File file) {
        try {
            String basePath = base.getCanonicalPath();
            // A root path already ends with the separator, so one is added only when missing.
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Read data from Fatal Error log file, dropping each line's text up to the first '/'
     * 
     * @param dir, directory
     * @param fileName, file name
     * @return content, read data, or an empty string on failure
     */
    private String readFatalLogError(String dir, String fileName) {
        // fileName is an entry from the dump listing shown in the list, resolved against the same
        // directory.
        File file = new File(dir, fileName);
        StringBuilder content = new StringBuilder();
        BufferedReader br = null;
        String line;

        boolean isError = false;

        try {
            try {
                br = new BufferedReader(new FileReader(file));
                while ((line = br.readLine()) != null) {
                    // indexOf gives -1 when there is no '/', so +1 yields substring(0) and the
                    // whole line is kept; "E/Tag: msg" becomes "Tag: msg".
                    line = line.substring(line.indexOf('/') + 1);
                    content.append(line).append('\n');
                }

            } catch (IOException e) {
                isError = true;
                EasLog.e("Failed to load PKG log");
            }
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        if (isError) {
            return "";
        }
        return content.toString();
    }

    /**
     * Highlights each match of the keyword in the text
     * 
     * @param content, total contents
     * @param keyword, e.g. RId[0-9]+
     * @param color, background color of the highlight
     * @return spannable, highlighted text
     */
    private SpannableStringBuilder highlightText(String content, String keyword, int color) {
        // MULTILINE only changes ^ and $, letting a keyword that uses them anchor at each line.
        Pattern p = Pattern.compile(keyword, Pattern.MULTILINE);
        Matcher matcher = p.matcher(content);
        SpannableStringBuilder spannable = new SpannableStringBuilder(content);

        // Matches never overlap; each gets a new span object because setting an already attached
        // span only moves it.
        while (matcher.find()) {
            spannable.setSpan(new BackgroundColorSpan(color), matcher.start(), matcher.end(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

}
