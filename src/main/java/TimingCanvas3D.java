/*
 * Records, for each frame, when Java 3D began rendering and how long rendering took, in slots
 * indexed by frameCount modulo RING_SIZE. Java 3D calls preRender before drawing a frame and
 * postRender after it. preRender advances the count and stamps the slot; postRender writes the
 * duration into that same slot and notifies the viewer.
 */
import java.awt.GraphicsConfiguration;

import javax.media.j3d.Canvas3D;

// keeps the start times and render durations of the last RING_SIZE frames
public class TimingCanvas3D extends Canvas3D {

    static final int RING_SIZE = 15;
    static final boolean DEBUG = false;

    int frameCount = 0;
    long[] preRenderTimes = new long[RING_SIZE];
    long[] renderDurations = new long[RING_SIZE];
    Vrml97Viewer vrml97Viewer;

    /**
 * Constructor for TimingCanvas3D
 */
    public TimingCanvas3D(GraphicsConfiguration graphicsconfiguration, Vrml97Viewer vrml97viewer) {

        super(graphicsconfiguration);

        vrml97Viewer = vrml97viewer;

    }

    public void copyRenderDurations(long[] output) {

        // Once 15 frames have been counted, all 15 slots are reported; up to then only
        // frameCount entries are. Results are newest first.
        int j = frameCount < RING_SIZE ? frameCount : RING_SIZE;

        if (j > output.length)
            j = output.length;

        // With frameCount 20, k runs from 0 to 14 and reads slots 5, 4, …, 0, 14, …, 6. Since k
        // stays below frameCount, the index is never negative.
        for (int k = 0; k < j; k++)
            output[k] = renderDurations[(frameCount - k) % RING_SIZE];

        // An output array longer than the available entries is zero-filled past them. A shorter
        // one receives only the newest output.length entries.
        if (output.length > j) {

            for (int l = j; l < output.length; l++)
                output[l] = 0;

        }

    }

    public long getFrameCount() {

        return frameCount;

    }

    public void copyPreRenderTimes(long[] output) {

        int j = frameCount < RING_SIZE ? frameCount : RING_SIZE;

        if (j > output.length)
            j = output.length;

        for (int k = 0; k < j; k++)
            output[k] = preRenderTimes[(frameCount - k) % RING_SIZE];

        if (output.length > j) {

            for (int l = j; l < output.length; l++)
                output[l] = 0;

        }

    }

    public long getLastRenderDuration() {

        // Reads the current slot. Between preRender and postRender, it still holds the duration
        // from 15 frames earlier, or 0 before then.
        return renderDurations[frameCount % RING_SIZE];

    }

    public void postRender() {

        int i = frameCount % RING_SIZE;

        renderDurations[i] = System.currentTimeMillis() - preRenderTimes[i];

        vrml97Viewer.frameRendered();

    }

    public void preRender() {

        // Incrementing first means slot 0 is first written on frame 15. postRender must see the
        // same frameCount to find this slot.
        frameCount++;

        preRenderTimes[frameCount % RING_SIZE] = System

                .currentTimeMillis();

    }

}
