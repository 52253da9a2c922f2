import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.net.URL;

import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.DirectionalLight;
import javax.media.j3d.Group;
import javax.media.j3d.Transform3D;
import javax.media.j3d.View;
import javax.swing.SwingUtilities;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Vector3d;
import javax.vecmath.Vector3f;

import com.sun.j3d.loaders.Scene;
import com.sun.j3d.utils.behaviors.vp.OrbitBehavior;
import com.sun.j3d.utils.universe.PlatformGeometry;
import com.sun.j3d.utils.universe.SimpleUniverse;

/**
 * Java 3D viewer window for VRML files. The world at the URL in the field on top is examined with
 * the mouse (left button turns it, middle button or Alt zooms, right button moves it); Enter in
 * the field loads the world typed there in its place. The frames rendered of the world shown are
 * reported below the view and on standard output: on '/', before Escape quits, and before another
 * world is loaded.
 */
public class Vrml97Viewer extends Frame {

    /**
     * This is true from loading a world until its report is given, so each world is reported once.
     */
    boolean finishPending;
    TimingCanvas3D canvas;
    GotoWRLTextField urlField;
    Label reportLabel;
    SimpleUniverse universe;
    OrbitBehavior orbit;
    BranchGroup root;
    NullNode world;
    String worldUrl;
    // frames rendered of the world shown and their summed render time (ms)
    long frames, renderTime;

    /**
     * Unbounded, so the light and the behaviours act wherever the view goes.
     */
    BoundingSphere everywhere = new BoundingSphere(new Point3d(), Double.MAX_VALUE);

