/*
 * Collects the settings for a new survey project (name, operator, creation time, template and
 * coordinate system) and creates it through ProjectManager. onCreate first fills the shared
 * template and coordinate system name lists from disk, then preselects the names saved from the
 * last successful creation. Template choices come back through onListItemSelected, and coordinate
 * system choices through onActivityResult. On Finish, the chosen coordinate system file is loaded
 * into passwordChecker. If it is encrypted, a password dialog must be confirmed in
 * onInputConfirmed before createProject runs.
 */
package com.garnovex.project;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garnovex.basiccommon.AppDataHolder;
import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.DetailLineStore;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.basiccommon.StringList;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.coordtransform.CoordSystemConfig;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.SelectDialog;
import com.garnovex.customwidget.TemplateInputDialog;
import com.garnovex.register.RegistrationManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

public class ProgramNewPageActivity extends CustomActivity implements View.OnClickListener, TemplateInputDialog.OnInputConfirmedListener,SelectDialog.ListDialogCallback {
	
	private LinearLayout layoutCoverageTemplate;
	private TextView coverageTemplateText;
	private LinearLayout layoutCoordinateSystem;
	private TextView coordinateSystemText;
	EditText projectNameEdit;	
	EditText personNameEdit;
	private TextView createTimeText;
	/**
	 * Position of the shown template in the language-filtered list; stays -1 when no template
	 * files exist, and is passed to the selection dialog as the checked item.
	 */
	private int templateIndex = -1;
	/**
	 * Position in the coordinate system list (.er names first, then .sys); stays -1 when that list
	 * is empty.
	 */
	private int coordinateSystemIndex = -1;
	/**
	 * Holds the coordinate system file loaded on Finish, so onInputConfirmed can check the
	 * password against that same file.
	 */
	private final CoordSystemConfig passwordChecker = new CoordSystemConfig();
	/**
	 * Tags the password dialog so onInputConfirmed ignores any other input dialog's result.
	 */
	final int inputRequestCode = 88;

	/**
	 * Must run after refreshFileLists and after both layouts are found, because it reads the
	 * shared lists and looks up its text views inside those layouts.
	 */
	private void initDisplayValues(){
		createTimeText = (TextView)findViewById(R.id.textViewCreateProjectTime);
		Date curDate = new Date(System.currentTimeMillis());//获取当前系统时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateStr = formatter.format(curDate);
		createTimeText.setText(dateStr);

		coverageTemplateText = (TextView)layoutCoverageTemplate.findViewById(R.id.textViewCoveragteTemplate);
		
		StringList stringList = AppDataHolder.getInstance().getStrings();
		List<String> templateNames = stringList.getItems();
		List<String> languageTemplates = new LinkedList<String>();;
		String currentLanguage = getString(R.string.app_language_code);
		// keep only the templates that match the current language ("_en" suffix marks English ones)
		for(int i=0;i<templateNames.size();i++)
		{
			// With language code "0", names containing "_en" after the first character are
			// dropped; with any other code, names without it are dropped. For example, from
			// "a.gdd" and "a_en.gdd", code "0" keeps "a.gdd" and other codes keep "a_en.gdd".
			if((currentLanguage.compareTo("0") == 0)&&(templateNames.get(i).indexOf("_en") > 0))
			{
			
			}
			else if((currentLanguage.compareTo("0") != 0)&&(templateNames.get(i).indexOf("_en") <= 0))
			{
				
			}
			else
			{
				languageTemplates.add(templateNames.get(i));
			}
		}
		
		templateNames = languageTemplates;
		
		if (templateNames.size() != 0) {
			String currentDicName = BasicConfig.getInstance(this).getLastDicName();		
			// Falls back to the first filtered template when the last used name is not among them.
			templateIndex = 0;
			for(int i=0;i<templateNames.size();i++)
			{
				if(currentDicName.compareTo(templateNames.get(i)) == 0)
				{
					templateIndex = i;
					break;
				}
			}
			coverageTemplateText.setText(templateNames.get(templateIndex));		
		}
		
		
		coordinateSystemText = (TextView)layoutCoordinateSystem.findViewById(R.id.TextViewCoordinateSystem);
		DetailLineStore detailLineStore = AppDataHolder.getInstance().getStore();
		if (detailLineStore.getStringList().size() != 0) {
			String currentCoordSystemName = BasicConfig.getInstance(this).getLastCoordSystemName();
			// Same fallback as for templates: the first entry is shown unless the last used
			// coordinate system name matches one.
			coordinateSystemIndex = 0;
			for(int i=0;i<detailLineStore.getStringList().size();i++)
			{
				if(currentCoordSystemName.compareTo(detailLineStore.getStringList().get(i)) == 0)
				{
					coordinateSystemIndex = i;
					break;
				}
			}
			coordinateSystemText.setText(detailLineStore.getStringList().get(coordinateSystemIndex));
		}
					
	}
	
