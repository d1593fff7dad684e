/*
 * Lets the user enter a WMS capabilities URL, load its layers on a worker thread, tick layers, and
 * hand the ticked ones to a listener. The fetch button starts one background load at a time. That
 * load refills the shared layerInfos set and reads baseUrl and version from the URL, then posts
 * back to the UI thread to rebuild the adapter from a snapshot of the set. Each row's check box
 * writes into its LayerInfo.selected flag. The OK button collects the flagged entries from the
 * current adapter and passes them, with baseUrl and version, to the listener, which comes from
 * setListener or from an attached activity that implements the callback.
 */
package com.garnovex.layer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnovex.basicsouthgnssactivity.R;
import com.garnovex.customwidget.CustomAlertDialog2;

import gov.nasa.worldwind.b.a.e;
import gov.nasa.worldwind.b.a.j;

import java.net.URI;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class LayerPageAddSelectedWMSDialog extends DialogFragment
{
    /**
     * Receives the base URL, the parsed version and the ticked layers when OK is pressed; the list
     * is empty if nothing was ticked.
     */
    public interface WmsSelectionListener {
        public void onWmsLayersSelected(String baseUrl, String version, ArrayList<LayerInfo> layerInfos);
    }

    /**
     * One selectable row: a layer, optionally paired with one style, plus its ticked state;
     * getDisplayName and getLayerNames, used for sorting, display and parceling, go through params
     * with the World Wind avkey strings.
     */
    public static class LayerInfo implements Parcelable
    {
        public String displayName;
        public String layerName;
        public gov.nasa.worldwind.b.a.b wmsLayer;
        public gov.nasa.worldwind.a.b params = new gov.nasa.worldwind.a.b();
        /**
         * Written by the row's check box listener and read by the OK handler.
         */
        public boolean selected = false;

        public LayerInfo() {

        }

        /**
         * Reads in the same order writeToParcel writes: display name, layer names, selected flag.
         * Restored values go into displayName and layerName, and are also stored in params.
         */
        protected LayerInfo(Parcel in) {
            displayName = in.readString();
            layerName = in.readString();
            params.a("gov.nasa.worldwind.avkey.DisplayName", displayName);
            params.a("gov.nasa.worldwind.avkey.LayerNames", layerName);
            selected = in.readByte() != 0;
        }

        public String getDisplayName() {
            return params.d("gov.nasa.worldwind.avkey.DisplayName");
        }

        public String getLayerNames() {
            return params.d("gov.nasa.worldwind.avkey.LayerNames");
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Only the two names and the flag are written; wmsLayer and the style and abstract
            // values are not, so an entry rebuilt from a parcel has a null wmsLayer.
            dest.writeString(params.d("gov.nasa.worldwind.avkey.DisplayName"));
            dest.writeString(params.d("gov.nasa.worldwind.avkey.LayerNames"));
            dest.writeByte((byte) (selected ? 1 : 0));
        }

        public static final Parcelable.Creator<LayerInfo> CREATOR = new Creator<LayerInfo>()
        {
            public LayerInfo createFromParcel(Parcel in) {
                return new LayerInfo(in);
            }

            @Override
            public LayerInfo[] newArray(int size) {
                return new LayerInfo[size];
            }
        };
    }

    /**
     * Replaced on every refresh; the OK handler reads this adapter's array, not layerInfos.
     */
    LayerInfoAdapter layerAdapter = null;
    /**
     * Non-null while a load runs; the fetch button starts a new load only when it is null, and the
     * worker resets it when done.
     */
    private Thread loadThread;
    private ListView layerListView;

    private WmsSelectionListener listener;
    private String baseUrl;
    /**
     * Both stay null until a load reaches the URL parsing step in loadCapabilities.
     */
    private String version;

    /**
     * Ordered by the getLayerNames strings; TreeSet treats entries that compare equal as
     * duplicates and keeps only the first one added, so entries with matching names strings give a
     * single row.
     */
    protected final TreeSet<LayerInfo> layerInfos = new TreeSet<LayerInfo>(new Comparator() {
        public int compareLayers(LayerInfo layerInfo1, LayerInfo layerInfo2) {

            return layerInfo1.getLayerNames().compareTo(layerInfo2.getLayerNames());
        }

        @Override
        public int compare(Object lhs, Object rhs) {
            return compareLayers((LayerInfo)lhs, (LayerInfo)rhs);
        }
    });

    public static LayerPageAddSelectedWMSDialog newInstance(String wmsUrl)
    {
        LayerPageAddSelectedWMSDialog frag = new LayerPageAddSelectedWMSDialog();
        // A null URL leaves the fragment without arguments, and onCreateDialog then fills the URL
        // field with an empty string.
        if(wmsUrl != null) {
            Bundle args = new Bundle();
            args.putString("WMSURL_KEY", wmsUrl);
            frag.setArguments(args);
        }
        return frag;
    }

    /**
     * Caches the row's check box in the row view's tag so a recycled row skips findViewById.
     */
    class WmsItemHolder{
        CheckBox checkBox;
    }

    private class LayerInfoAdapter extends BaseAdapter {
        private LayerInfo[] layers;
        private final LayoutInflater inflater;

        public LayerInfoAdapter(Activity context, LayerInfo[] layerInfos) {
            layers = layerInfos;
            inflater = (LayoutInflater)context.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        }

        public LayerInfo[] getLayers() {
            return layers;
        }

        @Override
        public int getCount() {
            return layers.length;
        }

        @Override
        public Object getItem(int position) {
            return layers[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            WmsItemHolder holder = null;
            final LayerInfo info = layers[position];

            View rowView = null;
            if(convertView == null){
                rowView = inflater.inflate(R.layout.layout_layer_wms_item, null);
                holder = new WmsItemHolder();
                holder.checkBox = (CheckBox)rowView.findViewById(R.id.checkBoxVisible);
                rowView.setTag(holder);
            }else{
                rowView = convertView;
                holder = (WmsItemHolder)rowView.getTag();
            }

            holder.checkBox.setText(info.getLayerNames());
            // A fresh listener bound to this row's info is attached before setChecked, so the
            // change that setChecked fires on a recycled view writes the same value back into this
            // info and never into the LayerInfo the view showed before.
            holder.checkBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    info.selected = buttonView.isChecked();
                }
            });

            holder.checkBox.setChecked(info.selected);

            return rowView;
        }
    }

    private void refreshList(Context context)
    {
        // Snapshot of the set in sorted order; the context argument is not used, and the
        // fragment's activity supplies the inflater.
        layerAdapter = new LayerInfoAdapter(this.getActivity(), layerInfos.toArray(new LayerInfo[layerInfos.size()]));
        layerListView.setAdapter(layerAdapter);
        layerAdapter.notifyDataSetChanged();
    }

    private void loadCapabilities(String wmsUrl) {

        try
        {
            // Cleared first so entries from an earlier URL never mix with the new ones; if a later
            // step throws, the set keeps whatever was added before the failure.
            layerInfos.clear();
            gov.nasa.worldwind.b.a.b caps = gov.nasa.worldwind.b.a.b.a(new URI(wmsUrl.trim()));
            caps.b();

            // A null layer list ends the load before the URL is parsed, so baseUrl and version
            // keep their earlier values.
            List<e> layers = caps.g();
            if (layers == null)
                return;

            for (e layer : layers)
            {
                Set<j> styles = layer.s();
                // A layer with no styles gives one entry without a style; otherwise one entry per
                // style is created and offered to the set.
                if(styles == null || styles.size() == 0)
                {
                    LayerInfo layerInfo = createLayerInfo(caps, layer, null);
                    layerInfos.add(layerInfo);
                }
                else
                {
                    for(j style : styles) {
                        LayerInfo layerInfo = createLayerInfo(caps, layer, style);
                        layerInfos.add(layerInfo);
                    }
                }
            }

            // Try to parse the base url and wms version from the url.
            String[] subStrings = wmsUrl.split("\\?");
            // baseUrl is the part before the first '?'. Needs exactly one '?' to read the version,
            // otherwise version keeps its previous value.
            // Example: "wms?service=WMS&VERSION=1.3.0" gives baseUrl "wms" and version "1.3.0".
            // The key matches in any case, and the value keeps its own.
            baseUrl = subStrings[0];
            if(subStrings.length != 2)
                return;

            subStrings = subStrings[1].split("&");
            for(String s : subStrings)
            {
                if(s.toLowerCase().startsWith("version="))
                {
                    subStrings = s.split("=");
                    version = subStrings[1];
                    break;
                }
            }
        }
        catch (Throwable e)
        {
            // Any Throwable, including URISyntaxException from a malformed URL, is printed and
            // swallowed; the worker still posts the refresh, so the list shows what the set holds.
            e.printStackTrace();
        }
    }

    protected LayerInfo createLayerInfo(final gov.nasa.worldwind.b.a.b caps, e layer, j style)
    {
        LayerInfo layerInfo = new LayerInfo();
        layerInfo.wmsLayer = caps;
        // A new params object replaces the one LayerInfo starts with, so every value set below
        // belongs to this entry alone.
        layerInfo.params = new gov.nasa.worldwind.a.b();
        layerInfo.params.a("gov.nasa.worldwind.avkey.LayerNames", layer.x());

        if (style != null)
        {
            layerInfo.params.a("gov.nasa.worldwind.avkey.StyleNames", style.a());
        }
        String layerAbstract = layer.u();
        if (!gov.nasa.worldwind.util.b.a((Object)layerAbstract))
            layerInfo.params.a("gov.nasa.worldwind.avkey.LayerAbstract", layerAbstract);

        // Set last because buildTitle reads the LayerNames and StyleNames values stored above.
        layerInfo.params.a("gov.nasa.worldwind.avkey.DisplayName", buildTitle(caps, layerInfo));

        return layerInfo;
    }

    /**
     * Builds the display name from comma-separated layer and style lists, pairing the i-th style
     * with the i-th name and joining the parts with ", ". Each part uses the string from y(), or
     * the raw name when that is null. When b(...) returns a style, " : " is added, followed by the
     * style's b() text or the raw style name. Example: LayerNames "roads" and StyleNames "thin",
     * with y() and the style's b() returning null, give "roads : thin".
     */
    protected static String buildTitle(gov.nasa.worldwind.b.a.b caps, LayerInfo layerInfo)
    {
        String nameString = layerInfo.params.d("gov.nasa.worldwind.avkey.LayerNames");
        String styleString = layerInfo.params.d("gov.nasa.worldwind.avkey.StyleNames");

        String[] names = nameString.split(",");
        String[] styles = null;
        if (styleString != null)
            styles = styleString.split(",");

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < names.length; i++)
        {
            if (sb.length() > 0)
                sb.append(", ");

            e layer = caps.c(names[i]);
            String title = layer.y();
            if (title == null)
                title = names[i];
            sb.append(title);

            // A shorter style list leaves later names without a suffix: names "a,b" with styles
            // "s" add a style only to "a".
            if (styles != null && styles.length > i)
            {
                j style = layer.b(styles[i]);
                if (style != null)
                {
                    sb.append(" : ");
                    String name = style.b();
                    if(name  == null)
                        name = styles[i];
                    sb.append(name);
                }
            }
        }

        return sb.toString();
    }

    public void setListener(WmsSelectionListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // An activity that implements the callback replaces any listener given to setListener
        // before the fragment was attached.
        if (activity instanceof  WmsSelectionListener)
            this.listener = (WmsSelectionListener)activity;
    }

    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        Bundle args = getArguments();
        String wmsBaseUrl = "";
        if(args != null)
            wmsBaseUrl =args.getString("WMSURL_KEY");

        CustomAlertDialog2.CustomAlertDialogBuilder builder = new CustomAlertDialog2.CustomAlertDialogBuilder(this.getActivity());

        builder.setTitle(R.string.titleProgramLayerImport);

        final View addDialog = getActivity().getLayoutInflater().inflate(R.layout.layout_layer_manager_dialog_wms_add, null);

        layerListView = addDialog.findViewById(R.id.wms_layerslistview);

        // Built from the set's current contents, which are empty on first creation, so the OK
        // handler always has an adapter to read.
        layerAdapter = new LayerInfoAdapter(getActivity(), layerInfos.toArray(new LayerInfo[layerInfos.size()]));
        layerListView.setAdapter(layerAdapter);

        // show dividers between the children
        final LinearLayout mainLayout = addDialog.findViewById(R.id.main_add_wms_layout);
        mainLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        // Fill in the capabilities url from the arguments
        final EditText urlEdit = (EditText)addDialog.findViewById(R.id.wms_url_et);
        urlEdit.setText(wmsBaseUrl);

        final ImageButton capabilitiesButton = (ImageButton)addDialog.findViewById(R.id.get_capabilities_btn);
        capabilitiesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(urlEdit.getWindowToken(), 0);

                // Read on the UI thread, so the worker receives a plain string instead of touching
                // the EditText.
                final String currentUrl = urlEdit.getText().toString();
                // A tap while a load is running does nothing; the button also stays disabled until
                // the UI-thread callback re-enables it.
                if(loadThread == null)
                {
                    capabilitiesButton.setEnabled(false);
                    loadThread = new Thread(new Runnable() {
                        public void run() {
                            loadCapabilities(currentUrl);
                            // Cleared before posting back, so the next tap can start a new load
                            // even when the activity is gone.
                            loadThread = null;
                            final Activity activity = getActivity();
                            // Without an activity there is nothing to refresh, and the fetch
                            // button stays disabled.
                            if (activity == null)
                                return;
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again because the fragment can detach between the
                                    // post and the moment this runnable executes.
                                    if (getActivity() == null)
                                        return;
                                    refreshList(getActivity());
                                    capabilitiesButton.setEnabled(true);
                                }
                            });
                        }
                    });

                    loadThread.start();
                }
            }
        });

        builder.setView(addDialog);
        builder.setPositiveButton(getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                ArrayList<LayerInfo> selected = new ArrayList<LayerInfo>();
                // Reads the adapter's array, so only entries from the latest refresh count.
                // baseUrl stays null until a URL has been loaded, and version until one with
                // exactly one '?' has been loaded.
                for (LayerInfo layerInfo : layerAdapter.getLayers()) {
                    if (layerInfo.selected) {
                        selected.add(layerInfo);
                    }
                }

                if (listener != null)
                    listener.onWmsLayersSelected(baseUrl, version, selected);
            }
        });

        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        Dialog dialog = builder.create();
        // ADJUST_RESIZE lets the window resize when the soft keyboard appears, so the URL field
        // and list stay reachable.
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );

        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Also drops a listener given through setListener, so a re-attached fragment needs
        // setListener again unless its activity implements the callback.
        this.listener = null;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE );
    }
}
