/*
 * Feedback form: the send button trims the description and the contact, refuses an empty
 * description with a toast, and hands both to the FeedBackManager singleton. The manager reports
 * back through OnSendSuccess or OnSendFailed. The activity registers itself as the manager's
 * listener and context in onCreate and clears the context in onDestroy; the menu opens the history
 * list.
 */
package com.garnovex.setting;

import android.os.Bundle;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.task.FeedBackManager;

import java.util.ArrayList;

/** The feedback page of the user page: a description and a contact, sent by FeedBackManager. */
public class SettingItemPageAboutSystemFeedBackActivity extends CustomActivity
        implements View.OnClickListener, FeedBackManager.OnFeekBackManagerListener {

    private EditText contentEdit;
    private EditText contactEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_about_system_feedback);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setTitle(R.string.titleAboutSystemFeedBack);
        contentEdit = (EditText) findViewById(R.id.editTextFeedBackContent);
        contactEdit = (EditText) findViewById(R.id.editTextFeedBackContact);
        findViewById(R.id.buttonFeedBackSend).setOnClickListener(this);
        // Both are set on the shared singleton in onCreate, before the button can start a send.
        FeedBackManager.GetInstance().SetFeedBackListener(this);
        FeedBackManager.GetInstance().SetContext(this);
    }

    @Override
    public void onClick(View v) {
        String content = contentEdit.getText().toString().trim();
        // Only the description is required; an empty contact is sent as an empty string.
        if (content.isEmpty()) {
            showToast(getString(R.string.setting_item_feedback_empty));
            return;
        }
        // A tap while a send is still running is dropped rather than queued.
        if (!FeedBackManager.GetInstance().IsRunningSendFeedBack()) {
            FeedBackManager.GetInstance().SendFeedBack(new ArrayList<String>(), content, contactEdit.getText().toString().trim());
        }
    }

    @Override
    public void OnSendSuccess() {
        showToast(getString(R.string.setting_item_feedback_sent));
        // The page closes only on success; after a failure the typed text stays for another try.
        finish();
    }

    @Override
    public void OnSendFailed() {
        showToast(getString(R.string.setting_item_feedback_failed));
    }

    @Override
    protected void onDestroy() {
        // The context is cleared so the singleton stops holding this destroyed page as its
        // context; the listener is left as it is.
        FeedBackManager.GetInstance().SetContext(null);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.template_title_menu_feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        } else if (item.getItemId() == R.id.itemFeedbackHistory) {
            // the feedback sent from this machine and its answers
            startActivity(new Intent(this, SettingItemPageAboutSystemFeedBackListActivity.class));
            // Slide animation for the forward move into the history list.
            overridePendingTransition(R.anim.push_left_100_0, R.anim.push_left_0_n100);
        }
        // Every menu item is reported as handled, including ones this page does not recognise.
        return true;
    }
}
