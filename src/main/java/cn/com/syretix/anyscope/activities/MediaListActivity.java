/*
 * Lists the files in the photo and video directories, newest first, and lets the user open, select
 * or delete them. loadFiles rebuilds the list from disk and clears any checks; setSelectMode
 * switches the ListView between no choice and multiple choice. updateSelection keeps the count
 * text and the select-all icon in step with the checked rows. selectedFiles maps checked positions
 * back to files for the delete dialog, and every delete ends with a fresh loadFiles.
 */
package cn.com.syretix.anyscope.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindDrawable;
import butterknife.BindString;
import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnItemClick;

import syretix.common.Utilities;

import cn.com.syretix.anyscope.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The photos and videos, newest first. In select mode a tap selects a file and delete removes the
 * selected ones after a confirm; outside it a tap opens the file in a viewer.
 */
public class MediaListActivity extends AppCompatActivity {

    @BindView(R.id.media_back_button)
    ImageButton mBackButton;
    @BindView(R.id.media_select_button)
    ImageButton mSelectButton;
    @BindView(R.id.media_select_all_button)
    ImageButton mSelectAllButton;
    @BindView(R.id.media_delete_button)
    ImageButton mDeleteButton;
    @BindView(R.id.media_selection_textView)
    TextView mSelectionTextView;
    @BindView(R.id.media_list_listView)
    ListView mMediaListView;
    @BindView(R.id.media_list_empty_textView)
    TextView listEmptyTextView;

    @BindDrawable(R.mipmap.media_selectall)
    Drawable selectAllNormalDrawble;
    @BindDrawable(R.mipmap.media_selectall_h)
    Drawable selectAllHighlightDrawble;
    @BindString(R.string.media_list_confirm_delete)
    String confirmMessage;
    @BindString(R.string.media_list_delete_button)
    String deleteText;
    @BindString(R.string.media_list_cancel_button)
    String cancelText;

    private final List<File> mFiles = new ArrayList<>();
    private ArrayAdapter<File> mAdapter;
    private boolean mSelectMode = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_media_list);
        // Fills the @Bind fields; the adapter and the select-mode setup below read them, so
        // binding must come first.
        ButterKnife.bind(this);

        // Overrides getView so each row shows only the file name instead of File.toString's full
        // path.
        mAdapter = new ArrayAdapter<File>(this, R.layout.media_list_item, mFiles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                row.setText(getItem(position).getName());
                return row;
            }
        };
        mMediaListView.setAdapter(mAdapter);
        mMediaListView.setEmptyView(listEmptyTextView);
        // Starts outside select mode: no choice mode, and the selection text is hidden.
        setSelectMode(false);
        loadFiles();
    }

    /**
     * A directory that is missing or unreadable makes listFiles return null and is skipped.
     * Sorting compares b with a, so a file modified at 2000 comes before one at 1000. Checks are
     * cleared because positions now point at other files.
     */
    private void loadFiles() {
        mFiles.clear();
        for (String dir : new String[]{Utilities.getPhotoDirPath(), Utilities.getVideoDirPath()}) {
            File[] files = new File(dir).listFiles();
            if (files != null) Collections.addAll(mFiles, files);
        }
        Collections.sort(mFiles, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
        mMediaListView.clearChoices();
        mAdapter.notifyDataSetChanged();
        updateSelection();
    }

    private void setSelectMode(boolean selectMode) {
        mSelectMode = selectMode;
        // Checks are dropped only on leaving select mode; entering it keeps the empty state that
        // exists.
        if (!selectMode) mMediaListView.clearChoices();
        mMediaListView.setChoiceMode(selectMode ? AbsListView.CHOICE_MODE_MULTIPLE : AbsListView.CHOICE_MODE_NONE);
        mSelectionTextView.setVisibility(selectMode ? View.VISIBLE : View.INVISIBLE);
        mAdapter.notifyDataSetChanged();
        updateSelection();
    }

    private void updateSelection() {
        int count = mMediaListView.getCheckedItemCount();
        mSelectionTextView.setText(getString(R.string.media_list_selection, count));
        // count > 0 stops an empty list from showing the highlighted icon: 0 checked of 0 files
        // counts as not all, while 3 of 3 lights it.
        boolean all = count > 0 && count == mFiles.size();
        mSelectAllButton.setImageDrawable(all ? selectAllHighlightDrawble : selectAllNormalDrawble);
    }

    /**
     * Reads checks by position, so it is only valid while mFiles matches the list's rows; checked
     * can be null when the choice mode is none.
     */
    private List<File> selectedFiles() {
        List<File> selected = new ArrayList<>();
        SparseBooleanArray checked = mMediaListView.getCheckedItemPositions();
        for (int i = 0; checked != null && i < mFiles.size(); i++) {
            if (checked.get(i)) selected.add(mFiles.get(i));
        }
        return selected;
    }

    @OnClick({R.id.media_back_button, R.id.media_select_button, R.id.media_select_all_button, R.id.media_delete_button})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.media_back_button:
                finish();
                break;
            case R.id.media_select_button:
                setSelectMode(!mSelectMode);
                break;
            case R.id.media_select_all_button:
                // Selects every file, or none when all of them are selected already.
                if (!mSelectMode) setSelectMode(true);
                // Worked example: with 4 files and 2 checked, all is false and all 4 become
                // checked; with 4 of 4 checked, all is true and every check is cleared.
                boolean all = mMediaListView.getCheckedItemCount() == mFiles.size();
                for (int i = 0; i < mFiles.size(); i++) {
                    mMediaListView.setItemChecked(i, !all);
                }
                updateSelection();
                break;
            case R.id.media_delete_button:
                final List<File> selected = selectedFiles();
                // With nothing selected, no dialog is shown.
                if (selected.isEmpty()) break;
                new AlertDialog.Builder(this)
                        .setMessage(confirmMessage)
                        .setPositiveButton(deleteText, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The result of each delete is not checked; loadFiles then rereads
                                // both directories, so the list shows whatever is still on disk.
                                for (File file : selected) {
                                    file.delete();
                                }
                                loadFiles();
                            }
                        })
                        .setNegativeButton(cancelText, null)
                        .show();
                break;
        }
    }

    @OnItemClick(R.id.media_list_listView)
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In select mode the tap only updates the count and icon.
        if (mSelectMode) {
            // The list has already toggled the row's check.
            updateSelection();
            return;
        }
        File file = mFiles.get(position);
        String type = file.getName().toLowerCase().endsWith(".mp4") ? "video/*" : "image/*";
        // getUriForFile throws if no FileProvider is declared with the authority packageName +
        // ".fileprovider".
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type);
        // Lets the receiving viewer read the content URI without storage permission of its own.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
