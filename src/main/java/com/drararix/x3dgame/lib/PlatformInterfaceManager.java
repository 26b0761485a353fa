/*
 * Process-wide registry that maps int flags to PlatformInterface handlers and sends script
 * callbacks to Unity. CallPlatformFunc dispatches to the handler for a flag and returns "" when
 * none is registered. Registering a flag again replaces its handler. Only Instance is
 * synchronized; the map itself has no locking. CallScriptFunc wraps a callback id and a data
 * string into {"callback":id,"data":"..."} for the "GameMain" object.
 */
package com.drararix.x3dgame.lib;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PlatformInterfaceManager {
    private static PlatformInterfaceManager m_instance = null;

    private HashMap<Integer, PlatformInterface> m_platformfuncMap = null;

    private PlatformInterfaceManager(){
        m_platformfuncMap = new HashMap<Integer, PlatformInterface>();
    }

    public static synchronized PlatformInterfaceManager Instance(){
        if(m_instance == null){
            m_instance = new PlatformInterfaceManager();
        }
        return m_instance;
    }

    public void RegistPlatformFunc(int flag, PlatformInterface func){
        m_platformfuncMap.put(flag, func);
    }

    public void UnregistPlatformFunc(int flag){
        m_platformfuncMap.remove(flag);
    }

    public String CallPlatformFunc(int flag, final String jsonPacket, int bufLen){
        PlatformInterface pi = m_platformfuncMap.get(flag);
        if(pi != null) {
            return pi.PlatformFunc(jsonPacket, bufLen);
        }
        return "";
    }

    public void CallScriptFunc(final int callbackId, final String jsonPacket){
        JSONObject json = new JSONObject();
        try {
            json.put("callback", callbackId);
            // jsonPacket is stored as a string value, so a JSON text arrives escaped inside
            // "data", not as a nested object.
            json.put("data", jsonPacket);
            UnityPlayer.UnitySendMessage("GameMain", "CallScriptFunc", json.toString());
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
}