	/**
	 * Reads every value from the screen text rather than the stored indices, so what the user sees
	 * is what is passed to ProjectManager.
	 */
	private void createProject()
	{
		ProjectManager projectManager = ProjectManager.getInstance();
		FeatureEditor featureEditor = FeatureEditor.getInstance();
		String projectName = projectNameEdit.getText().toString();		

		String personName = personNameEdit.getText().toString();
		String createTime = "";
		if (createTimeText != null) {
			createTime = createTimeText.getText().toString();
		}
		String templateName = "";
		if (coverageTemplateText != null) {
			templateName = coverageTemplateText.getText().toString();
		}
		String coordSystemName = "";
		if (coordinateSystemText != null) {
			coordSystemName = coordinateSystemText.getText().toString();
		}
		String descriptionName = "";
		
		int result = projectManager.createProject(projectName,templateName,coordSystemName,createTime,personName,descriptionName);
		// A nonzero result aborts without saving anything; codes 1 to 5 add a specific reason
		// after " -- ", and other codes show only the general failure text.
		if(result != 0)
		{
			String message = getResources().getString(R.string.ProgramItemNewProjectCreateFailed);
			switch (result) {
			case 1:
			{
				message += String.format(" -- %s", getResources().getString(R.string.ProgramItemNewProjectCreateFailed1));
			}
			break;
			case 2:
			{
				message += String.format(" -- %s", getResources().getString(R.string.ProgramItemNewProjectCreateFailed2));
			}
			break;
			case 3:
			{
				message += String.format(" -- %s", getResources().getString(R.string.ProgramItemNewProjectCreateFailed3));
			}
			break;
			case 4:
			{
				message += String.format(" -- %s", getResources().getString(R.string.ProgramItemNewProjectCreateFailed4));
			}
			break;
			case 5:
			{
				message += String.format(" -- %s", getResources().getString(R.string.ProgramItemNewProjectCreateFailed5));
			}
			break;
			default:
				break;
			}
			Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Saved only after success, so initDisplayValues preselects these names the next time the
		// screen opens.
		BasicConfig.getInstance(this).setLastProjectName(projectName);
		BasicConfig.getInstance(this).setLastDicName(templateName);		
		BasicConfig.getInstance(this).setLastCoordSystemName(coordSystemName);
		showToast(getString(R.string.ProjectNewSuccessTips));
		
		// The main screen is reopened with action code 102 only when a main UI class has been
		// registered.
		if(ControlDataSourceGlobalUtil.mainUiClass != null)
		{
			Intent intent = new Intent(this, ControlDataSourceGlobalUtil.mainUiClass);
			intent.putExtra(ControlDataSourceGlobalUtil.mainUiDoSomethingTypeKey, 102);	
            startActivity(intent);
		}

	}
	
	/**
	 * Rebuilds the two shared lists that initDisplayValues and the template dialog read. Templates
	 * are the .gdd files in the dictionary path. Coordinate systems are all .er files, then all
	 * .sys files, from the coordinate system path.
	 */
	private void refreshFileLists()
	{
		StringList fileList = AppDataHolder.getInstance().getStrings();
		// Cleared first so repeated openings do not append duplicate names.
		fileList.clearItems();			
		File[] files = FileUtil.listFilesWithSuffix(ProjectManager.getInstance().getDicPath(),".gdd");
		for (int i = 0; i < files.length; i++) {
			fileList.addItem(files[i].getName());
		}	
		
        DetailLineStore detailLineStore = AppDataHolder.getInstance().getStore();
        detailLineStore.clearStrings();

		files = FileUtil.listFilesWithSuffix(ProjectManager.getInstance().getCoordSysPath(),".er");
		for (int i = 0; i < files.length; i++) {
			detailLineStore.addString(files[i].getName());		
		}
		
		files = FileUtil.listFilesWithSuffix(ProjectManager.getInstance().getCoordSysPath(),".sys");
		for (int i = 0; i < files.length; i++) {
			detailLineStore.addString(files[i].getName());		
		}
	}
	
	@Override
	public void onInputConfirmed(int requestCode,String value) {
		if(requestCode != inputRequestCode)
		{
			return;
		}
		
		// An empty password is ignored silently, and the dialog result leaves the project
		// uncreated.
		if(value.isEmpty()){
			return;
		}

		// Only meaningful after onClick loaded an encrypted file into passwordChecker.
		if(!passwordChecker.isEncrypted())
		{
			return;
		}

		// The password must match and the file must also accept this device's machine id; only
		// then is the password stored and the project created.
		if(passwordChecker.checkPassword(value)){
			String machineid = RegistrationManager.getInstance(this).getMachineId();
			boolean success = passwordChecker.verifyMachine(machineid);
			if(success){
				BasicConfig.getInstance(this).setCoordSystemPassword(value);			
				createProject();
				return;
				
			}else{
				showMessageDialog(getString(R.string.EncryptCoordSystemParameterFaile));
			}
		}else{
			showMessageDialog(getString(R.string.EncryptCoordSystemParameterPasswordError));
		}
		
	}
	
	@Override
	public void onListItemSelected(int requestCode, int which,
			ArrayList<String> options) {
		// Request code 0 is the one given to the template SelectDialog in onClick, and which
		// indexes the filtered list that dialog showed.
		if (requestCode == 0) {
			templateIndex = which;
			coverageTemplateText.setText(options.get(which));
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled child activity returns no data, which would otherwise fail on getExtras.
		if(data == null)
			return;
		if(requestCode == 100){
			coverageTemplateText.setText(data.getExtras().getString("CoverageTemplateSelected"));
		    templateIndex = data.getExtras().getInt("CoverageTemplateIndex");
		}
		else if(requestCode == 200){
			// Code 200 is the coordinate system activity started from onClick; it returns both the
			// name and its index.
			coordinateSystemText.setText(data.getExtras().getString("CoordinateSystemSelected"));
			coordinateSystemIndex = data.getExtras().getInt("CoordinateSystemIndex");
		}
		else if(requestCode == ControlDataSourceGlobalUtil.requestCodeSixTwenty)
        {
            // The index is looked up in the full shared template list, not the language-filtered
            // one.
            int index = data.getExtras().getInt(ControlDataSourceGlobalUtil.templateSelectIndexKey);
            templateIndex = index;
            coverageTemplateText.setText(AppDataHolder.getInstance().getStrings().getItems().get(index));
        }
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public void onClick(View v) {
		if(R.id.layoutcoveragetemplate == v.getId()){
			String currentLanguage = getString(R.string.app_language_code);
			StringList stringList = AppDataHolder.getInstance().getStrings();
			List<String> templateNames = stringList.getItems();
			ArrayList<String> languageTemplates = new ArrayList<String>();
			// Applies the same language filter as initDisplayValues, so templateIndex points into
			// the same list the dialog shows.
			for(String s:templateNames)
			{
				if((currentLanguage.compareTo("0") == 0)&&(s.indexOf("_en") > 0))
				{
				
				}
				else if((currentLanguage.compareTo("0") != 0)&&(s.indexOf("_en") <= 0))
				{
					
				}
				else
				{
					languageTemplates.add(s);
				}
			}

                SelectDialog dialogFragment = SelectDialog.newInstance(
                    getString(R.string.titlePorgramCovergeTemplateSelect),
                    languageTemplates,
                    templateIndex,
                    0
                );
                dialogFragment.show(getFragmentManager(), "singleDialog");
		}
		else if(R.id.layoutcoordinatesystem == v.getId()){
			Intent intent = new Intent(this,ProgramCoordinateSystemSelectActivity.class);
			// Passes the current index so the selection screen can mark the current entry.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("CoordinateSystemIndex", coordinateSystemIndex);
			startActivityForResult(intent, 200);				
		}
		else if(R.id.buttonFinish == v.getId()){
			// The required checks run in order: project name, then operator name, then the
			// coordinate system file must load.
			if(projectNameEdit == null || personNameEdit == null)
				return;
			
			if(projectNameEdit.getText().toString().isEmpty()){
				showToast(getString(R.string.ProgramItemNewProjectNoNameTips));
				return;
			}
			
			if(personNameEdit.getText().toString().isEmpty()){
				showToast(getString(R.string.CoordSystemParameterOperateName));
				return;
			}
			
			String coordSystemPath = ProjectManager.getInstance().getCoordSysPath();			
			String coordSystemNameString = "";
			if (coordinateSystemText != null) {
				coordSystemNameString = coordinateSystemText.getText().toString();
			}

			// An empty coordinate system name gives a path ending in "/", and load then
			// decides whether that loads.
			String msg = coordSystemPath + "/" + coordSystemNameString;
			if(!passwordChecker.load(msg)){
				showMessageDialog(getString(R.string.EncryptCoordSystemParameterFaile));
				return;
			}
			
			// an encrypted coordinate system needs its password before the project is created
			if(passwordChecker.isEncrypted()) {
				TemplateInputDialog.newInstance(getString(R.string.EncryptCoordSystemParameterPassword), inputRequestCode,InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,getString(R.string.EncryptCoordSystemParameterInputPassword)).show(getFragmentManager(), "InputAddDialog");
			}else{
				createProject();
			}
		}
			
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_program_new);
		this.getActionBar().setDisplayHomeAsUpEnabled(true);
		this.getActionBar().setTitle(R.string.titleProgramNewPage);
		// Must run before initDisplayValues, which reads the lists filled here.
		refreshFileLists();

		layoutCoverageTemplate = (LinearLayout)this.findViewById(R.id.layoutcoveragetemplate);
		if(layoutCoverageTemplate != null){
			layoutCoverageTemplate.setOnClickListener(this);
		}
		layoutCoordinateSystem = (LinearLayout)this.findViewById(R.id.layoutcoordinatesystem);
		if(layoutCoordinateSystem != null){
			layoutCoordinateSystem.setOnClickListener(this);
		}		
		
		// Environment id 23 hides the template row, though the template text is still read and
		// passed to createProject.
		if(ControlDataSourceGlobalUtil.appEnvironmentId == 23)
		{
			layoutCoverageTemplate.setVisibility(View.GONE);
		}
		else
		{
			layoutCoverageTemplate.setVisibility(View.VISIBLE);
		}

        layoutCoordinateSystem.setBackgroundResource(R.drawable.new_white_background);

        this.findViewById(R.id.buttonFinish).setOnClickListener(this);
		initDisplayValues();
		
		projectNameEdit = (EditText)this.findViewById(R.id.editviewProjectName);		
		personNameEdit = (EditText)this.findViewById(R.id.editviewProjectCreatePersonName);
		Date curDate = new Date(System.currentTimeMillis());//获取当前系统时间
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String nameString = formatter.format(curDate);
		// Defaults the project name to today's date as eight digits, year then month then day,
		// with the cursor at the end.
		projectNameEdit.setText(nameString);
		projectNameEdit.setSelection(nameString.length()); 

		projectNameEdit.addTextChangedListener(new TextWatcher(){
			    @Override  
				public void afterTextChanged(Editable s) {  
				}  
			    @Override  
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {	    	
				}  	  
	            @Override  
				public void onTextChanged(CharSequence s, int start,
	                    int before, int count) {
	            	String typed = s.toString();
	            	
	            	// Limits the name with sanitizeIdentifierToBytes and a limit of 50.
	            	String sanitized = ControlDataSourceGlobalUtil.sanitizeIdentifierToBytes(typed,50);
	            	
					// setText re-enters this method; it writes back only when sanitizing changes
					// the text, and it moves the cursor to the end after each rewrite.
					if(sanitized.compareTo(typed) != 0)
					{
						projectNameEdit.setText(sanitized);
						projectNameEdit.setSelection(sanitized.length());  
					}		
				}  
			  
			});	

		// The operator field starts with ProjectManager's current project description.
		personNameEdit.setText(ProjectManager.getInstance().getProjectDescription());
		personNameEdit.addTextChangedListener(new TextWatcher(){
			@Override  
			public void afterTextChanged(Editable s) {  
			}
			@Override  
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override  
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				String typed = s.toString();
				
				// Limits the operator name with stripSpecialCharacters and a limit of 30, using
				// the same write-back-on-change rule as the project name.
				String sanitized = ControlDataSourceGlobalUtil.stripSpecialCharacters(typed,30);
				
				if(sanitized.compareTo(typed) != 0)
				{
					personNameEdit.setText(sanitized);
					personNameEdit.setSelection(sanitized.length());  
				}		
			}  
			
		});


	}
}
