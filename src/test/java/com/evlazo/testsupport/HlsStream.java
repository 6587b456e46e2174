package com.evlazo.testsupport;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * A 30 s HLS stream served on the loopback address (the player takes no "localhost" URL): a master
 * playlist with English and Latviski audio and subtitle renditions, and its media playlist.
 */
public final class HlsStream {
    private static final String MASTER = "#EXTM3U\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=YES,URI=\"en.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=AUDIO,GROUP-ID=\"aud\",NAME=\"Latviski\",LANGUAGE=\"lv\",DEFAULT=NO,URI=\"lv.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"sub\",NAME=\"English\",LANGUAGE=\"en\",DEFAULT=NO,URI=\"en.vtt.m3u8\"\n"
            + "#EXT-X-MEDIA:TYPE=SUBTITLES,GROUP-ID=\"sub\",NAME=\"Latviski\",LANGUAGE=\"lv\",DEFAULT=NO,URI=\"lv.vtt.m3u8\"\n"
            + "#EXT-X-STREAM-INF:BANDWIDTH=800000,AUDIO=\"aud\",SUBTITLES=\"sub\"\nlow.m3u8\n";
    private static final String MEDIA = "#EXTM3U\n#EXT-X-TARGETDURATION:10\n"
            + "#EXTINF:10.0,\ns0.ts\n#EXTINF:10.0,\ns1.ts\n#EXTINF:10.0,\ns2.ts\n#EXT-X-ENDLIST\n";

    private final HttpServer server;

    private HlsStream(HttpServer server) {
        this.server = server;
    }

    public static HlsStream start() throws IOException {
        HlsStream stream = new HlsStream(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0));
        stream.serve("/live/master.m3u8", MASTER);
        stream.serve("/live/low.m3u8", MEDIA);
        stream.server.start();
        return stream;
    }

    /** The master playlist's URL; other paths of it that are not served answer 404. */
    public String url() {
        InetSocketAddress address = server.getAddress();
        return "http://" + address.getAddress().getHostAddress() + ":" + address.getPort() + "/live/master.m3u8";
    }

    /** Serves one more file at this path. */
    public void serve(String path, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    public void stop() {
        server.stop(0);
    }
}
