/*
 * Handler contract: takes a JSON packet and its length, returns a string.
 */
package com.drararix.x3dgame.lib;

public interface PlatformInterface {
    public String PlatformFunc(final String jsonPacket, int bufLen);
}
