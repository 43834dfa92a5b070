/*
 * Exercises the studio screen on real files. setUp makes one outside mp3 and one outside mp4,
 * copies them into the app's audio and video folders as alpha, beta and gamma, and registers each
 * copy in the media tables. It then opens BaseActivity with the studio action. Tab 0 is expected
 * to list the saved audio and tab 1 the saved video, while the outside originals must survive
 * every delete. The helpers lay out a tab's list on demand, act through a row's more dialog, and
 * read back files, media rows and the toolbar's title and menu.
 */
package com.dallavan.audiovideocutter.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import com.dallavan.audiovideocutter.TestMedia;
import com.dallavan.audiovideocutter.activity.BaseActivity;
import com.dallavan.audiovideocutter.adapter.ItemViewHolder;
import com.dallavan.audiovideocutter.model.MediaItem;
import com.dallavan.audiovideocutter.util.AudioFileScanner;
import com.dallavan.audiovideocutter.util.MediaLoader;
import com.dallavan.audiovideocutter.util.MediaUtils;
import com.editor.mp3.cutter.ringtone.video.maker.trimmer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Job 7: the studio's tabs of saved audio and video, selection and the per-file actions. */
@RunWith(RobolectricTestRunner.class)
public class StudioTest {
    /**
     * The two media tables that the checks read files back from.
     */
    private static final Uri AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    private static final Uri VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
    private Context ctx;
    private BaseActivity activity;
    private StudioFragment studio;
    private Toolbar toolbar;
    /**
     * The outside pair are the ffmpeg-made originals outside the app's folders; alpha, beta and
     * gamma are the saved copies the studio lists.
     */
    private File alpha, beta, gamma, outsideAudio, outsideVideo;

    @Before
    public void setUp() throws Exception {
        ctx = TestMedia.setUpHost(true);
        // FileProvider caches its roots statically; each test has its own external storage.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        outsideAudio = TestMedia.audio("outside", 1);
        outsideVideo = TestMedia.video("outside", 1);
        // Copies are named from the title plus the source's extension, so this one is alpha.mp3.
        alpha = save(outsideAudio, MediaUtils.getAudioDir(), "alpha");
        beta = save(outsideAudio, MediaUtils.getAudioDir(), "beta");
        gamma = save(outsideVideo, MediaUtils.getVideoDir(), "gamma");
        activity = Robolectric.buildActivity(BaseActivity.class,
                new Intent(ctx, BaseActivity.class).setAction("studio")).setup().get();
        attach();
    }

    /** Finds the studio and waits until both tabs have listed the saved files. */
    private void attach() throws Exception {
        studio = (StudioFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_layout);
        toolbar = studio.getView().findViewById(R.id.toolbar);
        // Waits for both pages, their counts (2 audio, 1 video) and a bound second audio row, so
        // tests can click position 1 straight away.
        TestMedia.waitFor(() -> page(0) != null && page(1) != null
                && page(0).items.size() == 2 && page(1).items.size() == 1
                && page(0).recyclerView.findViewHolderForAdapterPosition(1) != null);
    }

    private File save(File src, String dir, String title) throws Exception {
        // substring(7) drops 'outside' (7 letters) and keeps the extension: 'outside.mp3' becomes
        // 'alpha.mp3'.
        File copy = new File(dir, title + src.getName().substring(7));
        Files.copy(src.toPath(), copy.toPath());
        // Each copy is registered through the app's own helper; video also needs the length ffmpeg
        // measured.
        if (copy.getName().endsWith("mp3")) {
            AudioFileScanner.addToMediaStore(ctx, copy.getPath(), title);
        } else {
            MediaLoader.addToMediaStore(ctx, copy.getPath(), title, TestMedia.registerDuration(copy));
        }
        return copy;
    }

