/*
 * Stores one int setting, type, as a singleton saved under server.config. Instance() loads it, or
 * creates it with type 0 when nothing was saved.
 */
package com.app.attendancesolutions.Utils;

import java.io.Serializable;

public final class ServerConfig extends ConfigSave implements Serializable {

    private static final String SERVER_CONFIG = "server.config";

    public static ServerConfig Instance()
    {
        if( instance == null )
        {
            instance = (ServerConfig) readObject(SERVER_CONFIG);
            if( instance == null ) {
                instance = new ServerConfig();
            }
        }
        return instance;
    }

    private int id = 0;

    public int getType() {
        return type;
    }

    /**
     * Sets the value on the shared instance and writes the file at once, so the value survives
     * restarts.
     */
    public void setType(int type) {
        instance.type = type;
        saveObject(SERVER_CONFIG , instance);
    }

    private int type = 0;
    private static ServerConfig instance;


}
