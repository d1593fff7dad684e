/*
 * Shows read-only details of the current project from the shared data cache and closes on a tap.
 * fillProjectInfo finds the five text views and fills each from one getter of the current item,
 * showing the global_none string when a value is empty. It also wires the confirm control and the
 * root layout to onClick, which finishes the activity. The coverage-template row is hidden when
 * the global environment id is 23.
 */
package com.garnovex.project;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnovex.basiccommon.AppDataHolder;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.ItemManager;
import com.garnovex.basicsouthgnssactivity.R;

public class ProgramCurrentInfoActivity  extends FragmentActivity implements View.OnClickListener {

    private void fillProjectInfo()
    {
        TextView currentProjectInfoName = (TextView) findViewById(R.id.textViewCurrentProjectName);
        TextView createProjectTimeName = (TextView) findViewById(R.id.textViewCreateProjectTime);
        TextView currentProjectOperatorName = (TextView) findViewById(R.id.textViewCurrentProjectOperatorName);
        TextView coveragteTemplateName = (TextView) findViewById(R.id.textViewCoveragteTemplate);
        TextView coordinateSystemName = (TextView) findViewById(R.id.textViewCoordinateSystem);

        View currentProjecteRoot = findViewById(R.id.layoutCurrentProjectRoot);

        View controlCurrentProjectInfoSure = findViewById(R.id.controlCurrentProjectInfoSure);
        if (null != controlCurrentProjectInfoSure)
            controlCurrentProjectInfoSure.setOnClickListener(this);

        final int usageMode = ControlDataSourceGlobalUtil.appEnvironmentId;
        // Only id 23 hides the row, and it removes the whole row rather than just its value; every
        // other id leaves it visible.
        if(usageMode==23)
        {
            LinearLayout mLinearLayoutTemplate=(LinearLayout)findViewById(R.id.layoutcoveragetemplate);
            mLinearLayoutTemplate.setVisibility(View.GONE);
        }

        // With no current item every text view keeps its text from the layout.
        ItemManager.Item item = AppDataHolder.getInstance().getDataCache().getCurrentItem();

        // Each getter used below must return a non-null string, because isEmpty on null throws
        // NullPointerException.
        if(item != null) {
            if (currentProjectInfoName != null)
                currentProjectInfoName.setText(item.getTitle().isEmpty() ? this.getString(R.string.global_none): item.getTitle());

            if (createProjectTimeName != null)
                createProjectTimeName.setText(item.getAddress().isEmpty() ? this.getString(R.string.global_none): item.getAddress());

            if (currentProjectOperatorName != null) {
                String text=item.getText();
                currentProjectOperatorName.setText(text.isEmpty() ? this.getString(R.string.global_none): text);
            }

            if (coveragteTemplateName != null)
                coveragteTemplateName.setText(item.getCode().isEmpty() ? this.getString(R.string.global_none): item.getCode());

            if (coordinateSystemName != null)
                coordinateSystemName.setText(item.getRemark().isEmpty() ? this.getString(R.string.global_none): item.getRemark());
        }

        if (null != currentProjecteRoot)
            currentProjecteRoot.setOnClickListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_project_current_info);

        fillProjectInfo();
    }

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding items, so this activity puts nothing in the options menu.
        return true;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The home/Up button closes the page, and the event is then still passed on to super.
        if (id == android.R.id.home)
        {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
