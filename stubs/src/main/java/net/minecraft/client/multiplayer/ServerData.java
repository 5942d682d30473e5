// Stand-in for the host: a server entry, with only its address.
package net.minecraft.client.multiplayer;

/** The server the client joined. */
public final class ServerData {
    public final String ip;

    /**
     * Takes only the address, unlike Minecraft's, which also takes a name and a type.
     */
    public ServerData(String ip) {
        this.ip = ip;
    }
}
