/*
 * Shows the file-system roots under a hidden "Computer" node and loads folders lazily. Each root
 * starts with a placeholder Boolean child so it gets an expand handle, and expanding a node asks
 * its FileNode to load the real children into it, after which the model is reloaded from that
 * node. The renderer gives IconData nodes their closed or open folder icon. Selecting a node with
 * a FileNode passes its path to the owner's setDirectory.
 */
import java.awt.Component;
import java.io.File;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

/**
 * The folder tree of the Dir tab: the file-system roots, whose folders load their children when
 * expanded. Selecting a folder lists it in the owner.
 */
public class JCRYSTALFileTree extends JScrollPane {
    /**
     * Loaded from a path relative to the working directory.
     */
    static Icon folderIcon = new ImageIcon("lib/images/folder.gif");
    static Icon openFolderIcon = new ImageIcon("lib/images/folderopen.gif");
    static String pathText = "";
    JCRYSTALfm owner;
    JTree tree;
    DefaultTreeModel model;

    public JCRYSTALFileTree(JCRYSTALfm owner) {
        this.owner = owner;
        DefaultMutableTreeNode top = new DefaultMutableTreeNode("Computer");
        File[] roots = File.listRoots();
        for (int i = 0; i < roots.length; i++) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(
                new IconData(folderIcon, openFolderIcon, new FileNode(roots[i])));
            top.add(node);
            // Placeholder so the root shows as expandable before its folders are read.
            node.add(new DefaultMutableTreeNode(new Boolean(true)));
        }
        model = new DefaultTreeModel(top);
        tree = new JTree(model);
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(new DefaultTreeCellRenderer() {
            public Component getTreeCellRendererComponent(JTree t, Object value, boolean sel,
                    boolean expanded, boolean leaf, int row, boolean hasFocus) {
                super.getTreeCellRendererComponent(t, value, sel, expanded, leaf, row, hasFocus);
                Object obj = ((DefaultMutableTreeNode) value).getUserObject();
                if (obj instanceof IconData) {
                    IconData idata = (IconData) obj;
                    // Nodes without IconData, such as the placeholder, keep the default icon set
                    // by the call above.
                    setIcon(expanded ? idata.getExpandedIcon() : idata.getIcon());
                }
                return this;
            }
        });
        tree.addTreeExpansionListener(new TreeExpansionListener() {
            public void treeExpanded(TreeExpansionEvent event) {
                DefaultMutableTreeNode node = getNode(event.getPath());
                FileNode fnode = getFileNode(node);
                // The model is reloaded from this node only when loadChildren returns true; nodes
                // without a FileNode are skipped.
                if (fnode != null && fnode.loadChildren(node))
                    model.reload(node);
            }

            public void treeCollapsed(TreeExpansionEvent event) {
            }
        });
        tree.addTreeSelectionListener(new TreeSelectionListener() {
            public void valueChanged(TreeSelectionEvent event) {
                // getNode and getFileNode both pass null through, so an empty path or a node
                // without a FileNode changes nothing.
                FileNode fnode = getFileNode(getNode(event.getPath()));
                if (fnode != null)
                    JCRYSTALFileTree.this.owner.setDirectory(fnode.getFile().getPath(), 1);
            }
        });
        setViewportView(tree);
    }

    DefaultMutableTreeNode getNode(TreePath path) {
        return path == null ? null : (DefaultMutableTreeNode) path.getLastPathComponent();
    }

    FileNode getFileNode(DefaultMutableTreeNode node) {
        // Returns null unless the node carries IconData whose data is a FileNode.
        if (node == null || !(node.getUserObject() instanceof IconData))
            return null;
        Object data = ((IconData) node.getUserObject()).getData();
        return data instanceof FileNode ? (FileNode) data : null;
    }
}
