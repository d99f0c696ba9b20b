/*
 * Keeps small files in the app's internal files directory, with four ways to write them: a
 * serialized msgStruc, a whole string, a single-line JSON object and an appended line. Each method
 * builds its path as the directory plus "/" plus the file name. Failure is reported through the
 * return value or a null result instead of an exception. writeJOBJ and readJOBJ work as a pair:
 * the writer puts the object on one line and the reader parses only the first line.
 */
package com.valsatec.myproject;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectOutputStream;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class vstorage {

    /**
     * Default file names that callers pass as fname; btdiscovery reads vconfigfname for the saved
     * remote Bluetooth address.
     */
    public String vconfigfname = "vconfig.dat";
    public String vdatafname = "vdlog.txt";
    public String PIDfname = "vPID.txt";
    File mypath = null;
    String TAG = "vStorage";
    Context mycontext;

    public vstorage(Context context) {
        mycontext = context;
        // Resolved once here from getFilesDir; the write methods and readStringFromFile skip their
        // work when it is null.
        mypath = getPath(mycontext);
    }

    public File getPath(Context c) {
        File path;
        path = c.getFilesDir();
        return path;
    }

    /**
     * Overwrites the file with the Java serialization of struc. Returns 1 on success and also when
     * mypath is null and nothing is written. Returns -1 on any I/O failure, including a
     * non-Serializable msgStruc, for which writeObject throws NotSerializableException.
     */
    public int writeStrucTofile(msgStruc struc, String fname) {
        //do not write if mypath is null
        if (mypath == null) {
            return 1;
        }
        try {
            FileOutputStream outputStream = new FileOutputStream(mypath + "/" + fname);
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(outputStream);
            objectOutputStream.writeObject(struc);
            objectOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return -1;
        } catch (IOException e) {
            e.printStackTrace();
            return -1;
        }
        return 1;
    }

    public msgStruc readStrucfromfile(String fname) {
        msgStruc struc = new msgStruc();
        return struc;
    }

    /**
     * Overwrites the file with msg. Returns 1 also when mypath or fname is null and nothing was
     * written, and -1 when writing fails.
     */
    public int writeStringTofile(String msg, String fname) {
        try {
            if (mypath != null && fname != null) {
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(new FileOutputStream(mypath + "/" + fname));
                outputStreamWriter.write(msg);
                outputStreamWriter.close();
            }
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
            return -1;
        }

        return 1;
    }

    /**
     * Joins the lines with their line breaks removed, so a file holding "a" and "b" on two lines
     * reads as "ab"; an empty file gives "". Returns null when the path or name is null, or when
     * the file cannot be opened or read.
     */
    public String readStringFromFile(String fname) {

        String readString = null;
        InputStream inputStream;

        try {
            if (mypath != null && fname != null) {
                inputStream = new FileInputStream(mypath + "/" + fname);
            } else {
                inputStream = null;
            }
            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuilder stringBuilder = new StringBuilder();
                String receiveString;
                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }
                inputStream.close();
                readString = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            Log.e("login activity", "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e("login activity", "Can not read file: " + e.toString());
        }
        return readString;
    }

    /**
     * Overwrites the file with the object's text and a trailing newline. JSONObject.toString gives
     * compact one-line text, which lets readJOBJ read it back. Returns true when mypath or fname
     * is null even though nothing was written.
     */
    public boolean writeJOBJ(JSONObject inj, String fname) {
        //do not write if mypath is null
        if (mypath == null || fname == null) {
            return true;
        }
        try {
            File file = new File(mypath + "/" + fname);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(file, false);
            fileWriter.write(inj.toString());
            fileWriter.write("\n");
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            Log.i(TAG, "Server File not found:" + mypath + "/" + fname);
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns null when the file does not exist, is empty, or its first line is not valid JSON;
     * any later lines are ignored.
     */
    public JSONObject readJOBJ(String fname) {
        JSONObject j = null;
        try {
            File file = new File(mypath + "/" + fname);
            boolean exists = file.exists();
            if (!exists) {
                return null;
            }
            BufferedReader bufferedReader = new BufferedReader(new FileReader(mypath + "/" + fname));
            String line = null;
            try {
                line = bufferedReader.readLine();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                if (line != null) {
                    j = new JSONObject(line);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return j;
    }

    /**
     * Appends msg and a newline, creating the file if needed, so each call adds one line: writing
     * "x" then "y" leaves "x\ny\n". Like writeJOBJ, it returns true when the path or name is null
     * and nothing is written.
     */
    public boolean writeMsg(String msg, String fname) {
        //do not write if mypath is null
        if (mypath == null || fname == null) {
            return true;
        }
        try {
            File file = new File(mypath + "/" + fname);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter fileWriter = new FileWriter(file, true);
            fileWriter.write(msg);
            fileWriter.write("\n");
            fileWriter.flush();
            fileWriter.close();
        } catch (IOException e) {
            Log.i(TAG, "Server File not found:" + mypath + "/" + fname);
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
