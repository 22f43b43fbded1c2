/*
 * Checks small shared rules of the app, one test each. These cover the corner order of ShapeUtils
 * round rects and how SystemUtil turns a version string into digits. They also check that
 * OkHttpUtils and MyPresenterImpl report a non-2xx or unreachable request as an error delivered on
 * the main thread. Then comes how CustomRefreshRecyclerView waits for showRecyclerView and gates
 * load-more, and that AppThreadManager runs database work off the main thread while handing
 * results and errors back on it. onMain() tags each callback with the thread it ran on, so one
 * string assertion covers both the result and the thread.
 */
package com.example.infoxmed_android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.example.infoxmed_android.App;
import com.example.infoxmed_android.BackendRule;
import com.example.infoxmed_android.bean.LiteratureBean;
import com.example.infoxmed_android.bean.home.ai.WorkFlowTaskBean;
import com.example.infoxmed_android.db.MyDao;
import com.example.infoxmed_android.manager.AppThreadManager;
import com.example.infoxmed_android.net.OkHttpUtils;
import com.example.infoxmed_android.net.Urls;
import com.example.infoxmed_android.persenter.MyPresenterImpl;
import com.example.infoxmed_android.util.shape.ShapeUtils;
import com.example.infoxmed_android.view.MyView;
import com.example.infoxmed_android.weight.CustomRefreshRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import okhttp3.MediaType;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class FoundationRulesTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void roundRectCornersGoTopLeftTopRightBottomRightBottomLeft() {
        // Each corner radius appears as an x and y pair, so corners 1, 2, 3 and 4 give
        // 1,1,2,2,3,3,4,4 in top-left, top-right, bottom-right, bottom-left order.
        assertArrayEquals(new float[]{1, 1, 2, 2, 3, 3, 4, 4},
                ShapeUtils.createRoundRect(1, 2, 3, 4, 0xFFFFFFFF, 0xFF000000, 1).getCornerRadii(), 0f);
    }

    @Test
    public void versionStringBecomesMajorMinorPatchDigits() {
        // The major part stays as it is, and minor and patch take two digits each: 1.2.3 gives
        // 1,02,03; 2.10 gives 2,10,00 with the patch missing; 3.0.1-beta drops the suffix and
        // gives 3,00,01; null gives 0.
        assertEquals("10203", SystemUtil.convertVersionStringToInt("1.2.3"));
        assertEquals("21000", SystemUtil.convertVersionStringToInt("2.10"));
        assertEquals("30001", SystemUtil.convertVersionStringToInt("3.0.1-beta"));
        assertEquals("0", SystemUtil.convertVersionStringToInt(null));
    }

    @Test
    public void okHttpUtilsReportsNon2xxAndUnreachableAsErrorsOnTheMainThread() throws Exception {
        List<String> answers = new CopyOnWriteArrayList<>();
        OkHttpUtils.OkHttpCallback callback = new OkHttpUtils.OkHttpCallback() {
            @Override
            public void onResponse(String result) {
                answers.add("response " + result);
            }

            @Override
            public void onError(Exception e) {
                answers.add(onMain() + " error " + e.getMessage());
            }
        };
        // A missing file answers 404, which arrives as onError with the message HTTP 404, never as
        // onResponse.
        OkHttpUtils.build().postAsync(Urls.BASEURL + "files/missing", new HashMap<>()).setCallback(callback);
        BackendRule.waitFor(() -> answers.size() == 1);
        // A request that reaches no server also ends in onError on the main thread; its message
        // depends on the connection failure, so only the prefix is checked.
        OkHttpUtils.build().postAsync(BackendRule.CLOSED_URL + "user/login", new HashMap<>()).setCallback(callback);
        BackendRule.waitFor(() -> answers.size() == 2);
        assertEquals("main error HTTP 404", answers.get(0));
        assertTrue(answers.get(1), answers.get(1).startsWith("main error "));
    }

    @Test
    public void presenterReportsNon2xxAsAnErrorOnTheMainThread() throws Exception {
        List<Object> answers = new CopyOnWriteArrayList<>();
        MyPresenterImpl presenter = new MyPresenterImpl(new MyView() {
            @Override
            public void success(Object data) {
                answers.add("success");
            }

            @Override
            public void error(String error) {
                answers.add(onMain() + " error " + error);
            }
        });
        // getpost sends the JSON body to the relative path, and the 404 reaches MyView.error as
        // HTTP 404, never success.
        presenter.getpost("files/missing", json("{}"), LiteratureBean.class);
        BackendRule.waitFor(() -> answers.size() == 1);
        assertEquals("main error HTTP 404", answers.get(0));
    }

    @Test
    public void refreshListLaysOutNothingUntilShownAndLoadsMoreOnceUntilFinished() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomRefreshRecyclerView view = new CustomRefreshRecyclerView(activity, null);
        List<List<String>> data = new ArrayList<>();
        // The single slot holds the page, and while it is null getItemCount would throw a
        // NullPointerException, so the list must not ask for items before showRecyclerView.
        data.add(null); // no page yet
        view.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @NonNull
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View row = new View(parent.getContext());
                row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(row) {
                };
            }

            @Override
            public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return data.get(0).size();
            }
        });
        int[] loads = {0};
        view.setOnLoadMoreListener(() -> loads[0]++);
        // The view is 500 px tall and each row 100 px, so a 20-row page (2000 px) is more than
        // fits and the list can scroll to its end.
        activity.setContentView(view, new ViewGroup.LayoutParams(400, 500));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = (RecyclerView) view.getChildAt(0);
        // No rows after 100 ms shows that nothing was laid out while the page was missing.
        assertEquals(0, list.getChildCount());

        List<String> page = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            page.add("row " + i);
        }
        data.set(0, page);
        view.showRecyclerView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(list.getChildCount() > 0);

        // Reaching the end calls the listener once; scrolling up and back down before
        // finishLoadMore does not call it again.
        list.scrollBy(0, 5000);
        list.scrollBy(0, -100);
        list.scrollBy(0, 5000);
        assertEquals(1, loads[0]);
        // After finishLoadMore, the next time the end is reached loads again, which makes the
        // count 2.
        view.finishLoadMore();
        list.scrollBy(0, -100);
        list.scrollBy(0, 5000);
        assertEquals(2, loads[0]);
    }

    @Test
    public void dbTasksRunOffTheMainThreadAndDeleteOnlyTheBoundId() throws Exception {
        List<Object> answers = new CopyOnWriteArrayList<>();
        AppThreadManager.DbCallback<List<WorkFlowTaskBean>> callback = new AppThreadManager.DbCallback<List<WorkFlowTaskBean>>() {
            @Override
            public void onComplete(List<WorkFlowTaskBean> result) {
                answers.add(onMain() + " " + result.stream().map(WorkFlowTaskBean::getId).collect(Collectors.joining(",")));
            }

            @Override
            public void onError(Exception e) {
                answers.add(onMain() + " " + e.getMessage());
            }
        };
        // The array keeps the thread the task ran on, to compare with the main looper's thread at
        // the end.
        Thread[] worker = new Thread[1];
        AppThreadManager.getInstance().executeDbTask(() -> {
            worker[0] = Thread.currentThread();
            SupportSQLiteDatabase db = App.getDatabase().getOpenHelper().getWritableDatabase();
            for (int i = 0; i < 3; i++) {
                // Three rows s0, s1 and s2 are inserted with functionId 319 and status 0.
                db.execSQL("INSERT INTO work_flow_task (id, functionId, title, status, createTime) VALUES (?, 319, ?, 0, ?)",
                        new Object[]{"s" + i, "task " + i, i});
            }
            MyDao dao = App.getDatabase().MyDao();
            // This id contains quote characters and, taken as a literal value, matches no row, so
            // s0 stays; only the s1 delete removes a row, leaving s0,s2.
            dao.deleteWorkFlowTaskById("s0' OR '1'='1");
            dao.deleteWorkFlowTaskById("s1");
            return dao.getAllWorkFlowTask();
        }, callback);
        BackendRule.waitFor(() -> answers.size() == 1);
        AppThreadManager.getInstance().executeDbTask(() -> {
            // An exception thrown inside the task reaches onError with its message, also on the
            // main thread.
            throw new IllegalStateException("no database");
        }, callback);
        BackendRule.waitFor(() -> answers.size() == 2);

        assertEquals("main s0,s2", answers.get(0));
        assertEquals("main no database", answers.get(1));
        // The task ran on a thread other than the main looper's.
        assertNotSame(Looper.getMainLooper().getThread(), worker[0]);
    }

    private static String onMain() {
        return Looper.myLooper() == Looper.getMainLooper() ? "main" : "other";
    }

    private static RequestBody json(String body) {
        return RequestBody.create(body, MediaType.parse("application/json; charset=utf-8"));
    }
}