    public Vrml97Viewer(String url, int width, int height) {

        super("VRML viewer");

        // The canvas is given this window so that it can call frameRendered after each frame.
        canvas = new TimingCanvas3D(SimpleUniverse.getPreferredConfiguration(), this);
        universe = new SimpleUniverse(canvas);

        // the VRML headlight: a white light along the view, moving with it
        PlatformGeometry headlight = new PlatformGeometry();
        DirectionalLight light = new DirectionalLight(new Color3f(1f, 1f, 1f), new Vector3f(0f, 0f, -1f));
        light.setInfluencingBounds(everywhere);
        headlight.addChild(light);
        universe.getViewingPlatform().setPlatformGeometry(headlight);

        // NavigationInfo { type "EXAMINE" }: the view orbits the world, which seems to follow the mouse
        orbit = new OrbitBehavior(canvas, OrbitBehavior.REVERSE_ALL | OrbitBehavior.PROPORTIONAL_ZOOM);
        orbit.setSchedulingBounds(everywhere);
        universe.getViewingPlatform().setViewPlatformBehavior(orbit);
        // Java 3D takes the middle button for Alt (zoom) and the right one for Meta (move), as the
        // old event modifiers had them; since Java 9 a button no longer reads as a key, so the
        // mouse events reach the orbit with the key of their button added
        canvas.removeMouseListener(orbit);
        // The orbit no longer hears the raw events. Otherwise each event would reach it twice,
        // once without the key added.
        canvas.removeMouseMotionListener(orbit);
        MouseAdapter buttons = new MouseAdapter() {
            public void mousePressed(MouseEvent e) { orbit.mousePressed(asKeys(e)); }
            public void mouseReleased(MouseEvent e) { orbit.mouseReleased(asKeys(e)); }
            public void mouseDragged(MouseEvent e) { orbit.mouseDragged(asKeys(e)); }
        };
        canvas.addMouseListener(buttons);
        canvas.addMouseMotionListener(buttons);

        root = new BranchGroup();
        // These capabilities let worlds be added and detached after the root is live. They must be
        // set before addBranchGraph.
        root.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        root.setCapability(Group.ALLOW_CHILDREN_WRITE);
        root.setCapability(Group.ALLOW_CHILDREN_READ);
        KeyBehavior keys = new KeyBehavior(this);
        keys.setSchedulingBounds(everywhere);
        root.addChild(keys);
        universe.addBranchGraph(root);

        urlField = new GotoWRLTextField(this, url, 40);
        reportLabel = new Label(" ");
        add(urlField, BorderLayout.NORTH);
        add(canvas, BorderLayout.CENTER);
        add(reportLabel, BorderLayout.SOUTH);
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                // The last world's report is given before the window goes.
                if (finishPending)
                    finish();
                dispose();
                universe.cleanup();
            }
        });
        setSize(width, height);
        setVisible(true);

        gotoWorld(url);
    }

    /**
     * Loads the world at url and shows it in place of the one shown, the view fitted to it; if it
     * cannot be read, the world shown stays and the window says why.
     */
    public void gotoWorld(String url) {

        Scene scene;
        try {
            scene = new VrmlLoader().load(new URL(url));
        } catch (Exception e) {
            reportLabel.setText("cannot load " + url + ": " + e.getMessage());
            System.out.println("cannot load " + url + ": " + e);
            return;
        }
        BranchGroup group = scene.getSceneGroup();
        BoundingSphere bounds = new BoundingSphere(group.getBounds());
        NullNode node = new NullNode();
        node.addChild(group);
        // The previous world is reported before the counters are reset, or its report would read 0
        // frames.
        if (finishPending)
            finish();
        if (world != null)
            world.detach();
        // frameRendered updates these from the render thread, so the reset holds the same lock.
        synchronized (this) {
            frames = 0;
            renderTime = 0;
            finishPending = true;
        }
        root.addChild(node);
        world = node;
        worldUrl = url;
        urlField.setText(url);
        reportLabel.setText(" ");
        lookAt(bounds);
    }

    // from the front (+z), as far away as the whole world takes to fit in the field of view
    void lookAt(BoundingSphere bounds) {

        Point3d center = new Point3d();
        bounds.getCenter(center);
        // An empty or one-point world has radius 0. That would give distance 0 and a front clip of
        // 0, so 1 is used instead.
        double radius = bounds.getRadius() > 0 ? bounds.getRadius() : 1;
        View view = universe.getViewer().getView();
        // At this distance the bounding sphere just fits the view cone. With a 45 degree field of
        // view and radius 1, distance = 1 / sin(22.5) = 2.61.
        double distance = radius / Math.sin(view.getFieldOfView() / 2);
        // The back clip reaches a radius past the far side of the world. The front/back ratio
        // stays near 100 to keep depth precision, e.g. 0.026 and 4.61.
        view.setFrontClipDistance(distance / 100);
        view.setBackClipDistance(distance + 2 * radius);
        Transform3D home = new Transform3D();
        home.setTranslation(new Vector3d(center.x, center.y, center.z + distance));
        orbit.setRotationCenter(center);
        // Moving scales with the world, so a drag covers the same share of any world.
        orbit.setTransFactors(radius / 2, radius / 2);
        orbit.setMinRadius(radius / 100);
        orbit.setHomeTransform(home);
        orbit.goHome();
    }

    MouseEvent asKeys(MouseEvent e) {

        // Keys already held are kept; the button's key is added on top.
        int modifiers = e.getModifiersEx();
        if (SwingUtilities.isMiddleMouseButton(e))
            modifiers |= InputEvent.ALT_DOWN_MASK;
        if (SwingUtilities.isRightMouseButton(e))
            modifiers |= InputEvent.META_DOWN_MASK;
        return new MouseEvent(e.getComponent(), e.getID(), e.getWhen(), modifiers, e.getX(), e.getY(),
            e.getClickCount(), e.isPopupTrigger(), e.getButton());
    }

    /** Gives the report on the frames of the world shown. */
    public synchronized void finish() {

        // A world with no frames reports 0 instead of dividing by zero. For example, 120 frames in
        // 1500 ms give 12.50 ms.
        String report = frames + " frames, mean render time "
            + String.format("%.2f", frames == 0 ? 0.0 : (double) renderTime / frames) + " ms";
        System.out.println(worldUrl + ": " + report);
        reportLabel.setText(report);
        finishPending = false;
    }

    /** Called by the canvas after each frame. */
    public synchronized void frameRendered() {

        frames++;
        renderTime += canvas.getLastRenderDuration();
    }
}
