/*
 * Keeps three shortcut key codes: one for saving a point, and one each for stepping to the
 * previous and the next stakeout point. A single shared instance reads them once from an XML file
 * in the project config directory. Each setter takes a menu index, maps it to a KeyEvent code and
 * rewrites the whole file. Each getter maps the stored code back to its index, so the settings
 * screen only ever deals with small indices.
 */
package com.garnovex.config;

import android.view.KeyEvent;

import com.garnovex.project.ProjectManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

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
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class ShortcutKeyConfig
{
    long timestamp = 0L;
    private BaseTask placeholder = null;

    /**
     * Loads from disk only when the instance is first made. Later edits to the XML file are not
     * read back while the process lives.
     */
    public static ShortcutKeyConfig getInstance()
    {
        if (instance == null)
        {
            instance = new ShortcutKeyConfig();
            instance.loadConfig();
        }
        return instance;

    }

    /**
     * Defaults used when the file is missing, empty or lacks an element; loadConfig overwrites
     * each of these only when its element is found.
     */
    int savePointKey = KeyEvent.KEYCODE_A;   //保存点快捷键
    int stakePrePointKey = KeyEvent.KEYCODE_DPAD_LEFT;   //坐标放样上一个点快捷键
    int stakeNextPointKey = KeyEvent.KEYCODE_DPAD_RIGHT;   //坐标放样下一个点快捷键

    final static String ShortcutKeyConfigFileName = "ShortcutKeyConfig.xml";

    private static ShortcutKeyConfig instance;

    /**
     * Any failure to build the parser, create the file or parse it returns early and keeps the
     * defaults. One element failing does not undo values already read.
     */
    private void loadConfig()
    {
        String path = ProjectManager.getInstance().getConfigPath();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        DocumentBuilder db = null;
        try
        {
            db = dbf.newDocumentBuilder();
        }
        catch (Exception e)
        {
            return;
        }
        Document doc = null;

        File shortcutKeyConfigFile = new File(path, ShortcutKeyConfigFileName);
        try
        {
            // Creates an empty file only if none exists. A fresh zero-length file then fails to
            // parse, so the first run keeps the defaults.
            shortcutKeyConfigFile.createNewFile();
            doc = db.parse(shortcutKeyConfigFile);

        }
        catch (SAXException e)
        {
            e.printStackTrace();
            return;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return;
        }

        Element elementConfig = doc.getDocumentElement();

        NodeList nodesSavePointKey = elementConfig.getElementsByTagName("SavePointKey");
        // Reads a value only when exactly one such element exists; zero or duplicated elements are
        // ignored.
        if (1 == nodesSavePointKey.getLength())
        {
            Node node = nodesSavePointKey.item(0);
            Text text = (Text) node.getFirstChild();
            // An empty element has no child node, so the default is kept.
            if (text != null)
            {
                // Parses the decimal text that saveConfig writes with String.valueOf, so saved
                // values round-trip unchanged.
                savePointKey = Integer.valueOf(text.getNodeValue());
            }
        }
        NodeList nodesStakePrePointKey = elementConfig.getElementsByTagName("StakePrePointKey");
        if (1 == nodesStakePrePointKey.getLength())
        {
            Node node = nodesStakePrePointKey.item(0);
            Text text = (Text) node.getFirstChild();
            stakePrePointKey = Integer.valueOf(text.getNodeValue());
        }
        NodeList nodesStakeNextPointKey = elementConfig.getElementsByTagName("StakeNextPointKey");
        if (1 == nodesStakeNextPointKey.getLength())
        {
            Node node = nodesStakeNextPointKey.item(0);
            Text text = (Text) node.getFirstChild();
            stakeNextPointKey = Integer.valueOf(text.getNodeValue());
        }
    }

    /**
     * Rebuilds the file from the three current fields instead of editing it in place, so every
     * save writes all three keys.
     */
    private void saveConfig()
    {
        String path = ProjectManager.getInstance().getConfigPath();
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();

        DocumentBuilder db = null;
        try
        {
            db = dbf.newDocumentBuilder();
        }
        catch (Exception e)
        {
            return;
        }
        // The root element is Config, and each key is a child whose text is the decimal key code.
        Document doc = db.newDocument();

        Element elementConfig = doc.createElement("Config");
        doc.appendChild(elementConfig);

        Element elementSavePointKey = doc.createElement("SavePointKey");
        elementConfig.appendChild(elementSavePointKey);
        elementSavePointKey.appendChild(doc.createTextNode(String.valueOf(savePointKey)));

        Element elementStakePrePointKey = doc.createElement("StakePrePointKey");
        elementConfig.appendChild(elementStakePrePointKey);
        elementStakePrePointKey.appendChild(doc.createTextNode(String.valueOf(stakePrePointKey)));

        Element elementStakeNextPointKey = doc.createElement("StakeNextPointKey");
        elementConfig.appendChild(elementStakeNextPointKey);
        elementStakeNextPointKey.appendChild(doc.createTextNode(String.valueOf(stakeNextPointKey)));

        FileOutputStream outputStream = null;
        try
        {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            // INDENT puts each element on its own line; loadConfig reads by tag name and does not
            // depend on the layout.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // Opens the same file loadConfig reads and truncates it before writing.
            outputStream = new FileOutputStream(path + "/" + ShortcutKeyConfigFileName);
            transformer.transform(new DOMSource(doc), new StreamResult(outputStream));
        }
        catch (TransformerConfigurationException e)
        {
            e.printStackTrace();
        }
        catch (TransformerFactoryConfigurationError e)
        {
            e.printStackTrace();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (TransformerException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The stream is closed in finally even when transform throws, so no handle is left
            // open.
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Menu index 0 to 5 selects letter keys A to F. For example, index 2 stores KEYCODE_C.
     */
    public void setSavePointKey(int index)
    {
        switch (index)
        {
            case 0:
                savePointKey = KeyEvent.KEYCODE_A;
                break;
            case 1:
                savePointKey = KeyEvent.KEYCODE_B;
                break;
            case 2:
                savePointKey = KeyEvent.KEYCODE_C;
                break;
            case 3:
                savePointKey = KeyEvent.KEYCODE_D;
                break;
            case 4:
                savePointKey = KeyEvent.KEYCODE_E;
                break;
            case 5:
                savePointKey = KeyEvent.KEYCODE_F;
                break;
            // An out-of-range index leaves the key unchanged but still rewrites the file.
            default:
                break;
        }
        saveConfig();
    }

    /**
     * Inverse of setSavePointKey. A stored code outside A to F, such as one hand-written into the
     * file, reports index 0.
     */
    public int getSavePointKey()
    {
        int index = 0;
        switch (savePointKey)
        {
            case KeyEvent.KEYCODE_A:
                index = 0;
                break;
            case KeyEvent.KEYCODE_B:
                index = 1;
                break;
            case KeyEvent.KEYCODE_C:
                index = 2;
                break;
            case KeyEvent.KEYCODE_D:
                index = 3;
                break;
            case KeyEvent.KEYCODE_E:
                index = 4;
                break;
            case KeyEvent.KEYCODE_F:
                index = 5;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Index 1 selects DPAD_UP. Every other index, including negatives, falls back to DPAD_LEFT.
     */
    public void setStakePrePointKey(int index)
    {
        switch (index)
        {
            case 0:
                stakePrePointKey = KeyEvent.KEYCODE_DPAD_LEFT;
                break;
            case 1:
                stakePrePointKey = KeyEvent.KEYCODE_DPAD_UP;
                break;
            default:
                stakePrePointKey = KeyEvent.KEYCODE_DPAD_LEFT;
                break;
        }
        saveConfig();
    }

    /**
     * Reports 0 for DPAD_LEFT and for any code it does not recognise, so index 0 is also the
     * fallback.
     */
    public int getStakePrePointKey()
    {
        int index = 0;
        switch (stakePrePointKey)
        {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                index = 0;
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                index = 1;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Index 1 selects DPAD_DOWN. Every other index stores DPAD_RIGHT.
     */
    public void setStakeNextPointKey(int index)
    {
        switch (index)
        {
            case 0:
                stakeNextPointKey = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
            case 1:
                stakeNextPointKey = KeyEvent.KEYCODE_DPAD_DOWN;
                break;
            default:
                stakeNextPointKey = KeyEvent.KEYCODE_DPAD_RIGHT;
                break;
        }
        saveConfig();
    }

    /**
     * Reports 1 only for DPAD_DOWN; anything else reads as index 0.
     */
    public int getStakeNextPointKey()
    {
        int index = 0;
        switch (stakeNextPointKey)
        {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                index = 0;
                break;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                index = 1;
                break;
            default:
                break;
        }
        return index;
    }
}
