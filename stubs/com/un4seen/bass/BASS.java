// Stand-in for un4seen's BASS audio library, whose native code can't be had here. Only the members
// that the app calls. It does the network work for real: opens the URL over HTTP asking for ICY
// metadata, reads the stream on its own thread, hands the audio bytes to the DOWNLOADPROC, keeps the
// latest metadata block for BASS_TAG_META and calls the BASS_SYNC_META syncs when it changes.
// Sound output is a device: the audio is neither decoded nor played; play, pause and free only
// change the state that BASS_ChannelIsActive reports.
package com.un4seen.bass;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class BASS {

    public static final int BASS_ACTIVE_STOPPED = 0;
    public static final int BASS_ACTIVE_PLAYING = 1;
    public static final int BASS_ACTIVE_PAUSED = 3;
    public static final int BASS_TAG_META = 5;
    public static final int BASS_SYNC_META = 4;

    public interface DOWNLOADPROC {
        void DOWNLOADPROC(ByteBuffer buffer, int length, Object user);
    }

    public interface SYNCPROC {
        void SYNCPROC(int handle, int channel, int data, Object user);
    }

    private static final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
    private static final AtomicInteger handles = new AtomicInteger();

    private static class Stream extends Thread {
        final int handle = handles.incrementAndGet();
        final HttpURLConnection conn;
        final DOWNLOADPROC proc;
        final Object user;
        final List<SYNCPROC> metaSyncs = new CopyOnWriteArrayList<>();
        final List<Object> metaUsers = new CopyOnWriteArrayList<>();
        volatile int state = BASS_ACTIVE_STOPPED;
        volatile String meta;

        Stream(HttpURLConnection conn, DOWNLOADPROC proc, Object user) {
            this.conn = conn;
            this.proc = proc;
            this.user = user;
            setDaemon(true);
        }

        @Override
        public void run() {
            int metaint = conn.getHeaderFieldInt("icy-metaint", 0);
            byte[] buf = new byte[8192];
            try (DataInputStream in = new DataInputStream(conn.getInputStream())) {
                int untilMeta = metaint;
                while (streams.get(handle) == this) {
                    if (metaint > 0 && untilMeta == 0) {
                        byte[] block = new byte[in.readUnsignedByte() * 16];
                        in.readFully(block);
                        untilMeta = metaint;
                        String text = new String(block, "UTF-8").replace("\0", "");
                        if (!text.isEmpty() && !text.equals(meta)) {
                            meta = text;
                            for (int i = 0; i < metaSyncs.size(); i++) {
                                metaSyncs.get(i).SYNCPROC(i + 1, handle, 0, metaUsers.get(i));
                            }
                        }
                        continue;
                    }
                    int n = in.read(buf, 0, metaint > 0 ? Math.min(buf.length, untilMeta) : buf.length);
                    if (n < 0) {
                        break;
                    }
                    untilMeta -= n;
                    if (proc != null) {
                        proc.DOWNLOADPROC(ByteBuffer.wrap(buf, 0, n), n, user);
                    }
                }
            } catch (IOException e) {
                // The connection dropped or was closed by BASS_StreamFree.
            }
            state = BASS_ACTIVE_STOPPED;
        }
    }

    /**
     * Always true, whatever the device, rate and flags; BASS itself opens the output device here
     * and can fail.
     */
    public static boolean BASS_Init(int device, int freq, int flags) {
        return true;
    }

    public static boolean BASS_Free() {
        for (Integer handle : streams.keySet()) {
            BASS_StreamFree(handle);
        }
        return true;
    }

    /**
     * Connects and starts downloading; returns 0 when the URL can't be opened.
     */
    public static int BASS_StreamCreateURL(String url, int offset, int flags, DOWNLOADPROC proc, Object user) {
        // The offset and flags arguments are ignored, whereas BASS starts from that file position
        // and applies those stream options.
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestProperty("Icy-MetaData", "1");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                return 0;
            }
            Stream stream = new Stream(conn, proc, user);
            streams.put(stream.handle, stream);
            stream.start();
            return stream.handle;
        } catch (IOException | IllegalArgumentException e) {
            return 0;
        }
    }

    public static boolean BASS_StreamFree(int handle) {
        Stream stream = streams.remove(handle);
        if (stream == null) {
            return false;
        }
        stream.state = BASS_ACTIVE_STOPPED;
        stream.conn.disconnect();
        return true;
    }

    /**
     * restart is ignored; in BASS, true restarts playback from the beginning of the stream.
     */
    public static boolean BASS_ChannelPlay(int handle, boolean restart) {
        Stream stream = streams.get(handle);
        if (stream == null || !stream.isAlive()) {
            return false;
        }
        stream.state = BASS_ACTIVE_PLAYING;
        return true;
    }

    public static boolean BASS_ChannelPause(int handle) {
        Stream stream = streams.get(handle);
        if (stream == null || stream.state != BASS_ACTIVE_PLAYING) {
            return false;
        }
        stream.state = BASS_ACTIVE_PAUSED;
        return true;
    }

    public static int BASS_ChannelIsActive(int handle) {
        Stream stream = streams.get(handle);
        return stream == null ? BASS_ACTIVE_STOPPED : stream.state;
    }

    public static Object BASS_ChannelGetTags(int handle, int tags) {
        Stream stream = streams.get(handle);
        return stream == null || tags != BASS_TAG_META ? null : stream.meta;
    }

    /**
     * Only BASS_SYNC_META is kept, and param is ignored; any other sync type, which BASS supports,
     * gives 0 here, and the value returned is the sync's 1-based place in the list, not a BASS
     * sync handle.
     */
    public static int BASS_ChannelSetSync(int handle, int type, long param, SYNCPROC proc, Object user) {
        Stream stream = streams.get(handle);
        if (stream == null || type != BASS_SYNC_META) {
            return 0;
        }
        stream.metaSyncs.add(proc);
        stream.metaUsers.add(user);
        return stream.metaSyncs.size();
    }
}
