/*
 * Sends one online registration request over TCP and reports the outcome through
 * RegisterCodeListener callbacks. Callers register the listener and call SetMachineParameter
 * before OnlineRegister, because the request is built from the machine ID, function number,
 * product ID and signature stored there. OnlineRegister connects on a new thread; once connected,
 * a second thread reads replies while the encoded request is written through TaskExecutor. The
 * socket, its streams and the request code are fields shared by these threads. Callback code 1
 * marks a failed connect, 0 a returned value, 3 an authorization message, NoCode or the end, and
 * 10 a raw reply.
 */
package com.garnovex.register;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garnovex.prase.Decrypt2013;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Locale;

public class OnlineRegisterCode {

    /**
     * When true, each decoded reply is written to the log.
     */
    public boolean  showLog;
    private RegisterCodeListener mRegisterCodeListener = null;
    private String mstrMachineID = "";
    private int mnFunction = 0;
    private String mstrProductID = "";
    private Socket msocketClient = null;
    private InputStream mInputStream;
    private OutputStream mOutputStream;
    /**
     * Request code of the current call, read by the receive thread to choose callbacks; the
     * branches test 0000, 0098 and 0099.
     */
    private String code = "";

    /**
     * Empty for language code 0, "C-" plus the product ID for 1, and "E-" plus the product ID for
     * any other code.
     */
    private String oplSignature = "";

    public  void  RegRegisterCodeListener(RegisterCodeListener  registerCodeListener){
        this.mRegisterCodeListener = registerCodeListener;
    }

    /**
     * A language code of 0 with a non-null context is replaced from the locale: a language ending
     * in "zh" gives 1, so product P gets signature "C-P". Any other locale stays 0, which leaves
     * the signature from an earlier call unchanged.
     */
    public void SetMachineParameter(Context context, String machineID, int nFuntion, String productID, int languageCode){
        mstrMachineID = machineID;
        mnFunction = nFuntion;
        mstrProductID = productID;

        if (context != null && languageCode==0)
        {
            Locale cl = context.getResources().getConfiguration().locale;
            if (cl.getLanguage().endsWith("zh"))
                languageCode = 1;
            else
                languageCode=0;
        }

        switch(languageCode)
        {
        case 0:
            break;
        case 1:
           oplSignature ="C-"+ mstrProductID;
            break;
        default:
           oplSignature ="E-"+ mstrProductID;
            break;
        }
    }

    /**
     * Returns at once; results reach the listener on background threads, not on the caller's
     * thread.
     */
    public  void  OnlineRegister(final  String  code, final String strEdition, final double dB, final double dL, final String strOEM, final String strPastTime){
        Thread ThreadRegisterCode = new Thread(new Runnable() {
            public void run() {
                StartOnlineRegister( code, strEdition, dB, dL, strOEM, strPastTime);
            }
        });
        ThreadRegisterCode.start();
    }

    private void StartOnlineRegister(String code, String strEdition, double dB, double dL, String strOEM, String strPastTime) {
        boolean bCouldConnect = false;
        // Stored before connecting so the receive thread can read the code of this request.
        this.code = code;
        try {
            msocketClient =new Socket();
            // The connect waits at most ten seconds; any failure reports callback 1 with an empty
            // string and sends nothing.
            msocketClient.connect(new InetSocketAddress("code.register.example",2012),10*1000);
            mInputStream = msocketClient.getInputStream();
            mOutputStream = msocketClient.getOutputStream();
            bCouldConnect = true;
        } catch (Exception e) {
            Log.v("错误", "e:"+e);
            e.printStackTrace();
            if( mRegisterCodeListener !=null)
            	mRegisterCodeListener.OnRegisterCodeCallBack(1, "");
        }  

        if (bCouldConnect) {
            if(msocketClient.isConnected())
            {
                // The receive thread is started only after a confirmed connection, before the
                // request is queued for sending.
                new Thread(runReceive).start();
            }

            // The user name field is always sent empty from here.
            String strMsg = getOnlineRegiCode(code, strEdition, dB, dL, strOEM, "", strPastTime);
            SendString(strMsg);
        }
    }

