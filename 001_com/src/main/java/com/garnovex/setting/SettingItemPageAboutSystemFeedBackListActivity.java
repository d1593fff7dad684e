/*
 * Shows the history of feedback questions and their answers as a list. The list is loaded first
 * from a JSON cache file in the project config directory, and then from the server on request.
 * onCreate registers with EventBus and calls initViews, which builds the adapter, loads the cache
 * through loadLocalFeedbacks and parseFeedbacks, and sets the empty or filled view state. refresh
 * starts a FeedbackRequest, and the reply arrives later as an AliasNamedItem event with the JSON
 * text, or as an AliasBaseItem event on failure. A successful reply that yields at least one entry
 * overwrites the cache, and a refresh cut off by recreation is restarted.
 */
package com.garnovex.setting;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.config.ItemAliases.AliasBaseItem;
import com.garnovex.config.ItemAliases.AliasNamedItem;
import com.garnovex.project.ProjectManager;
import com.garnovex.register.RegistrationManager;
import com.garnovex.request.FeedbackRequest;
import com.zallerel.adapter.CommonAdapter;
import com.zallerel.adapter.ViewHolder;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingItemPageAboutSystemFeedBackListActivity extends CustomActivity implements View.OnClickListener {

    private ListView contactListView;
    private ProgressBar loadingProgress;
    private ImageView noDataImage;
    protected CommonAdapter<FeedbackEntry> feedbackAdapter;
    /**
     * True from refresh until either reply event arrives. refresh ignores calls while it is set,
     * so this screen has at most one request pending at a time. It is saved as "IsLoading" across
     * recreation.
     */
    private boolean loading = false;

    /**
     * One row of the list, filled by parseFeedbacks. The fields default to empty strings, so a
     * missing answer shows as blank text rather than null.
     */
    public class FeedbackEntry {
        public String feedbackId = "";

        public String askMessage = "";
        public String askTime = "";

        public String answerMessage = "";
        public String answerTime = "";

    }

    /**
     * With true, only the progress bar shows. With false, the list and the no-data image are both
     * made visible, so callers follow it with updateEmptyState to keep just one of them. Does
     * nothing until all three views exist.
     */
    private void setLoadingVisible(boolean value) {
        if (contactListView == null || loadingProgress == null || noDataImage == null)
            return;
        contactListView.setVisibility(value ? View.INVISIBLE : View.VISIBLE);
        loadingProgress.setVisibility(value ? View.VISIBLE : View.INVISIBLE);
        noDataImage.setVisibility(!value ? View.VISIBLE : View.INVISIBLE);
    }

    private void initViews() {
        contactListView = (ListView) findViewById(R.id.listViewContactUs);
        if (contactListView == null) {
            return;
        }

        // Binds each entry's four strings onto the item layout. The adapter's count is what
        // updateEmptyState and the success handler read.
        feedbackAdapter = new CommonAdapter<FeedbackEntry>(this, R.layout.layout_setting_about_system_feedback_item) {
            @Override
            protected void convert(ViewHolder viewHolder, FeedbackEntry entry) {
                viewHolder.setText(R.id.textViewFeedBackAsk, entry.askMessage)
                        .setText(R.id.textViewFeedBackAnswer, entry.answerMessage)
                        .setText(R.id.textViewFeedBackAskTime, entry.askTime).setText(R.id.textViewFeedBackAnswerTime, entry.answerTime);
            }
        };
        contactListView.setAdapter(feedbackAdapter);

        loadingProgress = (ProgressBar) findViewById(R.id.progressBarContactLoading);
        noDataImage = (ImageView) findViewById(R.id.imageViewContactNoDataTips);

        // The cache is loaded before the empty check, so a saved list appears at once without a
        // network request.
        loadLocalFeedbacks();

        updateEmptyState();
    }

    private void loadLocalFeedbacks() {
        // The success handler writes to this same path, so this reads back the last reply that
        // produced rows.
        String fileName = ProjectManager.getInstance().getConfigPath() + "/feedbackList.json";

        File file = new File(fileName);//创建文件的抽象对象
        if (!file.exists()) {//判断是否存在
            return;
        } else {
            // oversized cache files are discarded
            if (file.length() >= 2097152) {
                // After deletion the list stays empty until the next successful refresh writes a
                // new cache.
                file.delete();
                return;
            }

            if (!file.canRead()) {
                return;
            }

            try {
                FileInputStream in = new FileInputStream(file);
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                try {
                    // Only the first line is read and parsed. The success handler writes the reply
                    // text unchanged.
                    line = reader.readLine();
                } finally {
                    reader.close();
                }

                parseFeedbacks(line);

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void updateEmptyState() {
        if (contactListView == null || loadingProgress == null || noDataImage == null)
            return;

        // The count comes from the adapter, so this must run after parseFeedbacks has refilled it.
        // Zero entries shows the no-data image in place of the list.
        int contactCount = contactListView.getAdapter().getCount();
        contactListView.setVisibility(contactCount == 0 ? View.INVISIBLE : View.VISIBLE);
        loadingProgress.setVisibility(View.INVISIBLE);
        noDataImage.setVisibility(contactCount == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    private void parseFeedbacks(String data) {
        ArrayList<FeedbackEntry> feedbacks = new ArrayList<>();
        try {
            // Any JSON error ends parsing early. Entries built before the error are still put in
            // the adapter, so bad input gives a shorter or empty list that replaces the current
            // one.
            JSONArray jsonArray = new JSONArray(data);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemObject = jsonArray.getJSONObject(i);

                FeedbackEntry entry = new FeedbackEntry();
                // getString and getJSONObject throw for a missing key, so each element needs
                // feedback_id and an ask object with message and time.
                entry.feedbackId = itemObject.getString("feedback_id");

                JSONObject askObject = itemObject.getJSONObject("ask");
                entry.askMessage = askObject.getString("message");
                entry.askTime = askObject.getString("time");

                // isNull is true both for a missing key and for an explicit JSON null, so either
                // case leaves the answer fields empty.
                if (!itemObject.isNull("answer")) {
                    JSONArray answerArray = itemObject.getJSONArray("answer");

                    // several answers are numbered and joined line by line
                    int loop = 0;
                    // Example: answers [{message "Yes", time t1}, {message "Done", time t2}] give
                    // answerMessage "1:Yes\r\n2:Done" and answerTime t2. A single answer is copied
                    // without a number, and an empty array leaves both fields empty. The time
                    // comes only from the last answer, which also ends the loop.
                    while (answerArray != null && loop < answerArray.length()) {
                        JSONObject answerObject = answerArray.getJSONObject(loop);

                        if (answerArray.length() > 1) {
                            entry.answerMessage += String.valueOf(loop + 1) + ":" + answerObject.getString("message");
                            if (loop != answerArray.length() - 1) {
                                entry.answerMessage += "\r\n";
                            }
                        } else {
                            entry.answerMessage = answerObject.getString("message");
                        }

                        if (loop == answerArray.length() - 1) {
                            entry.answerTime = answerObject.getString("time");
                            break;
                        }

                        loop++;
                    }
                }

                feedbacks.add(entry);
            }

        } catch (JSONException e) {

        }

        // Clearing first makes each parse replace the list rather than append to it.
        feedbackAdapter.clear();
        feedbackAdapter.addAll(feedbacks);
        feedbackAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_about_system_contract);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.setting_item_feedback_history_list);

        // Needed for the two onEventMainThread handlers below. It is undone in onDestroy so no
        // event reaches a destroyed screen.
        EventBus.getDefault().register(this);

        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.template_title_menu_refresh, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Success reply: the item's name holds the JSON array text. As an onEventMainThread method, it
     * is called by EventBus on the UI thread, which the view updates here require.
     */
    public void onEventMainThread(AliasNamedItem namedItem) {
        if (namedItem == null) {
            return;
        }
        loading = false;
        setLoadingVisible(false);

        showToast(getString(R.string.setting_item_feedback_history_list_refresh_success));

        parseFeedbacks(namedItem.getName());

        updateEmptyState();

        try {
            // The cache is written only when the reply produced at least one row, so an empty or
            // unparseable reply keeps the previous file. Passing false truncates the old content.
            if (contactListView.getAdapter().getCount() > 0) {
                String fileName = ProjectManager.getInstance().getConfigPath() + "/feedbackList.json";
                FileOutputStream fs = new FileOutputStream(fileName, false);
                fs.write(namedItem.getName().getBytes());

                fs.flush();
                fs.close();
            }

        } catch (IllegalArgumentException e2) {
            e2.printStackTrace();
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }

    }

    /**
     * Failure reply: the list keeps what it already showed, and only the flag and the views are
     * reset.
     */
    public void onEventMainThread(AliasBaseItem baseItem) {
        if (baseItem == null) {
            return;
        }
        loading = false;
        setLoadingVisible(false);

        updateEmptyState();

        showToast(getString(R.string.setting_item_feedback_history_list_refresh_failed));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (android.R.id.home == id) {
            finish();
        } else if (R.id.itemRefresh == id) {
            refresh();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);

        // Cleared before the check so that refresh, which returns at once while the flag is set,
        // starts a new request whenever the saved state says one was pending.
        loading = false;

        if (savedInstanceState.getBoolean("IsLoading")) {
            refresh();
        } else {
            setLoadingVisible(false);

            updateEmptyState();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);// 必须有


        outState.putBoolean("IsLoading", loading);
    }

    /**
     * The result is not returned here; it arrives later through one of the two event handlers.
     */
    public void refresh() {
        if (loading) {
            return;
        }

        loading = true;
        setLoadingVisible(true);

        FeedbackRequest.configure(RegistrationManager.getInstance(getApplicationContext()).getMachineId());
    }

    @Override
    public void finish() {
        super.finish();
        // The slide animation also plays when the home button closes the screen, since that path
        // calls finish.
        overridePendingTransition(com.garnovex.basicsouthgnssactivity.R.anim.push_left_n100_0, com.garnovex.basicsouthgnssactivity.R.anim.push_left_0_100);
    }
}
