/*
 * Stores and loads whole objects by file name through Java serialization into app-private storage.
 * saveObject writes only when AttendanceSolutions has an Activity and otherwise does nothing.
 * readObject tries the Activity, falls back to the application context, and returns null when
 * neither exists or reading fails. Exceptions are printed and never rethrown.
 */
package com.app.attendancesolutions.Utils;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ConfigSave {

    protected static void saveObject(String name, Object objectToSave) {
        if (AttendanceSolutions.getActivity() != null) {

            try {
                // MODE_PRIVATE replaces any existing file with the same name.
                FileOutputStream fileOut = AttendanceSolutions.getActivity()
                        .openFileOutput(name, Context.MODE_PRIVATE);
                ObjectOutputStream objectOut = new ObjectOutputStream(fileOut);
                objectOut.writeObject(objectToSave);
                objectOut.close();
                fileOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Callers treat null as a missing store and start from a fresh object.
     */
    protected static Object readObject(String name) {

        if (AttendanceSolutions.getActivity() != null) {

            try {
                FileInputStream fileIn = AttendanceSolutions.getActivity().openFileInput(name);
                ObjectInputStream objectIn = new ObjectInputStream(fileIn);
                Object object = objectIn.readObject();
                objectIn.close();
                fileIn.close();
                return object;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (AttendanceSolutions.context != null) {
            try {
                FileInputStream fileIn = AttendanceSolutions.context.openFileInput(name);
                ObjectInputStream objectIn = new ObjectInputStream(fileIn);
                Object object = objectIn.readObject();
                objectIn.close();
                fileIn.close();
                return object;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

}
