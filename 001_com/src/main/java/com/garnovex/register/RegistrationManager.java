/*
 * Manages licensing for one device. A lazily created singleton builds a machine ID and a product
 * ID from SDKMethod's serial number, the IMEI or the MAC address, checks registration codes
 * through Decrypt2013, and saves accepted codes to RegConfig.xml. setProductType loads the stored
 * code and passes it to authorize, which decodes a validity date and writes the XML back;
 * compareDate later turns that date into days left. connectAsync sends an encoded, checksummed
 * registration line over TCP to updateAddress, and readTask parses the reply, which may call
 * authorize with a new code. All paths share the same fields without locking, so init, run inside
 * getInstance, must finish before anything else is used.
 */
package com.garnovex.register;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.os.storage.StorageManager;
import android.provider.Settings;
import android.south.SDKMethod;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.garnovex.prase.Decrypt2013;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SyncFailedException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.Date;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class RegistrationManager {
    /**
     * When true, readTask logs each received reply under the "Show" tag.
     */
    public boolean debugMode;
    /**
     * Volatile so the double-checked creation in getInstance publishes a fully initialised object
     * to other threads.
     */
    private static volatile RegistrationManager instance = null;
    /**
     * Last non-empty code given to authorize; saveRegistration falls back to it when no provider
     * number is passed.
     */
    private String authCode = "";
    /**
     * Outcome of the last authorize call: 1 or 2 come from Decrypt2013.DecryptAuthSN and unlock
     * the device, 3 means productId is not 16 characters, 4 means a bad machine ID length or a
     * rejected code, and 6 means the code was accepted but could not be saved.
     */
    private int authResult = 0;
    // 授权时间
    private boolean dateValid = false;
    // 终端授权有效期
    private boolean expired = false;
    // 是否已经授权
    private boolean authorized = false;
    // 软件有效期年
    private int year = 2012;
    // 软件有效期月
    private int month = 1;
    // 软件有效期日
    private int day = 1;
    // 终端ID
    private String machineId = "";
    // 未设置终端类型,默认为-2
    private int productType = -2;
    // 产品型号ID
    private String productId = "0000000000000000";

    /**
     * Kept as "host:port"; connectAndSend splits it on ':' and loadRegCode replaces it with the
     * UpdateAddress stored in RegConfig.xml.
     */
    private String updateAddress = "register.example:2012";
    /**
     * Main directory for RegConfig.xml, set through setConfigDir; saveConfig and loadRegCode use
     * it by default.
     */
    private String configDir = "";
    /**
     * Second config directory on the second storage volume, set by init only for machine IDs
     * containing "NH"; it stays empty otherwise, and every mirror write or read checks it before
     * use.
     */
    private String configPath = "";
    private String backupPath = "";
    /**
     * Fallback machine ID used when the IMEI is missing or yields characters above 'F';
     * loadRegCode treats it like an empty ID and replaces it with the stored MID.
     */
    private static String defaultMachineId = "A91000000000000000";
    /**
     * Starts true and is cleared only after readTask has handled one reply of 1 to 1023 bytes.
     */
    private boolean responsePending = true;
    /**
     * Lets init retry only once after its 5 second wait, so a device that never reports an ID does
     * not recurse forever.
     */
    private boolean firstAttempt = true;
    /**
     * First 16 or 24 bytes decoded by authorize; it is sent back to the server inside each
     * registration line.
     */
    private String authData = "";
    private int msgStatus = 0;
    private SDKMethod sdk;
    private InputStream socketInput;
    private OutputStream socketOutput = null;
    private Context context;
    private Socket socket = null;
    private String messageText = "";
    private String authorizationText = "";
    private String deviceIdentity = "";
    private String deviceDetail = "";
    private boolean connected = false;
    /**
     * Stays -1 until a server reply carries a twelfth '|' field.
     */
    private int serverLimit = -1;
    private String androidId = "";
    private String imsi = "";
    private String extraData = "";

    /**
     * Only the first call with a non-null context creates the instance and runs init inside the
     * lock, so the sleep in init blocks other callers too. Later calls ignore their context, and a
     * null context before creation returns null.
     */
    public static RegistrationManager getInstance(Context c) {
        if (instance == null && c != null)
            synchronized (RegistrationManager.class) {
                if (instance == null) {
                    instance = new RegistrationManager();
                    instance.context = c;
                    instance.init(c);
                }
            }
        return instance;
    }

    /**
     * Runs on its own thread for one connection. It reads chunks of at most 1024 bytes and parses
     * each chunk as whole lines, so a reply split across reads or exactly 1024 bytes long is not
     * parsed. Any exception closes the connection and ends the thread; a header that does not
     * match ends the loop without closing.
     */
    Runnable readTask = new Runnable() {
        @Override
        public void run() {
            while (true) {
                if (!socket.isConnected())
                    break;

                try {
                    byte[] buffer = new byte[1024];
                    int len = 0;
                    if (socketInput != null)
                        len = socketInput.read(buffer);

                    // A full 1024-byte read is skipped, as is a read that returns nothing, and the
                    // loop simply reads again.
                    if (len > 0 && len < 1024) {
                        String s = new String(buffer, 0, len, "GB2312");
                        if (debugMode) {
                            Log.i("Show", s);
                        }

                        String[] lines = s.split("\\n");
                        if (lines.length > 0) {
                            String[] fmg = lines[0].split(",");
                            // The first line must have at least five comma-separated fields, with
                            // the literals checked in fields 0 and 2 and the status in field 3;
                            // the payload in field 4 is split on '|'.
                            if (fmg.length > 4) {
                                if (fmg[0].compareToIgnoreCase("@SIC") != 0)
                                    break;
                                if (fmg[2].compareToIgnoreCase("ONLINE.REGI") != 0)
                                    break;
                                if (fmg[3].compareToIgnoreCase("OK") == 0) {
                                    String[] fields2 = fmg[4].split("\\|");
                                    connected = true;
                                    if (fields2.length < 2)
                                        break;
                                    if (!TextUtils.isEmpty(fields2[0])) {
                                        // A 20-character ID is the machine ID plus the two-digit
                                        // product type, as saveConfig writes it, so dropping the
                                        // last two characters gives back the 18-character machine
                                        // ID.
                                        if (fields2[0].length() == 20) {
                                            if (!fields2[0].contains(machineId))
                                                machineId = fields2[0].substring(0, fields2[0].length() - 2);
                                        }
                                    }
                                    // The server's code (field 1) goes through authorize only when
                                    // it differs from the one already stored, ignoring case, so a
                                    // repeated reply does not rewrite the config.
                                    String regCode = loadRegCode(configDir);
                                    if (regCode.compareToIgnoreCase(fields2[1]) != 0)
                                        authorize(fields2[1]);
                                    if (fields2.length > 11) {
                                        String limit = fields2[11];
                                        // Anything from the last '*' onward is dropped before
                                        // parsing, so "30*5A" gives a limit of 30; a non-numeric
                                        // value throws and closes the connection through the catch
                                        // below.
                                        if (limit.contains("*"))
                                            limit = limit.substring(0, limit.lastIndexOf("*"));

                                        if (!TextUtils.isEmpty(limit)) {
                                            serverLimit = Integer.parseInt(limit);
                                        }
                                    }
                                }
                            }
                        }
                        // The second line is read either as a message, whose first three '|'
                        // fields are joined with newlines into messageText, or as authorization
                        // text. A third line may carry authorization text again, and it then
                        // replaces what the second line set.
                        if (lines.length > 1 && lines[1].contains("MSG")) {
                            String[] fmg = lines[1].split(",");
                            if (fmg.length > 4 && fmg[3].equalsIgnoreCase("MSG")) {
                                String[] msg = fmg[4].split("\\|");
                                if (msg.length > 0) {
                                    if (!TextUtils.isEmpty(msg[0])) {
                                        messageText = msg[0];
                                        messageText += "\n";
                                    }
                                }
                                if (msg.length > 1) {
                                    if (!TextUtils.isEmpty(msg[1])) {
                                        messageText += msg[1];
                                        messageText += "\n";
                                    }
                                }
                                if (msg.length > 2) {
                                    if (!TextUtils.isEmpty(msg[2])) {
                                        messageText += msg[2];
                                        messageText += "\n";
                                    }
                                }
                            }
                        } else if (lines.length > 1 && lines[1].contains("AUTHORIZATION")) {
                            String[] fmg = lines[1].split(",");
                            // Only fields 3 to 5 are kept, and only when field 0 is non-empty; the
                            // first kept field restarts authorizationText, while later ones are
                            // appended.
                            if (fmg.length > 4 && fmg[3].equalsIgnoreCase("AUTHORIZATION")) {
                                String[] msg = fmg[4].split("\\|");
                                if (msg.length > 0) {
                                    if (!TextUtils.isEmpty(msg[0])) {
                                        if (msg.length > 3) {
                                            if (!TextUtils.isEmpty(msg[3])) {
                                                authorizationText = msg[3];
                                                authorizationText += "\n";
                                            }
                                        }
                                        if (msg.length > 4) {
                                            if (!TextUtils.isEmpty(msg[4])) {
                                                authorizationText += msg[4];
                                                authorizationText += "\n";
                                            }
                                        }
                                        if (msg.length > 5) {
                                            if (!TextUtils.isEmpty(msg[5])) {
                                                authorizationText += msg[5];
                                                authorizationText += "\n";
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        if (lines.length > 2 && lines[2].contains("AUTHORIZATION")) {
                            String[] fmg = lines[2].split(",");
                            if (fmg.length > 4 && fmg[3].equalsIgnoreCase("AUTHORIZATION")) {
                                String[] msg = fmg[4].split("\\|");
                                if (msg.length > 0) {
                                    if (!TextUtils.isEmpty(msg[0])) {
                                        if (msg.length > 3) {
                                            if (!TextUtils.isEmpty(msg[3])) {
                                                authorizationText = msg[3];
                                                authorizationText += "\n";
                                            }
                                        }
                                        if (msg.length > 4) {
                                            if (!TextUtils.isEmpty(msg[4])) {
                                                authorizationText += msg[4];
                                                authorizationText += "\n";
                                            }
                                        }
                                        if (msg.length > 5) {
                                            if (!TextUtils.isEmpty(msg[5])) {
                                                authorizationText += msg[5];
                                                authorizationText += "\n";
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // Set after any reply of allowed length, even one that failed the header
                        // checks above without breaking, so callers waiting on isResponsePending
                        // stop waiting.
                        responsePending = false;
                    }
                    continue;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                closeConnection();
                break;
            }
        }
    };

    /**
     * Writes RegConfig.xml into savePath, creating that one directory level if it is missing. MID
     * is the machine ID followed by the product type as two digits, so an 18-character ID and type
     * 23 give a 20-character MID. An empty path returns false, because new File("") does not exist
     * and cannot be created. Returns false on any parser, transform or I/O failure.
     */
    private boolean saveConfig(String savePath, String authCode) {
        File f = new File(savePath);
        if (!(savePath.length() > 0 && f.exists())) {
            if (!f.exists())
                f.mkdir();
            f = new File(savePath);
            if (!f.exists())
                return false;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
        } catch (Exception e1) {
            return false;
        }
        Document document = builder.newDocument();
        // 为document对象创建根节点
        Element rootElement = document.createElement("RegIngo");
        // 将根节点添加到document对象中
        document.appendChild(rootElement);
        // 创建子节点
        Element id = document.createElement("MID");
        // 将子节点添加到根节点中
        rootElement.appendChild(id);
        // 创建子节点的值
        Text idText = document.createTextNode(String.format(Locale.ENGLISH,
                "%s%02d", machineId, productType));
        // 将值添加到相应的节点中
        id.appendChild(idText);

        Element id1 = document.createElement("PID");
        rootElement.appendChild(id1);
        Text idText1 = document.createTextNode(productId);
        id1.appendChild(idText1);

        Element id2 = document.createElement("RegCode");
        rootElement.appendChild(id2);
        Text idText2 = document.createTextNode(authCode);
        id2.appendChild(idText2);

        Element id3 = document.createElement("UpdateAddress");
        rootElement.appendChild(id3);
        Text idText3 = document.createTextNode(updateAddress);
        id3.appendChild(idText3);
        // 获得Transformerzhuanhuanqi实例
        Transformer trans;
        try {
            trans = TransformerFactory.newInstance().newTransformer();
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource xmlSource = new DOMSource(document);
            FileOutputStream fs = new FileOutputStream(savePath
                    + "/RegConfig.xml");
            StreamResult outputTarget = new StreamResult(fs);
            trans.transform(xmlSource, outputTarget);
            fs.flush();
            // Flushing and then syncing the descriptor pushes the XML to storage before close, so
            // a power loss right after a successful return does not leave a half-written file.
            fs.getFD().sync();
            fs.close();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            return false;
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (TransformerException e) {
            e.printStackTrace();
            return false;
        } catch (SyncFailedException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Flags any character whose code is above 'F', which includes lowercase letters and 'G' to
     * 'Z'; digits and 'A' to 'F' pass.
     */
    private static boolean hasNonHexChar(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) > 'F')
                return true;
        }
        return false;
    }

    /**
     * Runs on a TaskExecutor thread through connectAsync. A failed connect, including a malformed
     * updateAddress, is only logged and leaves connected false, so nothing is sent.
     */
    private void connectAndSend(final String userInfo, final double lon, final double lat,
                                final String terminalModel, final String softVersion, final String imei,
                                final String operator) {
        try {
            socket = new Socket();
            String[] address = updateAddress.split(":");
            SocketAddress socketAddress = new InetSocketAddress(address[0], Integer.parseInt(address[1]));
            // Connect timeout is 10 seconds.
            socket.connect(socketAddress, 10000);
            connected = true;
            socketInput = socket.getInputStream();
            socketOutput = socket.getOutputStream();
        } catch (Exception e) {
            Log.i("Show", e.toString());
            e.printStackTrace();
            connected = false;
        }

        if (connected) {
            // The reader thread is started before the registration line is sent so that the reply
            // cannot arrive with no one reading it.
            if (socket.isConnected())
                new Thread(readTask).start();

            sendData(buildRegisterMessage(userInfo, lon, lat, terminalModel, softVersion, imei, operator));
        }
    }

    /**
     * Builds one '|'-separated registration record and encodes it with
     * Decrypt2013.EncodeBase64MSG. It prefixes the literal header and appends '*', an XOR checksum
     * as two hex digits, and CRLF. The operator string is also stored in extraData. lat is
     * formatted before lon, each with 8 decimals.
     */
    private String buildRegisterMessage(String userInfo, double lon, double lat, String terminalModel, String softVersion, String imei, String operator) {
        String hex = "";
        extraData = operator;
        // A positive product type adds two digits to the machine ID. Of the two productId slots
        // after softVersion, the second is replaced by androidId when androidId is longer than 8
        // characters.
        if (productType > 0) {
            if (TextUtils.isEmpty(androidId) || androidId.length() <= 8) {
                hex = String.format(Locale.ENGLISH, "%s%02d|%s|%.8f|%.8f|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s||",
                        getMachineId(), getProductType(), userInfo, lat, lon,
                        terminalModel, getProductId(), softVersion,
                        getProductId(), imei, authData, "0000", androidId,
                        this.imsi, extraData, deviceIdentity, deviceDetail);
            } else {
                hex = String.format(Locale.ENGLISH, "%s%02d|%s|%.8f|%.8f|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s||",
                        getMachineId(), getProductType(), userInfo, lat, lon,
                        terminalModel, getProductId(), softVersion,
                        androidId, imei, authData, "0000", androidId,
                        this.imsi, extraData, deviceIdentity, deviceDetail);
            }
        } else {
            // With no positive product type the machine ID goes out bare and productId fills both
            // slots, whatever androidId holds.
            hex = String.format(Locale.ENGLISH, "%s|%s|%.8f|%.8f|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s|%s||",
                    getMachineId(), userInfo, lat, lon, terminalModel,
                    getProductId(), softVersion, getProductId(), imei,
                    authData, "0000", androidId, imsi, extraData,
                    deviceIdentity, deviceDetail);
        }

        // 以下是对注册报文进行加密
        byte[] eStr = new byte[512];
        Decrypt2013 d2013 = new Decrypt2013();
        d2013.EncodeBase64MSG(hex, hex.length(), eStr);
        int i = 0;
        // The encoder fills a zeroed 512-byte buffer, and the first zero byte marks the end of its
        // output, so the encoded text must be shorter than 512 bytes.
        for (i = 0; eStr[i] != 0; i++) {
        }
        hex = String.format("#sic,,online.regi,%s", new String(eStr, 0, i));

        byte ck = 0;
        byte[] mg = hex.getBytes();
        // The checksum starts at index 1, leaving out the leading '#', and XORs every later byte;
        // for "#ab" it is 0x61 ^ 0x62 = 0x03, giving "*03\r\n".
        ck = mg[1];
        for (i = 2; i < mg.length; i++) {
            ck = (byte) (ck ^ mg[i]);
        }
        String ck_ex = String.format("*%02X\r\n", ck);
        hex += ck_ex;
        return hex;
    }

    /**
     * Writes on a TaskExecutor thread so the caller never blocks on the socket. A write failure
     * only clears connected, and a null socket drops the message without error.
     */
    private void sendData(final String message) {
        if (socket != null) {
            final byte[] bs = message.getBytes();
            TaskExecutor.getInstance().execute(new Runnable() {

                @Override
                public void run() {
                    try {
                        if (!socket.isClosed()) {
                            socketOutput.write(bs);
                            socketOutput.flush();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        connected = false;
                    }
                }
            });
        }
    }

    /**
     * Returns days left until the stored validity date (year/month/day), -1 once the given date is
     * past it, or -2 when no product type is set or the year is outside 2009 to 2099. For example,
     * a validity date two days after the given date returns 2. Both dates go through the same
     * legacy Date constructor, so its year offset cancels out in the difference.
     */
    public int compareDate(int y, int m, int d) {
        int days = -2;

        if (productType > -2 && y > 2008 && y < 2100) {
            dateValid = true;
            Date d1 = new Date(y, m - 1, d);
            Date d2 = new Date(year, month - 1, day);
            if (d1.getTime() > d2.getTime()) {
                expired = true;
                days = -1;
            } else {
                expired = false;
                // The millisecond gap is divided by 1000, 3600 and 24 in integer steps, so any
                // part of a day left over is dropped.
                days = (int) ((d2.getTime() - d1.getTime()) / 1000 / 3600 / 24);
            }
        } else {
            dateValid = false;
            expired = false;
        }
        return days;
    }

    /**
     * 获取SD卡路径
     */
    public String getExternalStoragePath() {
        // Returns the second path reported by StorageManager.getVolumePaths, reached through
        // reflection, or "" when the call fails or fewer than two volumes exist.
        String sExternalStoragePath = "";

        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String[] paths = null;
        try {
            //第一步：反射得到类StorageManager中的getVolumePaths()方法
            Method mGetVolumePaths = sm.getClass().getMethod("getVolumePaths");
            //第二步：通过反射的到getVolumePaths
            paths = (String[]) mGetVolumePaths.invoke(sm);
        } catch (NoSuchMethodException e1) {
            e1.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        String readPath[] = paths;
        if (readPath != null && readPath.length >= 2) {
            sExternalStoragePath = readPath[1];

        }
        return sExternalStoragePath;
    }

    /**
     * Reads RegConfig.xml from configPath and returns its RegCode, or "" when the directory is
     * missing or the file cannot be parsed. Each tag is used only when it appears exactly once. As
     * a side effect it may fill machineId and productId when they are unset, and it always takes
     * the stored UpdateAddress.
     */
    private String loadRegCode(String configPath) {
        File f = new File(configPath);
        if (!f.exists())
            return "";
        String res = "";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
        } catch (Exception e1) {
            return "";
        }
        Document doc;
        f = new File(configPath, "RegConfig.xml");
        try {
            // Creates an empty file when none exists; parsing that empty file throws, so a first
            // run returns "".
            f.createNewFile();
            doc = builder.parse(f);
        } catch (SAXException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        Element authCodes = doc.getDocumentElement();
        NodeList authCodeList = authCodes.getElementsByTagName("MID");
        if (authCodeList.getLength() == 1) {
            Element nodeCode = (Element) authCodeList.item(0);
            Text cNode = (Text) nodeCode.getFirstChild();
            // A stored MID replaces only an empty or default machine ID. An ID of 18 or more
            // characters loses its last two, so a 20-character MID with a two-digit type gives
            // back the 18-character ID.
            if (TextUtils.isEmpty(machineId) || machineId.equalsIgnoreCase(defaultMachineId)) {
                String mid = cNode.getNodeValue();
                if (!TextUtils.isEmpty(mid)) {
                    machineId = mid;
                    if (!TextUtils.isEmpty(machineId)) {
                        if (machineId.length() > 17)
                            machineId = machineId.substring(0, machineId.length() - 2);
                    }
                }
            }
        }

        NodeList ProdTypeList = authCodes.getElementsByTagName("PID");
        if (ProdTypeList.getLength() == 1) {
            Element nodeCode = (Element) ProdTypeList.item(0);
            Text cNode = (Text) nodeCode.getFirstChild();
            if (TextUtils.isEmpty(productId))
                productId = cNode.getNodeValue();
        }

        NodeList ls = authCodes.getElementsByTagName("RegCode");
        if (ls.getLength() == 1) {
            Element nodeCode = (Element) ls.item(0);
            Text cNode = (Text) nodeCode.getFirstChild();
            if (cNode != null)
                res = cNode.getNodeValue();
        }
        authCodes = doc.getDocumentElement();
        authCodeList = authCodes.getElementsByTagName("UpdateAddress");
        if (authCodeList.getLength() == 1) {
            Element nodeCode = (Element) authCodeList.item(0);
            Text cNode = (Text) nodeCode.getFirstChild();
            updateAddress = cNode.getNodeValue();
        }
        return res;
    }

    /**
     * Reads the subscriber ID into imsi; a null result keeps the old value, and any exception,
     * such as a missing permission, is only logged.
     */
    private void loadImsi() {
        if (context == null)
            return;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService
                    (Context.TELEPHONY_SERVICE);
            String imsi = telephonyManager.getSubscriberId();
            if (imsi == null)
                return;
            this.imsi = imsi;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The type must be set first, since authorize adds it to the machine code. Sources are tried
     * in order until one is accepted: the code in configDir, then for type 23 with an "NH" machine
     * ID the copy in configPath, then for type 23 the key from SDKMethod when getloadLibrary
     * reports true.
     */
    public void setProductType(int productType) {
        this.productType = productType;
        String regCode = loadRegCode(configDir);
        boolean re = authorize(regCode);
        if (!re && !configPath.isEmpty()) {
            if (machineId.contains("NH") && this.productType == 23) {
                regCode = loadRegCode(configPath);
                re = authorize(regCode);
            }
        }
        if (sdk.getloadLibrary() && !re) {
            if (this.productType == 23) {
                re = authorize(sdk.getRegisterKey(this.productType));
            }
        }
    }

    /**
     * Returns at once; connecting, sending and starting readTask all happen on a TaskExecutor
     * thread.
     */
    public void connectAsync(final String userInfo, final double lon,
                             final double lat, final String terminalModel,
                             final String softVersion, final String imei,
                             final String operator) {
        TaskExecutor.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                connectAndSend(userInfo, lon, lat, terminalModel, softVersion,
                        imei, operator);
            }
        });
    }

    /**
     * Closes the socket and then its streams, setting both stream fields to null; closing the
     * socket first makes a readTask blocked in read fail and exit.
     */
    private void closeConnection() {
        if (socket != null) {
            if (!socket.isClosed()) {
                try {
                    socket.close();
                    if (socketInput != null) {
                        socketInput.close();
                        socketInput = null;
                    }
                    if (socketOutput != null) {
                        socketOutput.close();
                        socketOutput = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Checks the code against the machine code and a key of the last eight characters of
     * androidId, or of productId as a second try. Results 1 and 2 take the date from the first
     * eight decoded characters as year, month and day, store authData, and save the config.
     * Returns false on bad ID lengths, an empty code, a rejected code or a failed save.
     */
    public boolean authorize(String authCode) {
        if (machineId.length() != 15 && machineId.length() != 18) {
            authResult = 4;
            return false;
        }
        if (productId.length() != 16) {
            authResult = 3;
            return false;
        }

        // An empty code returns false without changing authResult or authorized.
        if (authCode == null || authCode.isEmpty())
            return false;
        this.authCode = authCode;

        // Cleared before decoding, so a rejected code revokes the earlier authorization.
        authorized = false;

        boolean result = false;
        Decrypt2013 d2013 = new Decrypt2013();
        byte[] res = new byte[128];
        String machineCode = machineId;
        if (this.productType > 0) machineCode = String.format(Locale.ENGLISH, "%s%02d", machineId, this.productType);
        if (!TextUtils.isEmpty(androidId) && androidId.length() > 8)
            authResult = d2013.DecryptAuthSN(machineCode, androidId.substring(androidId.length() - 8), productId, authCode, res);
        // The productId key is tried unless authResult already holds 1 or 2.
        switch (authResult) {
            case 1:
            case 2:
                break;
            default:
                authResult = d2013.DecryptAuthSN(machineCode, productId.substring(productId.length() - 8), productId, authCode, res);
                break;
        }
        // Result 2 keeps 24 decoded bytes as authData and result 1 keeps 16; apart from that the
        // two branches are the same.
        if (authResult == 2) {
            if (!authorized || expired) {
                authData = new String(res, 0, 24);
                int y = Integer.parseInt(new String(res, 0, 4));
                int m = Integer.parseInt(new String(res, 4, 2));
                int d = Integer.parseInt(new String(res, 6, 2));
                // A changed date clears dateValid and expired, so compareDate must be called again
                // before those flags mean anything.
                if (year != y || month != m || day != d) {
                    year = y;
                    month = m;
                    day = d;
                    dateValid = false;
                    expired = false;
                }
                authorized = true;
                int[] dv = new int[1];
                int[] mv = new int[1];
                int[] sv = new int[1];
                result = true;
                // msgStatus changes only when DecryptMSG returns 0.
                if (d2013.DecryptMSG(authData, dv, mv, sv) == 0)
                    msgStatus = mv[0];
                result = saveConfig(configDir, authCode);
                if (!result) {
                    authResult = 6;
                    return false;
                }

                // Devices with an "NH" ID and type 23 also keep a copy in configPath. The result
                // of that copy is ignored, so only the main save decides the return value.
                if (!configPath.isEmpty() && machineId.contains("NH") && this.productType == 23)
                    saveConfig(configPath, authCode);
            }
        } else if (authResult == 1) {
            authData = new String(res, 0, 16);
            int y = Integer.parseInt(new String(res, 0, 4));
            int m = Integer.parseInt(new String(res, 4, 2));
            int d = Integer.parseInt(new String(res, 6, 2));
            if (year != y || month != m || day != d) {
                year = y;
                month = m;
                day = d;
                dateValid = false;
                expired = false;
            }
            authorized = true;
            int[] dv = new int[1];
            int[] mv = new int[1];
            int[] sv = new int[1];
            result = true;
            if (d2013.DecryptMSG(authData, dv, mv, sv) == 0)
                msgStatus = mv[0];
            result = saveConfig(configDir, authCode);
            if (!result) {
                authResult = 6;
                return false;
            }

            if (!configPath.isEmpty() && machineId.contains("NH") && this.productType == 23)
                saveConfig(configPath, authCode);
        } else {
            authResult = 4;
        }
        return result;
    }

    /**
     * Stores a server-given 20-character provider ID as MID unchanged, and its first 18 characters
     * become the machine ID. RegCode is providerNO, or the last authCode when providerNO is empty.
     * Directory handling and error returns match saveConfig.
     */
    public boolean saveRegistration(String strPatch, String providerID, String providerNO) {
        File f = new File(strPatch);
        if (!(strPatch.length() > 0 && f.exists())) {
            if (!f.exists())
                f.mkdir();
            f = new File(strPatch);
            if (!f.exists())
                return false;
        }

        if (TextUtils.isEmpty(providerID))
            return false;

        if (providerID.length() != 20)
            return false;


        // The machine ID changes before the XML is written, so a later write failure still leaves
        // it updated in memory.
        machineId = providerID.substring(0, providerID.length() - 2);
        String pi = providerID;
        String ni = "";
        if (!TextUtils.isEmpty(providerNO))
            ni = providerNO;
        else
            ni = authCode;
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        DocumentBuilder builder;
        try {
            builder = factory.newDocumentBuilder();
        } catch (Exception e1) {
            return false;
        }
        Document document = builder.newDocument();
        // 为document对象创建根节点
        Element rootElement = document.createElement("RegIngo");
        // 将根节点添加到document对象中
        document.appendChild(rootElement);
        // 创建子节点
        Element id = document.createElement("MID");
        // 将子节点添加到根节点中
        rootElement.appendChild(id);
        // 创建子节点的值
        Text idText = document.createTextNode(String.format(Locale.ENGLISH, "%s", pi));
        // 将值添加到相应的节点中
        id.appendChild(idText);

        Element id1 = document.createElement("PID");
        rootElement.appendChild(id1);
        Text idText1 = document.createTextNode(productId);
        id1.appendChild(idText1);

        Element id2 = document.createElement("RegCode");
        rootElement.appendChild(id2);
        Text idText2 = document.createTextNode(ni);
        id2.appendChild(idText2);

        Element id3 = document.createElement("UpdateAddress");
        rootElement.appendChild(id3);
        Text idText3 = document.createTextNode(updateAddress);
        id3.appendChild(idText3);
        // 获得Transformerzhuanhuanqi实例
        Transformer trans;
        try {
            trans = TransformerFactory.newInstance().newTransformer();
            trans.setOutputProperty(OutputKeys.INDENT, "yes");
            DOMSource xmlSource = new DOMSource(document);
            FileOutputStream fs = new FileOutputStream(strPatch + "/RegConfig.xml");
            StreamResult outputTarget = new StreamResult(fs);
            trans.transform(xmlSource, outputTarget);
            fs.flush();
            fs.getFD().sync();
            fs.close();
        } catch (TransformerConfigurationException e) {
            e.printStackTrace();
            return false;
        } catch (TransformerFactoryConfigurationError e) {
            e.printStackTrace();
            return false;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (TransformerException e) {
            e.printStackTrace();
            return false;
        } catch (SyncFailedException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public String getMachineId() {
        return machineId;
    }

    /**
     * Years outside 1980 to 2100 are ignored. Otherwise year, month and day are each raised on
     * their own to the larger value, so a stored 2012, 1, 1 updated with 2011, 5, 3 becomes 2012,
     * 5, 3.
     */
    public void updateDate(int y, int m, int d) {
        if (y >= 1980 && y <= 2100) {
            year = Math.max(year, y);
            month = Math.max(month, m);
            day = Math.max(day, d);
        }
    }

    public void setConfigDir(String configDir) {
        this.configDir = configDir;
    }

    public String getUpdateAddress() {
        return updateAddress;
    }

    /**
     * Fills the device identity fields. A serial of at least 15 characters from SDKMethod is taken
     * as the machine ID with SDKMethod's PID, and init returns true right away, leaving device
     * details and imsi unset. Otherwise IDs are built from the IMEI or the MAC address, device
     * details and the IMSI are collected, and init returns false.
     */
    public boolean init(Context c) {
        sdk = new SDKMethod();

        // 获取android id
        if (context != null) {
            try {
                // The Secure key is read through Settings.System; the value is upper-cased, and
                // any failure leaves androidId empty.
                this.androidId = Settings.System.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
                this.androidId = TextUtils.isEmpty(this.androidId) ? "" : this.androidId.toUpperCase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        String id = sdk.getSN();
        if (id != null) {
            if (id.length() >= 15) {
                instance.machineId = id;
                instance.productId = sdk.getPID();
                if (machineId.contains("NH")) {
                    String strStoragePath = getExternalStoragePath();
                    // Only "NH" machine IDs create config and EGStarBackup directories on the
                    // second storage volume; configPath is set even when mkdir fails.
                    if (!strStoragePath.isEmpty()) {
                        // sd卡里面创建config文件夹
                        File dir = new File(strStoragePath, "config");
                        configPath = strStoragePath + "/config";
                        if (!dir.exists())
                            dir.mkdir();
                        // sd卡里面创建EGStarBackup文件夹
                        File backupDir = new File(strStoragePath, "EGStarBackup");
                        backupPath = strStoragePath + "/EGStarBackup";
                        if (!backupDir.exists())
                            backupDir.mkdir();
                    }
                }

                // 设备信息都为空5秒后再次获取设备信息
                if (instance.machineId.length() < 10 && firstAttempt) {
                    firstAttempt = false;
                    SystemClock.sleep(5000);
                    instance.init(c);
                }
                return true;
            }
        }

        // Without an IMEI, the MAC address (10 or more characters) is left-padded with zeros or
        // cut to its last 15 characters and prefixed with "0" to make a 16-character product ID,
        // and the machine ID falls back to the default.
        String imei = DeviceInfo.getImei(c);
        if (TextUtils.isEmpty(imei)) {
            String mac = DeviceInfo.getMacAddress();
            int l = 15;
            if (mac.length() >= 10) {
                while (mac.length() < l) {
                    mac = "0" + mac;
                }
                if (mac.length() > l)
                    mac = mac.substring(mac.length() - l);
                instance.productId = "0" + mac;
                instance.productId = replaceNonHex(instance.productId);
            }
            instance.machineId = defaultMachineId;
        } else {
            int l = 15;
            // An IMEI of 10 or more characters is padded or cut to 15, so "12345678901234" becomes
            // "012345678901234". That gives an 18-character machine ID "A80012345678901234" and a
            // 16-character product ID, the lengths authorize requires.
            if (imei.length() >= 10) {
                while (imei.length() < l) {
                    imei = "0" + imei;
                }
                if (imei.length() > l)
                    imei = imei.substring(imei.length() - l);
                instance.machineId = "A80" + imei;
                instance.productId = "0" + imei;
                instance.productId = replaceNonHex(instance.productId);
                // 转换后机器码不是16进制时使用默认机器码
                if (hasNonHexChar(machineId))
                    instance.machineId = defaultMachineId;
            }

            // 设备信息都为空5秒后再次获取设备信息
            if (instance.machineId.length() < 10 && firstAttempt) {
                firstAttempt = false;
                SystemClock.sleep(5000);
                instance.init(c);
            }
        }
        // deviceDetail ends up as bluetooth address, model, SDK level and release joined by
        // commas, and a missing bluetooth address leaves no leading comma.
        deviceIdentity = DeviceInfo.getMacAddress();
        deviceDetail = DeviceInfo.getBluetoothAddress();
        String strPhoneModel = Build.MODEL;
        if (!TextUtils.isEmpty(strPhoneModel))
            deviceDetail = (TextUtils.isEmpty(deviceDetail) ? deviceDetail : deviceDetail + ",") + strPhoneModel;
        String strOSVersion = Build.VERSION.SDK;
        if (!TextUtils.isEmpty(strOSVersion))
            deviceDetail += "," + strOSVersion;
        String strOSVersionRelease = Build.VERSION.RELEASE;
        if (!TextUtils.isEmpty(strOSVersionRelease))
            deviceDetail += "," + strOSVersionRelease;

        loadImsi();

        return false;
    }

    /**
     * Replaces each character above 'F' with '0'. String.replace swaps every occurrence of that
     * character at once, and the string length never changes, so the index stays valid; "0A1G"
     * becomes "0A10".
     */
    private static String replaceNonHex(String str) {
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) > 'F')
                str = str.replace(str.subSequence(i, i + 1), "0");
        }
        return str;
    }

    public String getProductId() {
        return productId;
    }

    public int getProductType() {
        return productType;
    }

    public boolean isDateValid() {
        return dateValid;
    }

    public boolean isAuthorized() {
        return authorized;
    }

    public boolean isExpired() {
        return expired;
    }

    public int getYear() {
        return year;
    }

    public int getMonth() {
        return month;
    }

    public int getDay() {
        return day;
    }

    public boolean isResponsePending() {
        return responsePending;
    }

    public String getDeviceIdentity() {
        return deviceIdentity;
    }

    public String getDeviceDetail() {
        return deviceDetail;
    }

    public String getAndroidId() {
        return androidId;
    }

    public int getAuthResult() {
        return authResult;
    }

    public String getAuthCode() {
        return authCode;
    }

    public String getImsi() {
        return imsi;
    }

    public String getExtraData() {
        return extraData;
    }
}