    @Test
    public void tabsListSavedFilesSearchFiltersBothAndTapOpensFile() throws Exception {
        // Order matters here: alpha is listed before beta.
        assertEquals(Arrays.asList(alpha.getPath(), beta.getPath()), paths(0));
        assertEquals(Arrays.asList(gamma.getPath()), paths(1));

        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();
        // One query filters both tabs: 'GAM' leaves only gamma in the video tab and empties the
        // audio tab.
        search.setQuery("GAM", false);
        idle();
        assertEquals(Arrays.asList(gamma.getPath()), paths(1));
        assertEquals(0, paths(0).size());
        row(1, 0).itemView.performClick();
        assertViewed(gamma, "video/mp4");
        search.setQuery("bet", false);
        idle();
        assertEquals(Arrays.asList(beta.getPath()), paths(0));
        assertEquals(0, paths(1).size());
        row(0, 0).itemView.performClick();
        assertViewed(beta, "audio/*");
    }

    @Test
    public void longPressSelectsSelectAllDeletesAndBackClearsThenFinishes() throws Exception {
        // A long press starts selection: the toolbar title becomes the count, and the delete and
        // select-all items show.
        row(0, 0).itemView.performLongClick();
        idle();
        assertSelected(1);
        // While items are selected, back only clears the selection and leaves the activity open.
        activity.onBackPressed();
        idle();
        assertSelected(0);
        assertFalse(activity.isFinishing());

        row(0, 1).itemView.performLongClick();
        toolbar.getMenu().performIdentifierAction(R.id.action_select_all, 0);
        assertSelected(2);
        // Delete asks first; confirm() presses the dialog's positive button.
        toolbar.getMenu().performIdentifierAction(R.id.action_delete, 0);
        confirm();
        assertSelected(0);
        assertEquals(0, paths(0).size());
        // The deleted copies are gone from disk and from the audio table, while gamma, the outside
        // original and its row stay.
        for (File f : new File[]{alpha, beta}) {
            assertFalse(f.exists());
            assertEquals(0, rows(AUDIO, f));
        }
        assertTrue(gamma.exists() && outsideAudio.exists());
        assertEquals(1, rows(AUDIO, outsideAudio));

        // With nothing selected, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void renameChecksTheNameThenRenamesFileAndRow() throws Exception {
        // A name of only spaces counts as empty and is refused with a toast.
        rename(0, 1, "  ");
        assertEquals(ctx.getString(R.string.msg_title_empty), ShadowToast.getTextOfLatestToast());
        // A name whose file already exists in the folder is refused, here alpha.mp3, and both
        // files stay as they were.
        rename(0, 1, "alpha");
        assertEquals(ctx.getString(R.string.msg_file_path_exist), ShadowToast.getTextOfLatestToast());
        assertTrue(alpha.exists() && beta.exists());

        // The extension is kept, so beta.mp3 becomes omega.mp3. The old row goes, the new path's
        // row has the title omega, and the list row's text updates.
        rename(0, 1, "omega");
        File omega = new File(MediaUtils.getAudioDir(), "omega.mp3");
        assertTrue(omega.exists());
        assertFalse(beta.exists());
        assertEquals(0, rows(AUDIO, beta));
        assertEquals("omega", title(AUDIO, omega));
        assertEquals("omega", ((TextView) row(0, 1).itemView.findViewById(R.id.title)).getText().toString());

        // Position 0 of the video tab is gamma, renamed inside the video folder to delta.mp4.
        rename(1, 0, "delta");
        File delta = new File(MediaUtils.getVideoDir(), "delta.mp4");
        assertTrue(delta.exists());
        assertFalse(gamma.exists());
        assertEquals("delta", title(VIDEO, delta));
    }

    @Test
    public void moreShareDetailAndDelete() throws Exception {
        // Share wraps an ACTION_SEND in a chooser, and its stream is alpha's file-provider content
        // URI.
        action(0, 0, R.id.action_share);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(uri(alpha), send.getParcelableExtra(Intent.EXTRA_STREAM));

        action(0, 0, R.id.action_detail);
        String text = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        // The detail text is three lines: title, size as MediaUtils.formatSize gives it, and full
        // path.
        assertEquals("Title: alpha\nSize: " + MediaUtils.formatSize(alpha.length()) + "\nPath: " + alpha, text);
        dialog().dismiss();

        // Deleting from the more dialog removes gamma's file and video row and empties tab 1, but
        // not the outside video.
        action(1, 0, R.id.action_delete);
        confirm();
        assertFalse(gamma.exists());
        assertEquals(0, rows(VIDEO, gamma));
        assertEquals(0, paths(1).size());
        assertTrue(outsideVideo.exists());
    }

