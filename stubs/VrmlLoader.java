// Stand-in: a small VRML 2.0 loader for Java 3D, replacing a VRML97 loader that no registry serves.
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.media.j3d.Appearance;
import javax.media.j3d.Background;
import javax.media.j3d.BoundingSphere;
import javax.media.j3d.BranchGroup;
import javax.media.j3d.Group;
import javax.media.j3d.Material;
import javax.media.j3d.Shape3D;
import javax.media.j3d.TransformGroup;
import javax.vecmath.Color3f;
import javax.vecmath.Point3d;
import javax.vecmath.Point3f;

import com.sun.j3d.loaders.IncorrectFormatException;
import com.sun.j3d.loaders.ParsingErrorException;
import com.sun.j3d.loaders.Scene;
import com.sun.j3d.loaders.SceneBase;
import com.sun.j3d.utils.geometry.GeometryInfo;
import com.sun.j3d.utils.geometry.NormalGenerator;

/**
 * STAND-IN for a VRML97 loader for Java 3D, which no package registry here serves. A small reader
 * of the VRML 2.0 that JCRYSTAL3.saveVrml writes (also several crystals in one file, as Add to
 * VRML makes them), giving a Java 3D scene: Background { skyColor }, Transform { children },
 * Shape { appearance geometry }, Appearance { material }, Material { diffuseColor specularColor
 * shininess }, IndexedFaceSet { coord coordIndex } and Coordinate { point }, with the VRML
 * defaults for fields left out. Other nodes (WorldInfo, NavigationInfo) are read and skipped, so
 * are comments and the header line. Groups keep their children readable in a live scene.
 */
public class VrmlLoader {

    /** A node as read: its type and its fields, each a list of numbers, strings and nodes. */
    static class Node {
        String type;
        Map<String, List<Object>> fields = new HashMap<>();

        List<Object> get(String name) {
            return fields.getOrDefault(name, new ArrayList<>());
        }

        float[] numbers(String name, float... defaults) {
            List<Object> v = get(name);
            float[] f = defaults.clone();
            for (int i = 0; i < f.length && i < v.size(); i++)
                f[i] = ((Double) v.get(i)).floatValue();
            return f;
        }

        Node node(String name) {
            List<Object> v = get(name);
            return v.isEmpty() ? null : (Node) v.get(0);
        }
    }

    List<String> tokens = new ArrayList<>();
    int pos;

    public Scene load(URL url) throws FileNotFoundException {
        String text;
        try (InputStream in = url.openStream()) {
            text = new String(in.readAllBytes(), "UTF-8");
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            throw new ParsingErrorException(e.toString());
        }
        if (!text.startsWith("#VRML V2.0"))
            throw new IncorrectFormatException("not a VRML 2.0 file: " + url);
        tokens.clear();
        pos = 0;
        tokenize(text);
        SceneBase scene = new SceneBase();
        BranchGroup group = new BranchGroup();
        group.setCapability(Group.ALLOW_CHILDREN_READ);
        try {
            while (pos < tokens.size())
                add(group, readNode(), scene);
        } catch (RuntimeException e) {
            throw new ParsingErrorException(url + ": " + e);
        }
        scene.setSceneGroup(group);
        return scene;
    }

    // braces and brackets are tokens of their own; commas are white space; '#' starts a comment;
    // strings keep their opening quote as a mark
    void tokenize(String s) {
        int i = 0, n = s.length();
        while (i < n) {
            char c = s.charAt(i);
            if (Character.isWhitespace(c) || c == ',')
                i++;
            else if (c == '#')
                while (i < n && s.charAt(i) != '\n' && s.charAt(i) != '\r') i++;
            else if ("{}[]".indexOf(c) != -1)
                tokens.add(s.substring(i, ++i));
            else if (c == '"') {
                // A string ends at the next double quote here, so \" ends it early, whereas VRML97
                // strings allow backslash escapes of the quote and the backslash.
                int j = s.indexOf('"', i + 1);
                if (j == -1) j = n;
                tokens.add(s.substring(i, j));
                i = j + 1;
            } else {
                int j = i;
                while (j < n && !Character.isWhitespace(s.charAt(j)) && ",#\"{}[]".indexOf(s.charAt(j)) == -1) j++;
                tokens.add(s.substring(i, j));
                i = j;
            }
        }
    }

    String next() {
        if (pos >= tokens.size())
            throw new ParsingErrorException("unexpected end of file");
        return tokens.get(pos++);
    }

