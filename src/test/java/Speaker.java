/*
 * Sound provider for a machine without audio hardware: it reports one mixer whose lines are
 * dynamic proxies. Each proxied call is answered by method name: line lookups return further
 * proxies that keep the requested format, open and running checks report true, and writes are
 * paced and reported as fully accepted. Any other method returns false, zero or null.
 */
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

/**
 * The test machine has no sound card: this mixer gives the emulator's players lines that take
 * the sound and play nothing, so a test sees which file the game hands to the phone's player.
 */
public class Speaker extends MixerProvider
{
    private static final Mixer.Info INFO = new Mixer.Info("Speaker", "tests", "plays nothing", "1") { };
    private static final Line.Info[] LINES = {new Line.Info(SourceDataLine.class), new Line.Info(Clip.class)};

    public Mixer.Info[] getMixerInfo()
    {
        return new Mixer.Info[] {INFO};
    }

    public Mixer getMixer(Mixer.Info info)
    {
        // Every request gets a new proxy, whatever info is passed.
        return (Mixer) proxy(Mixer.class, null);
    }

    private static Object proxy(final Class<?> type, final AudioFormat format)
    {
        InvocationHandler handler = (p, m, a) ->
        {
            switch (m.getName())
            {
                case "getMixerInfo": return INFO;
                // With no argument, both supported line kinds are listed; with one, the requested
                // info is echoed back.
                case "getSourceLineInfo": return a == null ? LINES : new Line.Info[] {(Line.Info) a[0]};
                case "getTargetLineInfo": case "getSourceLines": case "getTargetLines": return new Line[0];
                case "isLineSupported": return SourceDataLine.class.isAssignableFrom(((Line.Info) a[0]).getLineClass())
                    || Clip.class.isAssignableFrom(((Line.Info) a[0]).getLineClass());
                case "getLine":
                    Line.Info info = (Line.Info) a[0];
                    // The first format in a DataLine request is kept, so getFormat on that line
                    // returns it.
                    AudioFormat f = info instanceof javax.sound.sampled.DataLine.Info
                        && ((javax.sound.sampled.DataLine.Info) info).getFormats().length > 0
                        ? ((javax.sound.sampled.DataLine.Info) info).getFormats()[0] : null;
                    return proxy(info.getLineClass(), f);
                case "getLineInfo": return new Line.Info(type);
                // Without a requested format, 44.1 kHz 16-bit stereo signed little-endian is
                // reported.
                case "getFormat": return format != null ? format : new AudioFormat(44100, 16, 2, true, false);
                case "open": case "isOpen": case "isRunning": case "isActive": return m.getReturnType() == boolean.class ? true : null;
                case "write":
                    // The 10 ms sleep paces the writer, and a[2] is the byte count, so the whole
                    // write counts as taken.
                    Thread.sleep(10);
                    return a[2];
                case "getBufferSize": case "available": return 4096;
                case "getMaxLines": return -1;
                // Identity-based hashCode and equals let the proxy serve as a key in emulator
                // lists.
                case "hashCode": return System.identityHashCode(p);
                case "equals": return p == a[0];
                case "toString": return "Speaker " + type.getSimpleName();
            }
            Class<?> r = m.getReturnType();
            return r == boolean.class ? false : r == int.class ? 0 : r == long.class ? 0L : r == float.class ? 0f : null;
        };
        return Proxy.newProxyInstance(Speaker.class.getClassLoader(), new Class<?>[] {type}, handler);
    }
}
