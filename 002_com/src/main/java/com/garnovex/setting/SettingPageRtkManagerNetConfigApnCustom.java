/*
 * Edits an existing APN or adds a new one on a form of sixteen text fields. InitUI binds the
 * fields and the four picker icons and fills the option lists for APN type, authentication and
 * protocol. InitData then uses those lists to turn the stored node values into list indexes and
 * display texts. Picker taps open single- or multi-choice dialogs whose results come back through
 * the two listener callbacks, matched by request id. Leaving with the home arrow asks whether to
 * save, and saveAPN turns the form and the chosen indexes back into an ApnUtils.ApnNode that
 * ApnUtils adds or updates.
 */
package com.garnovex.setting;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.garnovex.apn.ApnUtils;
import com.garnovex.customwidget.CustomActivity;
import com.garnovex.customwidget.SelectMultipleTemplateDialog;
import com.garnovex.customwidget.SelectTemplateDialog;
import com.garnovex.southgnssserver.R;

import java.util.ArrayList;

public class SettingPageRtkManagerNetConfigApnCustom extends CustomActivity implements View.OnClickListener, SelectTemplateDialog.onCustomDialogSelectedListener, SelectMultipleTemplateDialog.onCustomDialogMultipleSelectedListener {
    /**
     * The node loaded for editing. It stays null when adding, which skips the index setup in
     * InitData, and saveAPN builds a fresh node instead.
     */
    private ApnUtils.ApnNode currentApnNode;
    /**
     * Fixed order that InitData and saveAPN both rely on: 0 name, 1 APN, 2 type, 3–4 proxy and
     * port, 5–6 user and password, 7 service, 8–10 MMSC, MMS proxy and MMS port, 11–12 MCC and
     * MNC, 13 auth type, 14 protocol, 15 roaming protocol.
     */
    private EditText[] editTexts;
    /**
     * Picker icons for APN type, auth type, protocol and roaming protocol, in that order.
     */
    private View[] imageViews;

    private ArrayList<String> apnType;
    private ArrayList<String> authType;
    private ArrayList<String> protocolType;

    /**
     * One flag per apnType entry, in the same order. After a multi-choice dialog, this is the list
     * that dialog returned.
     */
    private ArrayList<Boolean> apnSelectIndex;
    /**
     * Index into authType. A value of -1 means none is chosen, and saveAPN writes it as an empty
     * authtype.
     */
    private int authtypeIndex = -1;
    /**
     * protocalIndex and roaming_protocalIndex index both protocolType, for display, and the stored
     * values IP, IPV6 and IPV4V6 used in saveAPN.
     */
    private int protocalIndex = 0;
    private int roaming_protocalIndex = 0;
    /**
     * Stays 1 until InitData reads the intent; saveAPN adds a new APN only when it is 1.
     */
    private int currentEntry = 1;