    Runnable runReceive = new Runnable() {
        @Override
        public void run() {
            // Each pass reads once. A handled reply uses continue to read again, while every other
            // path falls through to the break and ends the thread.
            while (true) {
                if(!msocketClient.isConnected())
                {
                    break;
                }
                try {
                    byte[] buffer = new byte[1024];
                    int iResult = 0;
                    if( mInputStream !=null)
                    	iResult =mInputStream.read(buffer);
                        // Only reads of 1 to 1023 bytes are decoded, as GB2312. A read of -1, 0 or
                        // a full 1024 bytes, or a missing stream, goes to the close branch.
                        if (iResult > 0 && iResult < 1024) {
                            String strMsg = new String(buffer, 0, iResult, "GB2312");
                            if(showLog)
                                Log.i("OnlineRegisterCode",strMsg);
                            if( mRegisterCodeListener !=null&&!TextUtils.isEmpty(strMsg))
                            {
                                if(code.equalsIgnoreCase("0099"))
                                {
                                    mRegisterCodeListener.OnRegisterCodeCallBack(10, strMsg);
                                }
                            }

                            // Replies are comma-separated, with field 3 as a status and field 4 as
                            // a pipe-separated list. For example, "a,b,c,OK,x|V" with code 0000
                            // reports callback 0 with "V".
                            String[] pValues = strMsg.split(",");

                            if (pValues.length > 4 && pValues[3].equalsIgnoreCase("OK")) {
                                String[] pSubVlues = pValues[4].split("\\|");

                                if (code.equalsIgnoreCase("0000") || code.equalsIgnoreCase("0098")) {
                                    if(mRegisterCodeListener !=null&& pSubVlues.length>=2)
                                    	mRegisterCodeListener.OnRegisterCodeCallBack(0, pSubVlues[1]);
                                }
                            }
                            else {

                                if( mRegisterCodeListener !=null)
                                {
                                	if( pValues.length>4 )
                                	{
                                		 String[] pSubVlues = pValues[4].split("\\|");
                                		 
                                		 // With code 0098 and status AUTHORIZATION, the non-empty
                                		 // sub-fields 3 to 5 are joined with newlines into
                                		 // callback 3; other statuses with 0098 report nothing.
                                		 // Code 0000 with a non-OK status reports "NoCode".
                                		 if(pValues.length>4 &&code.equalsIgnoreCase("0098") )
                                		 {
                                			 if(pValues[3].equalsIgnoreCase("AUTHORIZATION") )
                                			 {
                                				 String  strResultInfo = "";
                                				 if( pSubVlues.length>3&&!TextUtils.isEmpty(pSubVlues[3]))
                                				 {
                                					 strResultInfo = strResultInfo+pSubVlues[3]+"\n";
                                				 }

                                				 if( pSubVlues.length>4&&!TextUtils.isEmpty(pSubVlues[4]))
                                				 {
                                					 strResultInfo = strResultInfo+pSubVlues[4]+"\n";
                                				 }
                                				 
                                				 if( pSubVlues.length>5 && !TextUtils.isEmpty(pSubVlues[5]))
                                				 {
                                					 strResultInfo = strResultInfo+pSubVlues[5]+"\n";
                                				 }
                                				 
                                				 
                                				 mRegisterCodeListener.OnRegisterCodeCallBack(3, strResultInfo);
                                			 }
                                		 }
                                		 else if( code.equalsIgnoreCase("0000")  )
                                		 {
                                			 mRegisterCodeListener.OnRegisterCodeCallBack(3, "NoCode");
                                		 }
                                	}
                                }
                            }
                            // keep reading further messages
                            continue;
                        }
                        else {
                            // Closes the socket and its streams and nulls the stream fields, then
                            // reports callback 3 with an empty string to mark the end.
                            if (!msocketClient.isClosed()) {
                                msocketClient.close();
                                if( mInputStream !=null)
                                {
                                	mInputStream.close();
                                	mInputStream = null;
                                }
                                
                                if( mOutputStream !=null)
                                {
                                	mOutputStream.close();
                                	mOutputStream = null;
                                }
                            }
                            if( mRegisterCodeListener !=null)
                            	mRegisterCodeListener.OnRegisterCodeCallBack(3,"");
                        }

                } catch (IOException e) {
                    e.printStackTrace();
                    // A read error releases the connection through Close and reports the same
                    // empty callback 3 before the loop exits.
                    Close();

                    if (mRegisterCodeListener != null)
                        mRegisterCodeListener.OnRegisterCodeCallBack(3, "");
                }
                break;
            }
        }
    };