    @Test
    public void restoredStudioKeepsItsListsAndTheOpenFileActionsRow() throws Exception {
        // Leaves beta's more dialog open, so the saved state includes it.
        row(0, 1).moreButton.performClick();
        idle();
        // The framework restores the studio's pages and their dialog from saved state.
        StudioFragment restored = new StudioFragment();
        restored.setArguments(studio.getArguments());
        // The new instance starts from the open studio's saved state, not from scratch.
        restored.setInitialSavedState(activity.getSupportFragmentManager().saveFragmentInstanceState(studio));
        // commitNow swaps it in synchronously, before attach() looks it up by container id.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.main_layout, restored).commitNow();
        attach();
        assertEquals(Arrays.asList(alpha.getPath(), beta.getPath()), paths(0));
        assertEquals(Arrays.asList(gamma.getPath()), paths(1));
        // The dialog from before the restore still acts: detail shows beta, the row whose more
        // button opened it.
        dialog().findViewById(R.id.action_detail).performClick();
        idle();
        String text = ((TextView) dialog().findViewById(android.R.id.message)).getText().toString();
        assertTrue(text, text.startsWith("Title: beta\n"));
    }

    private BaseListFragment page(int tab) {
        return studio.getPageFragment(tab);
    }

    /**
     * Also checks that the adapter shows exactly as many rows as the page's item list holds.
     */
    private List<String> paths(int tab) {
        List<String> list = new ArrayList<>();
        for (MediaItem item : page(tab).items) {
            list.add(item.getPath());
        }
        assertEquals(list.size(), page(tab).adapter.getItemCount());
        return list;
    }

    /**
     * Idles and lays the tab's list out at 480x800 first, because holders exist only after layout;
     * the cast relies on the studio's rows using ItemViewHolder.
     */
    private ItemViewHolder row(int tab, int position) {
        idle();
        RecyclerView list = page(tab).recyclerView;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return (ItemViewHolder) list.findViewHolderForAdapterPosition(position);
    }

    /**
     * Opens the row's more dialog, then clicks the action with that id inside it, idling after
     * each step so posted dialogs and their work finish.
     */
    private void action(int tab, int position, int id) {
        row(tab, position).moreButton.performClick();
        idle();
        dialog().findViewById(id).performClick();
        idle();
    }

    private void rename(int tab, int position, String name) {
        action(tab, position, R.id.action_rename);
        TestMedia.enterName(name);
    }

    /**
     * Returns the most recently shown dialog, so callers fetch it right after the step that shows
     * it.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private void confirm() {
        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void assertSelected(int n) {
        Menu menu = toolbar.getMenu();
        // With a selection the title is just the count, e.g. '2'; with none it falls back to
        // 'Studio'.
        assertEquals(n > 0 ? "" + n : "Studio", toolbar.getTitle().toString());
        assertEquals(n > 0, menu.findItem(R.id.action_delete).isVisible());
        assertEquals(n > 0, menu.findItem(R.id.action_select_all).isVisible());
    }

    private void assertViewed(File file, String type) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri(file), intent.getData());
        assertEquals(type, intent.getType());
    }

    private Uri uri(File file) {
        return Uri.parse("content://" + ctx.getPackageName() + ".fileprovider/external"
                + file.getPath().substring(Environment.getExternalStorageDirectory().getPath().length()));
    }

    private int rows(Uri table, File file) {
        try (Cursor c = query(table, file)) {
            return c.getCount();
        }
    }

    private String title(Uri table, File file) {
        try (Cursor c = query(table, file)) {
            assertTrue(c.moveToFirst());
            // Column 0 is title, the only column query projects.
            return c.getString(0);
        }
    }

    /**
     * Matches rows by the _data path column; callers close the cursor with try-with-resources.
     */
    private Cursor query(Uri table, File file) {
        return ctx.getContentResolver().query(table, new String[]{"title"}, "_data=?", new String[]{file.getPath()}, null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