    boolean nodeAhead() {
        return tokens.get(pos).equals("DEF")
            || (pos + 1 < tokens.size() && tokens.get(pos + 1).equals("{"));
    }

    Node readNode() {
        Node node = new Node();
        node.type = next();
        if (node.type.equals("DEF")) {
            next();
            node.type = next();
        }
        if (!next().equals("{"))
            throw new ParsingErrorException("'{' expected after " + node.type);
        while (!tokens.get(pos).equals("}"))
            node.fields.put(next(), readValue());
        next();
        return node;
    }

    List<Object> readValue() {
        List<Object> value = new ArrayList<>();
        if (tokens.get(pos).equals("[")) {
            next();
            while (!tokens.get(pos).equals("]"))
                value.add(readItem());
            next();
        } else if (nodeAhead())
            value.add(readNode());
        else
            do value.add(readItem());
            while (pos < tokens.size() && plainAhead());
        return value;
    }

    boolean plainAhead() {
        String t = tokens.get(pos);
        char c = t.charAt(0);
        return c == '"' || t.equals("TRUE") || t.equals("FALSE")
            || Character.isDigit(c) || c == '-' || c == '+' || c == '.';
    }

    Object readItem() {
        if (nodeAhead())
            return readNode();
        String t = next();
        if (t.startsWith("\""))
            return t.substring(1);
        if (t.equals("TRUE") || t.equals("FALSE"))
            return t;
        return Double.valueOf(t);
    }

    /**
     * Only Transform, Shape and Background become scene nodes here; a full VRML97 loader also
     * builds lights, viewpoints and other nodes, which this code reads and drops.
     */
    void add(Group parent, Node node, SceneBase scene) {
        if (node.type.equals("Transform")) {
            TransformGroup group = new TransformGroup();
            group.setCapability(Group.ALLOW_CHILDREN_READ);
            for (Object child : node.get("children"))
                add(group, (Node) child, scene);
            parent.addChild(group);
        } else if (node.type.equals("Shape")) {
            Shape3D shape = new Shape3D();
            Node geometry = node.node("geometry");
            if (geometry != null && geometry.type.equals("IndexedFaceSet"))
                shape.setGeometry(faces(geometry));
            Appearance appearance = new Appearance();
            Node a = node.node("appearance");
            Node m = a == null ? null : a.node("material");
            if (m != null) {
                Material material = new Material();
                material.setDiffuseColor(new Color3f(m.numbers("diffuseColor", 0.8f, 0.8f, 0.8f)));
                material.setSpecularColor(new Color3f(m.numbers("specularColor", 0, 0, 0)));
                material.setShininess(Math.max(1f, 128 * m.numbers("shininess", 0.2f)[0]));
                appearance.setMaterial(material);
            }
            shape.setAppearance(appearance);
            parent.addChild(shape);
        } else if (node.type.equals("Background")) {
            Background background = new Background(new Color3f(node.numbers("skyColor", 0, 0, 0)));
            background.setApplicationBounds(new BoundingSphere(new Point3d(), Double.MAX_VALUE));
            parent.addChild(background);
            scene.addBackgroundNode(background);
        }
    }

    // polygons split at -1, turned into triangles with one normal per face (creaseAngle 0)
    javax.media.j3d.GeometryArray faces(Node node) {
        List<Object> p = node.node("coord").get("point");
        Point3f[] points = new Point3f[p.size() / 3];
        for (int i = 0; i < points.length; i++)
            points[i] = new Point3f(((Double) p.get(3 * i)).floatValue(),
                ((Double) p.get(3 * i + 1)).floatValue(), ((Double) p.get(3 * i + 2)).floatValue());
        List<Integer> indices = new ArrayList<>(), counts = new ArrayList<>();
        int count = 0;
        for (Object o : node.get("coordIndex")) {
            int i = ((Double) o).intValue();
            if (i >= 0) {
                indices.add(i);
                count++;
            } else if (count > 0) {
                counts.add(count);
                count = 0;
            }
        }
        if (count > 0)
            counts.add(count);
        GeometryInfo info = new GeometryInfo(GeometryInfo.POLYGON_ARRAY);
        info.setCoordinates(points);
        info.setCoordinateIndices(indices.stream().mapToInt(Integer::intValue).toArray());
        info.setStripCounts(counts.stream().mapToInt(Integer::intValue).toArray());
        // creaseAngle is fixed at 0 whatever the file gives. VRML97 also defaults it to 0, so only
        // a file that sets it is drawn differently from the standard.
        new NormalGenerator(0).generateNormals(info);
        return info.getGeometryArray();
    }
}
