/*
 * Wraps asset access so IOExceptions surface as RuntimeExceptions, and inspects or rewrites
 * project XML files. Every check parses the file afresh through root and reads the root element's
 * attributes; a non-numeric tesla_version makes version throw NumberFormatException. doConversion
 * applies an XSLT sheet to the whole file and only then overwrites it.
 */
package org.jalratec.droidtesla.util;

import android.content.res.AssetManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jalratec.droidtesla.TApp;
import org.jalratec.droidtesla.TFile;
import org.w3c.dom.Element;

/**
 * Asset copying, and the version checks and in-place upgrades of project files. A project file's
 * root element carries tesla_version and type ("circuit" or "subcircuit"); the upgrades are the
 * XSLT sheets in res/raw.
 */
public class TFileUtils {

    public static InputStream openAssetsStream(AssetManager assets, String name) {
        try {
            return assets.open(name);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies in to out, replacing out, and closes in.
     */
    public static void copyFileUsingFileStreams(InputStream in, File out) {
        try {
            OutputStream os = new FileOutputStream(out);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // read blocks until it has at least one byte or returns -1 at the end, so the loop
                // ends only at end of stream.
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            } finally {
                // Closing in here means the caller hands over ownership of the input stream.
                os.close();
                in.close();
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public static String[] list(AssetManager assets, String path) {
        try {
            return assets.list(path);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static Element root(String path) throws Exception {
        // Parses the whole document on each call, so checking several attributes of one file
        // parses it several times.
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(path)).getDocumentElement();
    }

    private static double version(String path) throws Exception {
        return Double.parseDouble(root(path).getAttribute("tesla_version"));
    }

    public static boolean isSubcircuit(String path) throws Exception {
        // Any other type value, or no type attribute, counts as a circuit.
        return "subcircuit".equals(root(path).getAttribute("type"));
    }

    public static boolean isSubcircuit(TFile file) throws Exception {
        return isSubcircuit(file.getAbsolutePath());
    }

    public static boolean needSubcircuitsConversion50(String path) throws Exception {
        // Compares the parsed double, so 4.9 needs conversion and 5.0 does not.
        return version(path) < 5.0;
    }

    public static boolean needSubcircuitsConversion50(TFile file) throws Exception {
        return needSubcircuitsConversion50(file.getAbsolutePath());
    }

    public static boolean needConversionTo35(TFile file) throws Exception {
        return version(file.getAbsolutePath()) < 3.5;
    }

    /**
     * Asked only of files at 3.5 or later, so below 4.0 is enough.
     */
    public static boolean needConversionTo400(TFile file) throws Exception {
        return version(file.getAbsolutePath()) < 4.0;
    }

    /**
     * Rewrites the file at path in place with the XSLT sheet rawRes.
     */
    public static void doConversion(String path, int rawRes) throws Exception {
        InputStream sheet = TApp.getTApp().getResources().openRawResource(rawRes);
        // The result goes to memory first because the source file is read during the transform;
        // writing straight to path would truncate it before it was read.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            TransformerFactory.newInstance().newTransformer(new StreamSource(sheet))
                    .transform(new StreamSource(new File(path)), new StreamResult(out));
        } finally {
            sheet.close();
        }
        // Opening path truncates the file, so this runs only after the transform has finished.
        OutputStream os = new FileOutputStream(path);
        try {
            out.writeTo(os);
        } finally {
            os.close();
        }
    }

    public static void doConversion(TFile file, int rawRes) throws Exception {
        doConversion(file.getAbsolutePath(), rawRes);
    }
}
