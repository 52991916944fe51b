/*
 * Robolectric tests of MediaListActivity against three real files: before each test makeMedia
 * writes two photos and one video with fixed modified times, then each test calls launch to build
 * the activity and fetch its list. Only after launch can the tests use row, click and
 * deleteDialog, which read the screen and list fields that launch sets. The tests drive the screen
 * through button and row clicks. They check the list's order, the selection label and icon, the
 * delete dialog's two buttons, the files left on disk and the viewer intent started for a tapped
 * row.
 */
package cn.com.syretix.anyscope.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.syretix.anyscope.AppTestBase;
import cn.com.syretix.anyscope.R;

import java.io.File;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import syretix.common.Utilities;

public class MediaListActivityTest extends AppTestBase {

    private MediaListActivity screen;
    private ListView list;

    /**
     * Creates the file empty if it does not exist yet and stamps its modification time. The
     * booleans both calls return are ignored, so a failed create or stamp shows up only as a
     * failed assertion later.
     */
    private static File media(String dir, String name, long modified) throws IOException {
        File file = new File(dir, name);
        file.createNewFile();
        file.setLastModified(modified);
        return file;
    }

    @Before
    public void makeMedia() throws IOException {
        // Times rise from old.jpg to middle.mp4 to new.png, so newest-first order puts the video
        // between the two photos, which shows the list merges both folders by time rather than by
        // folder.
        media(Utilities.getPhotoDirPath(), "old.jpg", 1000000000000L);
        media(Utilities.getVideoDirPath(), "middle.mp4", 1100000000000L);
        media(Utilities.getPhotoDirPath(), "new.png", 1200000000000L);
    }

    private void launch() {
        screen = Robolectric.buildActivity(MediaListActivity.class).setup().get();
        list = screen.findViewById(R.id.media_list_listView);
    }

    /**
     * Asks the adapter for a fresh row, with no view to reuse, and reads its text; this works only
     * while each row view is a TextView.
     */
    private String row(int position) {
        return ((TextView) list.getAdapter().getView(position, null, list)).getText().toString();
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        idle(0);
    }

    private AlertDialog deleteDialog() {
        click(R.id.media_delete_button);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsPhotosAndVideosNewestFirst() {
        launch();

        assertEquals(3, list.getAdapter().getCount());
        assertEquals("new.png", row(0));
        assertEquals("middle.mp4", row(1));
        assertEquals("old.jpg", row(2));
    }

    @Test
    public void selectAllThenDeleteEmptiesTheFolders() {
        launch();
        ImageButton selectAll = screen.findViewById(R.id.media_select_all_button);

        click(R.id.media_select_all_button);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.media_selection_textView).getVisibility());
        assertEquals("3 selected", ((TextView) screen.findViewById(R.id.media_selection_textView)).getText().toString());
        assertTrue(selectAll.getDrawable() == screen.selectAllHighlightDrawble);
        AlertDialog dialog = deleteDialog();
        assertEquals("Delete", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);

        assertEquals(0, new File(Utilities.getPhotoDirPath()).list().length);
        assertEquals(0, new File(Utilities.getVideoDirPath()).list().length);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.media_list_empty_textView).getVisibility());
        assertTrue(selectAll.getDrawable() == screen.selectAllNormalDrawble);
    }

    @Test
    public void selectModeRules() {
        launch();

        // Delete is pressed before anything is selected, so a null latest dialog shows that no
        // dialog was opened.
        click(R.id.media_delete_button);
        assertEquals("nothing selected: no dialog", null, ShadowDialog.getLatestDialog());
        click(R.id.media_select_button);
        // Row 1 is middle.mp4 by the newest-first order, which is why the file check below names
        // that video.
        shadowOf(list).performItemClick(1);
        assertTrue(list.isItemChecked(1));
        assertEquals("1 selected", ((TextView) screen.findViewById(R.id.media_selection_textView)).getText().toString());
        deleteDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(new File(Utilities.getVideoDirPath(), "middle.mp4").exists());

        click(R.id.media_select_button);
        assertEquals("leaving select mode clears the selection", 0, list.getCheckedItemCount());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.media_selection_textView).getVisibility());
    }

    @Test
    public void aTapOutsideSelectModeOpensTheFileInAViewer() {
        launch();

        shadowOf(list).performItemClick(1);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/*", view.getType());
        assertTrue(view.getData().toString(), view.getData().getPath().endsWith("/middle.mp4"));
    }

    @Test
    public void backCloses() {
        launch();

        click(R.id.media_back_button);
        assertTrue(screen.isFinishing());
    }
}
