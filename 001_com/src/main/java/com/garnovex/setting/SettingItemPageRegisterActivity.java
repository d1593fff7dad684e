/*
 * Shows and changes the device's registration state through the RegistrationManager singleton.
 * refreshRegisterInfo renders the machine code, product id and expiry date, and it runs after each
 * successful change. A serial number can be entered by hand, read from a QR scan
 * (onActivityResult), or looked up in the first ".reg" file under the project base path. It can
 * then be authorized locally with the register button, or sent online through RegisterClient.
 * Online replies arrive on the listener, are moved to the UI thread, and are handled by
 * handleCodeResult, which keeps the serial from one reply in `registeredSn` for use by a later
 * reply.
 */
package com.garnovex.setting;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garnovex.basiccommon.BasicConfig;
import com.garnovex.basiccommon.ControlDataSourceGlobalUtil;
import com.garnovex.basiccommon.FileUtil;
import com.garnovex.basiccommon.MapHelper;
import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.control.ActivationConfig;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.project.ProjectManager;
import com.garnovex.register.RegisterClient;
import com.garnovex.register.RegistrationManager;
import com.garnovex.register.ResultListener;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class SettingItemPageRegisterActivity extends CustomActivity implements View.OnClickListener {

    Context context;
    EditText snEditText;
    RegisterClient registerManager = null;
    /**
     * Set by a code-0 reply and read by a later code-1 reply; until then it stays empty, so saving
     * and authorizing in the code-1 path use an empty serial.
     */
    private String registeredSn = "";

    private void refreshRegisterInfo() {
        TextView textViewProductCodeDisplay = (TextView) findViewById(R.id.TextView02);
        TextView textView2 = (TextView) findViewById(R.id.TextView04);
        TextView textView3 = (TextView) findViewById(R.id.TextView06);

        String productCode = "";

        // Machine id followed by the product type padded to two digits; for example, id "ABC" with
        // type 7 gives "ABC07". The same key is used for .reg lookup and for sharing.
        productCode = String.format("%s%02d", RegistrationManager.getInstance(null).getMachineId(), RegistrationManager.getInstance(null).getProductType());

        textViewProductCodeDisplay.setText(productCode);
        textView2.setText(RegistrationManager.getInstance(null).getProductId());

        String strDate = "";
        // Authorized devices show either an expired notice, the perpetual text when the year is
        // 2222, or the plain expiry date.
        if (RegistrationManager.getInstance(null).isAuthorized()) {
            if (RegistrationManager.getInstance(null).isExpired()) {
                strDate = String.format("%s", getResources().getString(R.string.RegisterDialogOverTime));
            } else if (2222 == RegistrationManager.getInstance(null).getYear()) {
                strDate = String.format("%s", getResources().getString(R.string.setting_item_register_perpetual));
            } else {
                strDate = String.format("%04d-%02d-%02d", RegistrationManager.getInstance(null).getYear(), RegistrationManager.getInstance(null).getMonth(), RegistrationManager.getInstance(null).getDay());
            }
        } else {
            // Unauthorized devices show the not-registered notice once expired; otherwise they
            // show the date followed by the setting_item_register_text_time label.
            if (RegistrationManager.getInstance(null).isExpired()) {
                strDate = String.format("%s", getResources().getString(R.string.RegisterDialogNoRegister));
            } else {
                strDate = String.format("%04d-%02d-%02d (%s)", RegistrationManager.getInstance(null).getYear(), RegistrationManager.getInstance(null).getMonth(), RegistrationManager.getInstance(null).getDay(), getResources().getString(R.string.setting_item_register_text_time));
            }
        }

        textView3.setText(strDate);
    }

    /**
     * Dispatches online-registration replies by code, and any code other than 3, 0 or 1 is only
     * logged.
     */
    private void handleCodeResult(int code, String result) {
        String strTip = "";
        TextView textViewTip = (TextView) findViewById(R.id.textViewTip);
        // Code 3 carries display text for the tip view, and an empty text leaves the current tip
        // unchanged.
        if (code == 3) {
            if (result.isEmpty()) {
                return;
            }
            strTip = result;
            if(textViewTip != null) {
                textViewTip.setText(strTip);
            }
        } else if (code == 0) {
            // Code 0 carries a serial; results shorter than 15 characters are ignored, and longer
            // ones are stored and authorized straight away.
            if (result.isEmpty() || result.length() < 15) {
                return;
            }
            registeredSn = result;
            if (RegistrationManager.getInstance(null).authorize(result)) {
                refreshRegisterInfo();
            }
        } else if (code == 1) {
            // An empty result is let through, while any non-empty result must be exactly 20
            // characters long.
            if (!TextUtils.isEmpty(result) && result.length() != 20) {
                return;
            }
            // For machine ids starting with "A80", the result must not be a substring of the id.
            // saveRegistration writes the result and the stored serial under the config path, and
            // authorization is then retried with that serial.
            if (RegistrationManager.getInstance(null).getMachineId().startsWith("A80")) {
                if (!RegistrationManager.getInstance(null).getMachineId().contains(result)
                        && RegistrationManager.getInstance(null).saveRegistration(ProjectManager.getInstance().getConfigPath(), result, registeredSn)) {
                    if (RegistrationManager.getInstance(null).authorize(registeredSn)) {
                        if (!RegistrationManager.getInstance(null).isExpired()) {
                            refreshRegisterInfo();
                        }
                    }
                }
            } else {
                // Other machine ids are handled only when they are 18 characters long, and the
                // result must differ from the id ignoring case; ids of any other length skip
                // saving entirely.
                if (RegistrationManager.getInstance(null).getMachineId().length() == 18) {
                    if (!RegistrationManager.getInstance(null).getMachineId().equalsIgnoreCase(result)
                            && RegistrationManager.getInstance(null).saveRegistration(ProjectManager.getInstance().getConfigPath(), result, registeredSn)) {
                        if (RegistrationManager.getInstance(null).authorize(registeredSn)) {
                            if (!RegistrationManager.getInstance(null).isExpired()) {
                                refreshRegisterInfo();
                            }
                        }
                    }
                }
            }
        }

        Log.e("Code", "" + code);
    }

    /**
     * Request 1000 is the QR scan started in onCreate; its text in "result_string" replaces the
     * serial field, and the cursor is moved to the end.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (null == data) {
            return;
        }

        if (requestCode == 1000) {
            if (Activity.RESULT_OK == resultCode) {
                Bundle bundle = data.getExtras();
                if (null != bundle) {
                    String result = bundle.getString("result_string");
                    if (snEditText != null) {
                        if (!TextUtils.isEmpty(result)) {
                            snEditText.setText(result);
                            snEditText.setSelection(result.length());
                        }
                    }
                }
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hands the text to the system share chooser as plain text.
     */
    public void shareText(String shareText) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, shareText);
        intent.setType("text/plain");
        startActivity(Intent.createChooser(intent, "分享到"));
    }

    @Override
    public void onClick(View v) {
        // Only the first file returned with the "reg" suffix is read, decoded as GB2312, with
        // lines of the form "machineCode,snCode,...".
        if (R.id.TextViewCaculate == v.getId()) {
            String strRegFilePath = ProjectManager.getInstance().getBasePath();

            File[] listedElements = FileUtil.listFilesWithSuffix(strRegFilePath, "reg");
            String strMatchRegCode = "";
            boolean bfind = false;
            String strSNCode = "";
            if (null != listedElements && listedElements.length > 0) {
                strMatchRegCode = String.format("%s%02d", RegistrationManager.getInstance(null).getMachineId(), RegistrationManager.getInstance(null).getProductType());
                try {
                    InputStreamReader inputReader = new InputStreamReader(new FileInputStream(listedElements[0]), "GB2312");
                    BufferedReader bufReader = new BufferedReader(inputReader);
                    String line = "";
                    while ((line = bufReader.readLine()) != null) {
                        String[] lineSplit = line.split(",");
                        // Lines with fewer than two comma fields are skipped; the first line whose
                        // machine code equals the product code exactly wins.
                        if (null != lineSplit && lineSplit.length >= 2) {
                            String machineCode = lineSplit[0];
                            String snCode = lineSplit[1];
                            if (machineCode.compareTo(strMatchRegCode) == 0) {
                                strSNCode = snCode;
                                bfind = true;
                                break;
                            }
                        }
                    }
                    bufReader.close();
                    inputReader.close();
                } catch (Exception e) {

                }
                if (bfind) {
                    snEditText.setText(strSNCode);
                }
            } else {
                String strFormat = getResources().getString(R.string.RegFileImportNoData);
                String strMsg = String.format(strFormat, strRegFilePath);
                showToast(strMsg);
                return;
            }
        } else if (R.id.buttonOnlineActivation == v.getId()) {
            // Spaces are removed and letters upper-cased before validation, so "21ab cd" becomes
            // "21ABCD".
            String sncode = snEditText.getText().toString().replaceAll(" ", "").toUpperCase();
            // Only serials starting with "21" or "99" are sent online.
            if (sncode.isEmpty() || sncode.length() < 2 || !(sncode.substring(0, 2).equalsIgnoreCase("21") || sncode.substring(0, 2).equalsIgnoreCase("99"))) {
                showToast(getString(R.string.OnlineActivationError));
                return;
            }

            // Returns without a result; the outcome arrives later through the listener set in
            // onCreate.
            registerManager.register("0098", ControlDataSourceGlobalUtil.getFullVersion(this), ActivationConfig.getInstance().getLongitude(), ActivationConfig.getInstance().getLatitude(), "", sncode);
        } else if (R.id.textviewCopy == v.getId()) {
            // Shares the product code and the product id on two lines.
            String machineId = String.format("%s%02d", RegistrationManager.getInstance(null).getMachineId(), RegistrationManager.getInstance(null).getProductType());
            machineId += "\n" + RegistrationManager.getInstance(null).getProductId();
            shareText(machineId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_setting_register);
        ActionBar actionBar = this.getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.setting_item_system_register);

        context = this;

        snEditText = (EditText) findViewById(R.id.editTextRegisterSn);
        findViewById(R.id.buttonOnlineActivation).setOnClickListener(this);
        Button button = (Button) findViewById(R.id.buttonRegister);
        // Authorizes the typed serial locally and toasts either success or a message chosen by
        // getAuthResult: 1 and 4 map to their own strings, and other values are shown as
        // "ErrorCode:n".
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strMsg = getResources().getString(R.string.setting_item_register_sn_hit);
                // An empty serial skips authorization and shows the hint text instead.
                String strSN = "";
                String snCode = snEditText.getText().toString().replaceAll(" ", "").toUpperCase();
                if (!snCode.isEmpty()) {
                    if (RegistrationManager.getInstance(null).authorize(snEditText.getText().toString().replaceAll(" ", "").toUpperCase())) {
                        strMsg = getResources().getString(R.string.setting_item_register_true);
                    } else {
                        if (RegistrationManager.getInstance(null).getAuthResult() == 1) {
                            strSN = getResources().getString(R.string.setting_item_register_length_error);
                        } else if (RegistrationManager.getInstance(null).getAuthResult() == 4) {
                            strSN = getResources().getString(R.string.setting_item_register_error);
                        } else {
                            strSN = String.format("ErrorCode:%d", RegistrationManager.getInstance(null).getAuthResult());
                        }

                        strMsg = String.format("%s", strSN);
                    }
                }

                showToast(strMsg);
                // The display is refreshed whether or not authorization succeeded.
                refreshRegisterInfo();
            }
        });

        findViewById(R.id.buttonMachineScan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SettingItemPageRegisterActivity.this, CaptureActivity.class);
                // The request code must match the 1000 checked in onActivityResult.
                startActivityForResult(intent, 1000);
            }
        });

        refreshRegisterInfo();

        TextView textViewCaculate = (TextView) findViewById(R.id.TextViewCaculate);
        // Underlines the clickable text so it reads as a link.
        textViewCaculate.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textViewCaculate.getPaint().setAntiAlias(true);
        textViewCaculate.setOnClickListener(this);

        TextView textViewCopy = (TextView) findViewById(R.id.textviewCopy);
        textViewCopy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        textViewCopy.getPaint().setAntiAlias(true);
        textViewCopy.setOnClickListener(this);

        // The client is created last, so the listener's callbacks find every view already set up.
        registerManager = new RegisterClient(this, BasicConfig.getInstance(this).getLanguageMode());
        registerManager.setListener(new ResultListener() {
            @Override
            public void onResult(final int code, final String result) {
                // Moves the reply to the UI thread because handleCodeResult updates views.
                runOnUiThread(new Runnable() {
                    public void run() {
                        handleCodeResult(code, result);
                    }
                });
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, including after the scanner closes.
        MapHelper.getInstance(this).sendRegisterInfo();
    }

    @Override
    public void finish() {
        Intent result = new Intent();
        int nError = 0;
        // Always reports RESULT_OK with "RegisterChanged" set to 0, whatever happened on the
        // screen.
        result.putExtra("RegisterChanged", nError);
        setResult(Activity.RESULT_OK, result);

        super.finish();
        // The exit animation is set after super.finish(), which is the order this override needs
        // it in.
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }
}