    /**
     * Bytes use the platform default charset. The write runs on TaskExecutor, is skipped once the
     * socket is closed, and errors are only logged.
     */
    private void SendString(final String str) {
        if (msocketClient != null) {
            final byte[] buffer = str.getBytes();
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!msocketClient.isClosed()) {
                            mOutputStream.write(buffer);
                            mOutputStream.flush();
                        }
                    } catch (Exception e) {
                        Log.i("Show", e.toString());
                        e.printStackTrace();
                    }
                }

            });
        }
    }

    /**
     * Each stream field is set to null after closing, so the receive loop's null check treats the
     * stream as gone.
     */
    private void Close() {
        if (msocketClient != null) {
            if (!msocketClient.isClosed()) {
                try {
                    msocketClient.close();
                    if( mInputStream !=null)
                    {
                    	mInputStream.close();
                    	mInputStream = null;
                    }
                   
                    if( mOutputStream !=null)
                    {
                    	mOutputStream.close();
                    	mOutputStream = null;
                    }
                   
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Builds the plain request as pipe-separated fields, encodes it with Decrypt2013 into a
     * zero-terminated buffer, wraps it after a "#sic" header and appends a checksum.
     */
    private String getOnlineRegiCode(String CodeGrade, String strEdition, double dB, double dL, String strOEM, String strUserName,String strPastTime ) {
        // The function number is appended as two digits, so machine "M1" with function 3 gives
        // "M103"; a negative function number uses the machine ID alone.
        String strUniquePlatIDNew = String.format(Locale.ENGLISH, "%s%02d", mstrMachineID, mnFunction);
        if(mnFunction<0)
            strUniquePlatIDNew = mstrMachineID;

        // dL is written before dB, each with eight decimals, followed by the product ID, a literal
        // 0, the signature, the user name, the past time and the request code.
        String strMsg = String.format(Locale.ENGLISH, "%s|%s|%.8f|%.8f|%s|%s|%d|%s|%s|%s|%s|%s|%s|||||",
                strUniquePlatIDNew, strEdition, dL, dB, strOEM, mstrProductID, 0, oplSignature, strUserName, strPastTime,CodeGrade, "",
                "");

        byte[] buffer = new byte[512];
        Decrypt2013 dect = new Decrypt2013();
        dect.EncodeBase64MSG(strMsg, strMsg.length(), buffer);

        int iLenth = 0;
        // The length is the count of bytes before the first zero, so the encoded text must end
        // with a zero inside the 512-byte buffer.
        while (buffer[iLenth] != 0) {
            iLenth++;
        }

        String strMsgCode = new String(buffer, 0, iLenth);

        String strSqMsg = String.format("#sic,,online.regi,%s", strMsgCode);

        // XOR checksum over the message, skipping the leading '#'
        byte bCKSum = strSqMsg.getBytes()[1];
        for (int i = 2; i < strSqMsg.getBytes().length; i++) {
            bCKSum = (byte) (bCKSum ^ strSqMsg.getBytes()[i]);
        }

        // The checksum is printed as two uppercase hex digits after '*', and the line ends with CR
        // LF.
        strSqMsg = strSqMsg + String.format("*%02X\r\n", bCKSum);
        return strSqMsg;
    }
    
}
