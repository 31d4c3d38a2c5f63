/*
 * Drives SettingActivity under Robolectric through its two pages, chosen by the "sets" extra: 1
 * for favourite singers and 2 for music types. Each test opens the activity, reads the
 * RecyclerView rows through TestSupport, and clicks rows and the igv_next button. It then checks
 * the checked titles, the latest toast, whether the activity finishes, the flags written to prefs
 * and what the like repositories stored. Tests that set FIRST_INIT to false or seed a repository
 * do so before open, so the first screen already shows that state.
 */
package com.norrebex.music;

import static com.norrebex.music.TestSupport.click;
import static com.norrebex.music.TestSupport.rows;
import static com.norrebex.music.TestSupport.textOf;
import static com.norrebex.music.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.norrebex.music.activity.setting.SettingActivity;
import com.norrebex.music.data.repository.media.LikeMusicTypeRepository;
import com.norrebex.music.data.repository.media.LikeSingersRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends AppTestCase {

    /**
     * Builds the activity with the page number in the "sets" extra and runs it through setup, so
     * it is resumed and visible before the test touches any view.
     */
    private SettingActivity open(int sets) {
        return (SettingActivity) TestSupport.start(SettingActivity.class,
                new Intent(app, SettingActivity.class).putExtra("sets", sets));
    }

    /**
     * Goes through rows(), which lays the list out first, so only rows bound at the moment are
     * counted. With checkedOnly it keeps just the rows whose ckb_select box is ticked; either way
     * the titles come back in row order.
     */
    private static List<String> names(RecyclerView rv, boolean checkedOnly) {
        List<String> names = new ArrayList<>();
        for (View row : rows(rv)) {
            if (!checkedOnly || ((CheckBox) row.findViewById(R.id.ckb_select)).isChecked()) {
                names.add(textOf(row, R.id.txv_title));
            }
        }
        return names;
    }

    /**
     * Fails the test with a message naming the missing title instead of returning null, so a later
     * click never ends in a NullPointerException.
     */
    private static View row(RecyclerView rv, String name) {
        for (View row : rows(rv)) {
            if (textOf(row, R.id.txv_title).equals(name)) {
                return row;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Reads the LikeSingersRepository singleton and returns the values in stored order, which the
     * asserts compare with the checked rows.
     */
    private static List<String> storedSingers(Application app) {
        List<String> names = new ArrayList<>();
        for (LikeSingersRepository.SingerRecord r : LikeSingersRepository.getInstance(app).getLikeSingers()) {
            names.add(r.value);
        }
        return names;
    }

    /**
     * First run: FIRST_INIT is unset and nothing is stored, so the five default singers show with
     * none checked.
     */
    @Test
    public void firstRunPicksDefaultAndSearchedSingersThenGoesOnToMusicTypes() throws Exception {
        SettingActivity activity = open(1);
        RecyclerView rv = activity.findViewById(R.id.rv);
        assertEquals(List.of("周杰倫", "蔡依林", "五月天", "林俊傑", "鄧紫棋"), names(rv, false));
        assertEquals(List.of(), names(rv, true));

        ((EditText) activity.findViewById(R.id.edt_input)).setText("田");
        // Typing a keyword replaces the list with search hits that arrive from background work, so
        // the test waits until the only row is the matching singer.
        waitUntil("search hits", () -> rv.getVisibility() == View.VISIBLE && names(rv, false).equals(List.of("田馥甄")));
        click(row(rv, "田馥甄"));
        // Clicking a hit adds it to the list already checked, and the input is cleared, which
        // brings back the full list.
        waitUntil("hit added", () -> names(rv, true).equals(List.of("田馥甄")));
        assertEquals("", ((EditText) activity.findViewById(R.id.edt_input)).getText().toString());
        click(row(rv, "五月天"));
        // Checked titles come back in row order, so the hit is listed after 五月天 even though it was
        // ticked first.
        assertEquals(List.of("五月天", "田馥甄"), names(rv, true));

        // On the first run Back does not close the screen; setup can only be left through
        // igv_next.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        // With two singers checked, next stores them and moves the same activity on to the
        // music-type page, whose bar title the test waits for.
        click(activity.findViewById(R.id.igv_next));
        waitUntil("music types", () -> ((TextView) activity.findViewById(R.id.txv_bar_title)).getText().toString().equals("喜愛的音樂類型"));
        assertEquals(List.of("五月天", "田馥甄"), storedSingers(app));
    }

    /**
     * With FIRST_INIT false the stored singers show checked. Leaving without a change finishes the
     * activity and writes FINISH_SETTING_SINGER as false; a changed choice writes true.
     */
    @Test
    public void singersSaveOnlyWithOneToThreeCheckedAndFlagAChangedChoice() throws Exception {
        prefs.edit().putBoolean("FIRST_INIT", false).commit();
        LikeSingersRepository.getInstance(app).postLikeSingers("周杰倫", 0);
        LikeSingersRepository.getInstance(app).postLikeSingers("蔡依林", 0);
        SettingActivity activity = open(1);
        RecyclerView rv = activity.findViewById(R.id.rv);
        assertEquals(List.of("周杰倫", "蔡依林"), names(rv, true));

        click(activity.findViewById(R.id.igv_next));
        assertTrue(activity.isFinishing());
        // The default of true makes this assert fail unless the activity actually wrote false.
        assertFalse(prefs.getBoolean("FINISH_SETTING_SINGER", true));

        activity = open(1);
        RecyclerView rv2 = activity.findViewById(R.id.rv);
        // Unchecking both leaves zero singers, which is below the allowed 1 to 3, so next only
        // shows the toast and nothing is stored.
        click(row(rv2, "周杰倫"));
        click(row(rv2, "蔡依林"));
        click(activity.findViewById(R.id.igv_next));
        assertEquals("請選擇1到3位喜愛的歌手", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        assertEquals(List.of("周杰倫", "蔡依林"), storedSingers(app));

        // Checking one singer again gives a valid but changed choice, which replaces the stored
        // list and sets the flag.
        click(row(rv2, "周杰倫"));
        click(activity.findViewById(R.id.igv_next));
        assertTrue(activity.isFinishing());
        assertTrue(prefs.getBoolean("FINISH_SETTING_SINGER", false));
        assertEquals(List.of("周杰倫"), storedSingers(app));
    }

    /**
     * With server.down the search fails and lin_error shows. An empty keyword then brings back the
     * default list and hides the error, without any request having to succeed.
     */
    @Test
    public void clearingTheKeywordOfAFailedSearchBringsTheListBack() throws Exception {
        SettingActivity activity = open(1);
        RecyclerView rv = activity.findViewById(R.id.rv);
        View error = activity.findViewById(R.id.lin_error);
        server.down = true;
        ((EditText) activity.findViewById(R.id.edt_input)).setText("田");
        waitUntil("error view", () -> error.getVisibility() == View.VISIBLE);
        ((EditText) activity.findViewById(R.id.edt_input)).setText("");
        waitUntil("full list", () -> rv.getVisibility() == View.VISIBLE && error.getVisibility() == View.GONE);
        assertEquals(List.of("周杰倫", "蔡依林", "五月天", "林俊傑", "鄧紫棋"), names(rv, false));
    }

    /**
     * Four checked singers is above the limit of three. The same toast shows and the repository
     * stays empty.
     */
    @Test
    public void fourSingersAreTooMany() throws Exception {
        SettingActivity activity = open(1);
        RecyclerView rv = activity.findViewById(R.id.rv);
        for (String name : List.of("周杰倫", "蔡依林", "五月天", "林俊傑")) {
            click(row(rv, name));
        }
        click(activity.findViewById(R.id.igv_next));
        assertEquals("請選擇1到3位喜愛的歌手", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(), storedSingers(app));
    }

    /**
     * Page 2 loads its six types from the backend in server order, and types already stored in
     * LikeMusicTypeRepository come up checked.
     */
    @Test
    public void musicTypesComeFromTheBackendWithStoredOnesChecked() throws Exception {
        prefs.edit().putBoolean("FIRST_INIT", false).commit();
        LikeMusicTypeRepository.getInstance(app).postMusicType("西洋", 0);
        SettingActivity activity = open(2);
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitUntil("types", () -> names(rv, false).size() == 6);
        assertEquals(List.of("華語", "西洋", "日語", "韓語", "台語", "粵語"), names(rv, false));
        assertEquals(List.of("西洋"), names(rv, true));

        // Unchecking the only stored type leaves zero, so next shows the at-least-one toast and
        // the activity stays open.
        click(row(rv, "西洋"));
        click(activity.findViewById(R.id.igv_next));
        assertEquals("請至少選擇1種音樂類型", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A single new type replaces the stored one entirely, so only 日語 remains, and
        // FINISH_SETTING_MUSIC_TYPE is set.
        click(row(rv, "日語"));
        click(activity.findViewById(R.id.igv_next));
        assertTrue(activity.isFinishing());
        assertTrue(prefs.getBoolean("FINISH_SETTING_MUSIC_TYPE", false));
        List<String> stored = new ArrayList<>();
        for (LikeMusicTypeRepository.LikeMusicTypeRecord r : LikeMusicTypeRepository.getInstance(app).getMusicTypes()) {
            stored.add(r.value);
        }
        assertEquals(List.of("日語"), stored);
    }

    /**
     * A failed type request shows lin_error, and tapping it retries the request once server.down
     * is cleared. FINISH_SETTING_FAVOR stays false because nothing was submitted.
     */
    @Test
    public void aBackendFailureShowsTheErrorViewWhoseTapRetries() throws Exception {
        server.down = true;
        SettingActivity activity = open(2);
        View error = activity.findViewById(R.id.lin_error);
        waitUntil("error view", () -> error.getVisibility() == View.VISIBLE);

        server.down = false;
        click(error);
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitUntil("types", () -> error.getVisibility() == View.GONE && names(rv, false).size() == 6);
        assertFalse(prefs.getBoolean("FINISH_SETTING_FAVOR", false));
    }

    /**
     * On the first run, finishing the music-type page ends the whole setup, which is marked by
     * FINISH_SETTING_FAVOR.
     */
    @Test
    public void firstRunMusicTypesEndTheSetup() throws Exception {
        SettingActivity activity = open(2);
        RecyclerView rv = activity.findViewById(R.id.rv);
        waitUntil("types", () -> names(rv, false).size() == 6);
        assertEquals(List.of(), names(rv, true));
        click(row(rv, "華語"));
        click(activity.findViewById(R.id.igv_next));
        assertTrue(activity.isFinishing());
        assertTrue(prefs.getBoolean("FINISH_SETTING_FAVOR", false));
    }
}
