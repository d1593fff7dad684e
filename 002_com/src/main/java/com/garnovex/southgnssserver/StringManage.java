/*
 * Translates fixed status keywords into localized resource strings and remembers each translation
 * so the localized text can later be mapped back to its keyword. A single shared instance, created
 * on the first GetInstance call with that call's context, holds this reverse map. GetLocalLanguage
 * fills the map and GetPrimalString reads it, so a reverse lookup only works for text that was
 * translated earlier. Static helpers decode hex to text, build NFC text records, show a
 * registration prompt and remove duplicates from a list.
 */
package com.garnovex.southgnssserver;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.nfc.NdefRecord;

import com.garnovex.user.UserPageManageRegisterActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class StringManage {

    /**
     * Maps localized text back to the keyword that produced it. When two keywords yield the same
     * text, the first one seen wins.
     */
    private Map<String, String> mStrings = null;

    private static StringManage mStringManage = null;
    /**
     * The context from the first call is kept for the life of the process; later arguments are
     * ignored.
     */
    public static StringManage GetInstance( Context context ) {
        if ( mStringManage == null ) {
            mStringManage = new StringManage( );
            mStringManage.mStrings = new HashMap<String, String>();
            mStringManage.mContext = context;
        }
        return mStringManage;
    }

    Context mContext = null;
    /**
     * After clearing, GetPrimalString returns its argument unchanged until GetLocalLanguage
     * records translations again.
     */
    public void Clear() {
        mStrings.clear();
    }

    /**
     * Matching is case-insensitive, and any text not listed is returned as is and recorded as
     * mapping to itself. Because the map keeps the first entry, calling with "rover" and then
     * "ROVER" leaves GetPrimalString returning "rover". ST_RTK_FIX and ST_RTX_FIX share one
     * resource, so only whichever came first is recovered. Without a context nothing is translated
     * or recorded.
     */
    public String GetLocalLanguage( String text ) {
        if ( mContext == null )
            return text;
        String _text = "";
        if( text.compareToIgnoreCase("STATIC") == 0 ) {
            _text = mContext.getString(R.string.work_mode_static);
        } else if( text.compareToIgnoreCase("BASE") == 0 ) {
            _text = mContext.getString(R.string.work_mode_base);
        } else if( text.compareToIgnoreCase("ROVER") == 0 ) {
            _text = mContext.getString(R.string.work_mode_rover);
        } else if( text.compareToIgnoreCase("CELLULAR_NET") == 0 ) {
            _text = mContext.getString(R.string.data_link_cellularnet);
        } else if( text.compareToIgnoreCase("UHF") == 0 ) {
            _text = mContext.getString(R.string.data_link_uhf);
        } else if( text.compareToIgnoreCase("EXT") == 0 ) {
            _text = mContext.getString(R.string.data_link_ext);
        } else if( text.compareToIgnoreCase("BLUETOOTH") == 0 ) {
            _text = mContext.getString(R.string.data_link_bluetooth);
        } else if( text.compareToIgnoreCase("SLINK") == 0 ) {
            _text = mContext.getString(R.string.SLINK);
        } else if( text.compareToIgnoreCase("WIFI") == 0 ) {
            _text = mContext.getString(R.string.data_link_wifi);
        } else if( text.compareToIgnoreCase("DUAL") == 0 ) {
            _text = mContext.getString(R.string.data_link_dual);
        } else if( text.compareToIgnoreCase("NO_DATALINK") == 0 ) {
            _text = mContext.getString(R.string.data_link_null);
        } else if( text.compareToIgnoreCase("ST_INVALID_FIX") == 0 ) {
            _text = mContext.getString(R.string.ST_INVALID_FIX);
        } else if( text.compareToIgnoreCase("ST_GPS_FIX") == 0 ) {
            _text = mContext.getString(R.string.ST_GPS_FIX);
        } else if( text.compareToIgnoreCase("ST_DGPS_FIX") == 0 ) {
            _text = mContext.getString(R.string.ST_DGPS_FIX);
        } else if( text.compareToIgnoreCase("ST_FRTK_FIX") == 0 ) {
            _text = mContext.getString(R.string.ST_FRTK_FIX);
        } else if( text.compareToIgnoreCase("ST_RTK_FIX") == 0 || text.compareToIgnoreCase("ST_RTX_FIX") == 0 ) {
            _text = mContext.getString(R.string.ST_RTK_FIX);
        } else if( text.compareToIgnoreCase("BEACON") == 0 ) {
            _text = mContext.getString(R.string.BEACON);
        } else if( text.compareToIgnoreCase("ST_FIXEDPOS_FIX") == 0 ) {
            _text = mContext.getString(R.string.ST_FIXEDPOS_FIX);
        } else if( text.compareToIgnoreCase("DISCONNECTION") == 0 ) {
            _text = mContext.getString(R.string.DISCONNECTION);
        } else if( text.compareToIgnoreCase("CONNECTING") == 0 ) {
            _text = mContext.getString(R.string.CONNECTING);
        } else if( text.compareToIgnoreCase("CONNECT_SUCCED") == 0 ) {
            _text = mContext.getString(R.string.CONNECT_SUCCED);
        } else if( text.compareToIgnoreCase("CONNECT_FAILD") == 0 ) {
            _text = mContext.getString(R.string.CONNECT_FAILD);
        } else if( text.compareToIgnoreCase("LOGIN_SUCCED") == 0 ) {
            _text = mContext.getString(R.string.LOGIN_SUCCED);
        } else if( text.compareToIgnoreCase("LOGIN_FAILD") == 0 ) {
            _text = mContext.getString(R.string.LOGIN_FAILD);
        } else if( text.compareToIgnoreCase("VALIDATE_FAILD") == 0 ) {
            _text = mContext.getString(R.string.VALIDATE_FAILD);
        } else if( text.compareToIgnoreCase("MOUNTPOINT_INEXISTENT") == 0 ) {
            _text = mContext.getString(R.string.MOUNTPOINT_INEXISTENT);
        } else if( text.compareToIgnoreCase("MOUNTPOINT_EXIST") == 0 ) {
            _text = mContext.getString(R.string.MOUNTPOINT_EXIST);
        } else if( text.compareToIgnoreCase("REGISTER_OVER_TIME") == 0 ) {
            _text = mContext.getString(R.string.RegisterDialogOverTime);
        } else
            _text = text;


        //添加到数据列表中
        if( !mStrings.containsKey( _text ) )
            mStrings.put( _text, text );

        return _text;
    }

    /**
     * Returns the recorded keyword for localized text, or the argument itself when
     * GetLocalLanguage never produced it.
     */
    public String GetPrimalString( String text ) {

        if ( mContext == null )
            return text;

        //包含文字直接使用
        if ( mStrings.containsKey( text ) ) {
            return mStrings.get( text );
        } else {
            return text;
        }
    }

    private static String hexString = "0123456789ABCDEF";

    /**
     * Needs exactly 30 characters, two per byte, giving 15 bytes; any other length returns null.
     * Each pair becomes high nibble then low nibble, so "4A" gives 0x4A. The bytes are turned into
     * a String with the platform default charset.
     */
    public static String decode(String bytes) {
        if( bytes.length()!= 30 )
            return null;

        ByteArrayOutputStream baos = new ByteArrayOutputStream(
                bytes.length() / 2);
        // 将每2位16进制整数组装成一个字节
        for (int i = 0; i < bytes.length(); i += 2)
            baos.write((hexString.indexOf(bytes.charAt(i)) << 4 | hexString
                    .indexOf(bytes.charAt(i + 1))));
        return new String(baos.toByteArray());
    }



    /**
     * Builds the payload of an NDEF Text record: a status byte, the language code in ASCII, then
     * the text. The status byte has bit 7 set for UTF-16 and the language-code length in its low
     * bits, so English in UTF-8 gives status 0x02 followed by 'e' and 'n'. Java's UTF-16 encoder
     * writes a byte-order mark before the text.
     */
    public static android.nfc.NdefRecord newTextRecord( String text, Locale locale, boolean encodeInUtf8 ) {
        byte[] langBytes = locale.getLanguage( ).getBytes( Charset.forName( "US-ASCII" ) );

        Charset utfEncoding = encodeInUtf8 ? Charset.forName( "UTF-8" ) : Charset.forName( "UTF-16" );
        byte[] textBytes = text.getBytes( utfEncoding );

        int utfBit = encodeInUtf8 ? 0 : ( 1 << 7 );
        char status = (char) ( utfBit + langBytes.length );

        byte[] data = new byte[1 + langBytes.length + textBytes.length];
        data[0] = (byte) status;
        System.arraycopy( langBytes, 0, data, 1, langBytes.length );
        System.arraycopy( textBytes, 0, data, 1 + langBytes.length, textBytes.length );

        return new android.nfc.NdefRecord( android.nfc.NdefRecord.TNF_WELL_KNOWN,
                android.nfc.NdefRecord.RTD_TEXT, new byte[0], data );
    }

    /**
     * Must be called where a dialog can be shown. The confirm button opens the registration screen
     * with a slide-left transition, and the cancel button only closes the dialog.
     */
    public static void RegisterPrompt( final Activity activity, final String message ) {
        AlertDialog.Builder builder = new AlertDialog.Builder( activity );
        builder.setTitle(activity.getResources().getString( R.string.RegisterDialogTip) );
        builder.setMessage( message );
        builder.setPositiveButton( activity.getResources().getString( R.string.RegisterDialogTipSure), new DialogInterface.OnClickListener() {
            //设置肯定按钮
            public void onClick( DialogInterface dialog, int which ) {
                Intent intent = new Intent( activity, UserPageManageRegisterActivity.class);
                activity.startActivity( intent );
                activity.overridePendingTransition( R.anim.push_left_100_0, R.anim.push_left_0_n100 );
            }
        } );
        builder.setNegativeButton(activity.getResources().getString( R.string.RegisterDialogTipCancel), new DialogInterface.OnClickListener() {
            //设置否定按钮
            public void onClick( DialogInterface dialog, int which ) {
            }
        } );
        builder.show();
    }

    /**
     * Keeps the first occurrence of each element, judged by equals and hashCode, and returns a new
     * list, leaving the input untouched. For example, [3, 1, 3, 2, 1] becomes [3, 1, 2].
     */
    public static ArrayList removeDuplicateWithOrder( ArrayList list ) {
        Set set = new HashSet<>();
        List newList = new ArrayList<>();
        Iterator iterator = list.iterator();
        while( iterator.hasNext() ) {
            Object element = iterator.next();
            if( set.add( element ) )
                newList.add( element );
        }
        return (ArrayList) newList;
    }
}