    public SettingPageRtkManagerNetConfigApnCustom() {
        currentApnNode = null;
        apnType = null;
        authType = null;
        protocolType = null;
        apnSelectIndex = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_system_apn_setting);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // InitUI must come first, because InitData writes into editTexts and reads authType,
        // apnType and protocolType, which are still null before it.
        InitUI();
        InitData();
    }

    private void InitUI() {
        editTexts = new EditText[16];
        imageViews = new View[4];
        editTexts[0] = ((EditText) findViewById(R.id.editText_name));
        editTexts[1] = ((EditText) findViewById(R.id.editText_apn_name));
        editTexts[2] = ((EditText) findViewById(R.id.editText_apn_type));
        editTexts[3] = ((EditText) findViewById(R.id.editText_apn_proxy));
        editTexts[4] = ((EditText) findViewById(R.id.editText_apn_port));
        editTexts[5] = ((EditText) findViewById(R.id.editText_apn_user));
        editTexts[6] = ((EditText) findViewById(R.id.editText_apn_password));
        editTexts[7] = ((EditText) findViewById(R.id.editText_apn_service));
        editTexts[8] = ((EditText) findViewById(R.id.editText_apn_MMSC));
        editTexts[9] = ((EditText) findViewById(R.id.editText_apn_mmsproxy));
        editTexts[10] = ((EditText) findViewById(R.id.editText_apn_mmsport));
        editTexts[11] = ((EditText) findViewById(R.id.editText_apn_MCC));
        editTexts[12] = ((EditText) findViewById(R.id.editText_apn_MNC));
        editTexts[13] = ((EditText) findViewById(R.id.editText_apn_authtype));
        editTexts[14] = ((EditText) findViewById(R.id.editText_apn_protocol));
        editTexts[15] = ((EditText) findViewById(R.id.editText_apn_roamingProtocol));
        imageViews[0] = (findViewById(R.id.imgApnType));
        imageViews[1] = (findViewById(R.id.imgAuthType));
        imageViews[2] = (findViewById(R.id.imgProtocol));
        imageViews[3] = (findViewById(R.id.imgRoamingProtocol));
        // All four icons go to onClick, which tells them apart by view id.
        for (int i = 0; i < imageViews.length; i++) {
            imageViews[i].setOnClickListener(this);
        }

        apnSelectIndex = new ArrayList<>();
        apnType = new ArrayList<>();
        apnType.add("default");
        apnType.add("mms");
        apnType.add("supl");
        apnType.add("wap");
        apnType.add("net");
        apnType.add("dun");
        apnType.add("ia");
        apnType.add("rcs");
        apnType.add("xcap");
        authType = new ArrayList<>();
        authType.add(getResources().getString(R.string.apn_no));
        authType.add("PAP");
        authType.add("CHAP");
        authType.add("PAP " + getResources().getString(R.string.apn_or) + " CHAP");
        protocolType = new ArrayList<>();
        protocolType.add("IPV4");
        protocolType.add("IPV6");
        protocolType.add("IPV4/IPV6");

        // One false flag per APN type, so when adding, the multi-choice dialog opens with nothing
        // ticked.
        for (int i = 0; i < apnType.size(); i++) {
            apnSelectIndex.add(false);
        }
    }

    private void InitData() {
        // "intent" == 0 means editing an existing APN, otherwise a new one is added
        currentEntry = getIntent().getExtras().getInt("intent", 1);
        if (currentEntry == 0) {
            getActionBar().setTitle(
                    getResources().getString(R.string.setting_rtk_net_config_accept_point) + " - " + getResources().getString(R.string.apn_modify)
            );
            // A "select" of -1 falls back to the first APN in the list from getAvailableAPNList.
            int index = getIntent().getExtras().getInt("select", 0);
            if (index == -1) {
                index = 0;
            }
            currentApnNode = ApnUtils.getAvailableAPNList(getApplicationContext()).get(index);
            editTexts[0].setText(currentApnNode.name);
            editTexts[1].setText(currentApnNode.apn_name);
            editTexts[2].setText(currentApnNode.apn_type);
            editTexts[3].setText(currentApnNode.apn_proxy);
            editTexts[4].setText(currentApnNode.apn_port);
            editTexts[5].setText(currentApnNode.apn_user);
            editTexts[6].setText(currentApnNode.apn_password);
            editTexts[7].setText(currentApnNode.apn_service);
            editTexts[8].setText(currentApnNode.apn_mmsc);
            editTexts[9].setText(currentApnNode.apn_mmsproxy);
            editTexts[10].setText(currentApnNode.apn_mmsport);
            editTexts[11].setText(currentApnNode.apn_mcc);
            editTexts[12].setText(currentApnNode.apn_mnc);
            try {
                // authtype is stored as a number that indexes authType, so "1" shows "PAP". An
                // empty value shows the hint, and a non-numeric or out-of-range value throws and
                // is caught, which also shows the hint.
                editTexts[13].setText(currentApnNode.authtype.isEmpty() ? getResources().getString(R.string.apn_hint) : authType.get(Integer.valueOf(currentApnNode.authtype)));
            } catch (Exception e) {
                e.printStackTrace();
                editTexts[13].setText(getResources().getString(R.string.apn_hint));
            }
            editTexts[14].setText(currentApnNode.protocol);
            editTexts[15].setText(currentApnNode.roaming_protocol);
        } else {
            getActionBar().setTitle(
                    getResources().getString(R.string.setting_rtk_net_config_accept_point) + " - " + getResources().getString(R.string.apn_add)
            );
        }
        if (currentApnNode != null) {
            int i;
            try {
                // The same stored number becomes the dialog's preselection. If it cannot be
                // parsed, the index is -1 and saving writes authtype back as "".
                authtypeIndex = Integer.parseInt(currentApnNode.authtype);
            } catch (Exception e) {
                authtypeIndex = -1;
                e.printStackTrace();
            }
            // Each comma-separated type is matched exactly, case included, against apnType, so
            // "default,supl" ticks entries 0 and 2. Unknown types tick nothing but stay in the
            // type field, which is saved as it reads.
            String[] apn_types = currentApnNode.apn_type.split(",");
            for (String apn_type : apn_types) {
                for (i = 0; i < apnType.size(); i++) {
                    try {
                        if (apnType.get(i).compareTo(apn_type) == 0) {
                            apnSelectIndex.set(i, true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        apnSelectIndex.set(i, false);
                    }
                }
            }
            // stored protocol values, in the same order as protocolType
            String[] protocols = new String[]{"IP", "IPV6", "IPV4V6"};
            // A stored "IP" gives index 0 and shows "IPV4". If nothing matches, the raw value set
            // above stays visible while the index stays 0, so saving writes "IP". A null stored
            // value throws inside compareTo, and the catch also leaves 0.
            for (i = 0; i < protocols.length; i++) {
                try {
                    if (protocols[i].compareTo(currentApnNode.protocol) == 0) {
                        protocalIndex = i;
                        editTexts[14].setText(protocolType.get(protocalIndex));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    protocalIndex = 0;
                }
            }

            // Same mapping for the roaming protocol, filling field 15.
            for (i = 0; i < protocols.length; i++) {
                try {
                    if (protocols[i].compareTo(currentApnNode.roaming_protocol) == 0) {
                        roaming_protocalIndex = i;
                        editTexts[15].setText(protocolType.get(roaming_protocalIndex));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    roaming_protocalIndex = 0;
                }
            }

        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_left_n100_0, R.anim.push_left_0_100);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Request id 0 marks the multi-choice type dialog, which starts from the current
            // flags; its result arrives in onCustomDialogSelectedListener.
            case R.id.imgApnType:
                SelectMultipleTemplateDialog.newInstance(getString(R.string.apn_type), apnType, apnSelectIndex, 0, true).show(getSupportFragmentManager(), "mulDialog");
                break;
            case R.id.imgAuthType:
                // Ids 2, 3 and 4 say which field a single choice belongs to. The current index is
                // the preselection (-1 when no auth type is chosen), and both protocol dialogs
                // share protocolType.
                SelectTemplateDialog.newInstance("", authType, authtypeIndex, 2).show(getSupportFragmentManager(), "dialog");
                break;
            case R.id.imgProtocol:
                SelectTemplateDialog.newInstance("", protocolType, protocalIndex, 3).show(getSupportFragmentManager(), "dialog");
                break;
            case R.id.imgRoamingProtocol:
                SelectTemplateDialog.newInstance("", protocolType, roaming_protocalIndex, 4).show(getSupportFragmentManager(), "dialog");
                break;
        }
    }

    @Override
    public void onCustomDialogSingleSelectedListener(int requestId, int index, ArrayList<String> results) {
        // requestId matches the ids given in onClick, and index reads the text from the list the
        // dialog hands back.
        switch (requestId) {
            case 2:
                authtypeIndex = index;
                editTexts[13].setText(results.get(authtypeIndex));
                return;
            case 3:
                protocalIndex = index;
                editTexts[14].setText(results.get(protocalIndex));
                return;
            case 4:
                roaming_protocalIndex = index;
                editTexts[15].setText(results.get(roaming_protocalIndex));
                return;
            default:
                return;
        }
    }

    @Override
    public void onCustomDialogSelectedListener(int requestId, ArrayList<Boolean> selectedSet, ArrayList<String> results) {
        if (requestId == 0) {
            // The dialog's flag list replaces this one, so the next dialog opens with this
            // selection.
            apnSelectIndex = selectedSet;
            StringBuffer sb = new StringBuffer();
            int i = 0;
            // Joins the names of ticked entries: flags for default and mms give "default,mms," and
            // the final comma is cut. If nothing is ticked, the buffer stays empty, nothing ends
            // with a comma, and the type field keeps its old text.
            for (Boolean status : selectedSet) {
                if (status) {
                    sb.append(results.get(i));
                    sb.append(",");
                }
                i++;
            }
            if (sb.toString().endsWith(",")) {
                String value = sb.toString();
                editTexts[2].setText(value.substring(0, value.length() - 1));
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getResources().getString(R.string.DialogTip));
            builder.setMessage(getResources().getString(R.string.save_tips));
            builder.setPositiveButton(getResources().getString(R.string.global_sure), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Only name and APN are required. If either is blank, a toast is shown and the
                    // page stays open while the dialog closes.
                    if (editTexts[0].getText().toString().trim().isEmpty() || editTexts[1].getText().toString().trim().isEmpty()) {
                        Toast.makeText(getApplicationContext(), getString(R.string.apn_error_tips), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    saveAPN();
                    finish();
                }
            });
            // Cancel leaves the page without saving.
            builder.setNegativeButton(getResources().getString(R.string.global_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    finish();
                }
            });
            builder.show();
        }
        // Returns false for every item, home included, without calling the superclass.
        return false;

    }

    private void saveAPN() {
        ApnUtils.ApnNode apnNode;
        // When editing, the loaded node itself is overwritten field by field before updateAPN
        // receives it.
        if (currentEntry == 1) {
            apnNode = new ApnUtils.ApnNode();
        } else {
            apnNode = currentApnNode;
        }
        apnNode.name = editTexts[0].getText().toString();
        apnNode.apn_name = editTexts[1].getText().toString();
        apnNode.apn_type = editTexts[2].getText().toString();
        apnNode.apn_proxy = editTexts[3].getText().toString();
        apnNode.apn_port = editTexts[4].getText().toString();
        apnNode.apn_user = editTexts[5].getText().toString();
        apnNode.apn_password = editTexts[6].getText().toString();
        apnNode.apn_service = editTexts[7].getText().toString();
        apnNode.apn_mmsc = editTexts[8].getText().toString();
        apnNode.apn_mmsproxy = editTexts[9].getText().toString();
        apnNode.apn_mmsport = editTexts[10].getText().toString();
        apnNode.apn_mcc = editTexts[11].getText().toString();
        apnNode.apn_mnc = editTexts[12].getText().toString();
        // -1 becomes "", and any other index becomes its decimal text, the same form InitData
        // parses.
        apnNode.authtype = authtypeIndex == -1 ? "" : String.valueOf(authtypeIndex);

        // Reverse of InitData's mapping: 0 gives "IP", 1 gives "IPV6", and anything else gives
        // "IPV4V6".
        if (0 == protocalIndex)
            apnNode.protocol = "IP";
        else if (1 == protocalIndex)
            apnNode.protocol = "IPV6";
        else
            apnNode.protocol = "IPV4V6";

        if (0 == roaming_protocalIndex)
            apnNode.roaming_protocol = "IP";
        else if (1 == roaming_protocalIndex)
            apnNode.roaming_protocol = "IPV6";
        else
            apnNode.roaming_protocol = "IPV4V6";

        if (currentEntry == 1) {
            // A new APN is inserted with addAPN, and what it returns goes straight to SetAPN;
            // edits go through updateAPN instead.
            ApnUtils.SetAPN(this, ApnUtils.addAPN(this, apnNode));
        } else {
            ApnUtils.updateAPN(this, apnNode);
        }
    }
}
