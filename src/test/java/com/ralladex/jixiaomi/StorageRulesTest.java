/*
 * Robolectric tests of storage rules: the SD-card rubbish groups cached from the cleaner's
 * database, per-package rubbish paths, the clean-progress table, and size formatting. Files are
 * written into the emulated external storage and scanned through RubbishUtils, and Found collects
 * what the scan reports.
 */
package com.ralladex.jixiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import com.mitetro.xlockscreen.bean.PathQueryBean;
import com.mitetro.xlockscreen.bean.RubbishFileBean;
import com.mitetro.xlockscreen.cache.CMDBCache;
import com.mitetro.xlockscreen.utils.RubbishUtils;
import com.mitetro.xlockscreen.utils.TypeConv;
import com.ralladex.jixiaomi.db.CleanProgressDAO;
import com.ralladex.jixiaomi.vo.CleanProgressVO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class StorageRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private File sd;

    @Before
    public void setUp() {
        TestSupport.resetSingletons();
        // The card is reported as mounted before its directory is read, and each test then fills
        // that directory and scans it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        sd = Environment.getExternalStorageDirectory();
    }

    /**
     * Collects every reported group. Names go into a sorted set, so a name reported twice counts
     * once, while paths are kept in report order with repeats. Traversal and finish reports are
     * ignored.
     */
    private static class Found implements RubbishUtils.FindRubbishCallBack<RubbishFileBean> {
        final TreeSet<String> names = new TreeSet<String>();
        final List<String> paths = new ArrayList<String>();

        @Override
        public void find(long count, RubbishFileBean rubbish) {
            names.add(rubbish.Name);
            paths.addAll(rubbish.PathList);
        }

        @Override
        public void traversal(String path) {
        }

        @Override
        public void finish(List<RubbishFileBean> list) {
        }
    }

    @Test
    public void rubbishFolderKeysMatchTheDatabaseRowsWhateverTheCase() throws Exception {
        // Four folders are written, with Logs capitalised. The test expects exactly two groups
        // back, named as asserted below, with DCIM/.thumbnails among the reported paths.
        TestSupport.writeFile(new File(sd, "Logs/a.log"), 10);
        TestSupport.writeFile(new File(sd, "DCIM/.thumbnails/t.jpg"), 10);
        TestSupport.writeFile(new File(sd, "DCIM/thumbnails/t.jpg"), 10);
        TestSupport.writeFile(new File(sd, "backup/temp/t.tmp"), 10);
        Found found = new Found();
        List<RubbishFileBean> list = RubbishUtils.findSDCardRubbish(CMDBCache.getCachedSDAdv(app), sd.getAbsolutePath(), sd, found);
        assertEquals(new TreeSet<String>(Arrays.asList("日志文件", "相册缩略图")), found.names);
        assertEquals(2, list.size());
        assertTrue(found.paths.contains(new File(sd, "DCIM/.thumbnails").getAbsolutePath()));
    }

    @Test
    public void appRubbishPathsAreRewrittenToTheKeysOfInstalledPackagesFolders() throws Exception {
        // The query covers two package names and must yield two entries. The loop below flattens
        // each key to its Path string, the map form that findSDCardPkgRubbish takes.
        HashMap<PathQueryBean, String> paths = CMDBCache.getPkgRubbishPath(app, Arrays.asList("com.uc.browser", "com.example.none"));
        HashMap<String, String> map = new HashMap<String, String>();
        for (Map.Entry<PathQueryBean, String> entry : paths.entrySet()) {
            map.put(entry.getKey().Path, entry.getValue());
        }
        assertEquals(2, map.size());
        TestSupport.writeFile(new File(sd, "Android/data/com.uc.browser/files/temp/x"), 10);
        TestSupport.writeFile(new File(sd, "Android/data/com.uc.browser/files/keep/x"), 10);
        TestSupport.writeFile(new File(sd, "Android/data/com.sina.weibo/cache/x"), 10);
        Found found = new Found();
        // Of the three folders written, only files/temp of the first package is expected back; the
        // keep folder and the other package's cache are not reported.
        RubbishUtils.findSDCardPkgRubbish(map, sd.getAbsolutePath(), sd, found);
        assertEquals(Arrays.asList(new File(sd, "Android/data/com.uc.browser/files/temp").getAbsolutePath()), found.paths);
        // first() takes the smallest name in the sorted set.
        assertEquals("com.uc.browser", found.names.first());
    }

    @Test
    public void progressRowsAreUniquePerPackageAndAnInsertKeepsAnExistingSwitch() {
        CleanProgressDAO dao = new CleanProgressDAO(app);
        CleanProgressVO vo = new CleanProgressVO();
        vo.packageName = "com.example.game";
        vo.progressName = "Game";
        vo.pSwitch = false;
        // The same package is added twice with different switches. One row results, and it keeps
        // the false switch of the first insert.
        dao.addProgress(vo);
        vo.pSwitch = true;
        dao.addProgress(vo);
        assertEquals(1, dao.find().size());
        assertFalse(dao.findWithMap().get("com.example.game").pSwitch);
        // update returns the number of rows changed, one here, after which the package is found
        // only among the rows whose switch is true.
        assertEquals(1, dao.update("com.example.game", true));
        assertEquals("com.example.game", dao.findSwitch(true).get(0).packageName);
        assertEquals(0, dao.findSwitch(false).size());
    }

    @Test
    public void sizesAreShownInTheirUnits() {
        // 1000 bytes is about 0.98 KB and shows as "1.0 KB", while 150 KB shows no decimal. 2L
        // keeps the GB case in long, since 2 × 1024³ = 2147483648 exceeds the int range.
        assertEquals("1.0 KB", TypeConv.convertFileSize(1000));
        assertEquals("150 KB", TypeConv.convertFileSize(150 * 1024));
        assertEquals("5.0 MB", TypeConv.convertFileSize(5 * 1024 * 1024));
        assertEquals("2.0 GB", TypeConv.convertFileSize(2L * 1024 * 1024 * 1024));
        // Zero bytes still gives KB as the unit, at index 1 of the returned array.
        assertEquals("KB", TypeConv.convertFileSizeUnit(0)[1]);
    }
}
