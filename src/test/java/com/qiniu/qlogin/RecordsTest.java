package com.qiniu.qlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import app.auth.AuthSession;
import app.helper.BehaviorRecord;
import app.helper.ReportExecutor;
import app.storage.LoginDatabase;
import app.support.AuthPageThrottle;

/** The embedded provider's login steps as login_behavior rows, and their upload to the report endpoint. */
public class RecordsTest extends LoginTestBase {
    /**
     * uploadLimit is static, so the value read at construction is restored after every test.
     */
    private final int savedLimit = ReportExecutor.uploadLimit;

    @After
    public void restoreLimit() {
        ReportExecutor.uploadLimit = savedLimit;
    }

    /** Waits until every report task queued so far has run. */
    private static void drain() throws Exception {
        // The empty task is queued behind the earlier report tasks. Waiting on it covers them only
        // if the executor runs tasks in the order they were submitted.
        ReportExecutor.getInstance().executor.submit(() -> { }).get();
    }

    private List<BehaviorRecord> rows() {
        return new LoginDatabase(app).getBehaviorsWithLimit(null);
    }

    /** Opens the login page with no SIM: the prefetch fails, and the answer is returned. */
    private String failedOpen() throws Exception {
        // sim() is never called, so no operator is found and the prefetch fails with 1023
        // ("未识别到运营商").
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Answer<String> answer = new Answer<>();
        QAuth.openLoginAuth(activity, answer);
        String result = answer.await();
        drain();
        return result;
    }

    @Test
    public void failedOpenIsStoredWithItsCodeDescriptionAndTimes() throws Exception {
        ReportExecutor.uploadLimit = 100;
        registerApp("app1", "secret1", "chuanglan");
        init("app1", "secret1");
        long before = System.currentTimeMillis();
        String answer = failedOpen();
        long after = System.currentTimeMillis();

        BehaviorRecord open = null;
        for (BehaviorRecord row : rows()) {
            // method "3" marks the page-open step. The loop fails if more than one row carries it.
            if ("3".equals(row.method)) {
                assertEquals("one row for the open", null, open);
                open = row;
            }
        }
        assertEquals(answer, "1023", answer.split(":")[0]);
        assertEquals("1023", open.resCode);
        assertEquals("1023", open.innerCode);
        assertEquals("未识别到运营商", open.innerDesc);
        assertEquals("未识别到运营商", new JSONObject(open.resDesc).getString("innerDesc"));
        // status "0" marks the failure. The row's sid is its begin time, and it lies between the
        // clock readings taken before and after the open.
        assertEquals("0", open.status);
        assertEquals(1, open.count);
        long begin = Long.parseLong(open.beginTime);
        assertTrue(open.beginTime, begin >= before && begin <= after);
        assertEquals(open.beginTime, open.sid);
        assertTrue(open.costTime >= 0 && open.stepTime >= 0);
    }

    @Test
    public void repeatedStepIsMergedIntoTheRowOfItsSid() throws Exception {
        ReportExecutor.uploadLimit = 100;
        // Setting the session context by hand lets ReportExecutor open the database without init.
        AuthSession.getInstance().context = app;
        ReportExecutor executor = ReportExecutor.getInstance();
        // The same sid reported twice merges into one row: count 2, costTime 300 + 150 = 450,
        // stepTime 50 + 20 = 70. The last argument is true for the "2000" call, but no row with
        // that sid exists yet, so it is stored as a new row with count 1.
        executor.report(1011, "CUCC", 3, "3", "0", "cancel", "1000", 300, 50, "1011", "cancel", false, false);
        executor.report(1011, "CUCC", 3, "3", "0", "cancel", "2000", 7, 7, "1011", "cancel", false, true);
        executor.report(1011, "CUCC", 3, "3", "0", "cancel", "1000", 150, 20, "1011", "cancel", false, true);
        drain();

        List<BehaviorRecord> rows = rows();
        assertEquals("a repeat with an unknown sid is stored as a new row", 2, rows.size());
        assertEquals("1000", rows.get(0).sid);
        assertEquals(2, rows.get(0).count);
        assertEquals(450, rows.get(0).costTime);
        assertEquals(70, rows.get(0).stepTime);
        assertEquals(1, rows.get(1).count);
    }

    @Test
    public void storedRowsAreUploadedAndAFailedUploadIsSentNextTime() throws Exception {
        ReportExecutor.uploadLimit = 0;
        registerApp("app1", "secret1", "chuanglan");
        init("app1", "secret1");
        // When the upload fails, the row is still removed from the database, and nothing reaches
        // the endpoint.
        report.setFailing(true);
        failedOpen();
        assertEquals("the row left the database for the failed upload", 0, rows().size());
        assertTrue(report.received().isEmpty());

        report.setFailing(false);
        // Clearing the last pass time lets the second open through the page throttle without
        // waiting.
        AuthPageThrottle.lastPassTime = 0;
        failedOpen();
        List<String> opens = new ArrayList<>();
        for (String record : report.received()) {
            JSONObject json = new JSONObject(record);
            if ("3".equals(json.getString("method"))) {
                opens.add(json.getString("resCode") + "@" + json.getString("beginTime"));
            }
        }
        assertEquals(opens.toString(), 2, opens.size());
        // Both entries read "<resCode>@<beginTime>". With the same code in both, the string order
        // follows beginTime, so the row held back from the failed upload is sent first, ahead of
        // the new one.
        assertTrue(opens.toString(), opens.get(0).compareTo(opens.get(1)) < 0);
        assertTrue(opens.get(0).startsWith("1023@"));
        assertEquals(0, rows().size());
    }
}
