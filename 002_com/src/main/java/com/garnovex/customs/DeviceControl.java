/*
 * Sends text commands to a control file opened once in the constructor. Each power method writes a
 * fixed sequence, flushing after every command so each string reaches the file as its own write.
 * Two command syntaxes are used, one for targets 63 and 127 and one for 76 and 1. DeviceClose ends
 * the stream.
 */
package com.garnovex.customs;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class DeviceControl {
    private BufferedWriter  CtrlFile;

    public DeviceControl(String path) throws IOException {

        File deviceFile;
        deviceFile = new File(path);
        // append=false truncates the file on open. This one writer receives every later command
        // until DeviceClose.
        CtrlFile = new BufferedWriter(new FileWriter(deviceFile, false));

    }

    public void PowerOnDevice() throws IOException {
        // Commands go out with no separator or newline. The flush after each one keeps them as
        // separate writes. Each target gets mode, then dir, then output.
        CtrlFile.write("-wmode63 0");
        CtrlFile.flush();

        CtrlFile.write("-wdir63 1");
        CtrlFile.flush();

        CtrlFile.write("-wdout63 1");
        CtrlFile.flush();

        CtrlFile.write("-wmode127 0");
        CtrlFile.flush();

        CtrlFile.write("-wdir127 1");
        CtrlFile.flush();

        CtrlFile.write("-wdout127 1");
        CtrlFile.flush();
    }

    public void PowerOffDevice() throws IOException {
        // Power-off only rewrites the output commands; mode and dir are left as power-on set them.
        CtrlFile.write("-wdout63 0");
        CtrlFile.flush();

        CtrlFile.write("-wdout127 0");
        CtrlFile.flush();
    }

    public void PowerOnDevice76() throws IOException {
        CtrlFile.write("mode 76 0");
        CtrlFile.flush();

        CtrlFile.write("dir 76 1");
        CtrlFile.flush();

        CtrlFile.write("out 76 1");
        CtrlFile.flush();

        CtrlFile.write("mode 1 0");
        CtrlFile.flush();

        CtrlFile.write("dir 1 1");
        CtrlFile.flush();

        CtrlFile.write("out 1 1");
        CtrlFile.flush();
    }

    public void PowerOffDevice76() throws IOException {
        CtrlFile.write("out 76 0");
        CtrlFile.flush();
        CtrlFile.write("out 1 0");
        CtrlFile.flush();

    }

    public void DeviceClose() throws IOException {
        // Any power method called after this throws IOException, because the writer is closed.
        CtrlFile.close();
    }

}
